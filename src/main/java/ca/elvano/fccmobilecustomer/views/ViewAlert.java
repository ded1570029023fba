package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.AlertType;

/**
 * Alert box declared in layouts: a coloured side bar, an icon and a message, all styled by the
 * alert level. The level and the text come from the alertType and alertText attributes.
 */
public class ViewAlert extends LinearLayout {

    public ViewAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(getContext(), R.layout.view_alert, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewAlert, 0, 0);

        try {
            // A missing alertType reads as 0, which getFromValue maps to INFO.
            AlertType alertType = AlertType.getFromValue(a.getInt(R.styleable.ViewAlert_alertType, 0));
            String text = a.getString(R.styleable.ViewAlert_alertText);

            setAlert(alertType, text);
        } finally {
            a.recycle();
        }
    }

    private void setAlert(AlertType alertType, String text) {
        setBackgroundColor(ContextCompat.getColor(getContext(), alertType.getBackgroundColor()));
        findViewById(R.id.view_alert_sidebar).setBackgroundColor(ContextCompat.getColor(getContext(), alertType.getSidebarColor()));

        TextView textView = (TextView) findViewById(R.id.view_alert_text);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(getContext(), alertType.getFontColor()));

        // SUCCESS and DANGER carry no icon (0), so the icon is hidden for them.
        ImageView iconView = (ImageView) findViewById(R.id.view_alert_icon);
        if (alertType.getIcon() == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(alertType.getIcon());
        }
    }
}
