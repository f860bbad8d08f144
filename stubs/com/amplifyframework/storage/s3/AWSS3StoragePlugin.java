// Stand-in for Amplify's S3 storage plugin (cloud storage): objects are the files under the folder named
// by the property stubs.storage (default stubs/storage), keyed by relative path; callbacks on a new thread.
package com.amplifyframework.storage.s3;

import android.content.Context;

import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.StorageItem;
import com.amplifyframework.storage.options.StorageDownloadFileOptions;
import com.amplifyframework.storage.result.StorageDownloadFileResult;
import com.amplifyframework.storage.result.StorageListResult;
import com.amplifyframework.storage.result.StorageTransferProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class AWSS3StoragePlugin extends Plugin {
    @Override
    public void configure(Context context) {
        // Registers itself with the Storage category directly and reads no settings, unlike
        // Amplify's S3 plugin, which is configured from its JSON configuration.
        Amplify.Storage.setPlugin(this);
    }

    private static File root() {
        return new File(System.getProperty("stubs.storage", "stubs/storage"));
    }

    /** Lists the objects whose keys start with path. */
    public void list(String path, Consumer<StorageListResult> onSuccess, Consumer<StorageException> onError) {
        new Thread(() -> {
            Path rootPath = root().toPath();
            List<StorageItem> items = new ArrayList<>();
            try (Stream<Path> files = Files.walk(rootPath)) {
                files.filter(Files::isRegularFile).sorted().forEach(file -> {
                    String key = rootPath.relativize(file).toString().replace(File.separatorChar, '/');
                    // The key is matched as a plain string prefix over every file under the root,
                    // so the path "a" also matches "ab/c"; a missing root makes Files.walk throw,
                    // which reaches onError.
                    if (key.startsWith(path)) {
                        items.add(new StorageItem(key));
                    }
                });
            } catch (IOException e) {
                onError.accept(new StorageException("Could not list " + path, e));
                return;
            }
            onSuccess.accept(new StorageListResult(items));
        }, "amplify-storage").start();
    }

    public void downloadFile(String key, File local, StorageDownloadFileOptions options,
                             Consumer<StorageTransferProgress> onProgress,
                             Consumer<StorageDownloadFileResult> onSuccess,
                             Consumer<StorageException> onError) {
        // The options argument is ignored here.
        new Thread(() -> {
            File source = new File(root(), key);
            long total = source.length();
            long done = 0;
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(local)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    onProgress.accept(new StorageTransferProgress(done, total));
                }
            } catch (IOException e) {
                onError.accept(new StorageException("Could not download the object with key " + key, e));
                return;
            }
            onSuccess.accept(new StorageDownloadFileResult(local));
        }, "amplify-storage").start();
    }
}
