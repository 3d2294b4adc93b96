/*
 * Shows a list of strings as a popup menu anchored to a view. The constructor inflates
 * common_popmenu, feeds its ListView from PopAdapter over itemList and wraps the layout in a
 * PopupWindow. Callers attach a click listener, then call showPopMenu and hidePopMenu. A touch
 * that reaches the layout's root without being handled by a list row dismisses the popup.
 */
package cn.talvetec.zhaobu.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.List;

public class PopMenu
{
	
	private List<String> itemList;
	private Context context;
	
	public ListView listView;
	private PopupWindow popupWindow;
	
	public PopMenu(Context context,List<String> itemList)
	{
		this.itemList = itemList;
		this.context = context;
		
		View view = LayoutInflater.from(context).inflate(R.layout.common_popmenu, null,false);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		// MATCH_PARENT in both directions makes the root fill the popup's space, so taps beside
		// the list land on the root and reach its touch listener.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(popupWindow!=null&&popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				return true;
			}
		});

	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener)
	{
		// The position passed to the listener is the index into the list given to the constructor.
		listView.setOnItemClickListener(clickListener);
	}
	
	public void showPopMenu(View anchor)
	{
		// The popup is placed under the anchor with no horizontal shift and raised by 50 dp,
		// converted to pixels for the device.
		popupWindow.showAsDropDown(anchor, MyTool.dp2px(context, 0.0F), MyTool.dp2px(context, -50.0F));
	}
	
	public void hidePopMenu()
	{
		popupWindow.dismiss();
	}
	
	private final class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.common_popmenu_item, null);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem=(TextView)convertView.findViewById(R.id.textView);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			String item = itemList.get(position);
			holder.groupItem.setText(item);
			return convertView;
		}
		
		private final class ViewHolder{
			TextView groupItem;
		}
	}

}
