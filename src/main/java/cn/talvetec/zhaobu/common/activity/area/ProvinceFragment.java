/*
 * Top step of the area picker: loads the province list once when the fragment is created and
 * checks its first row. A province tap passes the row's tag to CityFragment.reload, which refills
 * the cities and, through them, the districts.
 */
package cn.talvetec.zhaobu.common.activity.area;

import android.app.Activity;
import android.app.ListFragment;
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

public class ProvinceFragment extends ListFragment {

    private AreasActivity activity;

    private List<Option> dataList=new ArrayList<Option>();

    private OptionListAdapter adapter;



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
        // 异步加载数据
        new dataTask(activity).execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The province id is the tag on the tapped row's _option view.
        final String parentId=v.findViewById(R.id._option).getTag().toString();
        final CityFragment cityFragment=(CityFragment)getFragmentManager().findFragmentById(R.id.cityFragment);
        cityFragment.reload(parentId);
    }

    /**
     * Overrides only uiTask, so loading and adapter setup happen there.
     */
    private class dataTask extends WeakAsyncTask<Void, Void, Void, Activity>{
        public dataTask(Activity mTarget) {
            super(mTarget);
        }

        @Override
        protected void uiTask(Activity target, Void aVoid) {


            AreaTool areaTool=new AreaTool();
            dataList=areaTool.getProvinces(target);
            adapter=new OptionListAdapter(target.getLayoutInflater(),dataList);
            setListAdapter(adapter);
            // Row 0 is checked so DistrictFragment can read a checked province even if the user
            // never taps one.
            getListView().setItemChecked(0,true);

        }
    }


}
