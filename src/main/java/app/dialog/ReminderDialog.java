/*
 * Builds a full-width dialog anchored to the bottom of the screen that reminds the user about a
 * subscription. The public subscribed flag is read at each show() and chooses between two states.
 * With it set, the reminding2 message shows and the action button is hidden; without it,
 * reminding1 shows and the button is visible. It must therefore be set before show() is called.
 * The action button opens the store's subscription management page for this app's package, and
 * both it and the close control dismiss the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririlin.wallpaper.pandora.R;

public class ReminderDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;

    public TextView actionButton;

    /**
     * Kept so the store intent can be started, and so callers can tell which activity the dialog
     * was built on.
     */
    public Context context;

    public boolean subscribed;

    public ReminderDialog(Context context) {
        super(context, R.style.CustomDialog);

        setContentView(R.layout.dialog_remind);
        messageView = findViewById(R.id.tv1);


        // 设置窗口显示效果
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 宽度占满
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 底部显示
        lp.gravity = Gravity.BOTTOM;
        // 生效
        window.setAttributes(lp);

        this.context = context;

        // layout: set listeners
        actionButton = findViewById(R.id.dlg_btn_st);
        actionButton.setOnClickListener(this);
        findViewById(R.id.dlg_top_close).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

        if (subscribed) {
            messageView.setText(R.string.reminding2);
            // INVISIBLE hides the button but keeps its space in the layout.
            actionButton.setVisibility(View.INVISIBLE);
        } else {
            messageView.setText(R.string.reminding1);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_top_close: {
                this.dismiss();
                break;
            }
            case R.id.dlg_btn_st: {

                Uri url = Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + "f4vxcv45"
                        + "&package=" + context.getPackageName());

                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                context.startActivity(intent);

                this.dismiss();
                break;
            }
        }
    }
}
