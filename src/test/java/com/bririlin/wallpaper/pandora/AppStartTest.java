/*
 * Runs the app from its launcher intent with AppStart.run and checks which screens an unpaid start
 * reaches, in order.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bririlin.wallpaper.pandora.activity.GuideFirstLevelActivity;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void unpaidStartGoesFromSplashToTheFirstGuide() throws Exception {
        List<Activity> screens = AppStart.run();
        // Two screens and not MAX_HOPS, so the guide screen started no further activity.
        assertEquals(2, screens.size());
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(GuideFirstLevelActivity.class, screens.get(1).getClass());
    }
}
