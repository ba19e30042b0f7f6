/*
 * Shows one notice dialog at a time through a shared instance. Both public methods call a private
 * builder that first closes any dialog still held, then builds a new one from the SDK dialog style
 * and the notice layout, found by resource name. Ok and cancel are ripple buttons wired straight
 * to the given listeners, so a click closes nothing unless a listener calls dismiss.
 */
package com.fenrero.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;

/**
 * 提示对话框：确认 / 取消，或仅确认
 */
public class NoticeDialog {
    private static NoticeDialog instance;
    /**
     * The dialog last shown, or null after dismiss.
     */
    private Dialog dialog;

    public static NoticeDialog getInstance() {
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    public void confirm(Context context, String message, MaterialRippleView.OnRippleCompleteListener ok, MaterialRippleView.OnRippleCompleteListener cancel) {
        show(context, message, ok, cancel, true);
    }

    public void onlyConfirm(Context context, String message, MaterialRippleView.OnRippleCompleteListener ok, boolean cancelable) {
        show(context, message, ok, null, cancelable);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(Context context, String message, MaterialRippleView.OnRippleCompleteListener ok, MaterialRippleView.OnRippleCompleteListener cancel, boolean cancelable) {
        // Closing first keeps two notices from stacking and keeps an open dialog from losing its
        // only reference.
        dismiss();
        dialog = new Dialog(context, TSYResourceUtil.getStyleId(context, "TSYSDKDialogStyle"));
        dialog.setContentView(TSYResourceUtil.getLayoutId(context, "tsy_sdk_dialog_notice"));
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(TSYResourceUtil.getId(context, "notice_msg"))).setText(message);
        ((MaterialRippleView) dialog.findViewById(TSYResourceUtil.getId(context, "notice_ok"))).setOnRippleCompleteListener(ok);
        MaterialRippleView cancelView = (MaterialRippleView) dialog.findViewById(TSYResourceUtil.getId(context, "notice_cancel"));
        // A null cancel listener, which onlyConfirm always passes, hides the cancel button.
        cancelView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        cancelView.setOnRippleCompleteListener(cancel);
        dialog.show();
    }
}
