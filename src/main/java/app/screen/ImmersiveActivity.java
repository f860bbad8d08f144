/*
 * Base FragmentActivity that keeps ActivityStack's list in step with its lifetime: it adds itself
 * in onCreate and removes itself in onDestroy. On every resume it re-queries subscription status
 * and lets SubscriptionStatusManager show a reminder. setupImmersiveBar applies a transparent
 * full-screen ImmersionBar with dark status text and a hidden navigation bar, and none of the
 * lifecycle overrides here call it.
 */
package app.screen;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import app.billing.SubscriptionManager;
import app.state.ActivityStack;
import app.state.SubscriptionStatusManager;

public class ImmersiveActivity extends FragmentActivity {

    public void setupImmersiveBar() {
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(true, 0.2f)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add current activity to Activity Stack
        ActivityStack.getInstance().activities.add(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove current activity from Activity Stack
        ActivityStack.getInstance().activities.remove(this);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Running this on each resume, rather than once in onCreate, rechecks the status whenever
        // the user comes back to any screen built on this class.
        SubscriptionManager.getInstance().querySubscriptionStatus();
        SubscriptionStatusManager.getInstance(getApplicationContext()).showReminderIfNeeded();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
