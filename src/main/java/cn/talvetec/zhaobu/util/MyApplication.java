package cn.talvetec.zhaobu.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.Utils;

import java.util.List;

/**
 * The application: gives the app context to code without one, and hands a bitmap list and a position
 * from one screen to another.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static Context context;

    /**
     * Held only in memory, so the list and position are lost if the process dies.
     */
    private List<Bitmap> list;
    private int position;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept, so this static never holds an Activity.
        context = getApplicationContext();
        // blankj utils (and the cn.jalvozo kits, which use Utils.getApp()) work without a Context.
        Utils.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public List<Bitmap> getList() {
        return list;
    }

    public void setList(List<Bitmap> list) {
        this.list = list;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
