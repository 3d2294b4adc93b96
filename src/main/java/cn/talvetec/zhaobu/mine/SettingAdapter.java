/*
 * Binds each settings-list string to one row of the settings layout. The string picks the title
 * text, a dark-gray title colour and an icon, and the update row also shows the installed version
 * name. The list is passed in at construction, and the base adapter calls convert to fill each
 * row.
 */
package cn.talvetec.zhaobu.mine;

import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.annotation.NonNull;

import cn.talvetec.zhaobu.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/* 设置适配器 */
class SettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * The list items double as row keys: each one must equal a case label in convert for its row
     * to be filled.
     */
    public SettingAdapter(List<String> list) {
        super(R.layout.adapter_setting,list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        // Matching is by exact string; an item that matches no case sets none of the row's views.
        switch (item){
            case "检查更新":
                holder.setText(R.id._title,"检查更新").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_update);
                try {
                    // Looks up this app's own package when the row is bound; if the lookup throws,
                    // the exception is only logged and the version text stays unset.
                    holder.setText(R.id._text,"当前版本："+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "联系地址":
                // The contact rows put the whole value into the title itself and leave the _text
                // view untouched.
                holder.setText(R.id._title,"联系地址：示例路1号").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_address);
                break;
            case "客服电话":
                holder.setText(R.id._title,"客服电话：000-00000000").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_phone);
                break;
            case "微信公众号":
                holder.setText(R.id._title,"微信公众号：示例公众号").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_wxgzh);
                break;
            case "微信客服":
                holder.setText(R.id._title,"微信客服：10000000000").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_wxcustomer);
                break;
            case "修改密码":
                holder.setText(R.id._title,"修改密码").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_passwd);
                break;
            case "我有建议":
                holder.setText(R.id._title,"我有建议").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.settings_advice);
                break;
            case "服务协议":
                holder.setText(R.id._title,"服务协议").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.service_policy);
                break;
            case "隐私政策":
                holder.setText(R.id._title,"隐私政策").setTextColor(R.id._title, Color.DKGRAY).setImageResource(R.id._image,R.drawable.private_policy);
                break;
        }
    }
}
