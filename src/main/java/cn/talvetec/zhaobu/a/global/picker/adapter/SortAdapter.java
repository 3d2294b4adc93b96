/*
 * Binds each Dict item to one picker_adapter_sort row by writing its name into the text view; the
 * adapter keeps no state beyond the item list it is given.
 */
package cn.talvetec.zhaobu.a.global.picker.adapter;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Dict;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 产品分类列表
 */
public class SortAdapter extends BaseQuickAdapter<Dict, BaseViewHolder> {

    public SortAdapter() {
        super(R.layout.picker_adapter_sort);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Dict sort) {
        helper.setText(R.id.text, sort.getName());
    }
}
