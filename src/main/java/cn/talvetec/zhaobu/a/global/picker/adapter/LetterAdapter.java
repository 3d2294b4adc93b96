/*
 * Binds each Sort item to a picker_adapter_letter row. The row shows the item's letter. The
 * selected entry gets a white background and orange text, and every other entry gets a grey
 * background and dark text.
 */
package cn.talvetec.zhaobu.a.global.picker.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Sort;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 字母列表
 */
public class LetterAdapter extends BaseQuickAdapter<Sort, BaseViewHolder> {

    public LetterAdapter() {
        super(R.layout.picker_adapter_letter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Sort sort) {
        helper.setText(R.id.letter, sort.getLetter());

        // A null selected flag counts as unselected, and checking for null first avoids unboxing a
        // null Boolean.
        if (sort.getSelected() != null && sort.getSelected()) {
            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            helper.setTextColor(R.id.letter, Color.parseColor("#ff7b07"));
        } else {
            helper.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            helper.setTextColor(R.id.letter, Color.parseColor("#333333"));
        }
    }
}
