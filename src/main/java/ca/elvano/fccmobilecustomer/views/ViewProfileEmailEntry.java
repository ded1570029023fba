package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Email;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

import com.google.common.base.Strings;

/**
 * Custom view to handle inline editing of emails. Displays edit, confirm, and cancel icons.
 */

public class ViewProfileEmailEntry extends LinearLayout implements PopupMenu.OnMenuItemClickListener {

    /**
     * Starts read-only. toggleReadOnly flips this flag, so each call switches between the two
     * states.
     */
    private boolean isReadOnly = true;
    /**
     * True means updating an existing address and false means adding one. It is set once in the
     * constructor and not recomputed afterwards.
     */
    private boolean isEditMode = true;
    private RelativeLayout editLayout;
    private ImageView editIcon;
    private ImageView submitIcon;
    private ImageView cancelIcon;
    private EditText editableEmailLabel;
    /**
     * Text restored on cancel or after a failed save. It holds the saved address, or the add-new
     * prompt when there is none.
     */
    private String originalEmail;
    private Email email;
    private EmailEntryCallback emailEntryCallback;

    /**
     * Construtor
     *
     * @param context view context
     * @param attrs   view attributes
     */
    public ViewProfileEmailEntry(Context context, AttributeSet attrs) {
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
    public ViewProfileEmailEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context            view context
     * @param email              model associated with view
     * @param emailEntryCallback callback to handle add, update and delete
     */
    public ViewProfileEmailEntry(Context context, Email email, EmailEntryCallback emailEntryCallback) {
        super(context);
        this.email = email;
        this.emailEntryCallback = emailEntryCallback;
        // A null or empty address marks this entry as new. Submit then calls onEmailAdd instead of
        // onEmailUpdate, and the menu offers only create. The email itself must be non-null.
        if (Strings.isNullOrEmpty(email.getAddress())) {
            this.isEditMode = false;
        }
        init(context);
    }

    /**
     * Initializes UI
     *
     * @param context view context
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.view_profile_email_entry, this);
        // Inflated from a layout (the attribute-set constructors), the view has no
        // e-mail to show yet.
        if (email != null) {
            initializeView();
        }
    }

    /**
     * Gets email associated with this form
     *
     * @return email associated with view
     */
    public Email getEmail() {
        return email;
    }

    /**
     * Initialize UI view elements
     */
    private void initializeView() {
        if (Strings.isNullOrEmpty(email.getAddress())) {
            originalEmail = this.getResources().getString(R.string.add_new_email);
        } else {
            originalEmail = email.getAddress();
        }
        editLayout = findViewById(R.id.view_profile_email_edit_layout);
        cancelIcon = findViewById(R.id.view_profile_email_cancel_icon);
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to read-only first, which also clears any error, then restores the
                // last saved text and discards the edit.
                toggleReadOnly();
                editableEmailLabel.setText(originalEmail);
            }
        });
        submitIcon = findViewById(R.id.view_profile_email_submit_icon);
        submitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input leaves the model untouched and shows an error. A valid address is
                // written to the model before the callback, which reports back through
                // handleEmailTransactionResponse.
                if (isValidEmailAddress(editableEmailLabel.getText().toString())) {
                    email.setAddress(editableEmailLabel.getText().toString());
                    if (isEditMode) {
                        emailEntryCallback.onEmailUpdate(ViewProfileEmailEntry.this);
                    } else{
                        emailEntryCallback.onEmailAdd(ViewProfileEmailEntry.this);
                    }
                } else {
                    editableEmailLabel.setError(getResources().getString(R.string.profile_invalid_email_format));

                }
            }
        });
        // Assigned after the listeners above are attached. They read this field only when
        // triggered, which is after this point.
        editableEmailLabel = findViewById(R.id.view_profile_email_edit_view);
        editableEmailLabel.setText(originalEmail);
        editableEmailLabel.setMaxLines(1);
        editableEmailLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, with the same validation and callback as the
                // submit icon. Every path returns false, so the action is never consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isValidEmailAddress(editableEmailLabel.getText().toString())) {
                        email.setAddress(editableEmailLabel.getText().toString());
                        if (isEditMode) {
                            emailEntryCallback.onEmailUpdate(ViewProfileEmailEntry.this);
                        } else{
                            emailEntryCallback.onEmailAdd(ViewProfileEmailEntry.this);
                        }
                    } else {
                        editableEmailLabel.setError(getResources().getString(R.string.profile_invalid_email_format));
                        return false;
                    }
                }
                return false;
            }
        });
        // Starts locked; only toggleReadOnly enables editing.
        editableEmailLabel.setEnabled(false);
        editableEmailLabel.setClickable(false);

        editIcon = findViewById(R.id.view_profile_email_edit_icon);
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(ViewProfileEmailEntry.this);
                popupMenu.inflate(R.menu.menu_profile_phone_actions);
                Menu menu = popupMenu.getMenu();
                // New entries offer only create. Existing entries offer edit, plus delete unless
                // the address is primary.
                if (!isEditMode) {
                    // Creating a new email, therefore don't show the delete or edit option
                    menu.findItem(R.id.profile_phone_action_menu_delete).setVisible(false);
                    menu.findItem(R.id.profile_phone_action_menu_edit).setVisible(false);
                } else {
                    if (email.isPrimary())
                        menu.findItem(R.id.profile_phone_action_menu_delete).setVisible(false);
                    menu.findItem(R.id.profile_phone_action_menu_create_new).setVisible(false);

                }
                popupMenu.show();
            }
        });
        submitIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);

    }


    /**
     * Checks if entered email address is valid
     *
     * @param emailAddress entered email address
     * @return true, if the email address is valid, false otherwise
     */
    public static boolean isValidEmailAddress(String emailAddress) {
        return Toolbox.isValidEmailAddress(emailAddress);
    }

    /**
     * Handles the result of an add or update
     *
     * @param isSuccess was add/edit successful
     */
    public void handleEmailTransactionResponse(boolean isSuccess) {
        // On success the saved address becomes the new restore point and the view locks again. On
        // failure the model reverts to the last saved address (a new one stays without one), and the
        // view stays editable showing an error.
        if (isSuccess) {
            originalEmail = this.email.getAddress();
            toggleReadOnly();
        } else {
            this.email.setAddress(isEditMode ? originalEmail : null);
            if (isEditMode) {
                editableEmailLabel.setError(getResources().getString(R.string.profile_error_updating_email));
            } else {
                editableEmailLabel.setError(getResources().getString(R.string.profile_error_adding_email));
            }
        }
    }


    /**
     * Toggles between readonly and edit mode
     */
    private void toggleReadOnly() {
        isReadOnly = !isReadOnly;
        editableEmailLabel.setError(null); //Clears any previous errors
        if (isReadOnly) {
            // Lock view down
            editLayout.setBackground(getResources().getDrawable(R.color.white, null));
            editableEmailLabel.setEnabled(false);
            editableEmailLabel.setClickable(false);
            editableEmailLabel.requestFocus();
            Toolbox.ignoreKeyboard(getContext(), editableEmailLabel);

            editIcon.setVisibility(View.VISIBLE);
            submitIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
        } else {
            // Unlock view for editting
            editLayout.setBackground(getResources().getDrawable(R.drawable.edittext_profile_background, null));
            editableEmailLabel.setClickable(true);
            editableEmailLabel.setEnabled(true);
            // A new entry clears the field so the add-new prompt is not submitted as an address.
            // An existing entry keeps the saved address.
            if (!isEditMode) {
                editableEmailLabel.setText("");
            } else{
                editableEmailLabel.setText(originalEmail);
                editableEmailLabel.setSelection(editableEmailLabel.getText().length()); //Puts cursor at end of field
            }

            Toolbox.showKeyboard(getContext(), editableEmailLabel);

            editIcon.setVisibility(View.GONE);
            submitIcon.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles user click on one of the popup menu items
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Create and edit both just unlock the field; submit later chooses add or update from
        // isEditMode. Delete goes straight to the callback with no confirmation here.
        switch (menuItem.getItemId()) {
            case R.id.profile_phone_action_menu_create_new:
                toggleReadOnly();
                return true;
            case R.id.profile_phone_action_menu_delete:
                emailEntryCallback.onEmailDelete(this);
                return true;
            case R.id.profile_phone_action_menu_edit:
                toggleReadOnly();
                return true;
            default:
                return false;
        }
    }

    public interface EmailEntryCallback {
        void onEmailUpdate(ViewProfileEmailEntry viewProfileEmailEntry);

        void onEmailAdd(ViewProfileEmailEntry viewProfileEmailEntry);

        void onEmailDelete(ViewProfileEmailEntry viewProfileEmailEntry);
    }

}
