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

/**
 * Its rows show the cities of the selected province; a choice cascades to the district list.
 */
public class CityFragment extends ListFragment {

    private AreasActivity activity;

    /**
     * Replaced wholesale by each load, so clear() in reload only empties the previous list object.
     */
    private List<Option> dataList=new ArrayList<Option>();
    private OptionListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.common_fragment, container, false);
    }


    /**
     * The first load uses a fixed parent id with index "4", so the fifth city row is checked and
     * its districts are loaded at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 获取Activity
        activity=(AreasActivity)getActivity();
        // 异步加载数据
        new dataTask(activity).execute(new String[]{"2.","4"});
    }

    /**
     * Called by ProvinceFragment on a province click. Index "0" checks the first city and loads
     * that city's districts.
     */
    public void reload(String parentId){
        // 先清空数据
        dataList.clear();

        // 异步加载数据
        new dataTask(activity).execute(new String[]{parentId,"0"});

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's id comes from the tag on its _option view, converted with toString.
        final String parentId=v.findViewById(R.id._option).getTag().toString();

        final DistrictFragment districtFragment=(DistrictFragment)getFragmentManager().findFragmentById(R.id.districtFragment);
        districtFragment.reload(parentId);
    }


    /**
     * Params are {parentId, index}, with both passed as strings.
     */
    private class dataTask extends WeakAsyncTask<String, Void, Void, Activity>{


        private String index;
        private String parentId;

        public dataTask(Activity mTarget) {
            super(mTarget);
        }


        /**
         * Only records the parameters; the city lookup and list update all happen in uiTask.
         */
        @Override
        protected Void backgroundTask(Activity target, String... params) {

            parentId=params[0];
            index=params[1];
            return null;
        }

        @Override
        protected void uiTask(Activity target, Void aVoid) {


            AreaTool areaTool=new AreaTool();
            dataList=areaTool.getCitys(target,parentId);

            adapter=new OptionListAdapter(target.getLayoutInflater(),dataList);
            setListAdapter(adapter);


            // The index string picks the checked row: "4" checks position 4, the fifth city. It
            // must be below the number of cities returned, or the get on the next lines fails.
            getListView().setItemChecked(Integer.parseInt(index),true);

            final DistrictFragment districtFragment=(DistrictFragment)getFragmentManager().findFragmentById(R.id.districtFragment);
            // The checked city's id drives the district list, keeping the district list in step
            // with the highlighted city.
            districtFragment.reload(dataList.get(Integer.parseInt(index)).getId());
        }
    }


}
