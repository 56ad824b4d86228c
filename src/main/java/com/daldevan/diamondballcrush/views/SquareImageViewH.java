/*
 * An ImageView that makes itself square, with both sides equal to its measured height.
 */
package com.daldevan.diamondballcrush.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewH extends ImageView {
    public SquareImageViewH(Context context) {
        super(context);
    }

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal measure pass runs first, and its height is then used for both sides; a result
        // of 300 by 120 becomes 120 by 120.
        int width = getMeasuredHeight();
        this.setMeasuredDimension(width, width);
    }
}
