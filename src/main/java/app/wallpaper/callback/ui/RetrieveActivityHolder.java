/*
 * Holds the retrieve activity so it can be passed where the retrieve dialog expects a listener; no
 * methods are declared here.
 */
package app.wallpaper.callback.ui;

import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;

import app.wallpaper.dialog.RetrieveDialog;

public class RetrieveActivityHolder implements RetrieveDialog.DialogListener {
    public final RetrieveActivity activity;

    public RetrieveActivityHolder(RetrieveActivity activity) {
        this.activity = activity;
    }
}
