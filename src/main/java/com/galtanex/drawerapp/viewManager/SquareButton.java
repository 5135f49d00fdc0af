package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button as high as it is wide (the theme preview grid).
 */
public class SquareButton extends Button {

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
