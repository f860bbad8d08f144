/*
 * Runs a two-step retention page: tapping the first animated view hides it and reveals a second
 * one, and tapping that starts a subscription purchase handled by RetrieveBillingCallback. The tip
 * text is built by putting the billing price into a string resource, then enlarging and whitening
 * one substring. The back key is ignored, and a close button becomes visible 3000 ms after setup.
 * The first two close taps show a RetrieveDialog, and the third opens MainActivity.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.widget.MyFontTextView;

import app.core.support.util.AppUtils;
import app.billing.BillingManager;
import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.RetrieveActivityHolder;
import app.wallpaper.callback.ui.RetrieveBillingCallback;
import app.wallpaper.catalog.Logger;
import app.wallpaper.dialog.RetrieveDialog;
import com.facebook.drawee.controller.BaseControllerListener;

/**
 * 挽回页面Activity
 *
 */
public class RetrieveActivity extends ImmersiveActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public SimpleDraweeView topBgView;
    public MyFontTextView firstStepBtn;
    public MyFontTextView secondStepBtn;
    public SimpleDraweeView firstStepGifView;
    public ImageView closeButton;
    public SimpleDraweeView secondStepGifView;
    /**
     * Counts close taps for this instance; onClick reads it after incrementing, so taps 1 and 2
     * show the dialog and tap 3 leaves.
     */
    public int stepCount = 0;
    /**
     * Created on the first close tap and reused on the second, so its RetrieveActivityHolder
     * listener is set only once.
     */
    public RetrieveDialog popupDialog;
    public TextView retrieveTips;
    public TextView secondStepTips;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_retrieve);
        initView();
    }

    /**
     * Skipping super keeps the back key from ever finishing this page.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    private void initView() {
        topBgView = findViewById(R.id.showTopBg);
        topBgView.setImageURI("res://com.bririlin.wallpaper.pandora/" + R.mipmap.recall_head_default);
        AppUtils.logEvent("STEPS2_VIEW");

        Uri firstStepGif = Uri.parse("asset://android_asset/btn_bg.gif");
        firstStepGifView = findViewById(R.id.firstStepGifBg);
        ImageRequest firstRequest = ImageRequestBuilder.newBuilderWithSource(firstStepGif).build();
        PipelineDraweeControllerBuilder firstBuilder = Fresco.newDraweeControllerBuilder();
        firstBuilder.setImageRequest(firstRequest);
        // Passing the current controller lets Fresco reuse it, and auto-play starts the GIF as
        // soon as it has loaded.
        firstBuilder.setOldController(firstStepGifView.getController());
        firstBuilder.setAutoPlayAnimations(true);
        firstBuilder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController firstController = firstBuilder.build();
        firstStepGifView.setController(firstController);

        firstStepBtn = findViewById(R.id.firstStepBtn);
        firstStepBtn.setBackgroundColor(Color.TRANSPARENT);

        secondStepGifView = findViewById(R.id.secondStepGifBg);
        ImageRequest secondRequest = ImageRequestBuilder.newBuilderWithSource(firstStepGif).build();
        PipelineDraweeControllerBuilder secondBuilder = Fresco.newDraweeControllerBuilder();
        secondBuilder.setImageRequest(secondRequest);
        secondBuilder.setOldController(secondStepGifView.getController());
        secondBuilder.setAutoPlayAnimations(true);
        secondBuilder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController secondController = secondBuilder.build();
        secondStepGifView.setController(secondController);
        // The second step stays hidden until the first animated view is tapped, which is what puts
        // the two steps in order.
        secondStepGifView.setVisibility(View.GONE);

        secondStepBtn = findViewById(R.id.secondStepBtn);

        closeButton = findViewById(R.id.closePageBtn);
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, 3000L);

        retrieveTips = findViewById(R.id.retrieveTips);
        secondStepTips = findViewById(R.id.secondStepShowTips);

        firstStepGifView.setOnClickListener(this);
        secondStepGifView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        String retrieveTipsText = getString(R.string.retrieve_tips);
        // String.replace swaps every occurrence of the literal 89 in the resource text for the
        // price string from BillingManager.
        retrieveTipsText = retrieveTipsText.replace("89", BillingManager.sInstance.getPrice());
        String boldText = getString(R.string.retrieve_tips_big);
        // The substring must be in the text after the price is inserted, because indexOf gives -1
        // otherwise. If it starts at 12 and is 6 characters long, endIndex is 18 and the spans
        // cover characters 12 to 17.
        int startIndex = retrieveTipsText.indexOf(boldText);
        int endIndex = startIndex + boldText.length();

        SpannableString span = new SpannableString(retrieveTipsText);
        // The substring is drawn at 1.15 times the view's text size and in white.
        RelativeSizeSpan textSizeSpan = new RelativeSizeSpan(1.15f);
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        span.setSpan(textSizeSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(textColorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        retrieveTips.setText(span);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstStepGifBg:
                // Finishes step one: the first animated view is hidden and its button gets a
                // static image, while the second animated view, its transparent button and the
                // second tip appear.
                firstStepGifView.setVisibility(View.GONE);
                firstStepBtn.setBackgroundResource(R.mipmap.recall_btn_default);
                secondStepGifView.setVisibility(View.VISIBLE);
                secondStepBtn.setBackgroundColor(Color.TRANSPARENT);
                secondStepTips.setVisibility(View.VISIBLE);
                break;
            case R.id.secondStepGifBg:
                Logger.log("开始购买");
                AppUtils.logEvent("STEPS2_SUBCLICK");
                SubscriptionManager.getInstance().startPurchase(this).addListener(new RetrieveBillingCallback(this, false));
                break;
            case R.id.closePageBtn:
                // The tap is counted and reported before the count picks the action. For example,
                // count 2 shows the dialog again and logs B-POPUP1_VIEW, and count 3 opens
                // MainActivity and finishes.
                stepCount++;
                AppUtils.logEvent("STEPS2_CLOSE");
                if (stepCount < 3) {
                    if (popupDialog == null) {
                        popupDialog = new RetrieveDialog(this);
                        popupDialog.listener = new RetrieveActivityHolder(this);
                    }
                    popupDialog.show();
                    AppUtils.logEvent("B-POPUP1_VIEW");
                } else if (stepCount >= 3) {
                    Logger.log("进入主界面");
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that may still be showing before the window goes away; if no close
        // tap ever happened, popupDialog is null and this step is skipped.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        super.onDestroy();
    }
}
