/*
 * Shows a sectioned category list in which header rows carry a title string and item rows carry a
 * DictDTO name. Each kind of row uses its own layout.
 */
package cn.talvetec.zhaobu.common.adapter;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.model.CateSection;
import cn.talvetec.zhaobu.model.DictDTO;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CateWithLetterAdapter extends BaseSectionQuickAdapter<CateSection, BaseViewHolder> {

    public CateWithLetterAdapter() {
        // The null initial data leaves the adapter empty until a list is supplied later.
        super(R.layout.adapter_cate2withletter, R.layout.adapter_cate2withletter_header, null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final CateSection item) {
        helper.setText(R.id.text, item.header);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CateSection item) {
        // Item rows hold a DictDTO in t.
        DictDTO dict = item.t;
        helper.setText(R.id.text, dict.getName());
    }
}
