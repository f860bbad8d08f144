/*
 * Keeps a subscription status integer in the default SharedPreferences under
 * "subscription-status", which defaults to 0. The value decides whether a ReminderDialog is shown
 * on the top activity. showReminderIfNeeded shows the dialog only when the status is 6, then
 * always writes 1, so a stored 6 leads to one reminder attempt and is then replaced.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import app.dialog.ReminderDialog;
import app.wallpaper.catalog.Logger;
import androidx.fragment.app.FragmentActivity;

public class SubscriptionStatusManager {
    public static SubscriptionStatusManager instance;
    public static Context context =  AppApplication.appInstance;

    /**
     * Each call replaces the shared static context used for the preference reads and writes, even
     * when the instance already exists.
     */
    public static SubscriptionStatusManager getInstance(Context context) {
        SubscriptionStatusManager.context = context;
        if (instance == null) {
            synchronized (SubscriptionStatusManager.class) {
                if (instance == null) {
                    instance = new SubscriptionStatusManager();
                }
            }
        }
        return instance;
    }

    public static int getSubscriptionStatus(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("subscription-status", 0);
    }

    public void markSubscribed() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("subscription-status", 1).apply();
    }

    public ReminderDialog reminderDialog;

    /**
     * The dialog is built on the current top activity and cached while that activity stays on
     * top; a dialog of a finished activity could not show. Nothing is cached while the stack is
     * empty.
     */
    public final ReminderDialog getReminderDialog() {
        FragmentActivity activity = ActivityStack.getInstance().getTopActivity();
        if (this.reminderDialog == null || this.reminderDialog.context != activity) {
            if (activity == null) {
                return null;
            }
            this.reminderDialog = new ReminderDialog(activity);
        }

        return this.reminderDialog;
    }

    public void showReminderIfNeeded() {
        // The reminder is skipped when no activity is on the stack, when the dialog is already
        // showing, or when SplashActivity is on top.
        Logger.debug(getSubscriptionStatus() + "");
        //状态为6时弹出提醒
        if (getSubscriptionStatus() == 6 && getReminderDialog() != null && !getReminderDialog().isShowing()
                && !(ActivityStack.getInstance().getTopActivity() instanceof SplashActivity)) {
            // Marking the dialog as subscribed makes show() display the reminding2 text with the
            // action button hidden.
            getReminderDialog().subscribed = true;

            getReminderDialog().show();
            Logger.debug("弹窗！");
        }
        //默认是0，到这里就设为1
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("subscription-status", 1).apply();
    }
}
