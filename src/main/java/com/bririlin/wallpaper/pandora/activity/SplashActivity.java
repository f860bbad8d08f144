/*
 * Shows an animated logo while Firebase Remote Config is set up. The setup sets a 3600 s minimum
 * fetch interval, puts defaults parsed from an XML resource into the defaults cache, and then
 * fetches, activates and reports to SplashConfigCallback. Each onStart opens a Branch session,
 * which stores a non-empty referring channel in preferences, and schedules a wallpaper load.
 * navigateNext sends a user with purchases straight to MainActivity. Anyone else waits until both
 * initShown and remoteConfigFetched are true, and then to_next_flow chooses RetrieveActivity or
 * GuideFirstLevelActivity.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;

import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.SplashConfigCallback;
import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.WallpaperCatalog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.ActivateContinuation;
import com.google.firebase.remoteconfig.DiscardContainer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.SetConfigSettingsCall;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.FetchContinuation;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Splash页面Activity
 *
 */
public class SplashActivity extends ImmersiveActivity {
    public SimpleDraweeView logoGifView;
    public ProgressBar loadingBar;
    /**
     * Set just before the delayed runnable calls navigateNext; it is one of the two flags
     * navigateNext needs before leaving for the onboarding screens.
     */
    public boolean initShown = false;
    /**
     * The other flag navigateNext needs; while it is false, a user without purchases sees the
     * loading bar and stays on this page.
     */
    public boolean remoteConfigFetched = false;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Holds the hasPurchases result from the most recent navigateNext call.
     */
    public boolean canEnterMain;
    /**
     * The 3 s runnable posted in onResume; onPause removes it, so it runs once, and never after
     * the splash has left the screen.
     */
    public Runnable initShowRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_splash);
        initView();

    }

    @Override
    public void onBackPressed() {
        //do nothing.
    }

    private void initView() {
        loadingBar = findViewById(R.id.splashLoading);
        logoGifView = findViewById(R.id.animateShowLogoGif);
        loadGifAnimation();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.minimumFetchIntervalInSeconds = 3600L;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings(settingsBuilder);
        // Tasks.call only queues SetConfigSettingsCall on the config executor and returns; nothing
        // here waits for it before the fetch below reads the stored interval.
        Tasks.call(remoteConfig.executor, new SetConfigSettingsCall(remoteConfig, configSettings));

        // 从XML资源读取远程配置的默认值
        Context context = remoteConfig.context;
        // Filled with key/value pairs from the defaults XML; because HashMap.put is used, a later
        // entry with the same key replaces an earlier one.
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                try {
                    int eventType = xml.getEventType();
                    String tagName = null;
                    String key = null;
                    String value = null;
                    // Walks the parser events once: a start tag records the element name, text
                    // inside a key or value element is kept, and the end of an entry commits the
                    // pair. For example, an entry holding key text k and value text v adds k
                    // mapped to v.
                    for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            tagName = xml.getName();
                        } else if (eventType == XmlPullParser.END_TAG) {
                            if (xml.getName().equals("entry")) {
                                // An entry missing its key or its value text is logged and
                                // skipped; both are reset afterwards so one entry's value can
                                // never pair with the next entry's key.
                                if (key != null && value != null) {
                                    defaults.put(key, value);
                                } else {
                                    Log.w("FirebaseRemoteConfig",
                                            "An entry in the defaults XML has an invalid key and/or value tag.");
                                }
                                key = null;
                                value = null;
                            }
                            // Clearing the name at every end tag keeps text after a closing tag
                            // from being credited to the element that just closed.
                            tagName = null;
                        } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                            switch (tagName) {
                                case "key":
                                    key = xml.getText();
                                    break;
                                case "value":
                                    value = xml.getText();
                                    break;
                                default:
                                    Log.w("FirebaseRemoteConfig",
                                            "Encountered an unexpected tag while parsing the defaults XML.");
                                    break;
                            }
                        }
                    }
                } finally {
                    // Closes the parser on every path, including a parse exception on its way to
                    // the catch below.
                    xml.close();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse errors are only logged, so pairs put into defaults before the error still
            // reach the defaults cache below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        try {
            Date defaultTime = ConfigContainer.DEFAULTS_FETCH_TIME;
            JSONArray emptyArray = new JSONArray();
            JSONObject emptyObject = new JSONObject();
            // The map becomes the configs part of a ConfigContainer stamped with
            // DEFAULTS_FETCH_TIME, with an empty JSON array and object for its other two parts.
            JSONObject configs = new JSONObject(defaults);
            ConfigContainer defaultsContainer = new ConfigContainer(configs, defaultTime, emptyArray, emptyObject);
            remoteConfig.defaultConfigsCache.put(defaultsContainer).onSuccessTask(DiscardContainer.INSTANCE);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
        }

        ConfigFetchHandler fetchHandler = remoteConfig.fetchHandler;
        // Uses the stored minimum_fetch_interval_in_seconds when one exists, and falls back to the
        // default interval otherwise.
        long minimumFetchInterval = fetchHandler.metadataClient.preferences.getLong("minimum_fetch_interval_in_seconds",
                ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
        // The fetch continuation runs on the fetch handler's executor once the cached fetched
        // config has loaded, and activation runs only if the fetch succeeded. SplashConfigCallback
        // hears of success and failure alike, and because it is registered with this activity,
        // Play services removes it when the activity stops.
        fetchHandler.fetchedConfigsCache.get().continueWithTask(fetchHandler.executor, new FetchContinuation(fetchHandler, minimumFetchInterval))
                .onSuccessTask(DiscardContainer.INSTANCE).onSuccessTask(remoteConfig.executor, new ActivateContinuation(remoteConfig))
                .addOnCompleteListener(this, new SplashConfigCallback(this));
    }

    private void loadGifAnimation() {
        Uri logoGif = Uri.parse("asset://android_asset/splash_page_show_logo.gif");
        ImageRequest logoRequest = ImageRequestBuilder.newBuilderWithSource(logoGif).build();
        PipelineDraweeControllerBuilder logoBuilder = Fresco.newDraweeControllerBuilder();
        logoBuilder.setImageRequest(logoRequest);
        logoBuilder.setOldController(logoGifView.getController());
        logoBuilder.setAutoPlayAnimations(true);
        logoBuilder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController logoController = logoBuilder.build();
        logoGifView.setController(logoController);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent means later getIntent calls, such as the one that passes the data
        // URI to Branch in onStart, see this intent rather than the launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume posts a navigateNext call after 3000 ms; onPause removes a call that
        // has not run yet.
        initShowRunnable = new Runnable() {
            @Override
            public void run() {
                initShown = true;
                navigateNext(SplashActivity.this);
            }
        };
        TaskExecutor.getInstance().postToMainDelayed(initShowRunnable, 3000L);
    }

    @Override
    public void onPause() {
        // onResume replaces the field each time, so only the most recent runnable can be removed
        // here; any earlier one has already run or was removed by an earlier onPause.
        TaskExecutor.getInstance().mainHandler.removeCallbacks(initShowRunnable);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // optString gives an empty string for a missing ~channel, and the isEmpty check
                // below treats that as no channel.
                String channel = referringParams.optString("~channel", "");
                Logger.debug("Branch channel = [" + channel + "]");
                if (!TextUtils.isEmpty(channel)) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences shares = PreferenceManager.getDefaultSharedPreferences(AppApplication.appInstance);
                            // commit writes synchronously, so it runs inside the TaskExecutor task
                            // rather than inline in the Branch callback.
                            shares.edit().putString("adChannel", channel).commit();
                        }
                    });
                }
            }
        }, getIntent().getData(), this);

        // Posted after 500 ms on every onStart, so a page that is stopped and started again calls
        // loadWallpapers again.
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                WallpaperCatalog.loadWallpapers();
            }
        }, 500L);
    }

    /**
     * Static and given the activity, so it works on that instance's flags; it may run more than
     * once and navigates only when its conditions hold.
     */
    public static void navigateNext(SplashActivity activity) {
        Intent intent = new Intent();
        boolean canEnterMain = SubscriptionManager.getInstance().hasPurchases();
        activity.canEnterMain = canEnterMain;
        // Purchases take priority: the flags and the remote config are ignored, and the page goes
        // straight to MainActivity.
        if (canEnterMain) {
            intent.setClass(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Updates the bar on each call. For example, if the 3 s runnable fires before the
            // fetch has finished, the bar is shown, and a call after the fetch hides it.
            if (!activity.remoteConfigFetched) {
                // 正在进行远程配置调用时，显示加载动画
                if (activity.loadingBar != null) {
                    activity.loadingBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (activity.loadingBar != null) {
                    activity.loadingBar.setVisibility(View.GONE);
                }
            }

            // Both flags must be true, so neither the 3 s delay nor the fetch alone moves the user
            // on; a call missing either one only updates the bar and logs the flags.
            if (activity.initShown && activity.remoteConfigFetched) {
                String toNextFlow = activity.remoteConfig.getString("to_next_flow");
                Logger.log("toNextFlow = [" + toNextFlow + "]");
                // Calling equals on the literal is false for null, so only the exact value
                // SecondFlow leads to RetrieveActivity, and every other value leads to
                // GuideFirstLevelActivity.
                if ("SecondFlow".equals(toNextFlow)) {
                    intent.setClass(activity, RetrieveActivity.class);
                } else {
                    intent.setClass(activity, GuideFirstLevelActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
            }
            Logger.log("isInitShow = [" + activity.initShown + "]," + "isFetchRemoteConfig = [" + activity.remoteConfigFetched + "]");
        }
    }
}
