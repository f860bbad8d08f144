package app.wallpaper.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.MainActivity;

import app.billing.SubscriptionManager;
import app.state.PreferenceUtils;
import app.wallpaper.callback.ui.MainHotClickListener;
import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.WallpaperCatalog;

import java.util.List;
import java.util.Random;

/**
 * Home-screen list of hot wallpapers. hotImages holds drawable resource ids, and
 * WallpaperCatalog.fileNames is read at the same position. Both must share order, and fileNames
 * must be at least as long as hotImages.
 */
public class HotWallpaperAdapter extends RecyclerView.Adapter<HotWallpaperAdapter.HotViewHolder> {
    public List<Integer> hotImages;
    public HotClickListener listener;

    public HotWallpaperAdapter(Context context, List<Integer> data) {
        this.hotImages = data;
    }

    /**
     * 热门壁纸点击监听器
     */
    public interface HotClickListener {

    }

    @Override
    public int getItemCount() {
        return hotImages != null ? hotImages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull HotViewHolder holder, int position) {
        holder.imageId = hotImages.get(position);
        holder.position = position;

        //随机生成爱心数
        Random random = new Random();
        // nextInt(6879) yields 0..6878, so the count lies in 17690..24568. A new value is drawn on
        // every bind, so a row that is bound again shows a different number.
        int number = random.nextInt(6879) + 17690;
        holder.loveCount.setText(number + "");

        //加载图像
        String fileName = WallpaperCatalog.fileNames[position];
        int imgResId = holder.imageId;
        // The file-name suffix decides the badge. "_free." shows the free tag. "_secret." shows
        // the VIP tag only once unlocked. Anything else shows the VIP tag. Every branch sets both
        // views, because holders are recycled.
        if (fileName.contains("_free.")) {
            holder.vipTag.setImageResource(R.mipmap.home_lab_free);
            holder.vipTag.setVisibility(View.VISIBLE);
            holder.loveCount.setVisibility(View.VISIBLE);
        } else if (fileName.contains("_secret.")) {
            holder.loveCount.setVisibility(View.GONE);
            //解锁，显示vip标记，和加载解锁图片
            if(SubscriptionManager.getInstance().hasPurchases() || PreferenceUtils.getBoolean(AppApplication.appContext, "SecretAd", fileName)){
                holder.vipTag.setImageResource(R.mipmap.home_lab_vip);
                holder.vipTag.setVisibility(View.VISIBLE);
                //加载解锁图片
                switch (fileName){
                    case "image_anime_08_secret.jpg":
                        imgResId = R.mipmap.home_hot_img6_no_secret;
                        break;
                    case "image_new_04_secret.jpg":
                        imgResId = R.mipmap.home_hot_img3_no_secret;
                        break;
                    case "image_abstract_04_secret.jpg":
                        imgResId = R.mipmap.home_hot_img14_no_secret;
                        break;
                    default:
                        break;
                }
            }else{
                // A locked secret item shows no badge and no love count.
                holder.vipTag.setVisibility(View.GONE);
            }

        }else{
            holder.vipTag.setImageResource(R.mipmap.home_lab_vip);
            holder.vipTag.setVisibility(View.VISIBLE);
            holder.loveCount.setVisibility(View.VISIBLE);
        }

        Uri uri = Uri.parse("res://com.bririlin.wallpaper.pandora/" + imgResId);//根据资源id获取资源的uri
        holder.hotImage.setImageURI(uri);//Fresco库设置图像
    }

    @NonNull
    @Override
    public HotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes
        int layoutRes = R.layout.adapter_item_main_hot;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new HotViewHolder(view);
    }


    /**
     * HotViewHolder
     */
    public class HotViewHolder extends RecyclerView.ViewHolder {
        public TextView loveCount;
        public SimpleDraweeView hotImage;
        public ImageView vipTag;
        public Integer imageId;
        public int position;

        public HotViewHolder(View itemView) {
            super(itemView);
            hotImage = itemView.findViewById(R.id.hotWallpaperItem);
            vipTag = itemView.findViewById(R.id.vipTag);
            loveCount = itemView.findViewById(R.id.showLoveCount);

            hotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        //通知壁纸的点击事件
                        MainHotClickListener clickListener = (MainHotClickListener) listener;
                        Logger.log("Main Hot Item Click,data = [" + imageId + "],position = [" + position + "]");
                        MainActivity activity = clickListener.activity;
                        // The row's file name is turned into its index in the full catalog, which
                        // openDetail takes, rather than passing the row position.
                        int index = WallpaperCatalog.indexOfFileName(WallpaperCatalog.fileNames[position]);
                        activity.openDetail(index);
                    }
                }
            });
        }
    }
}
