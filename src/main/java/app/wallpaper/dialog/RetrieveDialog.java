/*
 * Shows a subscription offer dialog with a two-minute countdown, an animated subscribe button and
 * a price text, and hides its close button until three seconds after each show. onCreate wires the
 * views and starts a CountdownDisplayTimer. show restarts that timer and schedules the close
 * button to appear, and dismiss hides the close button again and cancels the timer. Clicks go
 * through listener, which must be a RetrieveActivityHolder: close dismisses the activity's
 * popupDialog, and either subscribe button starts a purchase through SubscriptionManager with a
 * RetrieveBillingCallback attached.
 */
package app.wallpaper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;
import com.bririlin.wallpaper.pandora.widget.MyFontTextView;

import app.core.support.util.AppUtils;
import app.core.common.widget.TextViewUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import app.billing.SubscriptionManager;
import app.task.TaskExecutor;
import app.dialog.CountdownDisplayTimer;
import app.wallpaper.callback.ui.RetrieveActivityHolder;
import app.wallpaper.callback.ui.RetrieveBillingCallback;
import app.wallpaper.catalog.Logger;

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
     * 2 * 60 * 1000 = 120000 ms, two minutes. It is read only when onCreate builds the timer, so
     * changing it later doesn't alter the countdown.
     */
    public int timeoutMillis = 2 * 60 * 1000;
    /**
     * DialogListener declares nothing; onClick casts it to RetrieveActivityHolder, so any other
     * implementation throws ClassCastException on the first click.
     */
    public DialogListener listener;

    public RetrieveDialog(Context context) {
        super(context, R.style.custom_dialog_style);
    }

    @Override
    public void dismiss() {
        // Hiding the close button here means the next show starts with it hidden until the delayed
        // runnable shows it. Cancelling the timer stops it updating the digit views.
        super.dismiss();
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface DialogListener {
    }

    /**
     * Swallowing back presses, together with setCanceledOnTouchOutside(false), leaves the close
     * button or code as the only ways to dismiss.
     */
    @Override
    public void onBackPressed() {
        // do nothing!!!
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored, including close.
        if (listener == null) {
            return;
        }
        RetrieveActivityHolder holder = (RetrieveActivityHolder) listener;
        int id = v.getId();
        if (id == R.id.closeDialog) {
            AppUtils.logEvent("B-POPUP1_CLOSE");
            // Dismisses whatever dialog the activity holds as popupDialog, which is this one only
            // when the activity stored it there.
            RetrieveDialog dialog = holder.activity.popupDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.subscribeBtn || id == R.id.subscribeGifBtn) {
            Logger.info("开始订阅！");
            AppUtils.logEvent("B-POPUP1_SUBCLICK");
            RetrieveActivity activity = holder.activity;
            SubscriptionManager.getInstance().startPurchase(activity)
                    .addListener(new RetrieveBillingCallback(activity, true));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retrieve);
        setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.closeDialog);
        subscribeGifButton = findViewById(R.id.subscribeGifBtn);
        // Loads the GIF from the app's assets through Fresco. Reusing the old controller and
        // enabling autoplay makes the animation start as soon as it is decoded.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse("asset://android_asset/btn_bg.gif")).build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        controllerBuilder.setOldController(subscribeGifButton.getController());
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController dc = controllerBuilder.build();
        subscribeGifButton.setController(dc);
        subscribeButton = findViewById(R.id.subscribeBtn);
        minDisplay1 = findViewById(R.id.minDisplay1);
        minDisplay2 = findViewById(R.id.minDisplay2);
        secDisplay1 = findViewById(R.id.secDisplay1);
        secDisplay2 = findViewById(R.id.secDisplay2);
        millDisplay1 = findViewById(R.id.millDisplay1);
        millDisplay2 = findViewById(R.id.millDisplay2);
        priceView = findViewById(R.id.showPrice);
        String productCost = AppApplication.appContext.getResources()
                .getString(R.string.subscribe_first_level_price_info);
        TextViewUtils.setText(priceView, productCost);
        closeButton.setOnClickListener(this);
        subscribeGifButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        // Dialog runs onCreate during the first show, so on the first call show finds
        // countDownTimer still null and this line starts it. Later shows cancel it and restart it
        // from the full two minutes.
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
        // Cancel before start so a restart begins again from timeoutMillis instead of stacking a
        // second countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
        super.show();
    }
}
