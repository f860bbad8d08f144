package com.bririlin.wallpaper.pandora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric as a phone would (mvn -q test -Dtest=AppStart). Robolectric boots the
 * manifest's application; the start launches the LAUNCHER activity through its intent, runs the main looper past
 * the splash timers, follows each activity the app starts, prints each screen's class and writes it as a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    static final int MAX_HOPS = 4;

    @Test
    public void start() throws Exception {
        run();
    }

    /** Runs the app from its launcher intent; answers the screens it went through, in order. */
    public static List<Activity> run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        useFrescoJavaOnly(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        for (int hop = 0; intent != null && hop < MAX_HOPS; hop++) {
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            runLooper(6000);
            screens.add(activity);
            System.out.println("screen " + screens.size() + ": " + name);
            writePng(activity, new File("target/screens/" + screens.size() + "-" + activity.getClass().getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return screens;
    }

    /**
     * The host's part: Fresco's native image code is Android-only, so after the app has initialized Fresco it is
     * initialized again Java-only.
     */
    public static void useFrescoJavaOnly(Application app) {
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
    }

    /** Runs the main looper for the given milliseconds of app time, giving background threads time to post. */
    public static void runLooper(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper, 100 ms of app time a step, until done holds (work on background threads), 30 s at most. */
    public static void runLooperUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            runLooper(100);
        }
    }

    /** Runs what is due on the main looper, without moving its clock, until the condition holds (at most 10 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void writePng(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Drawee fades an image in from its first draw on: draw, let the fade run, draw again.
        view.draw(new Canvas(bitmap));
        runLooper(1000);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
