/*
 * Binds MomentDTO posts into fragment_moment_list rows: company logo, time, brief text, an expand
 * toggle, hit, comment and like counts, up to three images and a like icon. The clipBrief and
 * expandBrief flags together decide the toggle's visibility and label and the brief's line limit.
 * The toggle, the single image and the three grid images are child click targets, so their taps
 * reach the adapter's child-click listener.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.MomentDTO;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 动态列表Adapter
 */
public class HomeAdapter extends BaseQuickAdapter<MomentDTO, BaseViewHolder> {

    public HomeAdapter() {
        super(R.layout.fragment_moment_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MomentDTO item) {

        // 画像
        ImageView logoImg = helper.getView(R.id.logo);
        Glide.with(mContext)
                .load(item.getLogo())
                .into(logoImg);
        // Dto
        helper.setText(R.id.comName, item.getComName())
                .setText(R.id.time, item.getUpdateTimeStr())
                .setText(R.id.brief, item.getBrief().replaceAll("<br>", "\r\n"))
                .setGone(R.id.expandBrief, item.getClipBrief())
                .setText(R.id.expandBrief, item.getExpandBrief() ? "收起" : "全文")
                .setText(R.id.hits, String.valueOf(item.getHits()))
                .setText(R.id.commentCount, String.valueOf(item.getCommentCount()))
                .setText(R.id.likeCount, String.valueOf(item.getLikeCount()))
        ;
        // 文字列是否省略形
        if(item.getClipBrief()) {
            // Only clipped briefs get a line limit: collapsed shows at most 5 lines and expanded
            // lifts the limit, matching the toggle label 全文 when collapsed and 收起 when expanded.
            // Before display, <br> tags in the brief are turned into line breaks.
            TextView brief = helper.getView(R.id.brief);
            if (item.getExpandBrief()) {
                brief.setMaxLines(Integer.MAX_VALUE);
            } else {
                brief.setMaxLines(5);
            }
        }
        // 图片列表
        helper.setGone(R.id.imgList, true);
        List<String> imgList = item.getImgList();
        // Throws if the image list is null. One image uses the single view; two or more use the
        // grid, whose third slot shows for 3 or more images.
        int imgCount = imgList.size();
        // With four images, imgList shows, single_img0 hides and img0, img1 and img2 show; only
        // the first three images are displayed.
        helper.setGone(R.id.imgList, imgCount>0)
                .setGone(R.id.single_img0, imgCount==1)
                .setGone(R.id.img0, imgCount>1)
                .setGone(R.id.img1, imgCount>1)
                .setGone(R.id.img2, imgCount>2);

        ImageView singleImgView = helper.getView(R.id.single_img0);
        ImageView imgView0 = helper.getView(R.id.img0);
        ImageView imgView1 = helper.getView(R.id.img1);
        ImageView imgView2 = helper.getView(R.id.img2);
        // Each count loads images only into the slots made visible above, so no image goes into a
        // hidden view.
        if(imgCount == 1) {
            Glide.with(mContext).load(imgList.get(0)).into(singleImgView);
        }else if(imgCount == 2) {
            Glide.with(mContext).load(imgList.get(0)).into(imgView0);
            Glide.with(mContext).load(imgList.get(1)).into(imgView1);
        }else if(imgCount > 2){
            Glide.with(mContext).load(imgList.get(0)).into(imgView0);
            Glide.with(mContext).load(imgList.get(1)).into(imgView1);
            Glide.with(mContext).load(imgList.get(2)).into(imgView2);
        }

        // 点赞
        if(item.getHasLike()){
            // Set on every bind because rows are recycled: a liked post gets the moment_like_on
            // icon, any other gets moment_like.
            helper.setImageResource(R.id.likeIcon, R.drawable.moment_like_on);
        }else {
            helper.setImageResource(R.id.likeIcon, R.drawable.moment_like);
        }
        // 事件
        helper.addOnClickListener(R.id.expandBrief)
                .addOnClickListener(R.id.single_img0)
                .addOnClickListener(R.id.img0)
                .addOnClickListener(R.id.img1)
                .addOnClickListener(R.id.img2);

    }
}
