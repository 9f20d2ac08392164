/*
 * Builds the dialog in onCreate: a layout with no title and a transparent window that cannot be
 * cancelled. Its body text gets clickable spans on the protocol and policy link strings. All four
 * user actions go to one optional listener and pass the dialog along. The dialog never dismisses
 * itself, so the listener decides when to close it.
 */
package com.bravetix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bravetix.R;

/**
 * 首次启动的用户协议和隐私政策弹窗：正文里的《用户协议》《隐私政策》可点击，底部“不同意”“同意”
 */
public class UserProtocolDialog extends Dialog {

    private OnProtocolClickListener listener;

    public interface OnProtocolClickListener {
        void onAgree(UserProtocolDialog v);

        void onDisagree(UserProtocolDialog v);

        void onPolicyClick(UserProtocolDialog v);

        void onProtocolClick(UserProtocolDialog v);
    }

    public UserProtocolDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so calls can be chained, for example new
     * UserProtocolDialog(ctx).setListener(l).show().
     */
    public UserProtocolDialog setListener(OnProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_protocol);
        // 只能通过按钮关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own background show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView content = findViewById(R.id.tv_protocol_content);
        String text = getContext().getString(R.string.user_protocol_content);
        SpannableString spannable = new SpannableString(text);
        // The listener field is read at click time, so setListener may be called after the spans
        // are built.
        setLink(spannable, text, getContext().getString(R.string.user_protocol_link), () -> {
            if (listener != null) {
                listener.onProtocolClick(this);
            }
        });
        setLink(spannable, text, getContext().getString(R.string.user_policy_link), () -> {
            if (listener != null) {
                listener.onPolicyClick(this);
            }
        });
        content.setText(spannable);
        // Without LinkMovementMethod, ClickableSpans in a TextView do not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Removes the highlight drawn over a span while it is pressed.
        content.setHighlightColor(Color.TRANSPARENT);

        findViewById(R.id.btn_protocol_agree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgree(this);
            }
        });
        findViewById(R.id.btn_protocol_disagree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDisagree(this);
            }
        });
    }

    // 给正文中的链接文字加点击和主题色
    private void setLink(SpannableString spannable, String text, String link, Runnable action) {
        // Only the first match is linked; if the link text is not in the body, the method returns
        // and nothing is linked.
        int start = text.indexOf(link);
        if (start < 0) {
            return;
        }
        // The color is resolved once and reused each time the span is drawn.
        final int color = ContextCompat.getColor(getContext(), R.color.main_color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link; for
        // example, a link found at 5 with length 6 covers characters 5 to 10.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
