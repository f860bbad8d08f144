package app.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.DetailActivity;

import app.billing.SubscriptionManager;
import app.state.PreferenceUtils;
import app.wallpaper.model.WallpaperData;

import java.util.List;

/**
 * Thumbnail strip for the detail screen. Only the item at selectedPosition is drawn highlighted,
 * and it starts on the first item.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    public List<WallpaperData> wallpapers;
    public int selectedPosition = 0;//记录当前选中的缩略图坐标
    /**
     * Holds the wallpaper type last jumped to from the type tabs. TypeTabAdapter skips the jump
     * when the tapped type equals it.
     */
    public int cursor;//避免重复进入相同类型的壁纸
    public ItemSelectListener listener;

    public ThumbAdapter(Context context, List<WallpaperData> data) {
        this.wallpapers = data;
    }

    public interface ItemSelectListener {

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return wallpapers != null ? wallpapers.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        holder.wallpaper = wallpapers.get(position);
        holder.position = position;
        String imageUri = "res://com.bririlin.wallpaper.pandora/" + holder.wallpaper.thumbnailResId;
        // A secret wallpaper shows its own image only after a purchase or an ad unlock stored
        // under its file name. Otherwise the fixed resource URI below replaces it.
        if (holder.wallpaper.isSecret() && !SubscriptionManager.getInstance().hasPurchases()) {
            //是否是被广告解锁的图片
            if (!PreferenceUtils.getBoolean(AppApplication.appContext, "SecretAd", holder.wallpaper.fileName)) {
                imageUri = "res://com.bririlin.wallpaper.pandora/2131623963";
            }
        }
        Uri uri = Uri.parse(imageUri);//根据资源id获取资源的uri
        holder.thumbImage.setImageURI(uri);//Fresco库设置图像

        // Both branches are needed because holders are recycled: a holder that was highlighted
        // before must be reset to transparent.
        if (selectedPosition == position) {
            if (holder.wallpaper.fileName.contains("_secret.")) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_detail_select_free);
            } else if (holder.wallpaper.fileName.contains("_free.")) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_detail_select_free);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_detail_select_vip);
            }
        } else {
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes
        int layoutRes = R.layout.adapter_detail_thumbnail_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ThumbViewHolder(view);
    }


    /**
     * ThumbViewHolder.
     */

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public WallpaperData wallpaper;
        public RelativeLayout itemLayout;
        public SimpleDraweeView thumbImage;
        public int position;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.thumbnailItem);
            thumbImage = itemView.findViewById(R.id.thumbnailImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThumbAdapter adapter = ThumbAdapter.this;
                    // position is the value stored at the last bind. Tapping the item that is
                    // already selected does nothing.
                    if (adapter.selectedPosition != position) {
                        adapter.selectedPosition = position;
                        // Redraws every item, so the old highlight is cleared and the new one
                        // drawn.
                        adapter.notifyDataSetChanged();

                        if (listener != null) {
                            //通知viewpager更改壁纸
                            ViewPager2 viewPager = ((DetailActivity.ThumbSelectListener) listener).activity.viewPager;
                            if (viewPager != null) {
                                viewPager.setCurrentItem(position, false);
                            }
                        }
                    }
                }
            });
        }
    }
}
