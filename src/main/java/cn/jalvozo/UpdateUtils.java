// Stand-in for the maker's app-update service, which can't be had here: the check always answers that the app is
// the newest version.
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
