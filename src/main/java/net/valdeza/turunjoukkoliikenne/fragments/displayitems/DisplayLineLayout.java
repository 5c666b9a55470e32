/*
 * A plain View that serves as a separator; display only makes it visible, and its look comes from
 * its layout attributes.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import display.DisplayItemLayout;

/**
 * A "line" entry of a product's payment display: a separator.
 */
public class DisplayLineLayout extends View implements DisplayItemLayout {
    public DisplayLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void display() {
        setVisibility(VISIBLE);
    }
}
