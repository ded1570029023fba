/*
 * Wraps a refresh button layout; callers attach the button's behaviour through
 * setOnClickListenerForRefreshButton after construction.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ca.elvano.fccmobilecustomer.R;

public class ViewLoanRefresh extends LinearLayout {

    public ViewLoanRefresh(Context context) {
        super(context);
        init(context);
    }

    public ViewLoanRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_refresh, this);
    }

    /**
     * The listener goes on the inner button, not on this view, so taps elsewhere in the layout are
     * not handled; each call replaces the previous listener.
     */
    public void setOnClickListenerForRefreshButton(OnClickListener onClickListener){
        findViewById(R.id.view_loan_refresh_button).setOnClickListener(onClickListener);
    }
}
