package app.wallpaper.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.DetailActivity;

import app.wallpaper.catalog.Logger;

/**
 * Tab row of five wallpaper types. The tab index is also the WallpaperData.wallpaperType value it selects.
 */
public class TypeTabAdapter extends RecyclerView.Adapter<TypeTabAdapter.TypeViewHolder> {
    public int selectedType;//记录当前选中的Type坐标
    public TypeSelectListener listener;

    public interface TypeSelectListener {

    }


    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        holder.typeValue = position;
        // Preset label. The switch covers every index getItemCount allows, so default only keeps
        // this value.
        String type = AppApplication.appContext.getString(R.string.wallpaper_type_new);
        switch (position) {
            case 0:
                type = AppApplication.appContext.getString(R.string.wallpaper_type_new);
                break;
            case 1:
                type = AppApplication.appContext.getString(R.string.main_wallpaper_type_anime);
                break;
            case 2:
                type = AppApplication.appContext.getString(R.string.main_wallpaper_type_live);
                break;
            case 3:
                type = AppApplication.appContext.getString(R.string.main_wallpaper_type_nature);
                break;
            case 4:
                type = AppApplication.appContext.getString(R.string.main_wallpaper_type_abstract);
                break;
            default:
                break;
        }
        SpannableString spannableString = new SpannableString(type);
        // Selected tab: text 1.6 times larger, opaque white, icon shown. Other tabs: normal size,
        // white at alpha 0x7F (127 of 255, about half), icon INVISIBLE so it still takes its
        // space.
        if (position == selectedType) {
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.typeName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            spannableString.setSpan(new RelativeSizeSpan(1f), 0, type.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.typeName.setTextColor(Color.parseColor("#7FFFFFFF"));
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.typeName.setText(spannableString);

        // The first tab has no left margin; a recycled first tab's view gets the layout's back.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.typeName.getLayoutParams();
        if(position == 0){
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = holder.leftMargin;
        }
        holder.typeName.setLayoutParams(layoutParams);
    }


    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes
        int layoutRes = R.layout.adapter_detail_type;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Fixed count, matching the five labels in onBindViewHolder.
        return 5;
    }

    /**
     * TypeViewHolder
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView typeName;
        public int typeValue;
        public ImageView selectedIcon;
        public int leftMargin;

        public TypeViewHolder(View itemView) {
            super(itemView);
            typeName = itemView.findViewById(R.id.typeName);
            leftMargin = ((ConstraintLayout.LayoutParams) typeName.getLayoutParams()).leftMargin;
            selectedIcon = itemView.findViewById(R.id.selectedShow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TypeTabAdapter adapter = TypeTabAdapter.this;
                    // Tapping the current tab does nothing.
                    if (adapter.selectedType != typeValue) {
                        adapter.selectedType = typeValue;
                        adapter.notifyDataSetChanged();

                        if (listener != null) {
                            //通知选中的类型
                            int selected = typeValue;
                            // The listener must be a DetailActivity.TypeSelectListener, or the
                            // cast throws. The thumbnail adapter is read and changed through it
                            // directly.
                            DetailActivity.TypeSelectListener typeListener = (DetailActivity.TypeSelectListener) listener;
                            Logger.log("\u70b9\u51fb\u4e86type = \u3010" + selected
                                    + "\u3011\u7684\u58c1\u7eb8\u7c7b\u578b");
                            ThumbAdapter thumbAdapter = typeListener.activity.thumbnailAdapter;
                            if (thumbAdapter != null) {
                                Logger.log("selectedWallpaperType = [" + thumbAdapter.cursor
                                        + "],wallpaperType = [" + selected + "]");
                                // cursor is set before the search, so it changes even when no
                                // wallpaper has this type.
                                if (thumbAdapter.cursor != selected) {
                                    thumbAdapter.cursor = selected;
                                    // 跳到该类型的第一张壁纸
                                    for (int i = 0; i < thumbAdapter.wallpapers.size(); i++) {
                                        if (thumbAdapter.wallpapers.get(i).wallpaperType == selected) {
                                            if (thumbAdapter.selectedPosition != i) {
                                                thumbAdapter.selectedPosition = i;
                                                // Thumbnails are redrawn only when the selection
                                                // actually moves.
                                                thumbAdapter.notifyDataSetChanged();
                                            }
                                            ThumbAdapter.ItemSelectListener itemListener = thumbAdapter.listener;
                                            if (itemListener != null) {
                                                ViewPager2 viewPager = ((DetailActivity.ThumbSelectListener) itemListener).activity.viewPager;
                                                if (viewPager != null) {
                                                    // Jumps without animation, keeping the pager page
                                                    // equal to the thumbnail index.
                                                    viewPager.setCurrentItem(i, false);
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
