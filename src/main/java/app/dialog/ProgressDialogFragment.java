/*
 * Shows a progress indicator as a dialog fragment whose layout resource survives recreation:
 * onSaveInstanceState stores it under "LAYOUT_RES_ID" and onCreate restores it. onCreateView
 * inflates that layout and captures the message TextView. onStart then shapes the dialog window
 * into a centred, wrap-content box on a transparent background with no dimming. The public
 * cancelable flag and cancelListener are read later, in onStart and onCancel, so they must be set
 * before the dialog starts or is cancelled.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririlin.wallpaper.pandora.R;

/**
 * progress dialog
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Copied into the dialog in onStart; the constructor sets it to true.
     */
    public boolean cancelable;

    public DialogInterface.OnCancelListener cancelListener;

    public int layoutResId = R.layout.com_apply_dialog_progress;

    // the view showing the message
    public TextView messageView;

    /**
     * constructor
     */
    public ProgressDialogFragment() {
        cancelable = true;
        // 样式值为0：普通窗口
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    /**
     * Dismisses with state loss allowed, so this may run after the activity has saved its state.
     * It acts only while the fragment is attached, is not being removed and has a fragment
     * manager.
     */
    public void dismissIfAttached() {
        if (!this.isDetached() && !this.isRemoving() && this.getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    /**
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            int newLayoutId = savedInstanceState.getInt("LAYOUT_RES_ID");
            // getInt returns 0 when the key is absent, so a 0 keeps the default layout.
            if (newLayoutId != 0) {
                this.layoutResId = newLayoutId;
            }
        }
    }

    /**
     * This is to build dialog view
     *
     * @param inflater           inflater
     * @param container          the parent container
     * @param savedInstanceState saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container != null) {
            // Removes any leftover view with the progress dialog root id from the container before
            // a new one is inflated.
            View oldView = container.findViewById(R.id.progress_dialog_root);
            if (oldView != null) {
                container.removeView(oldView);
            }
        }
        View rootView = inflater.inflate(this.layoutResId, container, false);
        this.messageView = rootView.findViewById(R.id.progress_dialog_text);
        return rootView;

    }

    /**
     * called when the dialog is paused
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * called when save instance state.
     *
     * @param outState outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("LAYOUT_RES_ID", this.layoutResId);

        super.onSaveInstanceState(outState);
    }

    /**
     * called when the dialog is started.
     */
    @Override
    public void onStart() {
        // When getDialog() is null, all window setup is skipped and only super.onStart runs.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(this.cancelable);
            // Taps outside never cancel the dialog; only paths allowed by cancelable, such as the
            // back key, reach onCancel.
            dialog.setCanceledOnTouchOutside(false);

            // set progress dialog layout
            Window window = dialog.getWindow();

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            // A ColorDrawable with no colour is transparent, so only the layout's own background
            // shows; dimAmount 0 leaves the screen behind undimmed.
            window.setBackgroundDrawable(new ColorDrawable());
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);

            window.setWindowAnimations(R.style.AppBaseLoadingTheme);
        }

        super.onStart();
    }

}
