/*
 * Animates a view's layout height over 300 ms between zero and a fixed target height. The final
 * visibility is applied only when the animation reaches its end.
 */
package helper;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展开/收起动画：在 0（GONE）与给定高度之间改变视图高度
 */
public class CollapseAnimator {

    private static final long DURATION = 300;

    private final View view;
    private final int height;

    public CollapseAnimator(View view, int height) {
        this.view = view;
        this.height = height;
    }

    public void expand() {
        view.setVisibility(View.VISIBLE);
        // Always starts from 0, so expanding a view that is already open makes it jump to zero
        // first.
        animate(0, height, View.VISIBLE);
    }

    public void collapse() {
        // Starts from the current measured height, so a view that is part way open collapses from
        // where it is.
        animate(view.getHeight(), 0, View.GONE);
    }

    private void animate(int from, int to, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
            // Only the last frame has fraction 1, so collapse leaves the view GONE only after its
            // height reaches 0.
            if (animation.getAnimatedFraction() >= 1f) {
                view.setVisibility(endVisibility);
            }
        });
        animator.start();
    }
}
