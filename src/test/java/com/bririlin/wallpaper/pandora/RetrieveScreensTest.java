/*
 * Covers the retrieve page, its countdown dialog and the countdown's digit display. The first test
 * writes a temporary JSON file for the remote config and points the "stubs.remoteConfig" property
 * at it. It then starts the app through AppStart.run and checks the second flow's events and
 * purchase. The second test builds the page directly: repeated closes end on the home screen, and
 * buying from the second step finishes it. assertTips checks the tips text and its spans. The last
 * test feeds onTick fixed times and reads the six digit views back.
 */
package com.bririlin.wallpaper.pandora;

import static com.bririlin.wallpaper.pandora.ScreenFlow.eventCount;
import static com.bririlin.wallpaper.pandora.ScreenFlow.assertOpened;
import static com.bririlin.wallpaper.pandora.ScreenFlow.eventsSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;

import app.dialog.CountdownDisplayTimer;
import app.wallpaper.dialog.RetrieveDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetrieveScreensTest {
    /**
     * Clearing the property as well as the purchases keeps later tests on the default flow and
     * unpaid.
     */
    @After
    public void unpaid() {
        Purchases.forget();
        System.clearProperty("stubs.remoteConfig");
    }

    @Test
    public void secondFlowRetrieveStepsDialogAndPurchaseFromTheDialog() throws Exception {
        File config = File.createTempFile("config", ".json");
        config.deleteOnExit();
        // Setting to_next_flow to "SecondFlow" makes the app start open the retrieve page as its
        // second screen.
        Files.write(config.toPath(), "{\"to_next_flow\":\"SecondFlow\"}".getBytes());
        System.setProperty("stubs.remoteConfig", config.getPath());
        int events = eventCount();
        List<Activity> screens = AppStart.run();
        RetrieveActivity page = (RetrieveActivity) screens.get(1);
        assertEquals(Collections.singletonList("STEPS2_VIEW"), eventsSince(events));
        // Here the tips must carry "$199.99" in place of "89".
        assertTips(page, "$199.99");
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());

        assertEquals(View.GONE, page.secondStepGifView.getVisibility());
        page.firstStepGifView.performClick();
        assertEquals(View.GONE, page.firstStepGifView.getVisibility());
        assertEquals(View.VISIBLE, page.secondStepGifView.getVisibility());
        assertEquals(View.VISIBLE, page.secondStepTips.getVisibility());

        events = eventCount();
        // Running twice shows that every close of the page brings the dialog back, and that each
        // showing and closing logs its own pair of events.
        for (int show = 1; show <= 2; show++) {
            page.closeButton.performClick();
            RetrieveDialog dialog = page.popupDialog;
            assertTrue(dialog.isShowing());
            AppStart.runLooper(500);
            // After 500 ms, the two-minute countdown shows 01:59 on its minute and second digits.
            assertEquals("01:59", "" + dialog.minDisplay1.getText() + dialog.minDisplay2.getText() + ":"
                    + dialog.secDisplay1.getText() + dialog.secDisplay2.getText());
            // The dialog's close button is still invisible at 2900 ms and visible by 3100 ms;
            // before that, a back press doesn't dismiss the dialog.
            AppStart.runLooper(2400);
            assertEquals(View.INVISIBLE, dialog.closeButton.getVisibility());
            AppStart.runLooper(200);
            assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.closeButton.performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("STEPS2_CLOSE", "B-POPUP1_VIEW", "B-POPUP1_CLOSE", "STEPS2_CLOSE", "B-POPUP1_VIEW",
                "B-POPUP1_CLOSE"), eventsSince(events));

        // The second flow's subscription page reports the B events.
        events = eventCount();
        Robolectric.buildActivity(SubscribeSecondLevelActivity.class).setup();
        assertEquals(Collections.singletonList("B-SUBSCRIBE4_VIEW"), eventsSince(events));

        // The dialog is shown again after its close, so its subscribe button can be tapped.
        page.popupDialog.show();
        events = eventCount();
        ScreenFlow.buy(page.popupDialog.subscribeButton, "pandora476157");
        assertTrue(eventsSince(events).containsAll(Arrays.asList("B-POPUP1_SUBCLICK", "B-POPUP1_SUCCESS")));
        assertTrue(page.isFinishing());
        assertOpened(page, MainActivity.class);
    }

    @Test
    public void retrieveSecondStepBuysAndTheThirdCloseOpensHome() throws Exception {
        AppStart.useFrescoJavaOnly(RuntimeEnvironment.getApplication());
        RetrieveActivity page = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        // Three closes in a row, each dismissing the dialog, finish the page and open home.
        AppStart.runLooper(3100);
        for (int i = 0; i < 3; i++) {
            page.closeButton.performClick();
            page.popupDialog.dismiss();
        }
        assertTrue(page.isFinishing());
        assertOpened(page, MainActivity.class);

        page = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        page.firstStepGifView.performClick();
        int events = eventCount();
        // The second step's GIF has to be shown first by tapping the first step; buying from it
        // finishes the page.
        ScreenFlow.buy(page.secondStepGifView, "f4vxcv45");
        assertTrue(eventsSince(events).containsAll(Arrays.asList("STEPS2_SUBCLICK", "STEPS2_SUCCESS")));
        assertTrue(page.isFinishing());
        // With the SKU's details in hand, the tips show Play's price.
        assertTips(Robolectric.buildActivity(RetrieveActivity.class).setup().get(), "$4.99");
    }

    /**
     * The expected text is retrieve_tips with "89" replaced by the price. The first size span must
     * be 1.15 and the first colour span white, and together, from the size span's start to the
     * colour span's end, they must cover exactly retrieve_tips_big.
     */
    static void assertTips(RetrieveActivity page, String price) {
        String big = page.getString(R.string.retrieve_tips_big);
        String tips = page.getString(R.string.retrieve_tips).replace("89", price);
        Spanned text = (Spanned) page.retrieveTips.getText();
        assertEquals(tips, text.toString());
        RelativeSizeSpan size = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(1.15f, size.getSizeChange(), 0);
        assertEquals(Color.WHITE, colour.getForegroundColor());
        assertEquals(big, text.subSequence(text.getSpanStart(size), text.getSpanEnd(colour)).toString());
    }

    @Test
    public void countdownShowsMinutesSecondsAndHundredths() {
        TextView[] digits = new TextView[6];
        for (int i = 0; i < 6; i++) {
            digits[i] = new TextView(RuntimeEnvironment.getApplication());
        }
        CountdownDisplayTimer timer = new CountdownDisplayTimer(120000, digits[0], digits[1], digits[2], digits[3], digits[4], digits[5]);
        // Traced: 65430 ms is 1 min, 5 s and 430 ms, shown as 01 05 43; 3725430 ms is 62 min and
        // shows 02 as its minutes; 9990 ms shows 00 09 99; 99 ms shows all zeros.
        long[] millis = {120000, 65430, 3725430, 9990, 99};
        String[] shown = {"020000", "010543", "020543", "000999", "000000"};
        for (int i = 0; i < millis.length; i++) {
            timer.onTick(millis[i]);
            StringBuilder text = new StringBuilder();
            for (TextView digit : digits) {
                text.append(digit.getText());
            }
            assertEquals("at " + millis[i] + " ms", shown[i], text.toString());
        }
    }
}
