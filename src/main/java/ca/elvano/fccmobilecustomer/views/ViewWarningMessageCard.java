package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.elvano.fccmobilecustomer.R;

/**
 * Card that only inflates the warning message layout. It binds no data, and its icon is looked up
 * once in init.
 */
public class ViewWarningMessageCard extends LinearLayout{

    private ImageView warningIcon;

    /**
     * Constructor
     *
     * @param context view context
     */
    public ViewWarningMessageCard(Context context) {
        super(context);

        init(context);
    }

    /**
     * Construtor
     *
     * @param context view context
     * @param attrs   view attributes
     */
    public ViewWarningMessageCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context      view context
     * @param attrs        view attributes
     * @param defStyleAttr view style attributes
     */
    public ViewWarningMessageCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initializes UI
     *
     * @param context view context
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.view_warning_message, this);
        warningIcon = findViewById(R.id.view_warning_message_icon);
    }

}
