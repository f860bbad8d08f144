/*
 * Drives the two guide screens as a user would. Each test counts the recorded events before a
 * screen opens and compares only the events added since then. It moves the main looper forward in
 * steps with AppStart.runLooper, checking what is shown at each point in time. It then taps a
 * wallpaper and checks the activity that tap started, along with the extras that carry the chosen
 * video on to the next screen.
 */
package com.bririlin.wallpaper.pandora;

import static com.bririlin.wallpaper.pandora.ScreenFlow.eventCount;
import static com.bririlin.wallpaper.pandora.ScreenFlow.eventsSince;
import static com.bririlin.wallpaper.pandora.ScreenFlow.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bririlin.wallpaper.pandora.activity.GuideFirstLevelActivity;
import com.bririlin.wallpaper.pandora.activity.GuideSecondLevelActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeFirstLevelActivity;

import app.wallpaper.callback.ui.GuideSecondVideoListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
    /**
     * Prefix of this package's android.resource URIs: a video path is RES followed by the raw id,
     * as the asserts on videoPath and the started intent build it.
     */
    static final String RES = "android.resource://com.bririlin.wallpaper.pandora/";

    /**
     * Runs before each test, so every guide activity built here finds Fresco already set up for
     * the application.
     */
    @Before
    public void javaOnlyFresco() {
        AppStart.useFrescoJavaOnly(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstGuideShowsTheGestureThenOpensTheSecondGuideForEachWallpaper() throws Exception {
        // Both arrays are indexed by position - 1, matching the left, middle and right wallpaper
        // views tapped below.
        int[] raw = {R.raw.video_live_03_free, R.raw.video_live_01_vip, R.raw.video_new_09_vip};
        int[] image = {R.mipmap.guide_icon_tunnel, R.mipmap.guide_icon_astronaut, R.mipmap.guide_icon_animation};
        // Positions run from 1 to 3 because selectedPosition is compared with the loop value
        // itself, not with an index.
        for (int position = 1; position <= 3; position++) {
            // The count is taken before the build, so eventsSince sees only this screen's opening
            // event.
            int events = eventCount();
            GuideFirstLevelActivity guide = Robolectric.buildActivity(GuideFirstLevelActivity.class).setup().get();
            assertEquals(Collections.singletonList("GUIDE1_VIEW"), eventsSince(events));
            // The steps add up: the gesture is still hidden at 1100 ms, shown by 1300 ms, still
            // shown at 5600 ms and gone again by 5800 ms.
            AppStart.runLooper(1100);
            assertEquals(View.GONE, guide.guideGestureView.getVisibility());
            AppStart.runLooper(200);
            assertEquals(View.VISIBLE, guide.guideGestureView.getVisibility());
            AppStart.runLooper(4300);
            assertEquals(View.VISIBLE, guide.guideGestureView.getVisibility());
            AppStart.runLooper(200);
            assertEquals(View.GONE, guide.guideGestureView.getVisibility());

            ImageView[] wallpapers = {guide.leftWallpaperView, guide.middleWallpaperView, guide.rightWallpaperView};
            // Tapping the wallpaper must both finish the first guide and start the second one,
            // which follow then builds from the started intent.
            wallpapers[position - 1].performClick();
            assertTrue(guide.isFinishing());
            GuideSecondLevelActivity second = follow(guide, GuideSecondLevelActivity.class);
            assertEquals(RES + raw[position - 1], second.videoPath);
            assertEquals(raw[position - 1], second.rawId);
            assertEquals(position, second.selectedPosition);
            // The second guide's middle image follows the raw id.
            assertEquals(image[position - 1], shadowOf(second.middleWallpaper.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void secondGuidePlaysTheVideoShowsTheLockScreenAndOpensTheSubscription() throws Exception {
        GuideFirstLevelActivity first = Robolectric.buildActivity(GuideFirstLevelActivity.class).setup().get();
        first.rightWallpaperView.performClick();
        // The count is taken after the tap but before the second guide is built, so the only new
        // event is GUIDE2_VIEW.
        int events = eventCount();
        GuideSecondLevelActivity guide = follow(first, GuideSecondLevelActivity.class);
        assertEquals(Collections.singletonList("GUIDE2_VIEW"), eventsSince(events));
        assertEquals(RES + R.raw.video_new_09_vip, shadowOf(guide.videoView).getVideoPath());
        assertTrue(shadowOf(guide.videoView).getOnPreparedListener() instanceof GuideSecondVideoListener);

        Calendar now = Calendar.getInstance();
        String[] week = guide.getResources().getStringArray(R.array.ary_week);
        // Only "HH:" is compared against the clock read here, so a minute that turns over between
        // the screen's read and this one doesn't fail the check; the next line checks the full
        // format.
        assertEquals(new SimpleDateFormat("HH:mm").format(now.getTime()).substring(0, 3), guide.timeView.getText().toString().substring(0, 3));
        assertTrue(guide.timeView.getText().toString().matches("\\d\\d:\\d\\d"));
        // DAY_OF_WEEK starts at 1 for Sunday, so Sunday maps to index 0 of ary_week; two spaces
        // then separate the day name from MM/dd.
        assertEquals(week[now.get(Calendar.DAY_OF_WEEK) - 1] + "  " + new SimpleDateFormat("MM/dd").format(now.getTime()),
                guide.monthView.getText().toString());

        // The step area is still hidden at 1100 ms and visible by 1300 ms, with its title already
        // set.
        AppStart.runLooper(1100);
        assertEquals(View.GONE, guide.stepArea.getVisibility());
        AppStart.runLooper(200);
        assertEquals(View.VISIBLE, guide.stepArea.getVisibility());
        assertEquals(guide.getString(R.string.guide_second_step_title), guide.stepTitle.getText().toString());

        guide.middleWallpaper.performClick();
        assertTrue(guide.isFinishing());
        // The intent carries the right wallpaper's video path and raw id, and position 3, on to
        // the subscription screen.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(SubscribeFirstLevelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RES + R.raw.video_new_09_vip, intent.getStringExtra("WALLPAPER_VIDEO_PATH"));
        assertEquals(R.raw.video_new_09_vip, intent.getIntExtra("WALLPAPER_VIDEO_RAW_ID", 0));
        assertEquals(3, intent.getIntExtra("GUIDE_SELECTED_POSITION", 0));
    }
}
