/*
 * Application object that keeps two in-memory name lists for the process and, at creation, stores
 * in DebugConfig whether the installed package has the debuggable flag. Activities add their names
 * with addActivity and drop them with removeActivity, so getLastActivityName gives the most
 * recently added name still held. Service levels form a list without duplicates, and each add logs
 * the whole list.
 */
package kr.co.cytavo.daily.english.es;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import config.DebugConfig;

public final class DailyEngApplication extends Application {
    public final ArrayList<String> activityNames = new ArrayList<>();

    public final ArrayList<String> serviceLevels = new ArrayList<>();

    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
    }

    public final void addActivity(String activityName) {
        this.activityNames.add(activityName);
    }

    /**
     * Removes only the first entry equal to activityName; a name not in the list leaves it
     * unchanged.
     */
    public final void removeActivity(String activityName) {
        if (this.activityNames.size() > 0) {
            this.activityNames.remove(activityName);
        }
    }

    /**
     * Throws NoSuchElementException when no activity name is held.
     */
    public final String getLastActivityName() {
        return CollectionsKt.last(this.activityNames);
    }

    /**
     * The size and every entry are logged even when level was already present and nothing was
     * added.
     */
    public final void addServiceLevel(String level) {
        if (!containsServiceLevel(level)) {
            this.serviceLevels.add(level);
        }
        String TAG = DailyEngApplication.class.getSimpleName();
        Log.i(TAG, "addServiceLevelList =>" + level + "|size =>" + this.serviceLevels.size());
        for (String str : serviceLevels) {
            Log.i(TAG, "isService =>" + str);
        }
    }

    /**
     * Objects.equals lets a null level match a null entry without throwing.
     */
    public final boolean containsServiceLevel(String level) {
        for (String str : serviceLevels) {
            if (Objects.equals(str, level)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = DailyEngApplication.class.getSimpleName();
        Log.i(TAG, "onCreate!!");
        // isDebuggable runs before the log below, so the value logged is the one just stored.
        DebugConfig.setDebug(isDebuggable(this));

        Log.i(TAG, "isDebuggable!!!!!!!!! " + DebugConfig.isDebug());
    }

    public final boolean isDebuggable(Context context) {
        boolean debuggable = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        String TAG = DailyEngApplication.class.getSimpleName();
        Log.i(TAG, "debuggable=>" + debuggable);
        return debuggable;
    }
}
