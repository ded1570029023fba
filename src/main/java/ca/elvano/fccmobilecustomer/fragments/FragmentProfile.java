/*
 * Shows the signed-in customer's profile and lets the user edit it. onCreateView binds the layout
 * containers and calls getCustomerProfile. That call's Retrofit callback stores the returned
 * CustomerProfile, caches it and has updateUI fill in the name, number, emails, phones by type,
 * mailing address and the security and application links. Phone and email rows call back into the
 * fragment to add, update or delete: the fragment changes customerProfile's own list, sends the
 * whole list through customerService and, on a failed reply, undoes the change according to the
 * update type. Choosing a primary phone flips the primary flags locally before sending the phones
 * and flips them back on failure. customerService is assigned only in getCustomerProfile, so every
 * update path relies on that call having run first.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityFingerprintSettings;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityMailingAddress;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaInitial;
import ca.elvano.fccmobilecustomer.activities.ActivityPrimaryEmailRequired;
import ca.elvano.fccmobilecustomer.activities.ActivityUpdatePassword;
import ca.elvano.fccmobilecustomer.activities.ActivityWebView;
import ca.elvano.fccmobilecustomer.adapters.AdapterPhoneSpin;
import ca.elvano.fccmobilecustomer.dialogs.DialogPrimaryPhonePicker;
import ca.elvano.fccmobilecustomer.dialogs.DialogTextTwoButtons;
import ca.elvano.fccmobilecustomer.models.CustomerProfile;
import ca.elvano.fccmobilecustomer.models.Email;
import ca.elvano.fccmobilecustomer.models.Phone;
import ca.elvano.fccmobilecustomer.models.PhoneType;
import ca.elvano.fccmobilecustomer.models.ProfileUpdateType;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewProfileEmailEntry;
import ca.elvano.fccmobilecustomer.views.ViewProfilePhoneEntry;
import ca.elvano.fccmobilecustomer.views.ViewWarningMessageCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each phone and email row built below is given this fragment as its callback, and so is the
 * primary phone picker, so those views call the methods further down with themselves as the
 * argument.
 */
