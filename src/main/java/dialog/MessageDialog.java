/*
 * Shows a plain Dialog whose content comes from the dialog_message layout, with a title, a message
 * and two text buttons. Everything is set up in the constructor, and show and dismiss just forward
 * to the wrapped dialog. The click listeners are attached as given, so a listener that should
 * close the dialog must call dismiss itself.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravetix.R;

/**
 * 消息对话框：标题、内容、左右两个按钮
 */
public class MessageDialog {
    private final Dialog dialog;

    public MessageDialog(Context context, String title, String message,
                         String leftText, View.OnClickListener leftListener,
                         String rightText, View.OnClickListener rightListener,
                         boolean cancelable, boolean canceledOnTouchOutside) {
        dialog = new Dialog(context);
        // This must come before setContentView, because the platform throws when a window feature
        // is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.md_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.md_message)).setText(message);
        Button left = dialog.findViewById(R.id.md_left);
        left.setText(leftText);
        left.setOnClickListener(leftListener);
        Button right = dialog.findViewById(R.id.md_right);
        right.setText(rightText);
        right.setOnClickListener(rightListener);
        // A null listener leaves the button tappable but doing nothing. With cancelable false,
        // only dismiss() closes the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
