/*
 * Builds and shows an AlertDialog from fluent setters. The callbacks go to the hosting activity
 * itself, and only if it implements DialogListener. The positive button reports onPayClick and the
 * negative one reports onViewAction, both with the value from setType. The button listeners are
 * attached after show(), and they replace the dialog's own click handling.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * 提示对话框：标题、内容、确定/取消按钮。
 * show(activity) 时若 activity 实现了 DialogListener，确定按钮回调 onPayClick，取消按钮回调 onViewAction。
 */
public class DialogBuilder {

    public interface DialogListener {
        /**
         * 确定（立即支付）按钮
         */
        void onPayClick(View view, int type);

        /**
         * 其他按钮（取消）
         */
        void onViewAction(View view, int type);
    }

    /**
     * Handed back unchanged to both callbacks, so one activity can tell several dialogs apart. It
     * is 0 unless setType is called.
     */
    private int type;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Both default to true, so the dialog closes on back or on an outside tap. A close of that
     * kind calls neither callback.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public static DialogBuilder create() {
        return new DialogBuilder();
    }

    public DialogBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public AlertDialog show(Activity activity) {
        // Only the activity can be the listener. For any other caller the buttons still close the
        // dialog, but nothing is reported.
        final DialogListener listener = activity instanceof DialogListener ? (DialogListener) activity : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // A null text leaves that button out of the dialog.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        // Set on the built dialog because AlertDialog.Builder offers no touch-outside option.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        // 按钮在 show() 之后才存在；点击后先关闭对话框再回调
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            // Replacing the click listener stops the automatic dismiss, so dismiss is called here
            // by hand. It runs before the callback, so the listener always sees a dialog that is
            // already closed.
            positive.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPayClick(v, type);
                }
            });
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onViewAction(v, type);
                }
            });
        }
        return dialog;
    }
}
