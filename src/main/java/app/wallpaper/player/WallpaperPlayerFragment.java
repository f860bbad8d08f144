/*
 * Shows one wallpaper, as a looping VideoView video or a Fresco image, choosing between them by
 * whether the file name ends in ".mp4". loadWallpaper takes the source in order: built-in
 * resource, a file in the app's files directory, then an Amplify Storage download into that same
 * file. The flags viewCreated, selected, visible and loaded work together: onViewCreated enables
 * loading, onResume loads when selected and not loaded or else restarts a stopped video, and
 * onStop stops playback. Playback and onResume's load both depend on the public selected flag,
 * which nothing in this class sets to true. Download and preview clicks go to the
 * DetailClickHandler singleton.
 */
package app.wallpaper.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.options.StorageDownloadFileOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;

import app.billing.SubscriptionManager;
import app.detail.click.DetailClickHandler;
import app.task.TaskExecutor;
import app.state.PreferenceUtils;
import app.wallpaper.catalog.Logger;
import app.wallpaper.model.WallpaperData;

import java.io.File;
import java.math.BigDecimal;

///壁纸预览Fragment <br>
public class WallpaperPlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * Starting download state; the other states are written as the literals 1, 2 and 3.
     */
    public static final int NONE = 0;
    ///fileName
    public String fileName;
    ///根据类型显示对应播放器
    public VideoView videoView;
    ///图片显示
    public SimpleDraweeView imageView;
    ///标识
    public ImageView flagImage;
    ///下载按钮
    public ImageView downloadButton;
    ///关注按钮
    public CheckBox loveCheckBox;
    ///预览按钮
    public ImageView previewButton;
    ///视频本地路径
    public String videoPath;
    ///是否可见状态
    public boolean visible = false;
    ///是否被选中
    public boolean selected = false;
    ///aws的key
    public String awsKey;
    ///下载状态：0未开始，1下载中，2下载成功，3下载失败
    public int downloadState = NONE;
    ///下载进度
    public LinearLayout progressArea;
    ///数据集
    public WallpaperData data;
    ///是否加载完成
    public boolean loaded = false;
    ///内置资源id
    public int wallpaperResId;
    ///布局是否创建好，否则不能加载
    public boolean viewCreated = false;


    ///内部使用必须是public
    public WallpaperPlayerFragment() {
        // Required empty public constructor
    }


    ///在Fragmentt中请使用此方法创建对象
    public static WallpaperPlayerFragment newInstance(WallpaperData data) {
        WallpaperPlayerFragment wallpaperFragment = new WallpaperPlayerFragment();
        // onCreate reads this model back under the same "data" key.
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        wallpaperFragment.setArguments(args);
        return wallpaperFragment;
    }

    ///从aws下载壁纸文件，失败时重新下载
    public final void downloadFromAws(final File tempFile) {
        if (!TextUtils.isEmpty(awsKey)) {
            // Set before the request starts, so loadWallpaper's case 1 skips a second download
            // while this one runs.
            downloadState = 1;
            // Takes three callbacks in this order: progress, success, error.
            Amplify.Storage.downloadFile(awsKey, tempFile, StorageDownloadFileOptions.defaultInstance(), result -> {
                double process = result.getFractionCompleted();
                // Example: a fraction of 0.4567 is rounded half up to 0.46; the value is only
                // logged.
                process = new BigDecimal(process).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                Logger.info("文件下载进度，fileName = " + fileName + ",result = 【" + process + "】");
            }, result -> TaskExecutor.getInstance().postToMain(() -> {
                // Storage calls back on its own thread: the views are touched on the main thread.
                downloadState = 2;
                // Chooses the player by the key's extension, not by fileName.
                if (awsKey.endsWith(".mp4")) {
                    // Keeping the path lets later loadWallpaper and onResume calls play it
                    // directly without downloading again.
                    videoPath = result.getFile().getPath();
                    playVideo(videoPath);
                } else {
                    showImage(result.getFile().getPath());
                }
            }), error -> {
                downloadState = 3;
                Logger.error("文件下载有异常，key = 【" + awsKey + "】 + \n " + Log.getStackTraceString(error));
                // Downloaded again on the page's next load (state 3), not at once: a lasting
                // failure would otherwise repeat without end.
                loaded = false;
            });

        } else {
            // With no key nothing resets loaded, so onResume does not call loadWallpaper again for
            // this page.
            downloadState = 3;
            Logger.error("本地不存在该文件壁纸，并且aws的key为空，不能显示文件壁纸！");
        }
    }

    ///隐藏加载进度
    public final void hideDownloadProgress() {
        // progressArea is null until onViewCreated has run.
        if (progressArea != null) {
            Logger.info("隐藏hiddenDownloadProgress()," + "fileName = 【" + fileName + "】");
            progressArea.setVisibility(View.GONE);
        }
    }

    ///下载的文件是否是密文件
    public boolean isSecret() {
        // Same test as WallpaperData.isSecret, applied to this fragment's copy of the file name.
        return !TextUtils.isEmpty(fileName) && fileName.contains("_secret.");
    }

    ///是否是视频壁纸
    public boolean isVideo() {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(".mp4");
    }

    //播放视频
    public final void playVideo(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (videoView != null) {
                //判断当前是在前台，才播放视频
                if (selected) {
                    if (visible) {
                        // A secret video plays only with a purchase or a true "SecretAd" flag for
                        // this file name. Example: secret, no purchase, flag false is blocked; any
                        // non-secret file passes.
                        if (!(isSecret() && !SubscriptionManager.getInstance().hasPurchases() && !PreferenceUtils.getBoolean(getContext(), "SecretAd", fileName))) {
                            Logger.info("当前视频是否处于播放中，isPlaying = 【" + videoView.isPlaying() + "】,path = 【" + path + "】");
                            videoView.setVideoPath(path);
                            // Playback begins only once the player is prepared, so the progress
                            // area stays up until the video is ready.
                            videoView.setOnPreparedListener(player -> {
                                Logger.info("开始播放视频壁纸！");
                                hideDownloadProgress();
                                // Fills the view while keeping the aspect ratio, cropping whatever
                                // overflows.
                                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                                //播放循环
                                player.setLooping(true);
                                player.start();
                                player.setVolume(1.0f, 1.0f);
                            });
                        } else {
                            Logger.info("当前是私密视频，并且没有订阅和看激励广告，不能播放！");
                        }
                    } else {
                        Logger.info("当前Fragment不可见，不能播放视频，fileName = [" + fileName + "]");
                    }
                } else {
                    Logger.info("当前Fragment没选中，不能播放视频");
                }
            } else {
                Logger.error("VideoView对象为空对象，不能播放！");
            }
        } else {
            Logger.error("路径为空，不能播放！");
        }
    }


    ///保存收藏
    public final void saveFavourite(boolean favourite) {
        // getContext returns null once the fragment is detached, so this must run while attached;
        // commit writes synchronously and its result is ignored.
        Context context = getContext();
        context.getSharedPreferences("Favourite", Context.MODE_PRIVATE).edit()
                .putBoolean(fileName, favourite)//
                .commit();
    }

    //显示静态壁纸
    public final void showImage(String filePath) {
        Logger.info("显示图片：filePath = 【" + filePath + "】");
        ImageRequest request;
        Uri uri;
        if (filePath.startsWith("res://com.bririlin.wallpaper.pandora/")) {
            uri = Uri.parse(filePath);
        } else {
            File pictureFile = new File(filePath);
            uri = Uri.fromFile(pictureFile);
        }

        request = ImageRequestBuilder.newBuilderWithSource(uri).build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(request);
        // Passing the current controller lets Fresco reuse it instead of building the view's
        // controller from scratch.
        builder.setOldController(imageView.getController());
        // Animated images such as GIFs start playing as soon as they load.
        builder.setAutoPlayAnimations(true);
        builder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController controller = builder.build();
        //显示图片
        imageView.setController(controller);
        //隐藏进度
        hideDownloadProgress();
    }

    ///加载壁纸，视频播放、图片显示
    public void loadWallpaper() {
        // Returning before views exist leaves loaded false, so a later onResume can try again.
        if (!viewCreated) {
            Logger.info("布局没有创建好，不能进行图片的显示或者视频的播放");
            return;
        }
        if (!TextUtils.isEmpty(fileName)) {
            // loaded turns true before the outcome is known; a failed download sets it back, so
            // onResume calls loadWallpaper again.
            loaded = true;
            //播放视频
            if (isVideo()) {
                //先用内置资源，再用本地文件，最后从aws下载
                if (wallpaperResId != 0) {
                    // Stored in videoPath as well, so onResume can restart this video.
                    videoPath = "android.resource://com.bririlin.wallpaper.pandora/" + wallpaperResId;
                    playVideo(videoPath);
                } else if (!TextUtils.isEmpty(videoPath)) {
                    // videoPath was set earlier from a resource, a local file or a finished
                    // download.
                    playVideo(videoPath);
                } else {
                    //本地文件类型，同时支持图片和视频
                    String storePath = AppApplication.appContext.getFilesDir().getPath();
                    // Same location WallpaperData.getPath uses when resId is 0.
                    File wallpaperFile = new File(storePath + File.separator + fileName);
                    String filePath = wallpaperFile.getPath();
                    Logger.info("视频的filePath = 【" + filePath + "】");
                    if (wallpaperFile.exists()) {
                        // For an existing file: 1 means a download is running, so nothing happens;
                        // 3 means it failed, so the partial file is deleted and fetched again; 0
                        // or 2 treat the file as complete. Example: a file kept from an earlier
                        // app session has state 0 and plays at once.
                        switch (downloadState) {
                            case 1:
                                Logger.debug("正在下载中，不需要重复下载！");
                                break;
                            case 3:
                                Logger.info("下载失败了，重新下载！");
                                wallpaperFile.delete();
                                downloadFromAws(wallpaperFile);
                                break;
                            default:
                                //播放视频
                                videoPath = filePath;
                                playVideo(filePath);

                                break;
                        }
                    } else {
                        // The download writes straight to the path that is checked on the next
                        // load.
                        downloadFromAws(wallpaperFile);

                    }
                }
            } else {
                //图片资源, 先用内置资源，再用本地文件，最后从aws下载
                if (wallpaperResId != 0) {
                    //加载raw目录中的文件
                    String uri = "res://com.bririlin.wallpaper.pandora/" + wallpaperResId;
                    showImage(uri);
                } else {
                    //本地文件类型，同时支持图片和视频
                    String storePath = AppApplication.appContext.getFilesDir().getPath();
                    File wallpaperFile = new File(storePath + File.separator + fileName);
                    String filePath = wallpaperFile.getPath();
                    Logger.info("图片：filePath = 【" + filePath + "】");
                    //判断是否存在
                    if (wallpaperFile.exists()) {
                        //1.判断下载状态：下载中、下载失败或者成功
                        switch (downloadState) {
                            case 1:
                                Logger.debug("正在下载图片中，不需要重复下载！");
                                break;
                            // Same state handling as the video branch, ending in showImage instead
                            // of playVideo.
                            case 3:
                                Logger.info("下载图片失败了，重新下载！");
                                wallpaperFile.delete();
                                downloadFromAws(wallpaperFile);

                                break;
                            default:
                                //显示图片
                                showImage(filePath);

                                break;
                        }
                    } else {
                        //从aws上下载文件
                        Logger.info("开始从aws上下载图片，fileName = [" + fileName + "]");
                        downloadFromAws(wallpaperFile);

                    }
                }
            }
        } else {
            Logger.error("要显示的文件名称为空，不能显示");
        }
    }

    ///停止播放
    public void stopVideo() {
        // Only video wallpapers make the VideoView visible, so image pages skip this; clearing the
        // prepared listener keeps a pending prepare from starting playback after the stop.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            Logger.info("停止正在播放的视频,fileName = 【" + fileName + "】");
            videoView.pause();
            videoView.stopPlayback();
            videoView.setOnPreparedListener(null);
        }
    }

    //--------------fragment生命周期-------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loveBtn:
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state.
                if (loveCheckBox.isChecked()) {
                    Logger.info("关注");
                    saveFavourite(true);
                } else {
                    Logger.info("取消关注");
                    saveFavourite(false);
                }
                break;

            case R.id.downloadBtn:
                // DetailClickHandler casts data to WallpaperData, so data must be set from the
                // arguments.
                DetailClickHandler.SingletonHolder.instance.dispatchClick(R.id.downloadBtn, isVideo(), data);
                break;

            case R.id.previewBtn:
                DetailClickHandler.SingletonHolder.instance.dispatchClick(R.id.previewBtn, isVideo(), data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取数据
        if (getArguments() != null) {
            // Copied into fields that the rest of the class reads; without arguments they stay
            // null or 0 and loadWallpaper only logs the empty name.
            data = (WallpaperData) getArguments().getSerializable("data");
            if (data != null) {
                fileName = data.fileName;
                awsKey = data.awsKey;
                wallpaperResId = data.resId;
            }
        }
        Logger.info("onCreate,fileName = [" + fileName + "]");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("onCreateView()," + "fileName = 【" + fileName + "】");
        // Inflating with a null root means the container's layout parameters are not applied to
        // the root view.
        return inflater.inflate(R.layout.fragment_video_play, null);
    }

    @Override
    public void onDestroyView() {
        // The new view, when one is created, loads the wallpaper again.
        loaded = false;
        // loadWallpaper does nothing until a new view sets this back to true.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy()," + "fileName = 【" + fileName + "】");
        loaded = false;
        viewCreated = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set before loading so playVideo, called within this same onResume, passes its visible
        // check.
        visible = true;
        super.onResume();
        Logger.info("onResume()," + "fileName = 【" + fileName + "】");
        if (selected && !loaded) {
            Logger.info("初次加载时，失败，再次加载……");
            loadWallpaper();
        } else {
            if (isVideo()) {
                //重新播放已经停止的视频,正在播放中的除外
                if (!TextUtils.isEmpty(videoPath)) {
                    // Skipping a running video avoids calling setVideoPath again on it, which
                    // would restart it.
                    if (videoView != null && !videoView.isPlaying()) {
                        Logger.debug("自动播放已经停止的视频，fileName = 【" + fileName + "】");
                        playVideo(videoPath);
                    }
                }

            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cleared first, so a download that finishes after the stop cannot start playback.
        visible = false;
        super.onStop();
        stopVideo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.videoPlay);
        imageView = view.findViewById(R.id.showImage);
        progressArea = view.findViewById(R.id.progressArea);


        // stopVideo relies on this visibility to tell the two kinds of pages apart.
        if (isVideo()) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        //标识图片
        flagImage = view.findViewById(R.id.wallpaperFlag);

        // Secret files hide the flag, "_free." files show the free label, and all others keep the
        // layout's default image.
        if (isSecret()) {
            flagImage.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(fileName) && fileName.contains("_free.")) {
            flagImage.setImageResource(R.mipmap.details_lab_free);
        }

        //底部
        //下载图片按钮
        downloadButton = view.findViewById(R.id.downloadBtn);
        //关注checkBox
        loveCheckBox = view.findViewById(R.id.loveBtn);
        //赋予当前状态
        loveCheckBox.setChecked(PreferenceUtils.getBoolean(getContext(), "Favourite", fileName));
        //预览按钮
        previewButton = view.findViewById(R.id.previewBtn);

        //事件监听器
        loveCheckBox.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        Logger.debug("onViewCreated,fileName = 【" + fileName + "】");
        // Set last, after every view field is assigned, so loadWallpaper never reaches a null
        // view.
        viewCreated = true;
    }
}
