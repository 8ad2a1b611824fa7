/*
 * An edit text that reports a tap on any of its four compound drawables to a DrawableClickListener
 * and consumes that tap, passing every other touch to the normal edit-text handling. The listener
 * is optional: until setDrawableClickListener is called, no hit test runs.
 */
package com.mivovia.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomEditText extends TextInputEditText {

    /**
     * Stays null until setDrawableClickListener is called; while it is null, onTouchEvent skips
     * the hit test entirely.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A tap released on a compound drawable (left, top, right, bottom as laid out) is passed to the
     * listener with its position and consumed; any other touch goes to the edit text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so down and move events still reach the edit text and its
        // cursor handling.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            // getCompoundDrawables returns left, top, right and bottom in that order, which is why
            // indices 0 to 3 map to those sides below.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The hit zone is the compound padding, which spans the drawable plus its padding. For
            // example, with a width of 400 and a compound padding right of 60, any x of 340 or
            // more counts. Right is tested first, so a tap in a corner covered by two zones goes
            // to RIGHT.
            if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            } else if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            } else if (drawables[1] != null && y <= getCompoundPaddingTop()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                return true;
            } else if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
