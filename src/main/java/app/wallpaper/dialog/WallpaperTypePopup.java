/*
 * Offers three targets for setting a wallpaper, lock screen, home screen or both, and reports the
 * clicked button's view to an OnTypeSelectedListener. The constructor inflates the layout and
 * makes the window focusable and touchable outside, with a transparent background. It routes all
 * four clicks to onClick. Tapping the root layout dismisses the popup; choosing a target does not
 * dismiss it here.
 */
package app.wallpaper.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlin.wallpaper.pandora.R;

public class WallpaperTypePopup extends PopupWindow implements View.OnClickListener {
    public Context context;
    public RelativeLayout rootLayout;
    public TextView lockScreenButton;
    public TextView homeScreenButton;
    public TextView bothButton;
    public View contentView = null;
    public OnTypeSelectedListener listener;

    public WallpaperTypePopup(Context context) {
        // The content view is set after inflation, so null is passed first. The popup matches the
        // parent's width and wraps its content's height.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_set_wallpaper_type,
                null);
        this.setContentView(contentView);
        setOutsideTouchable(true);// 设置此项为true则面板外可触摸
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        this.rootLayout = contentView.findViewById(R.id.popupRelativeLayout);
        this.lockScreenButton = contentView.findViewById(R.id.setLockScreen);
        this.homeScreenButton = contentView.findViewById(R.id.setHomeScreen);
        this.bothButton = contentView.findViewById(R.id.setBoth);
        this.lockScreenButton.setOnClickListener(this);
        this.homeScreenButton.setOnClickListener(this);
        this.bothButton.setOnClickListener(this);
        this.rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three cases fall through to one block, so the listener must tell them apart by
            // the view's id. With no listener a choice does nothing and the popup stays open.
            case R.id.setLockScreen:
                // 锁屏
            case R.id.setHomeScreen:
                // 桌面
            case R.id.setBoth:
                // 都设置
                if (listener != null) {
                    listener.onTypeSelected(v);
                }
                break;
            case R.id.popupRelativeLayout:
                // 点击空白地方
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(View view);
    }
}
