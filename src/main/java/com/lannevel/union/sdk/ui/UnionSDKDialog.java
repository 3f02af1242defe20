/*
 * Builds the confirmation dialog shown before an ad's app is downloaded, and passes each button
 * press on to a listener the caller supplies.
 */
package com.lannevel.union.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.ad.AdInfo;

public class UnionSDKDialog {

    /**
     * Gets one call per button press; closing the dialog with the back key calls neither method.
     */
    public interface OnDownloadDialogBtnClickListener {
        void onCancel();

        void onDownload();
    }

    /** Asks before an ad's app is downloaded; the caller shows it. */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        // create() only builds the dialog, so nothing appears until the caller shows it. A null
        // adInfo leaves the message empty.
        return new AlertDialog.Builder(context)
                .setMessage(adInfo == null ? null : adInfo.title)
                .setPositiveButton(R.string.feed_ad_action_download, (dialog, which) -> listener.onDownload())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .create();
    }
}
