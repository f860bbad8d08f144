package app.wallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;
import com.youth.banner.adapter.BannerAdapter;

import app.wallpaper.callback.ui.MainBannerClickListener;
import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.WallpaperCatalog;

import java.util.List;

/**
 * Home-screen banner. Each item is a drawable resource id, and that id decides what a tap opens.
 */
public class TopBannerAdapter extends BannerAdapter<Integer, TopBannerAdapter.BannerViewHolder> {
    public BannerClickListener listener;

    public interface BannerClickListener {

    }

    public TopBannerAdapter(Context context, List<Integer> data) {
        super(data);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        @LayoutRes
        int layoutRes = R.layout.adapter_item_main_top_banner;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, Integer data, int position, int size) {
        holder.imageId = data;
        holder.position = position;
        if (holder.bannerImage != null) {
            Uri uri = Uri.parse("res://com.bririlin.wallpaper.pandora/" + holder.imageId);//根据资源id获取资源的uri
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();//创建imageRequest

            // Passing the holder's current controller lets Fresco reuse it when the view is bound
            // again. The BaseControllerListener does nothing on its own.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(holder.bannerImage.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>())
                    .build();
            holder.bannerImage.setController(controller);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView bannerImage;
        public Integer imageId;
        public int position;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.imageItem);

            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        //通知轮播图片的点击事件
                        MainBannerClickListener clickListener = (MainBannerClickListener) listener;
                        Logger.debug("\u70b9\u51fb\u4e86position = \u3010" + position + "\u3011\uff0cdata = \u3010" + imageId
                                + "\u3011");
                        // imageId is set in onBindView. Unboxing it here throws if the holder was
                        // never bound.
                        int id = imageId;
                        // The three-day banner opens the subscription screen. Three other banners
                        // open a fixed catalog wallpaper, found by file name. Any other id does
                        // nothing.
                        if (id != R.mipmap.home_banner_3day) {
                            switch (id) {
                                case R.mipmap.wallpaper_banner_img1: {
                                    MainActivity activity = clickListener.activity;
                                    // These file names must match catalog entries exactly. indexOfFileName
                                    // turns them into the position openDetail takes.
                                    int index = WallpaperCatalog.indexOfFileName("image_new_07_free.jpg");
                                    activity.openDetail(index);
                                    break;
                                }
                                case R.mipmap.wallpaper_banner_img2: {
                                    MainActivity activity = clickListener.activity;
                                    int index = WallpaperCatalog.indexOfFileName("image_nature_01_vip.jpg");
                                    activity.openDetail(index);
                                    break;
                                }
                                case R.mipmap.wallpaper_banner_img3: {
                                    MainActivity activity = clickListener.activity;
                                    int index = WallpaperCatalog.indexOfFileName("image_nature_05_vip.jpg");
                                    activity.openDetail(index);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            Activity activity = clickListener.activity;
                            activity.startActivity(new Intent(activity, SubscribeSecondLevelActivity.class));
                        }
                    }
                }
            });
        }
    }
}
