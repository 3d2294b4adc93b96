/*
 * Binds purchase records to adapter_purlist rows through BaseQuickAdapter, which calls convert
 * once per item with a helper that finds and caches the row's views. convert fills the text
 * fields, builds a location line from the leave and area values, and shows up to three pictures
 * that Glide loads from the middle-photo folder. A picture slot with no path is cleared with a
 * null bitmap, so a recycled row drops the images of its previous item.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.a.global.util.JTool;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PurchaseListAdapter extends BaseQuickAdapter<Pur_M, BaseViewHolder> {

    public PurchaseListAdapter(@Nullable List<Pur_M> data) {
        super(R.layout.adapter_purlist, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Pur_M item) {
        helper.setText(R.id._title, item.getTitle())
                .setText(R.id._time, item.getTime())
                .setText(R.id._quantity, item.getQuantity());

        String company = item.getLeave();
        String area = item.getArea();
        // In these calls setGone(id, true) shows the view and false hides it. With leave "L" and
        // area "A" the line reads "L  A"; with only area it reads "A"; with neither it is hidden.
        if (!JTool.isEmpty(company)) {
            helper.setGone(R.id._leave, true).setText(R.id._leave, company + "  " + area);
        } else {
            if (!JTool.isEmpty(area)) {
                helper.setGone(R.id._leave, true).setText(R.id._leave, area);
            } else {
                helper.setGone(R.id._leave, false);
            }
        }

        String image0 = item.getImage0();
        String image1 = item.getImage1();
        String image2 = item.getImage2();
        // Pictures fill in order: image1 is read only when image0 exists, and image2 only when
        // image1 exists, so a path after an empty one is never shown.
        if (JTool.isEmpty(image0)) {
            helper.setGone(R.id.pics_view, false)
                    .setImageBitmap(R.id._pic0, null)
                    .setImageBitmap(R.id._pic1, null)
                    .setImageBitmap(R.id._pic2, null);
        } else {
            helper.setGone(R.id.pics_view, true);
            Glide.with(mContext)
                    .load("http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + image0)
                    .into((ImageView) helper.getView(R.id._pic0));
            if (JTool.isEmpty(image1)) {
                helper.setImageBitmap(R.id._pic1, null).setImageBitmap(R.id._pic2, null);
            } else {
                Glide.with(mContext)
                        .load("http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + image1)
                        .into((ImageView) helper.getView(R.id._pic1));
                if (JTool.isEmpty(image2)) {
                    helper.setImageBitmap(R.id._pic2, null);
                } else {
                    Glide.with(mContext)
                            .load("http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + image2)
                            .into((ImageView) helper.getView(R.id._pic2));
                }
            }
        }
    }
}
