/*
 * Loads one existing product by id, shows an edit form whose visible section depends on the
 * product's industry category, and posts the edited values back. Creation wires every handler into
 * a single request map, then starts a background fetch; that fetch fills the form and starts a
 * second task that downloads up to three photos into the in-memory photo list. The category picker
 * and the camera both return through onActivityResult, which updates the subcategory, possibly the
 * section, and the photo list. On save the click handler validates the fields of the current
 * section, copies them and the photos into the map, and hands the whole map to the posting task.
 * The map is never cleared, so every key written earlier (credentials, id, unit, image-changed
 * flag, older photo keys) travels with every later save.
 */
package cn.talvetec.zhaobu.mine.offer;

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
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品修改
 * 长按图片可删除
 * Intent传入参数
 * offerId：产品ID
 * param：所属行业，作为方便跳转到对应的分类
 * 提交参数：paramInt1:图片有修改时为1
 *          paramInt2:产品ID
 *          paramStr1:账户,paramStr2:密码
 *          paramStr6:小分类ID,paramStr7:小分类名称
 *          paramStr8:产品名称
 *          paramStr9:经丝
 *          paramStr10:纬丝
 *          paramStr11:规格
 *          paramStr12:门幅
 *          paramStr13:克重（带计量单位）
 *          paramStr14:规格（原料）
 *          paramStr15:等级（原料）
 *          paramStr16:加工说明（原料）
 *          paramStr17:加工说明（后整理加工）
 *          paramStr18:详细说明
 *          paramStr19:photo0
 *          paramStr20:photo1
 *          paramStr21:photo2
 *          paramStr22:计量单位
 *          paramStr23:参考单价
 */
public class GoodsEditActivity extends BaseActivity {
    /**
     * Raw "param" extra. Used once to pick the initial parentCategory, then forwarded unchanged to
     * the category picker.
     */
    private String shopTypeId;
    /**
     * Defaults to 0 when the extra is absent; the same value goes into the load URL and into
     * paramInt2.
     */
    private int offerId;                    //产品ID
    /**
     * Stays null until the load response is parsed or the picker returns one. While it is null or
     * has an empty id, every save branch stops with the category message.
     */
    private Cate_M subCategory;             //小分类
    /**
     * Decides which form section is shown, which fields are validated and sent, and which JSON
     * keys are read on load. It is replaced whenever the picker returns a parent category with a
     * non-null id.
     */
    private Cate_M parentCategory;          //大分类
    /**
     * Holds the weight unit last chosen in spinner_kz. It is appended to the weight text at save
     * time.
     */
    private String unit_kz;                 //克重单位

    /**
     * Ordered photo list with at most three entries, because the add button refuses at three.
     * Entry i is drawn in _image0/1/2 by position and is sent as paramStr(19 + i).
     */
    private List<Bitmap> bmList = new ArrayList<>();    //产品图列表
    /**
     * Read in onActivityResult: 0 appends a new photo, while 10, 11 and 12 replace entry 0, 1 or 2
     * in place.
     */
    private int imageHandleFlag = 0;                    //图片处理方案标记
    private ImageButton _image0, _image1, _image2;      //产品图

    /**
     * Request body for saveTask. Spinners, deletions, camera results and the save handler all
     * write into it, and nothing here clears it, so keys persist across failed saves and section
     * switches.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Created only when a save passes validation, and dismissed by saveTask.
     */
    private ProgressDialog progressDialog;


