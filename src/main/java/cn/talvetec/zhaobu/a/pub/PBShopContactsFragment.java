/*
 * Shows a shop's contacts tab: contact name, mobile, phone, address, WeChat and website.
 * onCreateView inflates the layout, wires the taps and POSTs the uid, and the response fills the
 * views on the main thread. It also stores mobile, phone and website in fields, which the click
 * handlers read. Until the response is handled those fields hold nothing, and the handlers rely on
 * JTool.isEmpty to skip them.
 */
package cn.talvetec.zhaobu.a.pub;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.util.JTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PhoneUtils;

public class PBShopContactsFragment extends Fragment {
    private View rootView;
    /**
     * Must be set before the view is created, because initData sends it at once; it stays 0
     * otherwise.
     */
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Filled only by the response, and read by the click handlers.
     */
    private String mobile, phone,website;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pbshop_contacts, container, false);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.mobile_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(mobile);
            }
        });
        rootView.findViewById(R.id.phone_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(phone);
            }
        });
        rootView.findViewById(R.id.website_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite();
            }
        });
    }

    private void initData() {
        String urlString = "http://app.fabricmarket.example/pub/PBShopContact";
        NetUtils.builder().url(urlString)
                .add("uid", String.valueOf(userId))
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        JSONObject json = JSON.parseObject(responseBody);
                        // Nothing is posted when the fragment is already detached.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String contact = json.getString("contact");
                                ((TextView) rootView.findViewById(R.id._contact)).setText(contact);

                                mobile = json.getString("mobile");
                                TextView mobileView = rootView.findViewById(R.id._mobile);
                                // A number that passes the mobile check is split 3-4-rest, so
                                // "13812345678" shows as "138 1234 5678". Any other value is shown
                                // as it is.
                                if (!JTool.isEmpty(mobile) && JTool.isMatchesMobile(mobile))
                                    mobileView.setText(mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7));
                                else
                                    mobileView.setText(mobile);

                                phone = json.getString("phone");
                                TextView phoneView = rootView.findViewById(R.id._phone);
                                // The landline field gets the same treatment: it is split only
                                // when it passes the mobile check.
                                if (!JTool.isEmpty(phone) && JTool.isMatchesMobile(phone))
                                    phoneView.setText(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
                                else
                                    phoneView.setText(phone);

                                String address = json.getString("address");
                                ((TextView) rootView.findViewById(R.id._address)).setText(address);

                                String weixin = json.getString("weixin");
                                ((TextView) rootView.findViewById(R.id._weixin)).setText(weixin);

                                website = json.getString("website");
                                ((TextView) rootView.findViewById(R.id._website)).setText(website);
                            }
                        });
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * Empty numbers are ignored; otherwise the number goes to PhoneUtils.dial.
     */
    private void call(String number) {
        if (!JTool.isEmpty(number))
            PhoneUtils.dial(number);
    }

    private void openWebsite() {
        if (JTool.isEmpty(website))
            return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse("http://" + website);
        intent.setData(url);
        startActivity(intent);
    }

}
