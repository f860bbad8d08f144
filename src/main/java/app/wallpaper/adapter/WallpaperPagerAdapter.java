package app.wallpaper.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.wallpaper.catalog.WallpaperCatalog;

public class WallpaperPagerAdapter extends FragmentStateAdapter {
    public WallpaperPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Page i is the i-th fragment in WallpaperCatalog.wallpaperItems. Thumbnail indexes passed
        // to setCurrentItem rely on this order.
        return WallpaperCatalog.wallpaperItems.get(position);
    }

    @Override
    public int getItemCount() {
        return WallpaperCatalog.wallpaperItems.size();
    }
}
