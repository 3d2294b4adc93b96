/*
 * Shows and edits a logged-in user's profile. onCreate loads the profile by user id through
 * dataTask and fills the text fields. Tapping a field opens an edit screen or the area picker with
 * startActivityForResult, and onActivityResult writes the returned value back. Contact, phone,
 * company and address edits only change the screen here, and a new username is also stored in the
 * saved account. A chosen area is first posted by areaSaveTask and shown only after the server
 * accepts it. The params map holds the credentials plus the area ids for that post.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.activity.area.AreasActivity;
import cn.talvetec.zhaobu.common.bean.Option;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//后台管理-基本资料
public class BasicInfoActivity extends BaseActivity {

    /**
     * Set only when a login exists; used in the load URL for both the first load and every retry.
     */
    private int userId;//当前用户
    /**
     * Created only after the login check, so it exists whenever an area save can run; the area ids
     * stay in it after a save and are overwritten by the next one.
     */
    private HashMap<String, Object> params;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basicinfo);
        TextView _title = findViewById(R.id.common_title);
        _title.setText("基本资料");

        // Without a login, nothing is loaded and no field listeners are attached.
        if (MyTool.isLogin()) {
            Account_M account = MyTool.getAccount();//获取用户信息
            userId = account.getUserId(); //获得用户Id
            params = new HashMap<>();
            params.put("username", account.getUsername());
            params.put("password", account.getPassword());
            setClick();
            String serviceUrl = "http://app.example/manage/basicInfo?userId=" + userId;
            new dataTask().execute(serviceUrl);
        }
    }

    //事件监听
    private void setClick() {
        //重新加载数据
        findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the load area back into its loading state before refetching, undoing what
                // dataTask shows on failure.
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                findViewById(R.id.loadfail).setVisibility(View.GONE);
                findViewById(R.id.loadretry).setVisibility(View.GONE);

                String serviceUrl = "http://app.example/manage/basicInfo?userId=" + userId;
                new dataTask().execute(serviceUrl);
            }
        });
        //修改用户名
        findViewById(R.id.layout_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicInfoActivity.this, EditBasicInfoActivity.class);
                // param1 tells the edit screen which field it edits and equals the request code,
                // so onActivityResult routes the returned value by the same number; param2 carries
                // the current text.
                intent.putExtra("param1", 9);
                String _username = ((TextView) findViewById(R.id._username)).getText().toString();
                intent.putExtra("param2", _username);
                startActivityForResult(intent, 9);
            }
        });
        //联系人
        findViewById(R.id.layout_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicInfoActivity.this, EditBasicInfoActivity.class);
                intent.putExtra("param1", 1);
                String _contact = ((TextView) findViewById(R.id._contact)).getText().toString();
                intent.putExtra("param2", _contact);
                startActivityForResult(intent, 1);
            }
        });
        //固定电话
        findViewById(R.id.layout_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicInfoActivity.this, EditBasicInfoActivity.class);
                intent.putExtra("param1", 2);
                String _phone = ((TextView) findViewById(R.id._phone)).getText().toString();
                intent.putExtra("param2", _phone);
                startActivityForResult(intent, 2);
            }
        });
        //单位
        findViewById(R.id.layout_com).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicInfoActivity.this, EditBasicInfoActivity.class);
                intent.putExtra("param1", 3);
                String _com = ((TextView) findViewById(R.id._com)).getText().toString();
                intent.putExtra("param2", _com);
                startActivityForResult(intent, 3);
            }
        });
        //地址
        findViewById(R.id.layout_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BasicInfoActivity.this, EditBasicInfoActivity.class);
                intent.putExtra("param1", 4);
                String _address = ((TextView) findViewById(R.id._address)).getText().toString();
                intent.putExtra("param2", _address);
                startActivityForResult(intent, 4);
            }
        });
        //区域
        findViewById(R.id.layout_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area picker gets no extras; its three Option results are handled under
                // request code 5.
                Intent intent = new Intent(BasicInfoActivity.this, AreasActivity.class);
                startActivityForResult(intent, 5);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored, so the fields keep their previous text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Codes 1 to 4 only change the displayed text; nothing is sent to the server
                    // for them here.
                    String _contact = data.getStringExtra("value");
                    ((TextView) findViewById(R.id._contact)).setText(_contact);
                    break;
                case 2:
                    String _phone = data.getStringExtra("value");
                    ((TextView) findViewById(R.id._phone)).setText(_phone);
                    break;
                case 3:
                    String _com = data.getStringExtra("value");
                    ((TextView) findViewById(R.id._com)).setText(_com);
                    break;
                case 4:
                    String _address = data.getStringExtra("value");
                    ((TextView) findViewById(R.id._address)).setText(_address);
                    break;
                case 5:
                    Option province = (Option) data.getSerializableExtra("province");
                    Option city = (Option) data.getSerializableExtra("city");
                    Option district = (Option) data.getSerializableExtra("district");
                    // e.g. the names "A", "B" and "C" give the display text "A B C", which is
                    // handed to the task and shown only on success.
                    String area = province.getName() + " " + city.getName() + " " + district.getName();

                    //显示提示框
                    progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

                    // Only the ids go to the server, added to the credentials already in params.
                    params.put("provinceId", province.getId());
                    params.put("cityId", city.getId());
                    params.put("districtId", district.getId());

                    String serviceUrl = "https://app.example/manage/saveArea";
                    // The second argument carries the display text through to onPostExecute.
                    new areaSaveTask().execute(serviceUrl, area);
                    break;
                case 9:
                    String _username = data.getStringExtra("value");

                    // The new username is written back into the stored account through doLogin, so
                    // later reads of the account see it.
                    Account_M account = MyTool.getAccount();//获取用户信息
                    account.setUsername(_username);
                    MyTool.doLogin(account);

                    ((TextView) findViewById(R.id._username)).setText(_username);
                    break;
                default:
                    break;
            }
        }
    }

    //区域信息-保存
    private class areaSaveTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private String value;

        @Override
        protected String doInBackground(String[] args) {
            value = args[1];
            // At this point params holds the username, the password and the three area ids.
            return JSONTool.postJsonFeed(params, args[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before any branch, so a failure or a parse error still dismisses it.
            progressDialog.dismiss();

            if (result == null) {
                cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", BasicInfoActivity.this);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                int res = json.getInt("result");
                // Only result 1 updates the area text; otherwise the old area stays visible along
                // with a failure message.
                if (res == 1) {
                    ((TextView) findViewById(R.id._area)).setText(value);
                } else {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("保存失败", BasicInfoActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //业务逻辑-加载数据
    private class dataTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String[] urls) {
            // A plain read of the URL; the user id is already in the query, so params is not used
            // for loading.
            return JSONTool.readJSONFeed(urls[0]);
        }

        protected void onPostExecute(String result) {
            // A null result means the request failed: the spinner gives way to the failure text
            // and the retry button, whose listener restarts this task.
            if (result == null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
                findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
                return;
            }
            // Content is revealed before parsing, so if a key is missing, the fields filled before
            // it keep their new text and the rest keep their layout text.
            findViewById(R.id.layout_load).setVisibility(View.GONE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

            try {
                JSONObject json = new JSONObject(result);
                String _username = json.getString("username");
                ((TextView) findViewById(R.id._username)).setText(_username);

                String _contact = json.getString("contact");
                ((TextView) findViewById(R.id._contact)).setText(_contact);

                // Mobile is only displayed here; setClick attaches no editor to it.
                String _mobile = json.getString("mobile");
                ((TextView) findViewById(R.id._mobile)).setText(_mobile);

                String _phone = json.getString("phone");
                ((TextView) findViewById(R.id._phone)).setText(_phone);

                String _com = json.getString("com");
                ((TextView) findViewById(R.id._com)).setText(_com);

                String _address = json.getString("address");
                ((TextView) findViewById(R.id._address)).setText(_address);

                String _province = json.getString("province");
                String _city = json.getString("city");
                String _district = json.getString("district");
                // Uses the same single-space format as the area picker result, so a saved area and
                // a reloaded one read alike.
                String area = _province + " " + _city + " " + _district;
                ((TextView) findViewById(R.id._area)).setText(area);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler with the View signature a layout binding needs; it simply finishes the
     * activity.
     */
    public void goBack(View view) {
        finish();
    }
}
