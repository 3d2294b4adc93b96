/*
 * Binds an offer to a card showing its title, its update time and a stock marker shown only when
 * state is 1. Up to six labelled fields go in the slots param1 to param6: warp, weft, spec, width,
 * weight and price. Empty fields are skipped, so the text moves up and fills the slots from the
 * first one, and the slots after the last filled one get setGone(..., false).
 */
package cn.talvetec.zhaobu.common.adapter;

import androidx.annotation.NonNull;

import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Offer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OfferListAdapter extends BaseQuickAdapter<Offer, BaseViewHolder> {
    public OfferListAdapter(){
        // Every row uses the adapter_offer2 layout; items come from the BaseQuickAdapter data set.
        super(R.layout.adapter_offer2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Offer item) {
        helper.setText(R.id.title,item.getTitle())
                .setVisible(R.id.stock,item.getState()==1)
                .setText(R.id.time,item.getUpdateTimeStr());
        // Keeps the fixed order warp, weft, spec, width, weight, price, and drops any field
        // StringUtils counts as empty.
        List<String> params = new ArrayList<>();
        if(StringUtils.isNotEmpty(item.getJs())){
            params.add("经丝：" + item.getJs());
        }
        if(StringUtils.isNotEmpty(item.getWs())){
            params.add("纬丝：" + item.getWs());
        }
        if(StringUtils.isNotEmpty(item.getGg())){
            params.add("规格：" + item.getGg());
        }
        if(StringUtils.isNotEmpty(item.getMf())){
            params.add("门幅：" + item.getMf());
        }
        if(StringUtils.isNotEmpty(item.getKz())){
            params.add("克重：" + item.getKz());
        }
        if(StringUtils.isNotEmpty(item.getPriceStr())){
            params.add("价格：" + item.getPriceStr());
        }
        // For example, an item with only warp, spec and price gives counter 3: param1 to param3
        // get setGone(..., true) with "经丝：", "规格：" and "价格：" text, and param4 to param6 get false.
        // Every branch sets all six slots, so a recycled card keeps no text or state from another
        // item.
        int counter = params.size();
        if(counter>0){
            helper.setGone(R.id.param1,true).setText(R.id.param1,params.get(0));
            if(counter>1){
                helper.setGone(R.id.param1,true).setGone(R.id.param2,true).setText(R.id.param2,params.get(1));
                if(counter>2){
                    helper.setGone(R.id.param1,true).setGone(R.id.param2,true).setGone(R.id.param3,true).setText(R.id.param3,params.get(2));
                    if(counter>3){
                        helper.setGone(R.id.param1,true).setGone(R.id.param2,true).setGone(R.id.param3,true).setGone(R.id.param4,true).setText(R.id.param4,params.get(3));
                        if(counter>4){
                            helper.setGone(R.id.param1,true).setGone(R.id.param2,true).setGone(R.id.param3,true).setGone(R.id.param4,true).setGone(R.id.param5,true).setText(R.id.param5,params.get(4));
                            if(counter>5){
                                helper.setGone(R.id.param1,true).setGone(R.id.param2,true).setGone(R.id.param3,true).setGone(R.id.param4,true).setGone(R.id.param5,true).setGone(R.id.param6,true).setText(R.id.param6,params.get(5));
                            }else {
                                helper.setGone(R.id.param6,false);
                            }
                        }else {
                            helper.setGone(R.id.param5,false);helper.setGone(R.id.param6,false);
                        }
                    }else {
                        helper.setGone(R.id.param4,false);helper.setGone(R.id.param5,false);helper.setGone(R.id.param6,false);
                    }
                }else {
                    helper.setGone(R.id.param3,false);helper.setGone(R.id.param4,false);helper.setGone(R.id.param5,false);helper.setGone(R.id.param6,false);
                }
            }else {
                helper.setGone(R.id.param2,false);helper.setGone(R.id.param3,false);helper.setGone(R.id.param4,false);helper.setGone(R.id.param5,false);helper.setGone(R.id.param6,false);
            }
        }else {
            helper.setGone(R.id.param1,false);helper.setGone(R.id.param2,false);helper.setGone(R.id.param3,false);helper.setGone(R.id.param4,false);helper.setGone(R.id.param5,false);helper.setGone(R.id.param6,false);
        }
    }
}
