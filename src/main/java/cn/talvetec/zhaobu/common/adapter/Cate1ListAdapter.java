/*
 * Binds each DictDTO to a cell_cate2 row, showing its name and giving the selected entry a white
 * background while every other entry uses the bg_color resource.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.model.DictDTO;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 分类列表
 */
public class Cate1ListAdapter extends BaseQuickAdapter<DictDTO, BaseViewHolder> {

    public Cate1ListAdapter() {
        super(R.layout.cell_cate2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DictDTO item) {
        helper.setText(R.id._cate2, item.getName());
        // 设置选中颜色
        if (item.getSelected() != null && item.getSelected()) {
            helper.setBackgroundColor(R.id.cell, Color.WHITE);
        } else {
            Resources res = mContext.getResources();
            helper.setBackgroundColor(R.id.cell, res.getColor(R.color.bg_color));
        }
    }
}
