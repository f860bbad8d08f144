/*
 * Starts TestActivity by an explicit component and reads its log lines under the tag
 * "PandoraWallpaper" to check the storage listing. The expected keys come from walking the folder
 * stubs/storage, which the storage serves by default; the system property stubs.storage points it
 * at another folder, and the @After method removes it again. listing() polls the log because the
 * lines arrive from another thread.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;

import com.amplifyframework.storage.StorageException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** TestActivity, started by its component: it lists the storage keys under Wallpaper/Pandora and logs them. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Removes the folder override set by the failure test so later tests use the default folder.
     */
    @After
    public void defaultStorage() {
        System.clearProperty("stubs.storage");
    }

    /** Starts TestActivity by its component; answers its log lines that are wanted, once count are there. */
    static List<ShadowLog.LogItem> listing(Predicate<String> wanted, int count) throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), TestActivity.class));
        // setup takes the activity through create, start and resume, which starts the listing.
        Robolectric.buildActivity(TestActivity.class, intent).setup();
        List<ShadowLog.LogItem> lines = new ArrayList<>();
        // Polls every 20 ms up to 100 times, about 2 s, and answers whatever matched even if fewer
        // than count lines came.
        for (int i = 0; i < 100 && lines.size() < count; i++) {
            Thread.sleep(20);
            lines = ShadowLog.getLogsForTag("PandoraWallpaper").stream()
                    .filter(item -> wanted.test(item.msg)).collect(Collectors.toList());
        }
        return lines;
    }

    @Test
    public void logsTheCountThenEachKey() throws Exception {
        // Keys are file paths relative to stubs/storage, sorted, so they read as
        // Wallpaper/Pandora/... as the listing names them.
        Path root = new File("stubs/storage").toPath();
        List<String> expected = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("Wallpaper/Pandora"))) {
            files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString()).sorted()
                    .forEach(key -> expected.add("Item: key = 【" + key + "】"));
        }
        // The count line goes first and counts only the key lines.
        expected.add(0, "查询成功！size = 【" + expected.size() + "】");
        // Guards against a near-empty folder making the comparison trivial.
        assertTrue(expected.size() > 20);
        // Only the count and key lines are compared, in order, so the activity must log the keys
        // sorted.
        assertEquals(expected, listing(msg -> msg.startsWith("查询成功") || msg.startsWith("Item: key"), expected.size())
                .stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void aFailureLogsTheStorageException() throws Exception {
        // A folder that does not exist makes the listing fail.
        System.setProperty("stubs.storage", "target/no-such-storage");
        ShadowLog.LogItem failure = listing("List failure"::equals, 1).get(0);
        // The failure line carries the exception as its throwable.
        assertTrue(failure.throwable instanceof StorageException);
    }
}
