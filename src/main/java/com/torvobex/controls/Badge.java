/*
 * A TextView preset as a small round badge; each constructor runs init after the superclass has
 * applied any XML attributes, so the red circle background, square size, white bold centered text
 * and text size set there replace those attributes.
 */
package com.torvobex.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.utils.DisplayUtils;

public class Badge extends TextView {

    private static final int BADGE_WIDTH = 10;
    private static final int TEXT_COLOR = Color.WHITE;
    private static final int TEXT_SIZE = 10;

    public Badge(Context context) {
        super(context);
        init(context);
    }

    public Badge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Badge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        //// set a background that makes it look like a red badge
        setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_red));

        //// set default size
        ViewGroup.LayoutParams params = getLayoutParams();
        // A freshly constructed view usually has no layout params yet, so placeholder params are
        // created just to carry the size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(1, 1);
        }
        // Width and height both use BADGE_WIDTH in dp, so the badge is square; the int cast
        // truncates the converted value.
        params.width = (int) DisplayUtils.convertDpToPixel(BADGE_WIDTH, context);
        params.height = (int) DisplayUtils.convertDpToPixel(BADGE_WIDTH, context);
        setLayoutParams(params);

        //// set text attributes
        this.setTextColor(TEXT_COLOR);
        // TextView.setTextSize(float) reads the value as scaled pixels, so it follows the user's
        // font scale.
        this.setTextSize(TEXT_SIZE);

        Typeface tf = Typeface.create("Arial", Typeface.BOLD);
        this.setTypeface(tf);

        this.setGravity(Gravity.CENTER);
    }
}
