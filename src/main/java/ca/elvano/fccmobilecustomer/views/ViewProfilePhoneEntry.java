package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Phone;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccPhoneNumberFormatter;

import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Custom view to handle inline editing of phones. Displays edit, confirm, and cancel icons.
 */

public class ViewProfilePhoneEntry extends LinearLayout implements PopupMenu.OnMenuItemClickListener {

    private boolean isReadOnly = true;
    private boolean isEditMode = true;
    private RelativeLayout editLayout;
    private ImageView editIcon;
    private ImageView submitIcon;
    private ImageView cancelIcon;
    private TextView editablePhoneLabel;
    private String originalPhoneNumber;
    private Phone phone;
    private PhoneEntryCallback phoneEntryCallback;
    private int numberOfPhonesThisType = 0; // to tell if you can delete this (must be > 1)

    /**
     * Construtor
     *
     * @param context view context
     * @param attrs   view attributes
     */
    public ViewProfilePhoneEntry(Context context, AttributeSet attrs) {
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
    public ViewProfilePhoneEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context               view context
     * @param phone                 model associated with view
     * @param phoneEntryCallback    callback to handle add, update and delete
     * @param numberOfPhonesThisType number of phones of this type in the list
     */
    public ViewProfilePhoneEntry(Context context, Phone phone, PhoneEntryCallback phoneEntryCallback,
                                 int numberOfPhonesThisType) {
        super(context);
        this.phone = phone;
        this.phoneEntryCallback = phoneEntryCallback;
        // A null or empty number marks this entry as new, so submit calls onPhoneAdd. The edit
        // icon recomputes this flag on every click.
        if (Strings.isNullOrEmpty(phone.getNumber())) {
            this.isEditMode = false;
        }
        this.numberOfPhonesThisType= numberOfPhonesThisType;
        init(context);
    }

    /**
     * Initializes UI
     *
     * @param context view context
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.view_profile_phone_entry, this);
        // Inflated from a layout (the attribute-set constructors), the view has no
        // phone to show yet.
        if (phone != null) {
            initializeView();
        }
    }

    /**
     * Gets phone associated with this form
     *
     * @return phone associated with view
     */
    public Phone getPhone() {
        return this.phone;
    }

    /**
     * Handles the result of an add or update
     *
     * @param isSuccess was add/edit successful
     */
    public void handlePhoneTransactionResponse(boolean isSuccess) {
        if (isSuccess) {
            // On success the formatted number becomes the restore point and the view locks. On
            // failure the model gets back that formatted text rather than the digits-only form
            // submitted (a new phone stays without a number), and the view stays editable showing
            // an error.
            originalPhoneNumber = this.phone.getFormattedNumber();
            toggleReadOnly();
        } else {
            this.phone.setNumber(isEditMode ? originalPhoneNumber : null);
            if (isEditMode) {
                editablePhoneLabel.setError(this.getResources().getString(R.string.profile_error_updating_phone));

            } else {
                editablePhoneLabel.setError(this.getResources().getString(R.string.profile_error_adding_phone));
            }
        }
    }

    /**
     * Initialize UI view elements
     */
    private void initializeView() {
        if (Strings.isNullOrEmpty(phone.getNumber())) {
            originalPhoneNumber = this.getResources().getString(R.string.add_new_phone);
        } else {
            originalPhoneNumber = phone.getFormattedNumber();
        }
        editLayout = findViewById(R.id.view_profile_phone_edit_layout);
        cancelIcon = findViewById(R.id.view_profile_phone_cancel_icon);
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back first, which clears any error, then restores the last saved
                // number.
                toggleReadOnly();
                editablePhoneLabel.setText(originalPhoneNumber);
            }
        });
        submitIcon = findViewById(R.id.view_profile_phone_submit_icon);
        submitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalizing strips formatting before validation. For example, "(306) 555-0100"
                // becomes "3065550100", which is ten characters and passes. "+1 306 555 0100"
                // keeps the plus and country code, giving twelve characters, so it is rejected.
                String phoneNumber = PhoneNumberUtils.normalizeNumber(editablePhoneLabel.getText().toString());
                if (isValidPhoneNumber(phoneNumber)) {
                    phone.setNumber(phoneNumber);
                    if (isEditMode) {
                        phoneEntryCallback.onPhoneUpdate(ViewProfilePhoneEntry.this);
                    } else{
                        phoneEntryCallback.onPhoneAdd(ViewProfilePhoneEntry.this);
                    }
                } else {
                    editablePhoneLabel.setError(getResources().getString(R.string.profile_invalid_phone_format));
                }
            }
        });

        editIcon = findViewById(R.id.view_profile_phone_edit_icon);
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed on each click. After a successful add, the same entry offers edit and
                // delete instead of create.
                isEditMode = !Strings.isNullOrEmpty(phone.getNumber());

                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(ViewProfilePhoneEntry.this);
                popupMenu.inflate(R.menu.menu_profile_phone_actions);
                Menu menu = popupMenu.getMenu();
                if (!isEditMode) {
                    // Creating a new phone, therefore don't show the delete or edit option
                    menu.findItem(R.id.profile_phone_action_menu_delete).setVisible(false);
                    menu.findItem(R.id.profile_phone_action_menu_edit).setVisible(false);
                } else {
                    // Fax numbers cannot be edited here but can always be deleted. Other types can
                    // be deleted only when at least two of that type exist.
                    if (phone.getPhoneType().isFax()) {
                        menu.findItem(R.id.profile_phone_action_menu_edit).setVisible(false);
                    } else {
                        if (numberOfPhonesThisType <= 1) {
                            menu.findItem(R.id.profile_phone_action_menu_delete).setVisible(false);
                        }
                    }
                    menu.findItem(R.id.profile_phone_action_menu_create_new).setVisible(false);

                }
                popupMenu.show();
            }
        });
        editablePhoneLabel = findViewById(R.id.view_profile_phone_edit_view);
        editablePhoneLabel.setText(originalPhoneNumber);
        editablePhoneLabel.setMaxLines(1);
        // The watcher reformats digits as the user types, which is why submit normalizes before
        // checking the length.
        editablePhoneLabel.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editablePhoneLabel.setClickable(false);
        editablePhoneLabel.setEnabled(false);

        submitIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
    }

    /**
     * Handles user click on one of the popup menu items
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Create and edit both unlock the field. Delete calls back immediately.
        switch (menuItem.getItemId()) {
            case R.id.profile_phone_action_menu_create_new:
                toggleReadOnly();
                return true;
            case R.id.profile_phone_action_menu_delete:
                phoneEntryCallback.onPhoneDelete(this);
                return true;
            case R.id.profile_phone_action_menu_edit:
                toggleReadOnly();
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks if entered phone number is valid
     *
     * @param phoneNumber phone number user typed in 
     * @return true if valid, false otherwise
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        // Counts characters of the normalized number, so only exactly ten digits with no country
        // code or plus sign are accepted.
        return phoneNumber.length() == 10;
    }


    /**
     * Toggles between readonly and edit mode
     */
    private void toggleReadOnly() {
        isReadOnly = !isReadOnly;
        editablePhoneLabel.setError(null); //Clears any previous errors
        if (isReadOnly) {
            // Lock view down
            Toolbox.ignoreKeyboard(getContext(), editablePhoneLabel);
            editablePhoneLabel.setClickable(false);
            editablePhoneLabel.setEnabled(false);
            editablePhoneLabel.requestFocus();
            editLayout.setBackground(getResources().getDrawable(R.color.white, null));
            editIcon.setVisibility(View.VISIBLE);
            submitIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
        } else {
            // Unlock view for editing
            editablePhoneLabel.setClickable(true);
            editablePhoneLabel.setEnabled(true);
            editLayout.setBackground(getResources().getDrawable(R.drawable.edittext_profile_background, null));
            // Unlocking clears the field unless it already holds a valid national-format number.
            // This removes the add-new prompt but keeps an existing number for editing.
            if (!FccPhoneNumberFormatter.isValidFormat(editablePhoneLabel.getText().toString(),
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL)) {
                editablePhoneLabel.setText("");
            }

            editIcon.setVisibility(View.GONE);
            submitIcon.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.VISIBLE);

            Toolbox.showKeyboard(getContext(), editablePhoneLabel);

        }
    }

    public interface PhoneEntryCallback {
        void onPhoneUpdate(ViewProfilePhoneEntry viewProfilePhoneEntry);

        void onPhoneAdd(ViewProfilePhoneEntry viewProfilePhoneEntry);

        void onPhoneDelete(ViewProfilePhoneEntry viewProfilePhoneEntry);
    }

}
