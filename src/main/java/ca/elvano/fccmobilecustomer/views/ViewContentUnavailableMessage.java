/*
 * Inflates a message panel for when there is nothing to show. Its label text is replaced with a
 * title only when one is given and is non-empty. The XML-attribute constructors never set a title,
 * so their label keeps the layout's text.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;

import com.google.common.base.Strings;

/**
 * This class is used to display a message to the user when she or he doesn't have valid content to display.
 */
public class ViewContentUnavailableMessage extends LinearLayout {

    private String title;

    public ViewContentUnavailableMessage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ViewContentUnavailableMessage(Context context, String title) {
        super(context);
        // Assigned before init, because init reads this field to decide whether to overwrite the
        // label.
        this.title = title;
        init(context);
    }

    public ViewContentUnavailableMessage(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_content_unavailable_message, this);

        if (!Strings.isNullOrEmpty(title)) {
            initializeView();
        }
    }

    private void initializeView() {
        TextView labelView = (TextView) findViewById(R.id.content_unavailable_label);
        labelView.setText(title);
    }

}
