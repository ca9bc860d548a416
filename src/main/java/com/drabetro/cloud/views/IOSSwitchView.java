/*
 * An on/off switch drawn as a rounded track with a white knob. It starts on. Each click flips the
 * state, redraws, and tells the listener the new state.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a green track when on, a grey one when off; a click toggles it.
 */
public class IOSSwitchView extends View {
    /**
     * Starts true, so a new switch shows on until it is first clicked.
     */
    private boolean switchState = true;
    private OnToggleListener onToggleListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onToggle receives the new value.
        switchState = !switchState;
        invalidate();
        if (onToggleListener != null) {
            onToggleListener.onToggle(switchState);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp scaled by density, for example 150 by 90 px at density 3.
        // resolveSize may cap this at the parent's limit or replace it with an exact size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(switchState ? 0xff4cd964 : 0xffcccccc);
        rect.set(0, 0, w, h);
        // A corner radius of half the height makes both ends of the track fully round.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at the right end when on and the left end when off. Its radius is h/2 − 3,
        // so a 90 px high view gets a 42 px knob with a 3 px rim of track around it.
        canvas.drawCircle(switchState ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }

    public interface OnToggleListener {
        void onToggle(boolean isOn);
    }
}
