package app.wallpaper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;
import com.bririlin.wallpaper.pandora.widget.MyFontTextView;

import d.d.d.d.h_2;
import d.d.g.d.e_2;
import app.billing.SubscriptionManager;
import app.task.TaskExecutor;
import app.dialog.CountdownDisplayTimer;
import app.wallpaper.callback.ui.RetrieveActivityHolder;
import app.wallpaper.callback.ui.RetrieveBillingCallback;
import app.wallpaper.catalog.Logger;

/**
 * Subscribe prompt with a countdown. The close button appears 3 seconds after each show, and the
 * back key does nothing.
 */
public class RetrieveDialog extends Dialog implements View.OnClickListener {
    public ImageView closeButton;
    public MyFontTextView subscribeButton;
    public SimpleDraweeView subscribeGifButton;
    public TextView millDisplay1;
    public TextView millDisplay2;
    public TextView secDisplay1;
    public TextView secDisplay2;
    public TextView minDisplay1;
    public TextView minDisplay2;
    public TextView priceView;
    public CountDownTimer countDownTimer;
    /**
     * 2 * 60 * 1000 = 120000 ms, so the countdown runs for two minutes.
     */
    public int timeoutMillis = 2 * 60 * 1000;
    public DialogListener listener;

    public RetrieveDialog(Context context) {
        super(context, R.style.custom_dialog_style);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The close button is hidden again so that the next show waits another 3 seconds before
        // offering it.
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface DialogListener {
    }

    @Override
    public void onBackPressed() {
        // do nothing!!!
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The listener must be a RetrieveActivityHolder; any other DialogListener throws
        // ClassCastException here.
        RetrieveActivityHolder holder = (RetrieveActivityHolder) listener;
        int id = v.getId();
        if (id == R.id.closeDialog) {
            d.d.j.m.b_2.y0("B-POPUP1_CLOSE");
            // This dismisses the dialog the activity holds, not necessarily this instance.
            RetrieveDialog dialog = holder.activity.retrieveDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.subscribeBtn || id == R.id.subscribeGifBtn) {
            Logger.logInfo("开始订阅！");
            d.d.j.m.b_2.y0("B-POPUP1_SUBCLICK");
            RetrieveActivity activity = holder.activity;
            SubscriptionManager.getInstance().attach(activity)
                    .subscribe(new RetrieveBillingCallback(activity, true));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retrieve);
        setCanceledOnTouchOutside(false);

        closeButton = (ImageView) findViewById(R.id.closeDialog);
        subscribeGifButton = (SimpleDraweeView) findViewById(R.id.subscribeGifBtn);
        d.d.j.p.a_2 imageRequest = d.d.j.p.b_2.b(
                Uri.parse("asset://android_asset/btn_bg.gif")).a();
        d.d.g.d.c_2 controllerBuilder = d.d.g.b.a.b_2.b();
        controllerBuilder.h = imageRequest;
        controllerBuilder.l = subscribeGifButton.getController();
        controllerBuilder.k_3 = true;
        controllerBuilder.j = new e_2<>();
        d.d.g.d.b_2 dc = controllerBuilder.a();
        subscribeGifButton.setController(dc);
        subscribeButton = (MyFontTextView) findViewById(R.id.subscribeBtn);
        minDisplay1 = (TextView) findViewById(R.id.minDisplay1);
        minDisplay2 = (TextView) findViewById(R.id.minDisplay2);
        secDisplay1 = (TextView) findViewById(R.id.secDisplay1);
        secDisplay2 = (TextView) findViewById(R.id.secDisplay2);
        millDisplay1 = (TextView) findViewById(R.id.millDisplay1);
        millDisplay2 = (TextView) findViewById(R.id.millDisplay2);
        priceView = (TextView) findViewById(R.id.showPrice);
        String productCost = AppApplication.appContext.getResources()
                .getString(R.string.subscribe_first_level_price_info);
        h_2.a(priceView, productCost);
        closeButton.setOnClickListener(this);
        subscribeGifButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        // The first countdown starts here; every later show restarts it.
        countDownTimer = new CountdownDisplayTimer(timeoutMillis, minDisplay1, minDisplay2,
                secDisplay1, secDisplay2, millDisplay1, millDisplay2).start();
    }

    @Override
    public void show() {
        // 3秒后显示关闭按钮
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 3000L);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Restarting here makes each show count down from the full timeout.
            countDownTimer.start();
        }
        super.show();
    }
}
