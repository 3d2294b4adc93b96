/*
 * Shows a join screen whose button sends a join request for the logged-in account, or opens a join
 * dialog when no one is logged in. The request posts the user id and a fixed detail text. Both the
 * success and failure callbacks switch to the UI thread to dismiss the shared loading dialog and
 * show a message. Both do nothing if the fragment no longer has an activity.
 */
package cn.talvetec.zhaobu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.dialog.JoinToUsDialog;
import cn.talvetec.zhaobu.dialog.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JoinFragment extends Fragment {

    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join, container, false);
        view.findViewById(R.id.join).setOnClickListener(v -> join());
        return view;
    }

    private void join() {
        if (MyTool.isLogin()) {
            // The dialog is created lazily on the first logged-in tap and reused afterwards, so
            // repeated taps show the same instance.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
            Account_M account_m = MyTool.getAccount();

            NetUtils.builder().url("http://app.fabric-market.example/api/joinToUs")
                    .add("userId", account_m.getUserId())
                    .add("detail", "我要加入")
                    .post(new NetUtils.CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            // Returning early when detached avoids calling runOnUiThread on a null
                            // activity; in that case the loading dialog is never dismissed here.
                            if (getActivity() == null) return;
                            // The reply is parsed before switching threads, and only its "msg"
                            // field reaches the user.
                            JSONObject json = JSON.parseObject(result);
                            getActivity().runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                AndroidUtils.showMsg(json.getString("msg"));
                            });
                        }

                        @Override
                        public void onFail() {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                AndroidUtils.showMsg("网络连接失败");
                            });
                        }
                    });
        } else {
            new JoinToUsDialog(getActivity()).show();
        }
    }

}
