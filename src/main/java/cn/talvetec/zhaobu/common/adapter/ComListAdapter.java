/*
 * Binds each Com shop record to a cell_shop2 row: a logo loaded with Glide, name, main business,
 * VIP badge, goods-on-sale count, contact, and up to three offer titles. The call button is
 * registered as a child click target, so its taps reach the adapter's child-click listener rather
 * than the row click.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Com;
import cn.talvetec.zhaobu.a.global.model.Offer;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/*
 * 店铺列表Adapter
 */
public class ComListAdapter extends BaseQuickAdapter<Com, BaseViewHolder> {

    public ComListAdapter() {
        super(R.layout.cell_shop2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Com item) {

        // Logo
        if (StringUtils.isNotEmpty(item.getLogo())) {
            Glide.with(mContext).load("http://www.cloth-market.example/img/wap/logo/" + item.getLogo()).into((ImageView) helper.getView(R.id.logo));
        } else {
            Glide.with(mContext).load(R.drawable.default_shop).into((ImageView) helper.getView(R.id.logo));
        }
        // setGone shows the vip view only when getVip is true, and the on-sale count comes from
        // the record's own count, not from the size of its offer list.
        helper.setText(R.id.comName, item.getComName())
                .setText(R.id.major, "主营：" + item.getMajor())
                .setGone(R.id.vip, item.getVip())
                .setText(R.id.offerCount, item.getOfferCount() + "款布在售")
                .setText(R.id.contact, item.getContact())
                .addOnClickListener(R.id.call);

        List<Offer> offerList = item.getOfferList();
        if (offerList != null && offerList.size() > 0) {
            // 商品数量
            int offerCount = offerList.size();

            helper.setGone(R.id.offerLayout, true);

            // Every branch sets all three offer slots because a recycled row may still hold titles
            // from another shop. For example, two offers show offer1 and offer2 and hide offer3,
            // while five offers show only the first three titles.
            if (offerCount == 1) {
                helper.setGone(R.id.offer1, true).setText(R.id.offer1, offerList.get(0).getTitle());
                helper.setGone(R.id.offer2, false);
                helper.setGone(R.id.offer3, false);
            } else if (offerCount == 2) {
                helper.setGone(R.id.offer1, true).setText(R.id.offer1, offerList.get(0).getTitle());
                helper.setGone(R.id.offer2, true).setText(R.id.offer2, offerList.get(1).getTitle());
                helper.setGone(R.id.offer3, false);
            } else {
                helper.setGone(R.id.offer1, true).setText(R.id.offer1, offerList.get(0).getTitle());
                helper.setGone(R.id.offer2, true).setText(R.id.offer2, offerList.get(1).getTitle());
                helper.setGone(R.id.offer3, true).setText(R.id.offer3, offerList.get(2).getTitle());
            }
        } else {
            helper.setGone(R.id.offer1, false);
            helper.setGone(R.id.offer2, false);
            helper.setGone(R.id.offer3, false);
            helper.setGone(R.id.offerLayout, false);
        }

    }
}
