package cn.jalvozo;

import android.app.Activity;
import android.widget.Toast;

public class UpdateUtils {

    /**
     * Manual update check. There is no update server: it always tells the user the app is up to date.
     */
    public static void manulUpdate(Activity activity) {
        Toast.makeText(activity, "版本已是最新", Toast.LENGTH_SHORT).show();
    }
}
