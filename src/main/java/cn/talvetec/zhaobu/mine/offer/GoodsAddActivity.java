/*
 * Lets a signed-in user fill in and submit a new product offer, with up to three photos. The form
 * shown depends on a top-level category. The category id in the launching intent picks the
 * starting parent category and which of three field groups is visible. Choosing a sub-category in
 * another screen can replace the parent and switch the group. Camera results go into bmList and
 * the three image buttons, and imageHandleFlag tells the result handler whether to append a photo
 * or replace a slot. On save, the visible group's fields are checked and copied, with credentials,
 * unit choices and Base64 photos, into the shared params map, which saveTask posts; the JSON
 * result code picks the message and whether the screen closes.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAddActivity extends BaseActivity {
    /**
     * Top-level category. It decides which field group is visible and which validation branch the
     * save button runs. It starts from the intent extra and may be replaced by the category
     * screen's result.
     */
    Cate_M parentCategory;
    /**
     * Stays null until the category screen returns a result, and the save button refuses to submit
     * while it is null or has an empty id.
     */
    Cate_M subCategory;
    private ProgressDialog progressDialog;
    /**
     * Raw intent extra, also forwarded unchanged to the category screen. It must be present,
     * because a Java switch on a null String throws NullPointerException.
     */
    String shopTypeId;

    /**
     * Ordered photos, held to at most three by the add-button guard. The photo at index i is shown
     * in _image i and sent as paramStr(19+i).
     */
    private List<Bitmap> bmList = new ArrayList<>();

    /**
     * Written just before each camera launch and read in onActivityResult, so the latest tap
     * decides whether the returned photo is appended or replaces a slot.
     */
    private int imageHandleFlag = 0; //0添加图片  10-12替换image0-2 (点击事件)

    /**
     * Request body shared by the click handlers, the spinners and saveTask. Entries persist for
     * the life of the screen and are overwritten key by key; only reloadImage ever removes one.
     */
    private Map<String,Object> params = new HashMap<>();

    /**
     * Bound once in onCreate and reused by onActivityResult and reloadImage; button i always
     * displays bmList index i.
     */
    private ImageButton _image0,_image1,_image2;

    /**
     * Last weight unit reported by spinner_kz. It is appended to the weight text on save.
     */
    String unit_kz;

    /**
     * Maps the intent id to a parent category and wires every listener: back, save, category
     * picker, photo add/replace/delete, and the three unit spinners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsadd);

        //获取类型id
        shopTypeId = getIntent().getStringExtra("param");
        // Ids 1, 2, 5 and 9 keep their own id. Id "8" and any unexpected id become id "2".
        // Example: shopTypeId "8" shows the 坯布 form, while "8" is still what gets forwarded to the
        // category screen.
        switch (shopTypeId) {
            case "1": {
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("1");
                parentCategory.setCateName("原料");
                break;}
            case "2": {
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("2");
                parentCategory.setCateName("坯布");
                break;}
            case "5": {
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("5");
                parentCategory.setCateName("后整理加工");
                break;}
            case "8": {
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("2");
                parentCategory.setCateName("坯布");
                break;}
            case "9": {
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("9");
                parentCategory.setCateName("成品");
                break;}
            default: {//意外返回值 [非常规类别  作为坯布处理]
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("2");
                parentCategory.setCateName("坯布");
                break;
            }
        }

        //view visibility flag
        switch (parentCategory.getCateStrId()){
            // Only the matching group is made visible here; the other groups keep the visibility
            // the layout gives them. Id "9" reuses the view_2 group of 坯布.
            case "1" : {findViewById(R.id.view_1).setVisibility(View.VISIBLE); break;}
            case "2" : {findViewById(R.id.view_2).setVisibility(View.VISIBLE); break;}
            case "5" : {findViewById(R.id.view_5).setVisibility(View.VISIBLE); break;}
            case "9" : {findViewById(R.id.view_2).setVisibility(View.VISIBLE); break;}
        }

        ((TextView) findViewById(R.id.nav_title)).setText("添加产品");
        TextView textView_back = ((TextView) findViewById(R.id.nav_left));
        textView_back.setText("返回");
        // Closes the screen without sending anything, discarding photos and typed fields.
        textView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //保存用户名,密码,公司名
        Account_M accountM = cn.talvetec.zhaobu.a.global.util.MyTool.getAccount();
        // Credentials and company name are read once at creation and then sent unchanged with
        // every save from this screen.
        String username = accountM.getUsername();
        String password = accountM.getPassword();
        String comName = accountM.getComName();
        params.put("paramStr1", username);
        params.put("paramStr2", password);
        params.put("paramStr3", comName);

        //保存按钮
        findViewById(R.id._save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current parent id, which the category screen may have changed.
                // An id outside 1, 2, 5 and 9 matches no case, so the tap does nothing.
                switch (parentCategory.getCateStrId()) {
                    case "1": {//原料
                        // Fields are read fresh on each tap, so edits made after a failed
                        // validation are picked up on the next tap.
                        String title = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();
                        String spec = ((TextView) findViewById(R.id._spec)).getText().toString().trim();
                        String rank = ((TextView) findViewById(R.id._rank)).getText().toString().trim();
                        String craft = ((TextView) findViewById(R.id._craft)).getText().toString().trim();
                        String price = ((TextView) findViewById(R.id._price1)).getText().toString().trim();

                        // Checks run in order; only the first failure is shown and nothing is
                        // sent. Detail, craft and price may be empty.
                        if(MyTool.isEmpty(parentCategory.getCateStrId())){
                            MyTool.showMsg("参数异常",GoodsAddActivity.this);
                        }else if(subCategory == null || MyTool.isEmpty(subCategory.getCateStrId())) {
                            MyTool.showMsg("请选择类目", GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(title)) {
                            MyTool.showMsg("品名不能为空", GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(spec)){
                            MyTool.showMsg("规格不能为空",GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(rank)){
                            MyTool.showMsg("等级不能为空",GoodsAddActivity.this);
                        }else{

                            //保存数据
                            params.put("paramStr4", parentCategory.getCateStrId());
                            params.put("paramStr5", "原料");
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", title);
                            params.put("paramStr14", spec);
                            params.put("paramStr15", rank);
                            params.put("paramStr16", craft);
                            params.put("paramStr23", price);
                            params.put("paramStr18", detail);

                            // image0
                            if (bmList.size() > 0) {
                                // Base64 encoding runs here on the UI thread before the background
                                // task starts, so large bitmaps delay the tap.
                                String image0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", image0);
                                // image1
                                if (bmList.size() > 1) {
                                    String image1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", image1);
                                    // image2
                                    if (bmList.size() > 2) {
                                        String image2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", image2);
                                    }
                                }
                            }

                            // Indeterminate and not cancelable, so the user cannot interact until
                            // saveTask dismisses it in onPostExecute.
                            progressDialog = ProgressDialog.show(GoodsAddActivity.this, null, "数据处理中...", true, false);
                            // A new task instance is needed for each save because an AsyncTask can
                            // be executed only once.
                            new saveTask().execute("https://app.offers.example/manage/addOffer");
                        }//isEmpty
                        break;
                    } //case E

                    // 坯布 and 成品 share one form and one set of checks; only the paramStr5 label
                    // differs.
                    case "2"://坯布
                    case "9":{//成品
                        String title = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String js = ((TextView) findViewById(R.id._js)).getText().toString().trim();
                        String ws = ((TextView) findViewById(R.id._ws)).getText().toString().trim();
                        String gg = ((TextView) findViewById(R.id._gg)).getText().toString().trim();
                        String kz = ((TextView) findViewById(R.id._kz)).getText().toString().trim();
                        String mf = ((TextView) findViewById(R.id._mf)).getText().toString().trim();
                        String price = ((TextView) findViewById(R.id._price)).getText().toString().trim();
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();

                        // Warp, weft, spec, weight and width are all required here; only price and
                        // detail may be empty.
                        if(MyTool.isEmpty(parentCategory.getCateStrId())){
                            MyTool.showMsg("参数异常",GoodsAddActivity.this);
                        }else if(subCategory == null || MyTool.isEmpty(subCategory.getCateStrId())) {
                            MyTool.showMsg("请选择类目", GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(title)) {
                            MyTool.showMsg("品名不能为空", GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(js)){
                            MyTool.showMsg("经丝不能为空",GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(ws)){
                            MyTool.showMsg("纬丝不能为空",GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(gg)){
                            MyTool.showMsg("规格不能为空",GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(kz)){
                            MyTool.showMsg("克重不能为空",GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(mf)){
                            MyTool.showMsg("门幅不能为空",GoodsAddActivity.this);
                        }else {

                            // 添加kz单位字符串
                            if(MyTool.isNotEmpty(kz)) kz = kz + unit_kz;

                            //保存数据
                            params.put("paramStr4", parentCategory.getCateStrId());
                            // Example: parent id "9" sends 成品, while "2" (including an intent id
                            // of "8" mapped to "2") sends 坯布.
                            params.put("paramStr5", "9".equals(parentCategory.getCateStrId()) ? "成品" : "坯布");
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", title);
                            params.put("paramStr9", js);
                            params.put("paramStr10", ws);
                            params.put("paramStr11", gg);
                            // Weight goes to paramStr13 and width to paramStr12, so the key
                            // numbers do not follow the order the fields are read.
                            params.put("paramStr13", kz);
                            params.put("paramStr12", mf);
                            // The price unit is not set here; it comes from paramStr22, written by
                            // whichever price spinner last reported a selection.
                            params.put("paramStr23", price);
                            params.put("paramStr18", detail);

                            // image0
                            if (bmList.size() > 0) {
                                String image0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", image0);
                                // image1
                                if (bmList.size() > 1) {
                                    String image1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", image1);
                                    // image2
                                    if (bmList.size() > 2) {
                                        String image2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", image2);
                                    }
                                }
                            }

                            progressDialog = ProgressDialog.show(GoodsAddActivity.this, null, "数据处理中...", true, false);
                            new saveTask().execute("https://app.offers.example/manage/addOffer");
                        }//isEmpty
                        break;
                    } //case E


                    // This group has the fewest checks: only the category and the title are
                    // required.
                    case "5": {//后整理加工
                        String title = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String gy = ((TextView) findViewById(R.id._process)).getText().toString().trim();
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();

                        if(MyTool.isEmpty(parentCategory.getCateStrId())){
                            MyTool.showMsg("参数异常",GoodsAddActivity.this);
                        }else if(subCategory == null || MyTool.isEmpty(subCategory.getCateStrId())) {
                            MyTool.showMsg("请选择类目", GoodsAddActivity.this);
                        }else if(MyTool.isEmpty(title)) {
                            MyTool.showMsg("品名不能为空", GoodsAddActivity.this);
                        }else {

                            //保存数据
                            params.put("paramStr4", parentCategory.getCateStrId());
                            params.put("paramStr5", "后整理加工");
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", title);
                            // The process text from _process is sent as paramStr17, a key that no
                            // other branch writes.
                            params.put("paramStr17", gy);
                            params.put("paramStr18", detail);

                            // image0
                            if (bmList.size() > 0) {
                                String image0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", image0);
                                // image1
                                if (bmList.size() > 1) {
                                    String image1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", image1);
                                    // image2
                                    if (bmList.size() > 2) {
                                        String image2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", image2);
                                    }
                                }
                            }

                            progressDialog = ProgressDialog.show(GoodsAddActivity.this, null, "数据处理中...", true, false);
                            new saveTask().execute("https://app.offers.example/manage/addOffer");
                        }//if E
                        break;
                    }//case E
                }//switch E

            }//onclick E
        });

        //类别栏点击
        findViewById(R.id.view_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsAddActivity.this,GoodsCategoryActivity.class);
                intent.putExtra("shopTypeId", shopTypeId);
                intent.putExtra("parentCategoryId",parentCategory.getCateStrId());
                startActivityForResult(intent,1);
            }
        });

        // + image
        _image0 = ((ImageButton) findViewById(R.id._image0));
        _image1 = ((ImageButton) findViewById(R.id._image1));
        _image2 = ((ImageButton) findViewById(R.id._image2));
        // Appends a photo only while fewer than three are held. imageHandleFlag is reset to 0 so
        // the result is added, not used as a replacement.
        findViewById(R.id.view_imageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bmList.size() < 3) {
                    imageHandleFlag = 0;
                    TakePhotoUtils2.takePhoto(GoodsAddActivity.this);
                }else{
                    MyTool.showMsg("最多添加3张图片",GoodsAddActivity.this);
                }
            }
        });
        //image view click 10-12


        findViewById(R.id._image0).setOnClickListener(new View.OnClickListener() {
            // A tap replaces slot 0 only when it holds a photo; taps on an empty slot are ignored.
            @Override
            public void onClick(View view) {
                if(bmList.size()>0) {
                    imageHandleFlag = 10;
                    TakePhotoUtils2.takePhoto(GoodsAddActivity.this);
                }
            }
        });
        findViewById(R.id._image1).setOnClickListener(new View.OnClickListener() {
            // Same as slot 0, guarded on a second photo existing; flag 11 makes the result
            // overwrite index 1.
            @Override
            public void onClick(View view) {
                if(bmList.size()>1) {
                    imageHandleFlag = 11;
                    TakePhotoUtils2.takePhoto(GoodsAddActivity.this);
                }
            }
        });
        findViewById(R.id._image2).setOnClickListener(new View.OnClickListener() {
            // Guarded on a third photo; flag 12 makes the result overwrite index 2.
            @Override
            public void onClick(View view) {
                if(bmList.size()>2) {
                    imageHandleFlag = 12;
                    TakePhotoUtils2.takePhoto(GoodsAddActivity.this);
                }
            }
        });

        //image view longclick

        findViewById(R.id._image0).setOnLongClickListener(new View.OnLongClickListener() {
            // Offers deletion only when slot 0 is filled; the long press is consumed even when no
            // dialog appears.
            @Override
            public boolean onLongClick(View view) {
                if(bmList.size()>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsAddActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removing shifts later photos down one index. Example: photos A, B, C
                            // become B, C, and reloadImage then shows them in slots 0 and 1.
                            bmList.remove(0);
                            reloadImage();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return true;//不会触发onClick
            }
        });
        findViewById(R.id._image1).setOnLongClickListener(new View.OnLongClickListener() {
            // Deleting index 1 moves a third photo, if any, into slot 1.
            @Override
            public boolean onLongClick(View view) {
                if(bmList.size()>1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsAddActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // reloadImage must follow the removal so the buttons and the dropped
                            // paramStr entry match the shorter list.
                            bmList.remove(1);
                            reloadImage();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return true;//不会触发onClick
            }
        });
        findViewById(R.id._image2).setOnLongClickListener(new View.OnLongClickListener() {
            // Deleting the last slot shifts nothing; reloadImage just clears button 2.
            @Override
            public boolean onLongClick(View view) {
                if(bmList.size()>2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsAddActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            bmList.remove(2);
                            reloadImage();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return true;//不会触发onClick
            }
        });


        //克重单位
        {
            // The adapter is filled from units_kz in array order, so spinner position i matches
            // array index i.
            Spinner spinner_kz = ((Spinner) findViewById(R.id.spinner_kz));
            ArrayAdapter spinnerAdapter_kz = new ArrayAdapter(GoodsAddActivity.this, R.layout.spinner_item);
            String[] units_kz = getResources().getStringArray(R.array.units_kz);
            for (String unit : units_kz) spinnerAdapter_kz.add(unit);
            spinner_kz.setAdapter(spinnerAdapter_kz);
            spinner_kz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The array is re-read here so the selected position is turned back into its
                    // unit string.
                    String[] units_kz = getResources().getStringArray(R.array.units_kz);
                    unit_kz = units_kz[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        //价格单位
        {
            // The price unit for the 坯布/成品 group; the selected entry is written straight into
            // params rather than into a field.
            Spinner spinner_price = ((Spinner) findViewById(R.id.spinner_price));
            ArrayAdapter spinnerAdapter_price = new ArrayAdapter(GoodsAddActivity.this, R.layout.spinner_item);
            String[] units_price = getResources().getStringArray(R.array.units_price);
            for (String unit : units_price) spinnerAdapter_price.add(unit);
            spinner_price.setAdapter(spinnerAdapter_price);
            spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String[] units_price = getResources().getStringArray(R.array.units_price);
                    // Strips the "元/" prefix, so an entry of the form 元/X is sent as just X;
                    // entries without that prefix are sent unchanged.
                    params.put("paramStr22", units_price[i].replace("元/", ""));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        //价格单位
        {
            // Writes the same paramStr22 key as the other price spinner, so whichever reported a
            // selection last sets the unit that is sent.
            Spinner spinner_price1 = ((Spinner) findViewById(R.id.spinner_price1));
            ArrayAdapter spinnerAdapter_price1 = new ArrayAdapter(GoodsAddActivity.this, R.layout.spinner_item);
            String[] units_price = getResources().getStringArray(R.array.units_price);
            for (String unit : units_price) spinnerAdapter_price1.add(unit);
            spinner_price1.setAdapter(spinnerAdapter_price1);
            spinner_price1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String[] units_price = getResources().getStringArray(R.array.units_price);
                    params.put("paramStr22", units_price[i].replace("元/", ""));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }


    }//onCreate E




    /**
     * Posts the shared params map to the given URL off the UI thread, then on the UI thread closes
     * the progress dialog and reports the JSON result code.
     */
    private class saveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // Reads params while it runs in the background; only url[0] is used.
            return JSONTool.postJsonFeed(params, url[0]);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Dismissed first so the dialog closes on every outcome, including a reply that fails
            // to parse.
            progressDialog.dismiss();
            // A null reply from postJsonFeed is the only case reported as a connection failure.
            if (jsonString == null) {
                MyTool.showMsg("网络连接失败", GoodsAddActivity.this);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // A missing or non-numeric "result" key throws JSONException and ends in the
                    // catch below.
                    switch (jsonObject.getInt("result")) {
                        case 1:
                            MyTool.showMsg("添加成功",GoodsAddActivity.this);
                            // The screen closes only on success; any other outcome keeps the form
                            // and photos so the user can tap save again.
                            finish();
                            break;
                        case -1:
                            MyTool.showMsg("帐号或密码错误，请重新登录",GoodsAddActivity.this);
                            break;
                        default:
                            // Example: a reply with result 3 shows 操作失败(3).
                            MyTool.showMsg("操作失败(" + jsonObject.getInt("result") + ")",GoodsAddActivity.this);
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two requests: code 1 from the category picker and the camera helper's own
        // request code.
        switch (requestCode) {
            case 1: { // 选择类目subCategory
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes a non-null result intent whenever RESULT_OK is returned.
                    Bundle bundle = data.getExtras();

                    // get subCat
                    subCategory = (Cate_M) bundle.getSerializable("subCategory");
                    ((TextView) findViewById(R.id._subCategory)).setText(subCategory.getCateName());

                    // get parent
                    Cate_M parent = (Cate_M) bundle.getSerializable("parentCategory");
                    // The parent is replaced only when one with an id is returned; otherwise the
                    // current parent and visible group stay. A replacement changes which save
                    // branch runs, while keys written by earlier saves remain in params.
                    if (parent != null && parent.getCateStrId() != null) {
                        parentCategory = parent;

                        //按父类显示
                        switch (parentCategory.getCateStrId()) {
                            case "1": { //原料
                                findViewById(R.id.view_1).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_2).setVisibility(View.GONE);
                                findViewById(R.id.view_5).setVisibility(View.GONE);
                                break;}
                            case "9": //成品
                            case "2": { //坯布
                                findViewById(R.id.view_2).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_1).setVisibility(View.GONE);
                                findViewById(R.id.view_5).setVisibility(View.GONE);
                                break;}
                            case "5": { //后整理加工
                                findViewById(R.id.view_5).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_1).setVisibility(View.GONE);
                                findViewById(R.id.view_2).setVisibility(View.GONE);
                                break;}
                        }

                    }//改变父类类目 E
                }
                break;
            }
            // Only RESULT_OK is handled; a cancelled capture leaves the photos and imageHandleFlag
            // as they were.
            case TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO: {
                if(resultCode == Activity.RESULT_OK){

                    // get bitmap
                    Bitmap bm = TakePhotoUtils2.onActivityResult(data);
                    if (bm != null) {
                        switch (imageHandleFlag) {
                            // The slot drawn equals the list size before the add. Example: with
                            // one photo held, the new one goes into _image1 and the size becomes
                            // 2.
                            case 0:{
                                // show image
                                if(bmList.size() == 0)
                                    _image0.setImageBitmap(bm);
                                else if(bmList.size() == 1)
                                    _image1.setImageBitmap(bm);
                                else if(bmList.size() == 2)
                                    _image2.setImageBitmap(bm);

                                // show view_images
                                View view_images = findViewById(R.id.view_images);
                                // The photo strip appears with the first photo; reloadImage hides
                                // it again once the list is empty.
                                if(view_images.getVisibility() == View.GONE)
                                    view_images.setVisibility(View.VISIBLE);
                                // save to array
                                bmList.add(bm);
                                break;}

                            // Replacement keeps the list size. The click guard checked that this
                            // slot was filled when the camera was launched.
                            case 10: { //  替换image0
                                _image0.setImageBitmap(bm);
                                bmList.set(0, bm); //覆盖原来的
                                break;
                            }
                            case 11:{ //  替换image1
                                _image1.setImageBitmap(bm);
                                bmList.set(1, bm);
                                break;
                            }
                            case 12:{ //  替换image2
                                _image2.setImageBitmap(bm);
                                bmList.set(2, bm);
                                break;
                            }
                        }
                    }else{
                        MyTool.showMsg("图片操作失败",GoodsAddActivity.this);
                    }

                }//resultCode OK
                break;
            }//case E

        }//requestCode switch E
    }


    /**
     * Called after each deletion. It clears all three buttons, then redraws from bmList so the
     * buttons match the shifted indexes.
     */
    private void reloadImage(){
        // after a delete the photo past the last one (kept from an earlier save) is not sent again
        params.remove("paramStr" + (19 + bmList.size()));
        _image0.setImageBitmap(null);
        _image1.setImageBitmap(null);
        _image2.setImageBitmap(null);
        // Sizes above three cannot reach here because the add button launches the camera only
        // below three photos.
        switch (bmList.size()){
            case 0:
                findViewById(R.id.view_images).setVisibility(View.GONE);
                break;
            case 1:
                _image0.setImageBitmap(bmList.get(0));
                break;
            case 2:
                _image0.setImageBitmap(bmList.get(0));
                _image1.setImageBitmap(bmList.get(1));
                break;
            case 3:
                _image0.setImageBitmap(bmList.get(0));
                _image1.setImageBitmap(bmList.get(1));
                _image2.setImageBitmap(bmList.get(2));
                break;
        }

    }
}
