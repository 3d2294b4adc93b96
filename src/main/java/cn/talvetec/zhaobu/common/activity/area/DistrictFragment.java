/*
 * Last step of the area picker: lists the districts of the chosen city. Tapping a district reads
 * the checked rows of the sibling province and city lists. It returns the three Options to the
 * caller as "province", "city" and "district" extras with RESULT_OK, then closes AreasActivity. It
 * relies on ProvinceFragment and CityFragment having checked a row; otherwise
 * getCheckedItemPosition gives no valid position.
 */
package cn.talvetec.zhaobu.common.activity.area;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.adapter.OptionListAdapter;
import cn.talvetec.zhaobu.common.bean.Option;
import cn.talvetec.zhaobu.util.AreaTool;

import java.util.ArrayList;
import java.util.List;

public class DistrictFragment extends ListFragment {

    private AreasActivity activity;

    /**
     * Replaced by each completed load; reload clears the previous list first.
     */
    private List<Option> dataList=new ArrayList<Option>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.common_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 获取Activity
        activity=(AreasActivity)getActivity();
    }

    /**
     * Called by CityFragment both after its own load and on a city click; each call starts a fresh
     * task for that city id.
     */
    public void reload(String parentId){
        // 先清空数据
        dataList.clear();

        // 异步加载数据
        new dataTask(activity).execute(new String[]{parentId});

    }
    /**
     * The district comes from this list's adapter at the tapped position.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Option district=(Option)l.getItemAtPosition(position);

        ListView cityListView=((CityFragment)getFragmentManager().findFragmentById(R.id.cityFragment)).getListView();
        // The city is whichever row CityFragment last checked, not the one most recently tapped.
        Option city=(Option)cityListView.getItemAtPosition(cityListView.getCheckedItemPosition());

        ListView provinceListView=((ProvinceFragment)getFragmentManager().findFragmentById(R.id.provinceFragment)).getListView();
        Option province=(Option)provinceListView.getItemAtPosition(provinceListView.getCheckedItemPosition());

        Intent intent=new Intent();
        intent.putExtra("province",province);
        intent.putExtra("city",city);
        intent.putExtra("district",district);

        // The result is set before finish so the caller receives it in onActivityResult.
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();

    }

    private class dataTask extends WeakAsyncTask<String, Void, Void, Activity>{

        private String parentId;

        public dataTask(Activity mTarget) {
            super(mTarget);
        }


        /**
         * Only stores the city id for uiTask, which does the actual lookup.
         */
        @Override
        protected Void backgroundTask(Activity target, String... params) {

            parentId=params[0];
            return null;
        }

        @Override
        protected void uiTask(Activity target, Void aVoid) {
            AreaTool areaTool=new AreaTool();
            dataList=areaTool.getDistricts(target,parentId);

            // Uses the fragment's getActivity() for the inflater, while the data lookup uses the
            // task's target.
            OptionListAdapter adapter=new OptionListAdapter(getActivity().getLayoutInflater(),dataList);
            setListAdapter(adapter);
        }
    }

}