    /**
     * Runs once per activity instance. It reads the intent, shows the matching section, starts the
     * load and registers all click, long-click and spinner handlers; none of the handlers fire
     * until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsedit);

        // Put into the map immediately so that every later save identifies the product, whatever
        // path led to it.
        offerId = getIntent().getIntExtra("offerId", 0);
        params.put("paramInt2", offerId);

        shopTypeId = getIntent().getStringExtra("param");    //所属行业
        // The "param" extra must be present, because switching on a null String throws
        // NullPointerException.
        switch (shopTypeId) {
            case "2":
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("2");
                parentCategory.setCateName("坯布");
                break;
            case "1":
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("1");
                parentCategory.setCateName("原料");
                break;
            case "5":
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("5");
                parentCategory.setCateName("后整理加工");
                break;
            case "9":
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("9");
                parentCategory.setCateName("成品");
                break;
            // Any value other than 1, 2, 5 or 9 falls back to the "2" category, so parentCategory
            // is never null after this switch.
            default:
                parentCategory = new Cate_M();
                parentCategory.setCateStrId("2");
                parentCategory.setCateName("坯布");
                break;
        }
        // Only the matching section is made visible here, and nothing here hides the others. "9"
        // reuses the view_2 section, so it shares view_2's fields, validation and JSON keys.
        switch (parentCategory.getCateStrId()) {
            case "2":
                findViewById(R.id.view_2).setVisibility(View.VISIBLE);
                break;
            case "9":
                findViewById(R.id.view_2).setVisibility(View.VISIBLE);
                break;
            case "1":
                findViewById(R.id.view_1).setVisibility(View.VISIBLE);
                break;
            case "5":
                findViewById(R.id.view_5).setVisibility(View.VISIBLE);
                break;
        }


        ((TextView) findViewById(R.id.nav_title)).setText("产品修改");
        // The back item simply finishes the activity, discarding any unsaved edits.
        TextView nav_left = (TextView) findViewById(R.id.nav_left);
        nav_left.setText("返回");
        nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取详细信息
        new dataTask().execute("http://app.fabric-trade.example/manage/goods?paramInt1=" + offerId);
        // The retry link undoes the visibility change made by dataTask's failure path, then sends
        // the same request again with a new task, since an AsyncTask can run only once.
        findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                findViewById(R.id.loadfail).setVisibility(View.GONE);
                new dataTask().execute("http://app.fabric-trade.example/manage/goods?paramInt1=" + offerId);
            }
        });


        // Credentials are read once here and stored as paramStr1/paramStr2, so a save always sends
        // the account that was current when the screen opened. saveTask's -1 result refers to
        // these.
        Account_M account_M = MyTool.getAccount();
        String username = account_M.getUsername();
        String password = account_M.getPassword();

        params.put("paramStr1", username);
        params.put("paramStr2", password);
        //保存
        findViewById(R.id._save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the current parentCategory, which the picker may have changed since
                // creation. An id outside 1, 2, 5 and 9 matches no case, and the click then does
                // nothing.
                switch (parentCategory.getCateStrId()) {
                    case "2":
                    case "9": {
                        // Fields are read fresh on each click, after trimming, so whitespace-only
                        // input counts as empty in the checks below.
                        String name = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String js = ((TextView) findViewById(R.id._js)).getText().toString().trim();         //经丝
                        String ws = ((TextView) findViewById(R.id._ws)).getText().toString().trim();         //纬丝
                        String gg = ((TextView) findViewById(R.id._gg)).getText().toString().trim();         //规格
                        String kz = ((TextView) findViewById(R.id._kz)).getText().toString().trim();//克重值，保存时加上计量单位
                        String mf = ((TextView) findViewById(R.id._mf)).getText().toString().trim();         //门幅
                        String price = ((TextView) findViewById(R.id._price)).getText().toString().trim();      //参考单价
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();           //描述

                        // Checks run in order and the first failure shows its message and stops
                        // the save. The price and the detail text are never required.
                        if (subCategory == null || cn.talvetec.zhaobu.util.MyTool.isEmpty(subCategory.getCateStrId())) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("请选择类目", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(name)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("品名不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(js)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("经丝不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(ws)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("纬丝不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(gg)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("规格不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(kz)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("克重不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(mf)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("门幅不能为空", GoodsEditActivity.this);
                        } else {
                            //克重与单位的转化
                            if (cn.talvetec.zhaobu.util.MyTool.isNotEmpty(kz)) {
                                // The unit text is glued straight onto the number: weight "200"
                                // with unit U is sent as "200U". On load, dataTask strips the unit
                                // back off by matching the suffix.
                                kz += unit_kz;
                            }
                            // Only this section's keys are written. Keys that another section
                            // wrote during an earlier attempt stay in the map and are sent as
                            // well.
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", name);
                            params.put("paramStr9", js);
                            params.put("paramStr10", ws);
                            params.put("paramStr11", gg);
                            params.put("paramStr13", kz);
                            params.put("paramStr12", mf);
                            params.put("paramStr23", price);
                            params.put("paramStr18", detail);
                            // Photos are re-encoded from bmList on every save, whether or not
                            // paramInt1 is set. With two photos only paramStr19 and paramStr20 are
                            // written, and a paramStr21 left from an earlier save is cleared only
                            // by reloadImage after a delete.
                            if (bmList.size() > 0) {
                                String photo0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", photo0);
                                if (bmList.size() > 1) {
                                    String photo1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", photo1);
                                    if (bmList.size() > 2) {
                                        String photo2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", photo2);
                                    }
                                }
                            }
                            // Indeterminate and not cancelable, so the user cannot interact until
                            // saveTask dismisses it.
                            progressDialog = ProgressDialog.show(GoodsEditActivity.this, null, "数据处理中...", true, false);

                            //保存到后台
                            new saveTask().execute("https://app.fabric-trade.example/manage/editGoods");
                        }
                    }
                    break;
                    // The raw-material section uses its own price field _price1 and its own
                    // spinner_price1. Both price spinners write the same paramStr22, so the value
                    // from whichever spinner fired last is sent.
                    case "1": {
                        String name = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String spec = ((TextView) findViewById(R.id._spec)).getText().toString().trim();
                        String rank = ((TextView) findViewById(R.id._rank)).getText().toString().trim();
                        String craft = ((TextView) findViewById(R.id._craft)).getText().toString().trim();       //加工说明
                        String price = ((TextView) findViewById(R.id._price1)).getText().toString().trim();           //参考单价
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();           //详细说明

                        // Only the category, the name, the spec and the rank are required here;
                        // the craft note, the price and the detail may be empty.
                        if (subCategory == null || cn.talvetec.zhaobu.util.MyTool.isEmpty(subCategory.getCateStrId())) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("请选择类目", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(name)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("品名不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(spec)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("规格不能为空", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(rank)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("等级不能为空", GoodsEditActivity.this);
                        } else {
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", name);
                            params.put("paramStr14", spec);
                            params.put("paramStr15", rank);
                            params.put("paramStr16", craft);
                            params.put("paramStr23", price);
                            params.put("paramStr18", detail);
                            if (bmList.size() > 0) {
                                String photo0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", photo0);
                                if (bmList.size() > 1) {
                                    String photo1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", photo1);
                                    if (bmList.size() > 2) {
                                        String photo2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", photo2);
                                    }
                                }
                            }
                            progressDialog = ProgressDialog.show(GoodsEditActivity.this, null, "数据处理中...", true, false);

                            //保存到后台
                            new saveTask().execute("https://app.fabric-trade.example/manage/editGoods");
                        }
                    }
                    break;
                    // The processing section sends no price. paramStr22 may still be in the map if
                    // either price spinner has fired, because nothing removes it.
                    case "5": {
                        String name = ((TextView) findViewById(R.id._title)).getText().toString().trim();
                        String process = ((TextView) findViewById(R.id._process)).getText().toString().trim();
                        String detail = ((TextView) findViewById(R.id._detail)).getText().toString().trim();

                        // Here only the category and the name are required.
                        if (subCategory == null || cn.talvetec.zhaobu.util.MyTool.isEmpty(subCategory.getCateStrId())) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("请选择类目", GoodsEditActivity.this);
                        } else if (cn.talvetec.zhaobu.util.MyTool.isEmpty(name)) {
                            cn.talvetec.zhaobu.util.MyTool.showMsg("品名不能为空", GoodsEditActivity.this);
                        } else {
                            params.put("paramStr6", subCategory.getCateStrId());
                            params.put("paramStr7", subCategory.getCateName());
                            params.put("paramStr8", name);
                            params.put("paramStr17", process);
                            params.put("paramStr18", detail);
                            if (bmList.size() > 0) {
                                String photo0 = ImageTool.bitmapToBase64(bmList.get(0));
                                params.put("paramStr19", photo0);
                                if (bmList.size() > 1) {
                                    String photo1 = ImageTool.bitmapToBase64(bmList.get(1));
                                    params.put("paramStr20", photo1);
                                    if (bmList.size() > 2) {
                                        String photo2 = ImageTool.bitmapToBase64(bmList.get(2));
                                        params.put("paramStr21", photo2);
                                    }
                                }
                            }
                            progressDialog = ProgressDialog.show(GoodsEditActivity.this, null, "数据处理中...", true, false);

                            //保存到后台
                            new saveTask().execute("https://app.fabric-trade.example/manage/editGoods");
                        }
                    }
                    break;
                }
            }
        });

        //选择小分类目
        findViewById(R.id.view_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult matches in order to read back the
                // chosen subcategory and parent category.
                Intent intent = new Intent(GoodsEditActivity.this, GoodsCategoryActivity.class);
                intent.putExtra("shopTypeId", shopTypeId);
                intent.putExtra("parentCategoryId", parentCategory.getCateStrId());
                startActivityForResult(intent, 1);
            }
        });


        //添加产品图
        _image0 = (ImageButton) findViewById(R.id._image0);
        _image1 = (ImageButton) findViewById(R.id._image1);
        _image2 = (ImageButton) findViewById(R.id._image2);
        // The add button sets flag 0 before opening the camera, so the result is appended rather
        // than replacing a photo. At three photos it only shows the limit message.
        findViewById(R.id.view_imageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmList.size() < 3) {
                    imageHandleFlag = 0;
                    TakePhotoUtils2.takePhoto(GoodsEditActivity.this);
                } else {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("最多添加3张图片", GoodsEditActivity.this);
                }
            }
        });

        // A tap replaces a photo only when this slot holds one; with bmList empty the tap is
        // ignored. Flag 10 makes the result overwrite entry 0.
        findViewById(R.id._image0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmList.size() > 0) {
                    imageHandleFlag = 10;
                    TakePhotoUtils2.takePhoto(GoodsEditActivity.this);
                }
            }
        });

        // Slot 1 can be replaced only when at least two photos exist; flag 11.
        findViewById(R.id._image1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmList.size() > 1) {
                    imageHandleFlag = 11;
                    TakePhotoUtils2.takePhoto(GoodsEditActivity.this);
                }
            }
        });

        // Slot 2 can be replaced only when all three photos exist; flag 12.
        findViewById(R.id._image2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmList.size() > 2) {
                    imageHandleFlag = 12;
                    TakePhotoUtils2.takePhoto(GoodsEditActivity.this);
                }
            }
        });

        // Long-press asks for confirmation and then removes entry 0, which shifts the later photos
        // down one index. reloadImage redraws the slots and drops the photo key that is now past
        // the end, and paramInt1 = 1 marks the images as changed for the next save.
        findViewById(R.id._image0).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bmList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsEditActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //从bmList中移除
                            bmList.remove(0);
                            //重新显示到ImageButton里
                            reloadImage();
                            //重新拼接图片
                            params.put("paramInt1", 1);
                            // The map is updated before the dialog closes, so a save made right
                            // afterwards already carries paramInt1 = 1.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
                return true;//返回true，就不会同时激发点击事件了
            }
        });

        // Removing entry 1 moves photo 2 into slot 1: with three photos, the third one ends up in
        // _image1 and _image2 is cleared.
        findViewById(R.id._image1).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bmList.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsEditActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bmList.remove(1);
                            reloadImage();

                            //重新拼接图片
                            params.put("paramInt1", 1);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
                return true;
            }
        });

        // Removing the last entry shifts nothing; reloadImage clears _image2 and drops paramStr21.
        findViewById(R.id._image2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bmList.size() > 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodsEditActivity.this);
                    builder.setTitle("删除");
                    builder.setMessage("确定要删除吗？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bmList.remove(2);
                            reloadImage();

                            //重新拼接图片
                            params.put("paramInt1", 1);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
                return true;
            }
        });


        //克重单位
        Spinner spinner_kz = (Spinner) findViewById(R.id.spinner_kz);
        // Items come from the units_kz array, and the listener indexes the same array by position,
        // so the shown item and unit_kz always agree.
        ArrayAdapter<String> adapter_kz = new ArrayAdapter<>(this, R.layout.spinner_item);
        String[] units_kz = getResources().getStringArray(R.array.units_kz);
        for (String unit : units_kz) {
            adapter_kz.add(unit);
        }
        spinner_kz.setAdapter(adapter_kz);
        spinner_kz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] unit_names = getResources().getStringArray(R.array.units_kz);
                // Before any selection fires, unit_kz is still null.
                unit_kz = unit_names[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //计量单位
        Spinner spinner_price = (Spinner) findViewById(R.id.spinner_price);
        // The price unit spinner writes into the map directly instead of into a field.
        ArrayAdapter<String> adapter_price = new ArrayAdapter<>(this, R.layout.spinner_item);
        String[] units_price = getResources().getStringArray(R.array.units_price);
        for (String unit : units_price) {
            adapter_price.add(unit);
        }
        spinner_price.setAdapter(adapter_price);
        spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] unit_names = getResources().getStringArray(R.array.units_price);
                // Strips the "元/" prefix, so an item "元/X" is sent as "X". dataTask's suffix match
                // relies on this shape when it restores the selection.
                params.put("paramStr22", unit_names[position].replace("元/", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The second price-unit spinner, used by the raw-material section, fills the same array
        // and writes the same key as spinner_price.
        Spinner spinner_price1 = (Spinner) findViewById(R.id.spinner_price1);
        ArrayAdapter<String> adapter_price1 = new ArrayAdapter<>(this, R.layout.spinner_item);
        String[] units_price1 = getResources().getStringArray(R.array.units_price);
        for (String unit : units_price1) {
            adapter_price1.add(unit);
        }
        spinner_price1.setAdapter(adapter_price1);
        spinner_price1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] unit_names = getResources().getStringArray(R.array.units_price);
                params.put("paramStr22", unit_names[position].replace("元/", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * 获取产品详情：小分类、产品图片及各项信息，并填入界面
     */
    private class dataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            // Runs off the UI thread. onPostExecute treats a null result as a failed request.
            return JSONTool.readJSONFeed(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the loading spinner is swapped for the retry panel, and the content
            // layout stays hidden.
            if (result == null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
                return;
            }

            // Content is revealed before parsing. If a JSONException occurs partway, the form
            // stays partly filled and the error is only printed.
            findViewById(R.id.layout_load).setVisibility(View.GONE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(result);

                // org.json getString throws when a key is missing, so every key read below must
                // exist in the response; the first missing key stops all filling that comes after
                // it.
                String subCategoryId = jsonObject.getString("subCategoryId");
                String subCategoryName = jsonObject.getString("subCategoryName");

                // Storing the server's subcategory lets an unchanged form pass the category check
                // on save.
                subCategory = new Cate_M();
                subCategory.setCateStrId(subCategoryId);
                subCategory.setCateName(subCategoryName);
                ((TextView) findViewById(R.id._subCategory)).setText(subCategory.getCateName());
                //获取产品图片(photo0~2)
                String photo0 = jsonObject.getString("photo0");
                String photo1 = jsonObject.getString("photo1");
                String photo2 = jsonObject.getString("photo2");
                // Photos are fetched only when photo0 is non-empty. All three names are passed
                // even if the later ones are empty, and imageTask stops at the first null bitmap.
                if (cn.talvetec.zhaobu.util.MyTool.isNotEmpty(photo0)) {
                    new imageTask().execute(photo0, photo1, photo2);
                }

                String title = jsonObject.getString("title");
                ((TextView) findViewById(R.id._title)).setText(title);

                String detail = jsonObject.getString("detail");
                ((TextView) findViewById(R.id._detail)).setText(detail);

                // Reads the section keys for the parentCategory taken from the intent. A response
                // for a different category would fail on its missing keys.
                switch (parentCategory.getCateStrId()) {
                    case "2":
                    case "9":
                        String js = jsonObject.getString("js");
                        ((TextView) findViewById(R.id._js)).setText(js);
                        String ws = jsonObject.getString("ws");
                        ((TextView) findViewById(R.id._ws)).setText(ws);
                        String gg = jsonObject.getString("gg");
                        ((TextView) findViewById(R.id._gg)).setText(gg);
                        // Suffix matching against units_kz: the stored value "200U" selects U's
                        // index and leaves "200" in the field. If several units match the suffix,
                        // the last matching index is selected.
                        String kz = jsonObject.getString("kz");
                        String[] kz_units = getResources().getStringArray(R.array.units_kz);
                        for(int i=0;i<kz_units.length;i++){
                            String unit=kz_units[i];
                            if(kz.endsWith(unit)){
                                ((Spinner) findViewById(R.id.spinner_kz)).setSelection(i,true);
                                // Removes every occurrence of the unit text, not only the suffix.
                                kz=kz.replace(unit,"");
                            }
                        }
                        ((TextView) findViewById(R.id._kz)).setText(kz);
                        String mf = jsonObject.getString("mf");
                        ((TextView) findViewById(R.id._mf)).setText(mf);
                        String price = jsonObject.getString("price");
                        ((TextView) findViewById(R.id._price)).setText(price);
                        // The server sends only the unit part, so an item "元/X" is matched by
                        // endsWith("X"). If several items end with it, the last one is selected;
                        // the selection fires the listener, which rewrites paramStr22.
                        String unit = jsonObject.getString("unit");
                        String[] units = getResources().getStringArray(R.array.units_price);
                        for (int i = 0; i < units.length; i++) {
                            if (units[i].endsWith(unit)) {
                                ((Spinner) findViewById(R.id.spinner_price)).setSelection(i, true);
                            }
                        }
                        break;
                    case "1":
                        // For the raw-material section, the price and its unit go to _price1 and
                        // spinner_price1 instead.
                        String spec = jsonObject.getString("spec");
                        ((TextView) findViewById(R.id._spec)).setText(spec);
                        String rank = jsonObject.getString("rank");
                        ((TextView) findViewById(R.id._rank)).setText(rank);
                        String craft = jsonObject.getString("craft");
                        ((TextView) findViewById(R.id._craft)).setText(craft);
                        String price1 = jsonObject.getString("price");
                        ((TextView) findViewById(R.id._price1)).setText(price1);
                        String unit1 = jsonObject.getString("unit");
                        String[] units1 = getResources().getStringArray(R.array.units_price);
                        for (int i = 0; i < units1.length; i++) {
                            if (units1[i].endsWith(unit1)) {
                                ((Spinner) findViewById(R.id.spinner_price1)).setSelection(i, true);
                            }
                        }
                        break;
                    case "5":
                        // The processing section has only the process text to restore.
                        String process = jsonObject.getString("process");
                        ((TextView) findViewById(R.id._process)).setText(process);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载产品图片并显示
     */
    private class imageTask extends AsyncTask<String, Void, List<Bitmap>> {
        /**
         * Each photo name from the response is appended to this base path to form the download
         * URL.
         */
        private String path = "http://www.fabric-trade.example/sell/ProductPhoto/MiddlePhoto/";

        @Override
        protected List<Bitmap> doInBackground(String... uris) {
            // Downloads run one after another on the background thread. The list keeps one entry
            // per name, in order, exactly as ImageTool returns it.
            List<Bitmap> bms = new ArrayList<>();
            for (int i = 0; i < uris.length; i++) {
                Bitmap bm = ImageTool.DownloadImage(path + uris[i]);
                bms.add(bm);
            }
            return bms;
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            // Stops at the first null so the filled slots stay contiguous from slot 0. For
            // example, bitmaps [A, null, C] show only A, and C is never added.
            for (int i = 0; i < result.size(); i++) {
                Bitmap bm = result.get(i);
                if (bm == null) {
                    break;
                } else {
                    View view_images = findViewById(R.id.view_images);
                    // The image row is shown on the first successful bitmap; reloadImage hides it
                    // again when the list becomes empty.
                    if (view_images.getVisibility() == View.GONE) {
                        view_images.setVisibility(View.VISIBLE);
                    }
                    switch (i) {
                        case 0:
                            _image0.setImageBitmap(bm);
                            bmList.add(bm);
                            break;
                        case 1:
                            _image1.setImageBitmap(bm);
                            bmList.add(bm);
                            break;
                        case 2:
                            _image2.setImageBitmap(bm);
                            bmList.add(bm);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Handles two kinds of result: request code 1 from the category picker and the camera code
     * from TakePhotoUtils2. Results with other codes, or that are not RESULT_OK, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the picker is expected to return extras containing the
                    // "subCategory" entry, since its name is read without a null check.
                    Bundle bundle = data.getExtras();
                    subCategory = (Cate_M) bundle.getSerializable("subCategory");
                    //设置小分类
                    ((TextView) findViewById(R.id._subCategory)).setText(subCategory.getCateName());

                    //如果大分类切换了就切换视图
                    Cate_M category = (Cate_M) bundle.getSerializable("parentCategory");
                    // The section changes only when the picker returns a parent category with a
                    // non-null id. Unlike onCreate, this switch also hides the other two sections,
                    // so exactly one stays visible.
                    if (category != null && category.getCateStrId() != null) {
                        parentCategory = category;
                        switch (parentCategory.getCateStrId()) {
                            case "2":
                            case "9":
                                findViewById(R.id.view_2).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_1).setVisibility(View.GONE);
                                findViewById(R.id.view_5).setVisibility(View.GONE);
                                break;
                            case "1":
                                findViewById(R.id.view_1).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_2).setVisibility(View.GONE);
                                findViewById(R.id.view_5).setVisibility(View.GONE);
                                break;
                            case "5":
                                findViewById(R.id.view_5).setVisibility(View.VISIBLE);
                                findViewById(R.id.view_1).setVisibility(View.GONE);
                                findViewById(R.id.view_2).setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
            break;
            case TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO: {
                if (resultCode == RESULT_OK) {
                    Bitmap bm = TakePhotoUtils2.onActivityResult(data);    //得到bitmap后的操作
                    // Set before the null check, so any OK camera result marks the images as
                    // changed.
                    params.put("paramInt1", 1);
                    if (bm != null) {
                        // For an append, the slot is chosen from the size before adding: with one
                        // photo, the new bitmap goes into _image1 and the list grows to two.
                        switch (imageHandleFlag) {
                            case 0: {
                                if (bmList.size() == 0) {
                                    _image0.setImageBitmap(bm);
                                } else if (bmList.size() == 1) {
                                    _image1.setImageBitmap(bm);
                                } else if (bmList.size() == 2) {
                                    _image2.setImageBitmap(bm);
                                }

                                View view_images = findViewById(R.id.view_images);
                                if (view_images.getVisibility() == View.GONE) {
                                    view_images.setVisibility(View.VISIBLE);
                                }
                                bmList.add(bm);
                            }
                            break;
                            // A replacement overwrites in place, so the count and the order of the
                            // other photos stay unchanged.
                            case 10: {
                                _image0.setImageBitmap(bm);
                                bmList.set(0, bm);
                            }
                            break;
                            case 11: {
                                _image1.setImageBitmap(bm);
                                bmList.set(1, bm);
                            }
                            break;
                            case 12: {
                                _image2.setImageBitmap(bm);
                                bmList.set(2, bm);
                            }
                            break;
                        }
                    } else {
                        // Shown when the camera reported success but no bitmap could be read.
                        cn.talvetec.zhaobu.util.MyTool.showMsg("图片操作失败", GoodsEditActivity.this);
                    }
                }
                break;
            }
        }
    }

    /**
     * 重新显示图片列表
     */
    private void reloadImage() {
        // after a delete the photo past the last one (kept from an earlier save) is not sent again
        params.remove("paramStr" + (19 + bmList.size()));
        // The removal above, traced: with three photos and entry 0 deleted, the size becomes 2 and
        // paramStr21 is dropped, while the next save overwrites paramStr19 and paramStr20. All
        // three slots are then cleared, so slots past the new count appear empty.
        _image0.setImageBitmap(null);
        _image1.setImageBitmap(null);
        _image2.setImageBitmap(null);

        int bmCount = bmList.size();
        // An empty list hides the whole image row; the next added or downloaded photo shows it
        // again.
        if (bmCount == 0) {
            findViewById(R.id.view_images).setVisibility(View.GONE);
        } else if (bmCount == 1) {
            _image0.setImageBitmap(bmList.get(0));
        } else if (bmCount == 2) {
            _image0.setImageBitmap(bmList.get(0));
            _image1.setImageBitmap(bmList.get(1));
        } else if (bmCount == 3) {
            _image0.setImageBitmap(bmList.get(0));
            _image1.setImageBitmap(bmList.get(1));
            _image2.setImageBitmap(bmList.get(2));
        }
    }

    /**
     * Posts the entire map, including the credentials and every key left from earlier steps, to
     * the edit endpoint.
     */
    private class saveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            // JSONTool.postJsonFeed runs on the background thread. A null return is treated as a
            // network failure by onPostExecute.
            return JSONTool.postJsonFeed(params, uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any checks, so the dialog closes on every outcome, including a
            // parse error.
            progressDialog.dismiss();

            if (result == null) {
                cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", GoodsEditActivity.this);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a result of 1 closes the screen. For any other value, or a parse failure,
                // the screen stays open with the map unchanged, so the user can correct the form
                // and save again.
                int state = jsonObject.getInt("result");//-1账号或密码错误
                if (state == 1) {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("修改成功", GoodsEditActivity.this);
                    finish();
                } else if (state == -1) {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("帐号或密码错误，请重新登录", GoodsEditActivity.this);
                } else {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败(" + state + ")", GoodsEditActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