public class FragmentProfile extends Fragment_Base implements
		DialogPrimaryPhonePicker.PrimaryPhoneSelectCallback,
		ViewProfilePhoneEntry.PhoneEntryCallback,
		ViewProfileEmailEntry.EmailEntryCallback {

	public static final String KEY_UPDATED_ADDRESS = "KEY_UPDATED_ADDRESS";
	public static final int REQUEST_CODE_MAILING_ADDRESS = 2;
	/**
	 * Created anew on each getCustomerProfile call and reused by every later update request; it is
	 * null until the first profile load starts.
	 */
	private CustomerService customerService;
	/**
	 * Set only from a successful 200 reply. Its phone and email lists are edited in place by the
	 * row callbacks, so they are the working copy that each update request sends back whole.
	 */
	private CustomerProfile customerProfile;
	/**
	 * Root view inflated in onCreateView; the set* methods look up their widgets through it each
	 * time they run.
	 */
	private View view;
	private LinearLayout homePhoneLayout;
	private LinearLayout mobilePhoneLayout;
	private LinearLayout businessPhoneLayout;
	private LinearLayout emailLayout;
	private LinearLayout faxPhoneLayout;
	/**
	 * This field and the next are assigned in setPrimaryPhoneNumber, so they stay null until
	 * updateUI has run after a successful load; the primary phone callbacks write to both.
	 */
	private TextView primaryPhoneNumberTextView;
	private TextView primaryPhoneNumberTypeTextView;
	private AdapterPhoneSpin phoneSpinAdapter;
	/**
	 * Holds the profile content; hidden while a load runs and, on error, emptied and given a
	 * single unavailable message.
	 */
	private LinearLayout llLayout;
	private ProgressBar progressBar;
	/**
	 * Holds the missing primary email card; setPrimaryEmailMissing clears it on every call, so at
	 * most one card is ever shown.
	 */
	private LinearLayout warningLayout;
	/**
	 * Built from the runtime class name, so a subclass logs under its own name rather than this
	 * one.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	public static FragmentProfile newInstance() {
		return new FragmentProfile();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment would not take part in the options menu, so
		// onCreateOptionsMenu and the sign-out item would never appear.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to container; the fragment manager adds the returned view
		// itself.
		view = inflater.inflate(R.layout.fragment_profile, container, false);
		llLayout = (LinearLayout) view
				.findViewById(R.id.profile_customer_parent_layout);
		warningLayout = (LinearLayout) view
				.findViewById(R.id.profile_warning_layout);
		emailLayout = (LinearLayout) view
				.findViewById(R.id.profile_email_layout);
		mobilePhoneLayout = (LinearLayout) view
				.findViewById(R.id.profile_mobile_layout);
		homePhoneLayout = (LinearLayout) view
				.findViewById(R.id.profile_home_phone_layout);
		businessPhoneLayout = (LinearLayout) view
				.findViewById(R.id.profile_business_phone_layout);
		faxPhoneLayout = (LinearLayout) view
				.findViewById(R.id.profile_fax_phone_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.fragment_progressBar);

		// Must run after llLayout and progressBar are bound, because getCustomerProfile toggles
		// both straight away. The request is asynchronous, so the sections stay unfilled until its
		// callback runs.
		getCustomerProfile();

		// Any touch on the background hides the soft keyboard; returning false leaves the touch
		// unconsumed so other handlers still see it.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(FragmentProfile.this.view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// On devices without fingerprint hardware the fingerprint header and its divider are
		// removed from the layout; setSecurity still attaches a listener, but to a view that is
		// gone.
		if(!Toolbox.hasFingerprintHardware(getContext())){
			view.findViewById(R.id.profile_fingerprint_header_text_view).setVisibility(View.GONE);
			view.findViewById(R.id.profile_fingerprint_header_divider).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(
			Menu menu, MenuInflater inflater) {
		// Adds the profile menu, whose sign-out item is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {

		// Only the sign-out id is consumed here; every other item falls through to the base class.
		switch (item.getItemId()) {
			case R.id.action_signout:
				signOut();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code shared by the mailing address screen and the primary email screen; a result
	 * from either one with the refresh flag set to true reloads the profile.
	 */
	public static int API_KEY_LOAN_REFRESH_ACTIVITY = 1001;
	/**
	 * Key of the boolean extra that a launched screen puts in its result to ask for a reload.
	 */
	public static String API_DO_LOAN_REFRESH = "API_DO_LOAN_REFRESH";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toolbox.log(TAG, "onActivityResult()");
		Toolbox.log(TAG, "onActivityResult() - requestCode: " + requestCode);
		Toolbox.log(TAG, "onActivityResult() - resultCode: " + resultCode);

		// Results for any other request code, and results with no data intent, are ignored; a
		// missing extra reads as false, so no reload happens.
		if (requestCode == API_KEY_LOAN_REFRESH_ACTIVITY) {
			if (data != null) {
				boolean doRefresh = data.getBooleanExtra(API_DO_LOAN_REFRESH,
						false);
				Toolbox.log(TAG, "onActivityResult() - doRefresh: " + doRefresh);
				if (doRefresh) {
					getCustomerProfile();
				}
			}
		}
	}

	/**
	 * Clears the stored auth token, then starts ActivityHome in a new task with the old task
	 * cleared, so the back stack keeps no authenticated screen.
	 */
	private void signOut() {
		ServiceGenerator.getInstance(getContext()).setAuthToken(null);
		Intent intent = new Intent(getContext(), ActivityHome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Hides the content and shows the spinner, then fetches the profile. The same steps serve the
	 * first load, refresh() and a reload asked for through onActivityResult.
	 */
	public void getCustomerProfile() {
		llLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// Starts the performance timer that onResponse ends once a reply arrives.
		FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceProfileQuery, null);
		// Recreated on every load and kept in the field, because the phone and email update calls
		// use it later.
		customerService = ServiceGenerator.getInstance(getContext())
				.createService(CustomerService.class);
		Call<CustomerProfile.CustomerProfileResponse> call = customerService
				.getCustomerProfileInformation(CustomerService.CUSTOMER_PROFILE_PARAMETER);
		call.enqueue(new Callback<CustomerProfile.CustomerProfileResponse>() {
			@Override
			public void onResponse(
					Call<CustomerProfile.CustomerProfileResponse> call,
					Response<CustomerProfile.CustomerProfileResponse> response) {
				Log.d(TAG, "getCustomerProfileInformation() success.");

				// Once the fragment is detached there is no context or host for the views, so the
				// reply is dropped.
				if (!isAdded()) {
					return;
				}

				// The content is shown before the status check, so the error branch below also
				// ends with the spinner hidden.
				llLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				CustomerProfile.CustomerProfileResponse result = response.body();
				FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceProfileQuery, null);
				// A profile is used only when the code is 200 and both the body and its data are
				// non-null. Any other reply, for example a 500 or a 200 with an empty body,
				// replaces the content with an unavailable message.
				if (response.code() == 200 && result != null && result.getData() != null) {
					customerProfile = result.getData().getCustomerProfile();
					// The cached copy is the same object that the row callbacks later edit in
					// place.
					FccCache.addCustomerProfile(customerProfile);
					updateUI();
				} else {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorCustomerProfile, null);
					// The profile sections are taken out of llLayout and a single unavailable
					// message takes their place.
					llLayout.removeAllViews();
					llLayout.addView(new ViewContentUnavailableMessage(
							getContext(), ""));
				}
			}

			@Override
			public void onFailure(
					Call<CustomerProfile.CustomerProfileResponse> call, Throwable t) {
				// As in onResponse, a detached fragment leaves the reply alone.
				if (!isAdded()) {
					return;
				}
				// An expired session shows a short notice and then signs out the same way signOut
				// does.
				if (t instanceof UnauthorizedSessionException) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
					Toast.makeText(getContext(),
							getResources().getString(R.string.error_session_expired),
							Toast.LENGTH_SHORT).show();
					ServiceGenerator.getInstance(getContext())
							.setAuthToken(null);
					Intent intent = new Intent(getContext(), ActivityHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					// Any other failure, such as no network, shows the unavailable message in
					// place of the content, just as a bad reply does.
					FccAnalyticEvents.trackError(getContext(), "Customer profile - " + FccAnalyticEvents.errorUnknownCheckServices, null);
					llLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					llLayout.removeAllViews();
					llLayout.addView(new ViewContentUnavailableMessage(
							getContext(), ""));
					Log.d(TAG, "getCustomerProfileInformation() failure.", t);
				}
			}
		});
	}

	/**
	 * Fills every section from customerProfile and returns early when no profile has loaded yet.
	 */
	private void updateUI() {
		if (customerProfile == null) {
			return;
		}
		setName();
		setBusinessPartnerNumber();
		setPrimaryEmailMissing();
		setEmails();
		setMobileNumbers();
		setHomePhoneNumbers();
		setBusinessPhoneNumbers();
		setPrimaryPhoneNumber();
		setFaxNumbers();
		setMailingAddress();
		setSecurity();
		setApplication();
	}

	/**
	 * Wires the feedback and terms links and writes the version line; none of this reads
	 * customerProfile.
	 */
	private void setApplication() {
		// handle Feedback
		view.findViewById(R.id.fragment_profile_send_feedback_text_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Subject and body are URI-encoded because they go into the query part of
						// the mailto URI.
						String aSubject = Uri.encode("Fcc mobile Feedback");
						String aBody = Uri.encode("Thanks for providing feedback");
						String uriText = "mailto:" + "feedback@app.example" +
								"?" +
								"&subject=" + aSubject +
								"&body=" + aBody;
						// ACTION_SENDTO with a mailto URI matches only apps that handle mail. When
						// none is installed, startActivity throws ActivityNotFoundException and
						// the catch below shows a dialog saying so.
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(uriText));
						try {
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage(getResources().getString(R.string.application_no_email_app_found))
									.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// do nothing, just dismiss
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				});

		// open Terms of Use
		view.findViewById(R.id.fragment_profile_terms_of_use_text_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the in-app web view on the terms URL, with the terms title taken
						// from string resources.
						Intent intent = new Intent(getContext(), ActivityWebView.class);
						intent.putExtra(ActivityWebView.KEY_URL,
								getResources().getString(R.string.loan_disclaimer_termsOfUse_url));
						intent.putExtra(ActivityWebView.KEY_TITLE,
								getResources().getString(R.string.termsofservice_termsOfUse));
						getContext().startActivity(intent);
					}
				});

		try {
			// version info
			TextView versionTextView =
					(TextView) view.findViewById(R.id.fragment_profile_version_text_view);
			// Shows the label, a space, the version name and the version code in brackets; for
			// example, name 2.1 and code 40 give the label followed by 2.1(40).
			PackageManager manager = getContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
			String version = info.versionName;
			int versionCode = info.versionCode;
			versionTextView.setText(this.getResources().getString(R.string.profile_version) +
					" " + version +"(" + versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails or a value is null, the stack trace is printed and the
			// version text keeps its layout default.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each security header opens its own screen. These listeners are attached on every updateUI
	 * run, and each new one replaces the one before it.
	 */
	private void setSecurity() {
		// handle bio metrics
		view.findViewById(R.id.profile_fingerprint_header_text_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						Intent intent = new Intent(getContext(),
								ActivityFingerprintSettings.class);
						startActivity(intent);
					}
				});

		// update password
		view.findViewById(R.id.profile_update_password_header_text_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						Intent intent = new Intent(getContext(),
								ActivityUpdatePassword.class);
						startActivity(intent);
					}
				});

		// update mfa
		view.findViewById(R.id.profile_mfa_header_text_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						Intent intent = new Intent(getContext(),
								ActivityMfaInitial.class);
						// The MFA screen receives this extra as false from the profile entry
						// point.
						intent.putExtra(ActivityMfaInitial.KEY_NAVIGATED_FROM_INTERCEPT, false);
						startActivity(intent);
					}
				});
	}

	/**
	 * When the profile has no address, the address line keeps its layout text and gets no click
	 * listener.
	 */
	private void setMailingAddress() {
		if (customerProfile.getAddress() == null) {
			return;
		}

		TextView addressTextView = (TextView) view.findViewById(R.id.profile_address_line_text_view);
		addressTextView.setText(customerProfile.getAddress().getFormattedAddress(getContext()));
		addressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addressIntent = new Intent(
						getContext(), ActivityMailingAddress.class);
				// Passes the current address as an extra. The screen returns under
				// API_KEY_LOAN_REFRESH_ACTIVITY, so onActivityResult reloads the profile when the
				// result asks for it.
				addressIntent.putExtra(ActivityMailingAddress.KEY_ADDRESS,
						customerProfile.getAddress());
				startActivityForResult(addressIntent,
						API_KEY_LOAN_REFRESH_ACTIVITY);
			}
		});
	}

	/**
	 * Both the type label and the number open the picker. When no phone is flagged primary, both
	 * texts keep whatever they showed before.
	 */
	private void setPrimaryPhoneNumber() {
		primaryPhoneNumberTypeTextView = (TextView) view.findViewById(R.id.profile_primary_phone_type);
		primaryPhoneNumberTextView = (TextView) view.findViewById(R.id.profile_primary_phone_spinner);

		primaryPhoneNumberTypeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogPrimaryPhonePicker();
			}
		});

		primaryPhoneNumberTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogPrimaryPhonePicker();
			}
		});

			// getPrimaryPhone scans the list on each call and returns the first phone flagged
			// primary, so these lines read the same phone three times.
			if (this.getPrimaryPhone() != null) {
				primaryPhoneNumberTypeTextView.setText(this.getPrimaryPhone()
						.getPhoneTypeDescription());
				primaryPhoneNumberTextView.setText(this.getPrimaryPhone()
						.getFormattedNumber());
			}
	}


	/**
	 * Passes only the non-fax phones, so the picker is offered no fax number to choose as primary.
	 */
	private void showDialogPrimaryPhonePicker() {
		DialogPrimaryPhonePicker dialog = DialogPrimaryPhonePicker.newInstance(
				FragmentProfile.this,
				getPhonesAvailbleForPrimarySelection());
		dialog.show(getFragmentManager(), "DialogPrimaryPhonePicker");
	}

	/**
	 * Keeps the profile order. The list is new, but the Phone objects in it are the profile's own,
	 * not copies, so a flag set on a chosen one changes customerProfile directly.
	 */
	private List<Phone> getPhonesAvailbleForPrimarySelection() {
		List<Phone> availablePhones = new ArrayList<Phone>();
		for (Phone phone : customerProfile.getPhones()) {
			if (!phone.getPhoneType().isFax()) {
				availablePhones.add(phone);
			}
		}
		return availablePhones;
	}

	/**
	 * Rebuilds the business section from scratch, adding one row per business phone and giving
	 * each the section's count. With none on file, a single blank business phone with count 0 lets
	 * the user add one.
	 */
	private void setBusinessPhoneNumbers() {
		businessPhoneLayout.removeAllViews();

		TextView businessPhoneTextView = (TextView) view
				.findViewById(R.id.profile_bus_phone_header_text_view);

		List<Phone> businessPhones = this
				.getPhonesByType(PhoneType.BUSINESS);

		for (Phone phone : businessPhones) {
			businessPhoneLayout.addView(new ViewProfilePhoneEntry(getContext(),
					phone, this, businessPhones.size()));
		}

		// there are none on file so we need aDummyPhone
		if (businessPhones.isEmpty()) {
			businessPhoneLayout.addView(new ViewProfilePhoneEntry(getContext(),
					Phone.newInstance(PhoneType.BUSINESS), this,
					0));
		}

	}

	/**
	 * Fax numbers get no blank row: with none on file, the header and the container are hidden
	 * instead, so the user cannot add a fax from here.
	 */
	private void setFaxNumbers() {
		faxPhoneLayout.removeAllViews();

		List<Phone> faxPhones = this.getPhonesByType(PhoneType.FAX);

		if (faxPhones.isEmpty()) {
			((TextView) view
					.findViewById(R.id.profile_fax_phone_header_text_view))
					.setVisibility(View.GONE);
			faxPhoneLayout.setVisibility(View.GONE);
		} else {
			for (Phone phone : faxPhones) {
				faxPhoneLayout.addView(new ViewProfilePhoneEntry(
						getContext(), phone, this,
						faxPhones.size()));
			}
		}
	}

	/**
	 * Returns the first phone flagged primary in list order, or null when none is, which callers
	 * check before use.
	 */
	private Phone getPrimaryPhone() {
		for (Phone phone : customerProfile.getPhones()) {
			if (phone.getPrimary()) {
				return phone;
			}
		}
		return null;
	}

	/**
	 * Matches with equals and keeps profile order; for example, phones [HOME, CELLULAR, HOME]
	 * filtered by HOME give both HOME entries in their original order.
	 */
	private List<Phone> getPhonesByType(PhoneType aPhoneType) {
		List<Phone> onlyPhones = new ArrayList<Phone>();
		for (Phone phone : customerProfile.getPhones()) {

			if (phone.getPhoneType().equals(aPhoneType)) {
				onlyPhones.add(phone);
			}
		}
		return onlyPhones;
	}

	/**
	 * Same pattern as the business section: one row per home phone with the count, or a blank home
	 * phone with count 0.
	 */
	private void setHomePhoneNumbers() {
		homePhoneLayout.removeAllViews();

		List<Phone> homePhones = this.getPhonesByType(PhoneType.HOME);

		for (Phone phone : homePhones) {
			homePhoneLayout.addView(new ViewProfilePhoneEntry(
					getContext(), phone, this,
					homePhones.size()));
		}

		// there are none on file so we need aDummyPhone
		if (homePhones.isEmpty()) {
			homePhoneLayout.addView(new ViewProfilePhoneEntry(
					getContext(),
					Phone.newInstance(PhoneType.HOME), this, 0));
		}
	}

	/**
	 * Same pattern for cellular numbers, which fill the mobile section.
	 */
	private void setMobileNumbers() {
		mobilePhoneLayout.removeAllViews();

		List<Phone> cellulars = this
				.getPhonesByType(PhoneType.CELLULAR);

		for (Phone phone : cellulars) {
			mobilePhoneLayout.addView(new ViewProfilePhoneEntry(getContext(),
					phone, this, cellulars.size()));
		}

		// there are none on file so we need aDummyPhone
		if (cellulars.isEmpty()) {
			mobilePhoneLayout.addView(new ViewProfilePhoneEntry(getContext(),
					Phone.newInstance(PhoneType.CELLULAR), this,
					0));
		}
	}

	/**
	 * One row per email, or a single blank Email row when the list is empty so the user can add
	 * one. The container is set visible inside the loop, so only when at least one email exists.
	 */
	private void setEmails() {
		emailLayout.removeAllViews();

		for (Email email : customerProfile.getEmails()) {
			emailLayout.setVisibility(View.VISIBLE);
			emailLayout.addView(new ViewProfileEmailEntry(getContext(), email,
					this));
		}

		// there are none on file so we need aDummyEmail
		if (customerProfile.getEmails().isEmpty()) {
			emailLayout.addView(new ViewProfileEmailEntry(getContext(), Email
					.newInstance(), this));

		}

	}

	/**
	 * Shows the business partner number exactly as the profile holds it.
	 */
	private void setBusinessPartnerNumber() {
		TextView businessPartnerNumberTextView = ((TextView) view
				.findViewById(R.id.profile_customer_number_text_view));
		businessPartnerNumberTextView.setText(customerProfile
				.getBusinessPartnerNumber());
	}

	/**
	 * Public so that the email callbacks can re-check the warning after a change. The host
	 * activity must be an ActivityAuthenticatedTab, or the cast throws ClassCastException; the
	 * profile tab's badge is shown or hidden to match the card.
	 */
	public void setPrimaryEmailMissing() {
		warningLayout.removeAllViews();
		if (shouldDisplayMissingEmailWarning()) {
			((ActivityAuthenticatedTab)getActivity()).AddBadgeToProfile();
			ViewWarningMessageCard warningMessage = new ViewWarningMessageCard(getContext());
			warningMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent primaryEmailRequiredIntent = new Intent(
							getContext(), ActivityPrimaryEmailRequired.class);
					// Uses the reload request code, so coming back with the refresh flag reloads
					// the profile, and the card goes away once a primary email exists.
					startActivityForResult(primaryEmailRequiredIntent,
							API_KEY_LOAN_REFRESH_ACTIVITY);
				}
			});
			warningLayout.addView(warningMessage);
		}
		else{
			((ActivityAuthenticatedTab)getActivity()).HideBadgeFromProfile();
		}
	}

	/**
	 * True only when a profile has loaded and it has no primary email; being protected lets a
	 * subclass change the rule.
	 */
	protected boolean shouldDisplayMissingEmailWarning() {
		return customerProfile != null && customerProfile.getPrimaryEmail() == null;
	}

	private void setName() {
		TextView nameTextView = ((TextView) view
				.findViewById(R.id.profile_customer_name_text_view));
		nameTextView.setText(customerProfile.getName());
	}

	/**
	 * Runs when the user confirms a choice in the primary phone picker; the dialog is dismissed
	 * before any request is sent.
	 */
	@Override
	public void onPrimaryPhoneSelectDialogPositiveClick(DialogFragment dialog) {
		final DialogPrimaryPhonePicker dialogPrimaryPhonePicker = (DialogPrimaryPhonePicker) dialog;
		dialog.dismiss();

		final Phone currentPrimary = getPrimaryPhone();

		// Objects.equals copes with a null current primary; picking the phone that is already
		// primary sends nothing.
		if (!Objects.equals(currentPrimary, dialogPrimaryPhonePicker.getSelectedPhone())) {

			// Flags are switched in the shared profile list before sending, so the request carries
			// the new choice; each failure path below switches them back.
			if (currentPrimary != null) currentPrimary.setPrimary(false);
			dialogPrimaryPhonePicker.getSelectedPhone().setPrimary(true);

			// The progress dialog can be cancelled with back but not by a touch outside it;
			// cancelling only hides the dialog, and the request keeps running.
			final ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.profile_updating_profile));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();

			// The whole phone list is sent, not just the two changed entries, through the service
			// created by the last getCustomerProfile call.
			Call<Boolean> call = customerService
					.updatePhones(customerProfile.getPhones());
			FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profilePrimaryPhoneUpdate, null);
			call.enqueue(new Callback<Boolean>() {
				@Override
				public void onResponse(Call<Boolean> call,
									   Response<Boolean> response) {
					pDialog.dismiss();

					// Only 200 counts as success; the labels are set from the selection rather
					// than by reloading the profile.
					if (response.code() == 200) {
						primaryPhoneNumberTypeTextView
								.setText(dialogPrimaryPhonePicker.getSelectedPhone()
										.getPhoneTypeDescription());
						primaryPhoneNumberTextView
								.setText(dialogPrimaryPhonePicker.getSelectedPhone()
										.getFormattedNumber());
						Toast.makeText(getContext(),
								FragmentProfile.this.getString(R.string.profile_success_updating_phone), Toast.LENGTH_SHORT)
								.show();
					} else {
						FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorPrimaryPhoneUpdate, null);
						// Puts the old flags back so that the local list matches the server again
						// after a refused update.
						if (currentPrimary != null) currentPrimary.setPrimary(true);
						dialogPrimaryPhonePicker.getSelectedPhone().setPrimary(false);
						Log.d(TAG, "onPhoneUpdate() failure." + response.code());
						Toast.makeText(getContext(),
								FragmentProfile.this.getString(R.string.profile_error_updating_phone), Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onFailure(Call<Boolean> call,
									   Throwable t) {
					pDialog.dismiss();
					// Flags are restored before the session check, so an expired session also
					// leaves the profile as it was.
					if (currentPrimary != null) currentPrimary.setPrimary(true);
					dialogPrimaryPhonePicker.getSelectedPhone().setPrimary(false);
					if (t instanceof UnauthorizedSessionException) {
						FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
						Toast.makeText(getContext(),
								getResources().getString(R.string.error_session_expired),
								Toast.LENGTH_SHORT).show();
						ServiceGenerator.getInstance(getContext())
								.setAuthToken(null);
						Intent intent = new Intent(getContext(), ActivityHome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else {
						FccAnalyticEvents.trackError(getContext(), "Prim Phone update " + FccAnalyticEvents.errorUnknownCheckServices, null);
						Log.d(TAG, "onPhoneUpdate() failure.", t);
						Toast.makeText(getContext(),
								FragmentProfile.this.getString(R.string.profile_error_updating_phone), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	@Override
	public void onPrimaryPhoneSelectDialogNegativeClick(DialogFragment dialog) {
	}

	/**
	 * The phone leaves the profile list only after the user confirms; Cancel changes nothing.
	 */
	@Override
	public void onPhoneDelete(
			final ViewProfilePhoneEntry aViewProfileEntry) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getResources().getString(R.string.confirm_delete_phone))
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profilePhoneDelete, null);
						// List.remove(Object) drops the first entry equal to the row's Phone, and
						// the shortened list is then sent.
						customerProfile.getPhones().remove(
								aViewProfileEntry.getPhone());

						submitPhoneNumberChanges(aViewProfileEntry,
								customerProfile.getPhones(),
								ProfileUpdateType.DELETE);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing, just dismiss
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends the profile's phone list unchanged by this method, so a failed update has nothing to
	 * undo in the list and only tells the row.
	 */
	@Override
	public void onPhoneUpdate(final ViewProfilePhoneEntry aViewProfileEntry) {

		FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profilePhoneUpdate, null);
		submitPhoneNumberChanges(aViewProfileEntry,
				customerProfile.getPhones(),
				ProfileUpdateType.UPDATE);
	}

	/**
	 * Shared by add, update and delete. The caller has already changed the profile's own list,
	 * which is what phones holds, and aProfileUpdateType decides how a success is shown and how a
	 * failure is undone.
	 */
	private void submitPhoneNumberChanges(
			final ViewProfilePhoneEntry aViewProfileEntry, List<Phone> phones,
			final ProfileUpdateType aProfileUpdateType) {

		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.profile_updating_profile));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		Call<Boolean> call = customerService.updatePhones(phones);

		call.enqueue(new Callback<Boolean>() {
			@Override
			public void onResponse(Call<Boolean> call,
								   Response<Boolean> response) {
				pDialog.dismiss();

				// handleTransactionSuccess shows its own type-specific toast, and the general
				// success toast follows it.
				if (response.code() == 200) {
					handleTransactionSuccess();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_updating_phone), Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.d(TAG, "onPhoneUpdate() failure." + response.code());
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_phone), Toast.LENGTH_SHORT)
							.show();
					// Here this is the anonymous Callback, so the call reaches its private helper
					// below, not a fragment method.
					this.handleTransactionFailure();
				}
			}

			@Override
			public void onFailure(Call<Boolean> call,
								  Throwable t) {
				pDialog.dismiss();
				// An expired session clears the token and returns to ActivityHome; any other
				// failure shows an error and undoes the change.
				if (t instanceof UnauthorizedSessionException) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
					Toast.makeText(getContext(),
							getResources().getString(R.string.error_session_expired),
							Toast.LENGTH_SHORT).show();
					ServiceGenerator.getInstance(getContext())
							.setAuthToken(null);
					Intent intent = new Intent(getContext(), ActivityHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_phone), Toast.LENGTH_SHORT)
							.show();
					this.handleTransactionFailure();
					Log.d(TAG, "onPhoneUpdate() failure.", t);
				}
			}

			// A delete rebuilds the mobile, home, business and fax sections from the shortened
			// list and refreshes the primary number text. An add or update leaves the sections
			// alone and tells the calling row it succeeded.
			private void handleTransactionSuccess() {
				if (aProfileUpdateType.isDelete()) {
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_deleting_phone), Toast.LENGTH_SHORT)
							.show();

					FragmentProfile.this.setMobileNumbers();
					FragmentProfile.this.setHomePhoneNumbers();
					FragmentProfile.this.setBusinessPhoneNumbers();
					// The primary number text is changed only while some phone is still flagged
					// primary.
					if (FragmentProfile.this.getPrimaryPhone() != null) {
						primaryPhoneNumberTextView
								.setText(FragmentProfile.this
										.getPrimaryPhone().getFormattedNumber());
					}
					setFaxNumbers();

				} else if (aProfileUpdateType.isAdd()) {
					aViewProfileEntry.handlePhoneTransactionResponse(true);
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_adding_phone), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (FragmentProfile.this.getPrimaryPhone() != null) {
						primaryPhoneNumberTextView
								.setText(FragmentProfile.this
										.getPrimaryPhone().getFormattedNumber());
					}
					aViewProfileEntry.handlePhoneTransactionResponse(true);
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_updating_phone), Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Undoes the list change by type: an add removes the new Phone, a delete appends the
			// Phone at the end, and an update only tells the row. For example, [A, B, C] with B
			// deleted becomes [A, C], and a failure makes it [A, C, B].
			private void handleTransactionFailure() {
				if (aProfileUpdateType.isAdd()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorAddPhone, null);
					customerProfile.getPhones().remove(
							aViewProfileEntry.getPhone());
					aViewProfileEntry.handlePhoneTransactionResponse(false);
				} else if (aProfileUpdateType.isDelete()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorDeletePhone, null);
					customerProfile.getPhones().add(
							aViewProfileEntry.getPhone());
				} else {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorUpdatePhone, null);
					aViewProfileEntry.handlePhoneTransactionResponse(false);
				}
			}
		});
	}

	/**
	 * Appends the row's Phone to the profile before sending so that the request includes it; a
	 * failed reply removes it again.
	 */
	@Override
	public void onPhoneAdd(ViewProfilePhoneEntry aProfilePhoneView) {
		FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profilePhoneAdd, null);
		customerProfile.getPhones().add(aProfilePhoneView.getPhone());
		submitPhoneNumberChanges(aProfilePhoneView, customerProfile.getPhones(),
				ProfileUpdateType.ADD);
	}

	/**
	 * The email leaves the profile list only after the user confirms, and the shortened list is
	 * then sent; Cancel changes nothing.
	 */
	@Override
	public void onEmailDelete(
			final ViewProfileEmailEntry aViewProfileEntry) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getResources().getString(R.string.confirm_delete_email))
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profileEmailDelete, null);
						customerProfile.getEmails().remove(
								aViewProfileEntry.getEmail());
						submitEmailChanges(aViewProfileEntry,
								customerProfile.getEmails(),
								ProfileUpdateType.DELETE);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing, just dismiss
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Hides the keyboard and asks for confirmation first. The request goes out only when the
	 * confirm button is tapped, and the email list is sent without being changed here.
	 */
	@Override
	public void onEmailUpdate(final ViewProfileEmailEntry aViewProfileEntry) {
		Toolbox.hideKeyboard(getActivity());
		final DialogTextTwoButtons aDialogTextTwoButtons = DialogTextTwoButtons
				.newInstance(
						getString(R.string.add_primary_email_confirmation_message),
						getString(R.string.action_confirm),
						getString(R.string.action_cancel));
		aDialogTextTwoButtons.show(getFragmentManager(),
				"DialogTextTwoButtons");

		aDialogTextTwoButtons
				.setConfirmationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profileEmailUpdate, null);
						submitEmailChanges(
								aViewProfileEntry,
								customerProfile.getEmails(),
								ProfileUpdateType.UPDATE);
					}
				});
	}

	/**
	 * Appends the row's Email to the profile before sending; handleTransactionFailure removes it
	 * again if the server refuses.
	 */
	@Override
	public void onEmailAdd(ViewProfileEmailEntry aViewProfileEmailView) {
		FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profileEmailAdd, null);
		customerProfile.getEmails().add(aViewProfileEmailView.getEmail());
		submitEmailChanges(aViewProfileEmailView, customerProfile.getEmails(),
				ProfileUpdateType.ADD);
	}

	/**
	 * Follows the same pattern as submitPhoneNumberChanges, with a ResponseBody reply. On success
	 * an add or delete redraws the emails and re-checks the missing primary warning, while an
	 * update only tells the row.
	 */
	private void submitEmailChanges(
			final ViewProfileEmailEntry aViewProfileEntry, List<Email> emails,
			final ProfileUpdateType aProfileUpdateType) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(
				R.string.profile_updating_profile));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);

		pDialog.show();
		Call<ResponseBody> call = customerService.updateEmails(emails);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call,
								   Response<ResponseBody> response) {
				pDialog.dismiss();

				// Only 200 counts as success; any other code shows the error toast and rolls back
				// by type.
				if (response.code() == 200) {
					handleTransactionSuccess();
				} else {
					Log.d(TAG, "onEmailUpdate() failure." + response.code());
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_email), Toast.LENGTH_SHORT)
							.show();
					this.handleTransactionFailure();
				}
			}

			// Add and delete rebuild every email row from customerProfile, which replaces the row
			// that made the call; the warning is re-checked before the rows are redrawn.
			private void handleTransactionSuccess() {
				if (aProfileUpdateType.isDelete()) {
					FragmentProfile.this.setPrimaryEmailMissing();
					FragmentProfile.this.setEmails();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_deleting_email), Toast.LENGTH_SHORT)
							.show();

				} else if (aProfileUpdateType.isAdd()) {
					FragmentProfile.this.setPrimaryEmailMissing();
					FragmentProfile.this.setEmails();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_adding_email), Toast.LENGTH_SHORT)
							.show();
				} else {
					aViewProfileEntry.handleEmailTransactionResponse(true);
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_updating_email), Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Same rollback rules as for phones: an add removes the Email, a delete appends it at
			// the end of the list, and an update only tells the row.
			private void handleTransactionFailure() {
				if (aProfileUpdateType.isAdd()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorAddEmail, null);
					customerProfile.getEmails().remove(
							aViewProfileEntry.getEmail());
					aViewProfileEntry.handleEmailTransactionResponse(false);
				} else if (aProfileUpdateType.isDelete()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorDeleteEmail, null);
					customerProfile.getEmails().add(
							aViewProfileEntry.getEmail());
				} else {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorUpdateEmail, null);
					aViewProfileEntry.handleEmailTransactionResponse(false);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call,
								  Throwable t) {
				pDialog.dismiss();
				// An expired session clears the token and restarts at ActivityHome; other failures
				// roll back and show the email error.
				if (t instanceof UnauthorizedSessionException) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
					Toast.makeText(getContext(),
							getResources().getString(R.string.error_session_expired),
							Toast.LENGTH_SHORT).show();
					ServiceGenerator.getInstance(getContext())
							.setAuthToken(null);
					Intent intent = new Intent(getContext(), ActivityHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Log.d(TAG, "onEmailUpdate() failure.", t);
					this.handleTransactionFailure();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_email), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Sends a single Email to updatePrimaryEmail, with the same progress dialog, rollback and
	 * session handling as submitEmailChanges; on success it redraws the email rows only for a
	 * delete.
	 */
	private void submitPrimaryEmailChanges(
			final ViewProfileEmailEntry aViewProfileEntry, Email email,
			final ProfileUpdateType aProfileUpdateType) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(
				R.string.profile_updating_profile));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);

		pDialog.show();
		Call<Boolean> call = customerService.updatePrimaryEmail(email);
		call.enqueue(new Callback<Boolean>() {
			@Override
			public void onResponse(Call<Boolean> call,
								   Response<Boolean> response) {
				pDialog.dismiss();

				if (response.code() == 200) {
					handleTransactionSuccess();
				} else {
					Log.d(TAG, "onEmailUpdate() failure." + response.code());
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_email), Toast.LENGTH_SHORT)
							.show();
					this.handleTransactionFailure();
				}
			}

			// An add or update leaves the rows in place and tells the calling row it succeeded; a
			// delete rebuilds all email rows.
			private void handleTransactionSuccess() {
				if (aProfileUpdateType.isDelete()) {
					FragmentProfile.this.setEmails();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_deleting_email), Toast.LENGTH_SHORT)
							.show();
				} else if (aProfileUpdateType.isAdd()) {
					aViewProfileEntry.handleEmailTransactionResponse(true);
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_adding_email), Toast.LENGTH_SHORT)
							.show();
				} else {
					aViewProfileEntry.handleEmailTransactionResponse(true);
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_success_updating_email), Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Reverts the local email list by type in the same way as submitEmailChanges, so the
			// screen matches the server after a refusal.
			private void handleTransactionFailure() {
				if (aProfileUpdateType.isAdd()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorAddEmail, null);
					customerProfile.getEmails().remove(
							aViewProfileEntry.getEmail());
					aViewProfileEntry.handleEmailTransactionResponse(false);
				} else if (aProfileUpdateType.isDelete()) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorDeleteEmail, null);
					customerProfile.getEmails().add(
							aViewProfileEntry.getEmail());
				} else {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorUpdateEmail, null);
					aViewProfileEntry.handleEmailTransactionResponse(false);
				}
			}

			@Override
			public void onFailure(Call<Boolean> call,
								  Throwable t) {
				pDialog.dismiss();
				// The session path matches the other update calls: toast, token cleared, new
				// ActivityHome task.
				if (t instanceof UnauthorizedSessionException) {
					FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
					Toast.makeText(getContext(),
							getResources().getString(R.string.error_session_expired),
							Toast.LENGTH_SHORT).show();
					ServiceGenerator.getInstance(getContext())
							.setAuthToken(null);
					Intent intent = new Intent(getContext(), ActivityHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Log.d(TAG, "onEmailUpdate() failure.", t);
					this.handleTransactionFailure();
					Toast.makeText(getContext(),
							FragmentProfile.this.getString(R.string.profile_error_updating_email), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Public entry point for the host to reload; it behaves exactly like the first load, including
	 * hiding the content while the request runs.
	 */
	public void refresh() {
		getCustomerProfile();
	}

}
