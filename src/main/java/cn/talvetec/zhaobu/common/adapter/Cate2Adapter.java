/*
 * Binds each DictDTO's name into the text view of an adapter_cate2 row, with no selection state
 * and no child click listeners.
 */
package cn.talvetec.zhaobu.common.adapter;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.model.DictDTO;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 共通分类-二级分类
 */
public class Cate2Adapter extends BaseQuickAdapter<DictDTO, BaseViewHolder> {

    public Cate2Adapter() {
        super(R.layout.adapter_cate2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DictDTO item) {
        helper.setText(R.id.text, item.getName());
    }

}
