/*
 * Compound title bar that inflates its layout into itself and reads title, sub text and sub icon
 * from XML attributes. It then routes taps on the back view, the sub text and the sub icon to
 * three optional listeners. A listener can be set at any time after construction, because each
 * click handler reads its field when the tap happens and does nothing while the field is null.
 */
package cn.bigorange.app.libcommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravetix.R;

/**
 * 通用标题栏：返回图标、标题、右侧文字按钮和可选的图标按钮
 */
public class CommonTitleView extends LinearLayout {

    private final TextView titleText;
    private final TextView subText;
    private final ImageView subIcon;

    private OnCommonTitleBackClickListener backClickListener;
    private OnCommonTitleTxSubmitClickListener txSubmitClickListener;
    private OnCommonTitleIconSubClickListener iconSubClickListener;

    public CommonTitleView(Context context) {
        // Passing null attrs means no title, sub text or icon comes from XML, so the sub text
        // starts hidden.
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
        titleText = findViewById(R.id.ctv_title_text);
        subText = findViewById(R.id.ctv_sub_text);
        subIcon = findViewById(R.id.ctv_sub_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        titleText.setText(a.getString(R.styleable.CommonTitleView_ctv_title));
        // Going through setTxSubName hides the sub text when the attribute is missing or empty.
        setTxSubName(a.getString(R.styleable.CommonTitleView_ctv_sub_text));
        // 0 is returned when the attribute is absent; the icon then keeps the visibility it has in
        // the layout.
        int icon = a.getResourceId(R.styleable.CommonTitleView_ctv_sub_icon, 0);
        if (icon != 0) {
            subIcon.setImageResource(icon);
            subIcon.setVisibility(VISIBLE);
        }
        // The TypedArray must not be read after recycle, so every attribute is read before this
        // line.
        a.recycle();

        findViewById(R.id.ctv_back).setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        });
        subText.setOnClickListener(v -> {
            if (txSubmitClickListener != null) {
                txSubmitClickListener.onSubmitClick();
            }
        });
        subIcon.setOnClickListener(v -> {
            if (iconSubClickListener != null) {
                iconSubClickListener.onTitleIconClick();
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTxSubName(String name) {
        subText.setText(name);
        // GONE also frees the space the button took; for example, setTxSubName("") hides it and
        // setTxSubName("Done") shows it.
        subText.setVisibility(name == null || name.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnCommonTitleBackClickListener(OnCommonTitleBackClickListener listener) {
        this.backClickListener = listener;
    }

    public void setOnCommonTitleTxSubmitClickListener(OnCommonTitleTxSubmitClickListener listener) {
        this.txSubmitClickListener = listener;
    }

    public void setOnCommonTitleIconSubClickListener(OnCommonTitleIconSubClickListener listener) {
        this.iconSubClickListener = listener;
    }

    public interface OnCommonTitleBackClickListener {
        void onBackClick();
    }

    public interface OnCommonTitleTxSubmitClickListener {
        void onSubmitClick();
    }

    public interface OnCommonTitleIconSubClickListener {
        void onTitleIconClick();
    }
}
