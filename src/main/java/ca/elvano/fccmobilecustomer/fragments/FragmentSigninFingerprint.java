/*
 * Runs the fingerprint sign-in screen. Creating the view pre-fills the last signed-in email,
 * starts the app-update check and opens the fingerprint dialog at once. An OK result from that
 * dialog arrives in onActivityResult and starts authenticate, which sends the stored encrypted
 * password. A multi-factor challenge goes to the MFA sign-in screen. A plain result is saved, then
 * the terms-of-service request, the MFA-configuration request and navigateToNextActivity run in
 * that order, each started from the previous callback. They share one progress dialog and the
 * fields filled along the way.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaIntercept;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaSignin;
import ca.elvano.fccmobilecustomer.activities.ActivityTermsOfUse;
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
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;
import ca.elvano.fccmobilecustomer.views.DialogFingerprint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSigninFingerprint extends FragmentSignin_Base {
    /**
     * Set only from a successful MFA-configuration response, just before navigateToNextActivity
     * reads it through mfaInterceptRequired.
     */
    boolean mfaEnabled;
    /**
     * Assigned in authenticate's callback before the terms request starts, so
     * navigateToNextActivity and mfaInterceptRequired can rely on it being set when they run.
     */
    private AuthenticationResult authenticationResult;
    /**
     * Compared with the user type from the authentication result to tell customer accounts from
     * other accounts.
     */
    private final String CUSTOMER_USER_TYPE = "CUSTOMER";
    /**
     * Request code used to receive the result of the fingerprint dialog.
     */
    public static final int REQUEST_CODE_DIALOG_FRAGMENT = 1;

    /**
     * Overwritten by the terms-of-service response before the chain can reach
     * navigateToNextActivity, so the initial true is never what decides navigation.
     */
    boolean hasUserAcceptedAgreement = true;

    /**
     * Created in authenticate and dismissed by whichever later callback ends the chain, so every
     * step after authentication uses this same instance.
     */
    private ProgressDialog dialog;

    /**
     * Only acceptedLatestTerms() is read from it here.
     */
    private TermsOfService tos;

    private EditText userLogin;

    public static FragmentSigninFingerprint newInstance() {
        return new FragmentSigninFingerprint();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_signin_fingerprint, container, false);
        // Pre-fills the email so that authenticate's username matches the account whose encrypted
        // password is stored.
        String emailAddress = FccSharedPrefs.getLastSignedInEmail(getContext());
        this.userLogin = (EditText) rootView.findViewById(R.id.fragment_signin_fingerprint_email);
        this.userLogin.setText(emailAddress);

        View signInBtn = rootView.findViewById(R.id.fragment_signin_fingerprint_button_login);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.touchIdSignInPressed, null);
                DialogFingerprint mDialogFragment = new DialogFingerprint();
                // Targeting this fragment with request code 1 is what routes the dialog's result
                // into onActivityResult below.
                mDialogFragment.setTargetFragment(FragmentSigninFingerprint.this, REQUEST_CODE_DIALOG_FRAGMENT);
                mDialogFragment.show(getFragmentManager(), "DialogFingerprint");
            }
        });

        TextView textViewAppVersion = (TextView) rootView.findViewById(R.id.fragment_signin_fingerprint_app_version);
        textViewAppVersion.setText(getAppVersionBuild());

        // The check runs asynchronously and may later call disableSignin if the app is blocked or
        // needs a mandatory update.
        checkForAppUpdates();

        // Fires the click handler programmatically, so the fingerprint prompt opens and the press
        // is tracked without the user tapping.
        signInBtn.callOnClick();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: if the device has no enrolled fingerprints, the fingerprint
        // preference is switched off and the home screen replaces this task.
        if(!Toolbox.hasEnrolledFingerprints(getContext())){
            FccSharedPrefs.storeUseFingerprint(getContext(), false);
            Intent intent = new Intent(getContext(), ActivityHome.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; a cancelled dialog is only logged, leaving the button
        // available to try again.
        if (requestCode == REQUEST_CODE_DIALOG_FRAGMENT){
            if (resultCode == Activity.RESULT_OK) {
                Toolbox.log(TAG, "onActivityResult() - RESULT_OK");
                authenticate();
            }
            // dialog is cancelled
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toolbox.log(TAG, "onActivityResult() - RESULT_CANCELED");
            }
        }
    }

    public void authenticate(){
        // The username is read from the field at call time, so any edit the user made to the
        // pre-filled email is what gets sent.
        String username = userLogin.getText().toString();
        String password = FccSharedPrefs.getEncryptedPassword(getContext());
        AuthenticationClient.BasicAuthenticationCredentials credentials = new AuthenticationClient.BasicAuthenticationCredentials(username, password, FccSharedPrefs.getDeviceToken(getContext()));
        AuthenticationClient authClient = ServiceGenerator.getInstance(getContext()).createService(AuthenticationClient.class);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.signin_signingin));
        dialog.setIndeterminate(false);
        // Back can cancel the progress dialog, but touches outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        FccAnalyticEvents.startTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);
        authClient.authenticateEncrypted(credentials).enqueue(new Callback<MobileAuthenticationResponse>() {
            @Override
            public void onResponse(Call<MobileAuthenticationResponse> call, Response<MobileAuthenticationResponse> response) {
                Toolbox.log(TAG, "Login success: " + response.code());
                FccAnalyticEvents.endTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);
                // A non-2xx code or an empty body is treated as a rejected sign-in and marks the
                // email field with an error.
                if (!response.isSuccessful() || response.body() == null) {
                    userLogin.setError(getString(R.string.error_invalid_email));
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFailTouch, null);
                    dialog.dismiss();
                } else if (response.body() instanceof MultiFactorChallenge) {
                    navigateToMfaActivity((MultiFactorChallenge) response.body(), username, password);
                } else if (response.body() instanceof AuthenticationResult) {
                    authenticationResult = (AuthenticationResult) response.body();
                    completeSuccessfulSignIn();
                }

            }

            @Override
            public void onFailure(Call<MobileAuthenticationResponse> call, Throwable t) {
                Log.d(TAG, "Login failed.", t);
                dialog.dismiss();
                FccAnalyticEvents.trackError(getActivity(), "Auth enc - " + FccAnalyticEvents.errorUnknownCheckServices, null);
            }
        });
    }

    private void navigateToMfaActivity(MultiFactorChallenge challenge, String username, String password) {
        dialog.dismiss();
        Intent intent = new Intent(getContext(), ActivityMfaSignin.class);
        intent.putExtra(ActivityMfaSignin.KEY_USERNAME, username);
        intent.putExtra(ActivityMfaSignin.KEY_MFA_CHALLENGE, challenge);
        intent.putExtra(ActivityMfaSignin.KEY_PASSWORD, password);
        // Tells the MFA screen that the password it receives is the stored encrypted value, not
        // what the user typed.
        intent.putExtra(ActivityMfaSignin.KEY_IS_PASSWORD_ENCRYPTED, true);

        startActivity(intent);
    }

    /**
     * Saves session data and then starts the terms-of-service request, which begins the follow-up
     * chain.
     */
    private void completeSuccessfulSignIn() {
        FccAnalyticEvents.endTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);
        FccAnalyticEvents.setUser(getActivity(), authenticationResult);
        // set the auth token
        ServiceGenerator.getInstance(getContext()).setAuthToken(authenticationResult.getToken());
        // clear cache
        FccCache.clear();
        // store the email and encrypted password
        FccSharedPrefs.storeLastSignedInEmail(getContext(), authenticationResult.getUserName());
        // Replaces the stored encrypted password with the one just returned; the next fingerprint
        // sign-in sends this value.
        FccSharedPrefs.storeEncryptedPassword(getContext(), authenticationResult.getEncryptedPassword());

        getTermsOfService();
    }

    /**
     * Second step of the chain. Only HTTP 200 with a body continues to the MFA configuration; any
     * other code, or a network failure, shows the unavailable-service dialog.
     */
    private void getTermsOfService() {
        RegistrationService registrationService = ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class);
        // request from back-end services
        registrationService.getTermsOfService().enqueue(new Callback<TermsOfService>() {
            @Override
            public void onResponse(Call<TermsOfService> call, Response<TermsOfService> response) {
                Log.d(TAG, "Terms Of Service onResponse: " + response.code());
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    tos = response.body();
                    // Records whether the latest terms were accepted. The flag is only acted on
                    // after the MFA configuration also succeeds.
                    hasUserAcceptedAgreement = tos.acceptedLatestTerms();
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
     * Third step of the chain. Only HTTP 200 with a body reaches navigateToNextActivity; any other
     * code or a network failure shows the unavailable-service dialog.
     */
    private void getMultifactorConfiguration() {
        MultifactorConfigurationService mfaConfigClient = ServiceGenerator.getInstance(getContext())
                .createService(MultifactorConfigurationService.class);

        mfaConfigClient.getMfaConfiguration().enqueue(new Callback<MultiFactorConfigurationModel>() {
            @Override
            public void onResponse(Call<MultiFactorConfigurationModel> call, Response<MultiFactorConfigurationModel> response) {
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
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
     * Chooses the destination in priority order. Terms not accepted: the terms screen, whatever
     * the MFA state. Otherwise, for example, mfaEnabled false with user type "CUSTOMER": the MFA
     * intercept. With mfaEnabled true, or a non-customer user type: the authenticated tabs.
     */
    private void navigateToNextActivity() {
        dialog.dismiss();
        String username = authenticationResult.getUserName();
        if (!hasUserAcceptedAgreement) {
            Intent intent = new Intent(getContext(), ActivityTermsOfUse.class);
            intent.putExtra(ActivityTermsOfUse.KEY_USERNAME, username);
            intent.putExtra(ActivityTermsOfUse.KEY_MFA_ENABLED, mfaEnabled);
            // Passes a boolean, true only when the user type equals "CUSTOMER".
            intent.putExtra(ActivityTermsOfUse.KEY_IS_CUSTOMER,
                    CUSTOMER_USER_TYPE.equals(authenticationResult.getUserType()));
            startActivity(intent);
        }
        else if (mfaInterceptRequired()) {
            Intent intent = new Intent(getContext(), ActivityMfaIntercept.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            // Clearing the task removes the sign-in screens, so Back from the authenticated tabs
            // does not return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }


    }

    @Override
    protected void disableSignin() {
        // Called by the base class when the app is blocked or needs a mandatory update; it only
        // disables the login button.
        rootView.findViewById(R.id.fragment_signin_fingerprint_button_login).setEnabled(false);
    }

    private void showUnavailableServiceDialog() {
        // Shows a text dialog with the service-unavailable message and an OK button, shown under
        // the "DialogText" tag.
        DialogText.newInstance(getString(R.string.error_service_not_available), getString(R.string.ok)).show(getFragmentManager(), "DialogText");
    }

    private boolean mfaInterceptRequired() {
        // True only for customer accounts whose MFA configuration reports MFA as off.
        return !mfaEnabled && CUSTOMER_USER_TYPE.equals(authenticationResult.getUserType());
    }
}
