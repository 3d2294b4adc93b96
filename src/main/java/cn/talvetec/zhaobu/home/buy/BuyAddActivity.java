/*
 * Builds and submits a new purchase request from a form that also holds up to three photos and a
 * deadline. initView fills the contact fields from the stored account when logged in and sets the
 * deadline to one week ahead. onActivityResult then feeds camera photos into bmList and calendar
 * dates into deadTime, and setImageLayout redraws the thumbnails each time bmList changes. doSave
 * checks the form, encodes the photos as Base64 and posts everything with the account credentials
 * through NetUtils. The progress dialog that doSave opens is closed from either network callback
 * on the UI thread.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.activity.CalendarActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.JTool;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BuyAddActivity extends BaseActivity {
    /**
     * _camera is the add-photo button, shown while fewer than three photos are held; _image1 to
     * _image3 show the bmList entries in order.
     */
    private ImageButton _camera, _image1, _image2, _image3;
    /**
     * Ordered photos: index i is shown in _image(i+1) and uploaded as image{i}; setImageLayout
     * handles sizes 0 to 3.
     */
    private List<Bitmap> bmList = new ArrayList<>();
    private Uri photoUri;
    private Uri tempPhotoUri;
    /**
     * Deadline shared by the date label, the calendar request, the rest-days label and the upload;
     * replaced when the calendar returns a date.
     */
    private Date deadTime;
    /**
     * Created in doSave and dismissed in both network callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Lets onActivityResult tell the calendar result apart from the photo result.
     */
    private final int requestCode_calendar = 20171027;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyadd);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.nav_title)).setText(R.string.buyAdd_common_title);
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        _camera = findViewById(R.id.camera);
        _image1 = findViewById(R.id.image1);
        _image2 = findViewById(R.id.image2);
        _image3 = findViewById(R.id.image3);

        // Contact and phone are prefilled only for a logged-in account; otherwise they keep the
        // layout's contents.
        if (MyTool.isLogin()) {
            Account_M account = MyTool.getAccount();
            TextView contact = findViewById(R.id.contact);
            TextView phone = findViewById(R.id.phone);
            contact.setText(account.getContact());
            phone.setText(account.getPhone());
        }

        //默认为一周后截止
        //一天毫秒数是 24*60*60*1000 = 86400000
        deadTime = TimeUtils.getDateByNow(7L, TimeConstants.DAY);
        TextView _deadTime = findViewById(R.id._deadTime);
        _deadTime.setText(getStringDate(deadTime, "yyyy-MM-dd"));
        _deadTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyAddActivity.this, CalendarActivity.class);
                // Date is Serializable, so the current deadline travels as an extra and the
                // calendar opens on it.
                intent.putExtra("date", deadTime);
                startActivityForResult(intent, requestCode_calendar);
            }
        });
        // With the one-week default, getRestDays gives 7 (see the trace there).
        long restDays = getRestDays(deadTime);
        TextView _restDays = findViewById(R.id._restDays);
        _restDays.setText(restDays + "天后");
    }

    public void doSave(View view) {
        TextView Title = findViewById(R.id.title);
        TextView Quantity = findViewById(R.id.quantity);
        TextView Brief = findViewById(R.id.brief);
        TextView Contact = findViewById(R.id.contact);
        TextView Phone = findViewById(R.id.phone);
        ToggleButton PhoneKeep = findViewById(R.id.phoneKeep);

        final String title = Title.getText().toString().trim();
        final String quantity = Quantity.getText().toString().trim();
        final String brief = Brief.getText().toString().trim();
        final String contact = Contact.getText().toString().trim();
        final String phone = Phone.getText().toString().trim();
        // Inverted toggle: a checked phoneKeep toggle sends false, an unchecked one sends true.
        final boolean phoneKeep = !PhoneKeep.isChecked();

        // Only title and phone are required; a failed check shows a message and sends nothing.
        if (JTool.isEmpty(title)) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("品名不能为空", this);
        } else if (JTool.isEmpty(phone)) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("联系电话不能为空", this);
        } else {
            //进度条
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

            // Missing photos stay as empty strings, so all three image fields are always posted;
            // the nested checks encode photos in list order, at most three.
            String image0 = "", image1 = "", image2 = "";
            if (bmList.size() > 0) {
                image0 = ImageTool.bitmapToBase64(bmList.get(0));

                if (bmList.size() > 1) {
                    image1 = ImageTool.bitmapToBase64(bmList.get(1));

                    if (bmList.size() > 2) {
                        image2 = ImageTool.bitmapToBase64(bmList.get(2));
                    }
                }
            }

            final Account_M account = MyTool.getAccount();
            // restDays and deadTime are computed from deadTime at submit time, so the day count
            // reflects the moment of sending rather than when the date was picked.
            NetUtils.builder().url("https://app.fabric-market.example/user/addPur")
                    .add("ver", "1")
                    .add("un", account.getUsername())
                    .add("pa", account.getPassword())
                    .add("title", title)
                    .add("quantity", quantity)
                    .add("detail", brief)
                    .add("contact", contact)
                    .add("phone", phone)
                    .add("image0", image0)
                    .add("image1", image1)
                    .add("image2", image2)
                    .add("restDays", String.valueOf(getRestDays(deadTime)))
                    .add("deadTime", getStringDate(deadTime, "yyyy-MM-dd"))
                    .add("phoneKeep", phoneKeep)
                    .post(new NetUtils.CallBack() {
                        @Override
                        public void onSuccess(String back) {
                            // The reply is parsed before switching to the UI thread; only code 999
                            // closes the screen, and any other code just shows the server's msg
                            // and leaves the form for editing.
                            JSONObject jsonObject = JSON.parseObject(back);
                            final int code = jsonObject.getIntValue("code");
                            final String msg = jsonObject.getString("msg");

                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                                AndroidUtils.showMsg(msg);

                                if (code == 999) {
                                    finish();
                                }
                            });
                        }
                        @Override
                        public void onFail() {
                            // On network failure the dialog is closed and the form is kept, so the
                            // user can submit again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    AndroidUtils.showMsg("网络连接失败");
                                }
                            });
                        }
                    });
        }
    }

    public void imageDel(View view) {
        // The view tag (1 to 3) maps to bmList index tag-1; removing index 0 from three photos
        // shifts the others down, and setImageLayout repacks them into _image1 and _image2.
        final int tag = Integer.parseInt(view.getTag().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("确认要删除吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bmList.remove(tag - 1);
                setImageLayout();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void imageAdd(View view) {
        // The photo comes back through onActivityResult under
        // TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO.
        TakePhotoUtils2.takePhoto(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results without RESULT_OK, such as a cancelled camera or calendar, are ignored for
            // both request codes.
            case TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
                    // The camera button is hidden once three photos are held, so this path
                    // normally stops at three.
                    bmList.add(bitmap);
                    setImageLayout();
                }
                break;
            case requestCode_calendar:
                if (resultCode == RESULT_OK) {
                    // The calendar returns its Date under the same "date" key it was given; both
                    // labels are refreshed from it.
                    Date date = (Date) data.getSerializableExtra("date");
                    deadTime = date;

                    TextView _deadTime = findViewById(R.id._deadTime);
                    _deadTime.setText(getStringDate(date, "yyyy-MM-dd"));

                    long restDays = getRestDays(date);
                    TextView _restDays = findViewById(R.id._restDays);
                    _restDays.setText(restDays + "天后");
                }
                break;
        }
    }

    /**
     * Each branch sets every button's visibility, so a slot emptied by a deletion is hidden rather
     * than left showing its old bitmap.
     */
    private void setImageLayout() {
        if (bmList.size() == 0 ) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.GONE);
            _image2.setVisibility(View.GONE);
            _image3.setVisibility(View.GONE);

        } else if (bmList.size() == 1) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.GONE);
            _image3.setVisibility(View.GONE);

            _image1.setImageBitmap(bmList.get(0));

        } else if (bmList.size() == 2) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.VISIBLE);
            _image3.setVisibility(View.GONE);

            _image1.setImageBitmap(bmList.get(0));
            _image2.setImageBitmap(bmList.get(1));

        } else if (bmList.size() == 3) {
            _camera.setVisibility(View.GONE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.VISIBLE);
            _image3.setVisibility(View.VISIBLE);

            _image1.setImageBitmap(bmList.get(0));
            _image2.setImageBitmap(bmList.get(1));
            _image3.setImageBitmap(bmList.get(2));
        }
    }

    private String getStringDate(Date date, String format) {
        // Formats in the device's default locale, giving a day-precision year-month-day string.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return mSimpleDateFormat.format(date);
    }

    /**
     * Returns 0 for a deadline that falls today; otherwise the millisecond gap divided by
     * 86,400,000, truncated, plus one. Example: the default deadline is 604,800,000 ms ahead, a
     * few ms have passed, so 604,799,990 / 86,400,000 = 6, plus 1 = 7.
     */
    private long getRestDays(Date deadline) {
        long diff = 0;
        Date now = new Date();
        long hourMillis = 1000 * 60 * 60;

        // The same-day check makes a deadline later today count as 0 rather than 1.
        if (TimeUtils.isToday(deadline)) {
            diff = 0;
        } else {
            //相差毫秒数除以一天的毫秒数，结果为相差天数
            diff = (deadline.getTime() - now.getTime()) / (hourMillis*24);
            //向上取整
            diff += 1;
        }

        return diff;
    }

    /**
     * Called by the navigation bar's left button.
     */
    public void goBack() {
        finish();
    }
}
