/*
 * Wraps its children in a clickable frame whose own click listener forwards to a single completion
 * listener, and does so only while the view is enabled.
 */
package com.fenrero.sdk.view.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 按钮外壳：点击时回调 OnRippleCompleteListener，禁用时不回调
 */
public class MaterialRippleView extends FrameLayout {
    private OnRippleCompleteListener onRippleCompleteListener;

    public interface OnRippleCompleteListener {
        void onComplete(MaterialRippleView rippleView);
    }

    public MaterialRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(MaterialRippleView.this);
                }
            }
        });
    }

    /**
     * Null clears the listener, and clicks then do nothing.
     */
    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children are enabled or disabled along with the frame, so their own look and clicks
        // follow its state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
