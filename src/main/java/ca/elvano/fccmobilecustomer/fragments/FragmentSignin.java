/*
 * Runs the sign-in screen: it builds the form, restores a remembered email, and on the login
 * button or the keyboard Done action checks both fields and posts the credentials with the stored
 * device token. A multi-factor challenge in the reply sends the typed username and password on to
 * the MFA sign-in activity. A full authentication result installs the token, clears the cache and
 * then chains two more requests, terms of service followed by MFA configuration, before
 * navigateToNextActivity picks the destination. One progress dialog, shown before the first
 * request, is shared by all the callbacks. The fields authenticationResult, tos and mfaEnabled are
 * filled in that order and read together only at the end.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityFingerprintSetup;
import ca.elvano.fccmobilecustomer.activities.ActivityForgotPassword;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaIntercept;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaSignin;
import ca.elvano.fccmobilecustomer.activities.ActivityTermsOfUse;
import ca.elvano.fccmobilecustomer.activities.ActivityToS;
import ca.elvano.fccmobilecustomer.clients.AuthenticationClient;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.AuthenticationResult;
import ca.elvano.fccmobilecustomer.models.MobileAuthenticationResponse;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallenge;
import ca.elvano.fccmobilecustomer.models.MultiFactorConfigurationModel;
import ca.elvano.fccmobilecustomer.models.TermsOfService;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSignin extends FragmentSignin_Base {

    /**
     * Intent extra key read in onCreateView; a string passed under it by the launching activity is
     * shown in an error dialog as soon as the form is built.
     */
    public static String KEY_ERROR = "KEY_ERROR";
    /**
     * Compared case-sensitively with the server's user type; a match (minus the excluded account)
     * makes isCustomerAccount true, which drives the MFA intercept and the terms-screen extra.
     */
    private final String CUSTOMER_USER_TYPE = "CUSTOMER";
    /**
     * User name excluded, ignoring case, from the customer test, so this account never gets the
     * MFA intercept even when its user type is the customer type.
     */
    private final String APP_REVIEW_TEST_ACCOUNT = "fccmobileapp";

    /**
     * Set only from a 200 MFA configuration response, so it stays false until then; read by
     * mfaInterceptRequired and passed to the terms activity.
     */
    private boolean mfaEnabled;
    private View rootView;
    /**
     * Shared by every callback in the sign-in chain; error branches and the navigation methods
     * dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Assigned only when the login reply is an AuthenticationResult; completeSuccessfulSignIn,
     * navigateToNextActivity and isCustomerAccount all read it and run only after that assignment.
     */
    private AuthenticationResult authenticationResult;
    /**
     * Filled by getTermsOfService before getMultifactorConfiguration is started, so
     * navigateToNextActivity can read acceptance of the latest terms.
     */
    private TermsOfService tos;


    public static FragmentSignin newInstance() {
        return new FragmentSignin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before any setup helper runs, since each of them looks up its views through
        // rootView.
        rootView = inflater.inflate(R.layout.activity_signin, container, false);

        setupDialog();
        setupRememberMeSwitch();

        // An error handed over by the launching activity is shown right away, before the user
        // touches the form.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            showErrorDialog(bundle.getString(KEY_ERROR));
        }

        setupPasswordInput();
        setupClickListeners();
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loginTabNavigation, null);

        TextView appVersion = (TextView) rootView.findViewById(R.id.fragment_signin_app_version);
        appVersion.setText(getAppVersionBuild());

        checkForAppUpdates();

        return rootView;
    }

    /**
     * The dialog can be closed with Back but not by tapping outside it; no cancel listener is
     * attached, so closing it leaves any request in flight running.
     */
    private void setupDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.signin_signingin));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The switch starts from the stored preference, and every toggle is saved at once. Turning it
     * off also clears the stored email, so a later launch shows an empty field.
     */
    private void setupRememberMeSwitch() {
        boolean shouldRememberMe = FccSharedPrefs.getShouldRememberMe(getContext());

        Switch switchView = (Switch) rootView.findViewById(R.id.fragment_signin_rememberMe_switch);
        switchView.setChecked(shouldRememberMe);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FccSharedPrefs.storeShouldRememberMe(getContext(), b);

                if (!b) {
                    FccSharedPrefs.storeRememberMeEmail(getContext(), "");
                }
            }
        });

        // The email is prefilled only when remembering was on at creation; the email itself is
        // saved later, by setupRememberUser, after a successful response.
        if (shouldRememberMe) {
            String rememberMeEmail = FccSharedPrefs.getRememberMeEmail(getContext());

            EditText emailEditText = (EditText) rootView.findViewById(R.id.fragment_signin_email_textView);
            emailEditText.setText(rememberMeEmail);
        }
    }
    
    private void setupPasswordInput() {
        EditText passwordTextView = (EditText) rootView.findViewById(R.id.fragment_signin_password_textView);
        passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action signs in; returning false for other actions lets the system
                // handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.signInPressed, null);
                    authenticate();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Login runs the same path as the keyboard Done action; register opens ActivityToS and
     * forgot-password opens ActivityForgotPassword.
     */
    private void setupClickListeners() {
        rootView.findViewById(R.id.fragment_signin_button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.signInPressed, null);
                authenticate();
            }
        });

        rootView.findViewById(R.id.fragment_signin_button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityToS.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.fragment_signin_button_forgotpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityForgotPassword.class);
                startActivity(intent);
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.forgotPasswordButtonClicked, null);
            }
        });
    }

    /**
     * Validates the form, then posts credentials asynchronously; the callbacks either hand off to
     * MFA, continue the post-login chain, or dismiss the dialog and show an error.
     */
    public void authenticate() {
        Toolbox.hideKeyboard(getActivity());

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        // Clears any token held by the shared ServiceGenerator before signing in, so the new
        // session starts without one.
        serviceGenerator.setAuthToken(null);

        TextView usernameView = (TextView) rootView.findViewById(R.id.fragment_signin_email_textView);
        TextView passwordView = (TextView) rootView.findViewById(R.id.fragment_signin_password_textView);

        // Only emptiness is checked; the username is tested first, so at most one field error
        // shows per attempt, and returning here happens before the dialog is shown.
        if (TextUtils.isEmpty(usernameView.getText())) {
            usernameView.setError(getString(R.string.error_invalid_email));
            return;
        }

        if (TextUtils.isEmpty(passwordView.getText())) {
            passwordView.setError(getString(R.string.error_invalid_password));
            return;
        }

        final String username = usernameView.getText().toString();
        final String password = passwordView.getText().toString();

        String deviceToken = FccSharedPrefs.getDeviceToken(getContext());
        AuthenticationClient.BasicAuthenticationCredentials user =
                new AuthenticationClient.BasicAuthenticationCredentials(username, password, deviceToken);

        // This timer is ended only in completeSuccessfulSignIn, that is, only when the reply is a
        // full authentication result.
        FccAnalyticEvents.startTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);

        AuthenticationClient authenticationClient = serviceGenerator.createService(AuthenticationClient.class);
        dialog.show();
        Call<MobileAuthenticationResponse> call = authenticationClient.authenticateUser(user);
        call.enqueue(new Callback<MobileAuthenticationResponse>() {
            @Override
            public void onResponse(Call<MobileAuthenticationResponse> call, Response<MobileAuthenticationResponse> response) {
                Log.d(TAG, "Login onResponse: " + response.code());
                // The body's runtime type picks the path: a 200 carrying a MultiFactorChallenge
                // goes to MFA with no token installed, while an AuthenticationResult continues the
                // chain. The remember-me email is saved after either branch.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() instanceof MultiFactorChallenge) {
                        navigateToMfaActivity((MultiFactorChallenge) response.body(), username, password);
                    } else if (response.body() instanceof AuthenticationResult) {
                        authenticationResult = (AuthenticationResult) response.body();
                        completeSuccessfulSignIn();
                    }
                    setupRememberUser(username);
                } else if (response.code() == 401) {
                    dialog.dismiss();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFail, null);
                    showAuthErrorDialog();
                } else {
                    dialog.dismiss();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthServiceFail, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<MobileAuthenticationResponse> call, Throwable t) {
                Log.d(TAG, "Login onFailure", t);
                dialog.dismiss();

                // Session failures carry an optional server message: null falls back to the
                // generic auth dialog. Otherwise a bad connection gets a short toast, and anything
                // else gets the service-unavailable dialog.
                if (t instanceof UnauthorizedSessionException) {
                    String errorMsg = ((UnauthorizedSessionException) t).getErrorMessage();

                    if (errorMsg == null) {
                        showAuthErrorDialog();
                    } else {
                        showErrorDialog(errorMsg);
                    }

                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorSessionTimeOut, null);
                } else if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                } else {
                    FccAnalyticEvents.trackError(getActivity(), "Auth - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    showUnavailableServiceDialog();
                }
            }
        });
    }

    /**
     * The token is installed before getTermsOfService so that call and the MFA configuration call
     * go out through the same generator with it. The cache is cleared so nothing cached before
     * this sign-in is reused. The stored email and encrypted password come from the server result,
     * not the typed fields.
     */
    private void completeSuccessfulSignIn() {
        FccAnalyticEvents.endTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);
        FccAnalyticEvents.setUser(getActivity(), authenticationResult);

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        serviceGenerator.setAuthToken(authenticationResult.getToken());
        FccCache.clear();

        FccSharedPrefs.storeLastSignedInEmail(getContext(), authenticationResult.getUserName());
        FccSharedPrefs.storeEncryptedPassword(getContext(), authenticationResult.getEncryptedPassword());
        getTermsOfService();
    }

    /**
     * Saves the typed username, not the server's user name, and only while the switch is on at the
     * moment the response arrives.
     */
    private void setupRememberUser(String username) {
        Switch rememberMe = (Switch) rootView.findViewById(R.id.fragment_signin_rememberMe_switch);
        if (rememberMe.isChecked()) {
            FccSharedPrefs.storeRememberMeEmail(getContext(), username);
        }
    }

    /**
     * The credentials error, the passed-in error and the service-unavailable dialogs all use the
     * same text dialog and the tag "DialogText".
     */
    private void showAuthErrorDialog() {
        final String okText = getString(R.string.ok);
        final String message = getString(R.string.error_login_not_accepted);

        DialogText dialog = DialogText.newInstance(message, okText);
        dialog.show(getFragmentManager(), "DialogText");
    }

    private void showErrorDialog(String errorMessage) {
        final String okText = getString(R.string.ok);
        DialogText dialog = DialogText.newInstance(errorMessage, okText);
        dialog.show(getFragmentManager(), "DialogText");
    }

    private void showUnavailableServiceDialog() {
        final String okText = getString(R.string.ok);
        final String message = getString(R.string.error_service_not_available);
        DialogText dialog = DialogText.newInstance(message, okText);
        dialog.show(getFragmentManager(), "DialogText");
    }

    /**
     * Second step of the chain. Only a 200 with a body proceeds to the MFA configuration request;
     * any other code, including other 2xx codes such as 204, ends the chain with the
     * service-unavailable dialog.
     */
    private void getTermsOfService() {
        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        RegistrationService termsService = serviceGenerator.createService(RegistrationService.class);
        Call<TermsOfService> call = termsService.getTermsOfService();
        call.enqueue(new Callback<TermsOfService>() {
            @Override
            public void onResponse(Call<TermsOfService> call, Response<TermsOfService> response) {
                Log.d(TAG, "Terms Of Service onResponse: " + response.code());
                if (response.code() == 200 && response.body() != null) {
                    tos = response.body();
                    getMultifactorConfiguration();
                } else {
                    dialog.dismiss();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorTermsOfService, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<TermsOfService> call, Throwable t) {
                Log.d(TAG, "Terms Of Service onFailure", t);
                dialog.dismiss();
                FccAnalyticEvents.trackError(getActivity(), "Terms - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                showUnavailableServiceDialog();
            }
        });
    }

    /**
     * Third step of the chain. A 200 stores the MFA flag and navigates; any other code, or a
     * transport failure, dismisses the dialog and reports the service as unavailable.
     */
    private void getMultifactorConfiguration() {
        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        MultifactorConfigurationService mfaService = serviceGenerator.createService(MultifactorConfigurationService.class);
        Call<MultiFactorConfigurationModel> call = mfaService.getMfaConfiguration();
        call.enqueue(new Callback<MultiFactorConfigurationModel>() {
            @Override
            public void onResponse(Call<MultiFactorConfigurationModel> call, Response<MultiFactorConfigurationModel> response) {
                if (response.code() == 200) {
                    mfaEnabled = response.body().isMfaEnabled();
                    navigateToNextActivity();
                } else {
                    dialog.dismiss();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorMfaConfiguration, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<MultiFactorConfigurationModel> call, Throwable t) {
                Log.d(TAG, "Failed to get MFA configuration", t);
                dialog.dismiss();
                FccAnalyticEvents.trackError(getActivity(), "MFA Configuration - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                showUnavailableServiceDialog();
            }
        });
    }

    /**
     * No token is stored on this path; the password travels as an extra so the MFA sign-in
     * activity has everything needed to finish the login.
     */
    private void navigateToMfaActivity(MultiFactorChallenge challenge, String username, String password) {
        dialog.dismiss();
        Intent intent = new Intent(getContext(), ActivityMfaSignin.class);
        intent.putExtra(ActivityMfaSignin.KEY_USERNAME, username);
        intent.putExtra(ActivityMfaSignin.KEY_MFA_CHALLENGE, challenge);
        intent.putExtra(ActivityMfaSignin.KEY_PASSWORD, password);
        startActivity(intent);
    }

    /**
     * Checks run in priority order: unaccepted terms first, then the MFA intercept, then
     * fingerprint setup, otherwise the main tabs. For example, a customer who has accepted the
     * terms and has MFA off goes to the intercept even on a device with fingerprint hardware. Only
     * the last two clear the task; the first two leave this screen on the back stack.
     */
    private void navigateToNextActivity() {
        dialog.dismiss();
        String userName = authenticationResult.getUserName();
        boolean hasUserAcceptedLatestTerms = tos.acceptedLatestTerms();
        boolean hasFingerprintHardware = Toolbox.hasFingerprintHardware(getContext());
        boolean hasUserAcceptedFingerprintDisclaimer = FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(getContext(), userName);

        if (!hasUserAcceptedLatestTerms) {
            Intent intent = new Intent(getContext(), ActivityTermsOfUse.class);
            intent.putExtra(ActivityTermsOfUse.KEY_USERNAME, userName);
            intent.putExtra(ActivityTermsOfUse.KEY_MFA_ENABLED, mfaEnabled);
            intent.putExtra(ActivityTermsOfUse.KEY_IS_CUSTOMER, isCustomerAccount());
            startActivity(intent);

        } else if (mfaInterceptRequired()) {
            startActivity(new Intent(getContext(), ActivityMfaIntercept.class));
        } else if (hasFingerprintHardware && !hasUserAcceptedFingerprintDisclaimer) {
            Intent intent = new Intent(getContext(), ActivityFingerprintSetup.class);
            intent.putExtra(ActivityFingerprintSetup.KEY_USERNAME, authenticationResult.getUserName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Disables every button, field, label and the switch on the form, so no new sign-in can start;
     * the progress dialog is left as it is.
     */
    @Override
    protected void disableSignin() {
        rootView.findViewById(R.id.fragment_signin_button_login).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_button_register).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_button_forgotpassword).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_email_textView).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_password_textView).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_email_label).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_password_label).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_rememberMe_label).setEnabled(false);
        rootView.findViewById(R.id.fragment_signin_rememberMe_switch).setEnabled(false);
    }

    /**
     * When the page is hidden, field errors are cleared so they do not reappear on return. The
     * null check is needed because this hint can arrive before onCreateView has built the view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (rootView != null) {
                ((TextView) rootView.findViewById(R.id.fragment_signin_email_textView)).setError(null);
                ((TextView) rootView.findViewById(R.id.fragment_signin_password_textView)).setError(null);
            }
        }
    }

    /**
     * True when the MFA configuration reports MFA off for a customer account; for the excluded
     * account, or any other user type, it is always false.
     */
    private boolean mfaInterceptRequired() {
        return !mfaEnabled && isCustomerAccount();
    }

    /**
     * Example: user type "CUSTOMER" with name "FCCMobileApp" gives false, because the name check
     * ignores case. User type "customer" also gives false, because the type check is
     * case-sensitive.
     */
    private boolean isCustomerAccount() {
        return CUSTOMER_USER_TYPE.equals(authenticationResult.getUserType()) && !APP_REVIEW_TEST_ACCOUNT.equalsIgnoreCase(authenticationResult.getUserName());
    }
}
