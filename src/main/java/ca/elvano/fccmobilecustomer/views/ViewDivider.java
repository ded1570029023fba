/*
 * Inflates the divider layout into itself and does nothing else. All three standard constructors
 * share init, so the panel looks the same whether it is created in code or from XML.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ca.elvano.fccmobilecustomer.R;

/**
 * A view to display a divider panel.
 */

public class ViewDivider extends LinearLayout {

    public ViewDivider(Context context) {
        super(context);
        init(context);
    }

    public ViewDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_divider, this);
    }
}
