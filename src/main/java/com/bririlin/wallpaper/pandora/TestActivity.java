/*
 * Opens a test layout and starts an Amplify Storage list of the "Wallpaper/Pandora" path, passing
 * results and failures to the shared singleton consumers; Amplify must already be configured,
 * which AppApplication.initAmplify does in the main process.
 */
package com.bririlin.wallpaper.pandora;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.amplifyframework.core.Amplify;

import app.wallpaper.callback.ListFailureConsumer;
import app.wallpaper.callback.ListResultConsumer;

public class TestActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Log.i("PandoraWallpaper","开始查询数据");
        Amplify.Storage.list("Wallpaper/Pandora",
                ListResultConsumer.INSTANCE,
                ListFailureConsumer.INSTANCE);
    }
}
