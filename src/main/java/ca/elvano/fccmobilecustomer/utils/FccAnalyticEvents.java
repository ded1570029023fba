/*
 * Names analytics events and sends each one to both Adobe Mobile Analytics and Mixpanel. Callers
 * pass one of the string fields as eventName, and the methods add prefixes per SDK. For example,
 * trackError with errorSessionTimeOut reaches Adobe as "fccMobile.Error - Session Time out" and
 * Mixpanel as "Error-Session Time out". Timed measures need startTimeAction, an optional
 * updateTimeAction, then endTimeAction with the same eventName. setUser ties later events to the
 * signed-in user, and flushAnalytics pushes both queues out on demand.
 */
package ca.elvano.fccmobilecustomer.utils;

import android.content.Context;

import ca.elvano.fccmobilecustomer.models.AuthenticationResult;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

public class FccAnalyticEvents {

    /**
     * The string values are sent as the event names themselves, so editing one changes what both
     * dashboards record and separates it from data gathered under the old text.
     */
    public static String region = "App Region";
    public static String release = "Release Type";
    public static String launch = "App launched";
    public static String loansTabNavigation = "Loans Tab Clicked";
    public static String newsTabNavigation = "News Tab Clicked";
    public static String contactsTabNavigation = "Contacts Tab Clicked";
    public static String profileTabNavigation = "Profile Tab Clicked";
    public static String loginTabNavigation = "Login Tab Clicked";
    public static String universalLinkOpened = "Universal link opened";
    public static String deepLinkedRegistrationPin = "Deep Linked to Registration page";
    public static String mfaInterceptPageViewed = "MFA Intercept page viewed";
    public static String mfaInterceptCompletePageViewed = "MFA Intercept Complete page viewed";
    public static String mfaInterceptDeclineSignOut = "MFA Setup Declined and Signed Out";
    public static String mfaSetupPageViewed = "MFA Setup page viewed";
    public static String mfaSetupSelectedSmsAndVoice = "MFA Setup - Selected SMS or Voice";
    public static  String mfaSetupSubmitSmsPhoneNumber = "MFA Setup - Submit phone number for SMS";
    public static String mfaSetupSmsCodeEntered = "MFA Setup - SMS code entered";
    public static String mfaSetupSmsCodeError = "MFA Setup - Wrong SMS code entered";
    public static String mfaSetupSmsResendCode = "MFA Setup - Resend SMS Code";
    public static String mfaSetupSubmitVoicePhoneNumber = "MFA Setup - Submit phone number for Voice";
    public static String mfaSetupVoiceCodeEntered = "MFA Setup - Voice code entered";
    public static String mfaSetupVoiceCodeError = "MFA Setup - Wrong Voice code entered";
    public static String mfaSetupVoiceResendCode = "MFA Setup - Resend Voice Code";
    public static String mfaSetupSelectedAuthenticator = "MFA Setup - Authenticator Selected";
    public static String mfaSetupAuthenticatorCodeEntered = "MFA Setup - Authenticator code entered";
    public static String mfaSetupAuthenticatorCodeError = "MFA Setup - Wrong Authenticator code entered";
    public static String mfaSetupAuthenticatorKeyCopied = "MFA Setup - Authenticator Key Copied";
    public static String mfaSetupSuccess = "MFA Setup - Successful";
    public static String deepLinkFollowed = "App launched from deep link";
    public static String activatedTouchId = "Activated Touch ID";
    public static String declinedTouchId = "Declined using Touch ID";
    public static String signInPressed = "Signed in to app";
    public static String touchIdSignInPressed = "Accessed credentials with Touch ID";
    public static String authMfaOtpResent = "MFA challenge code resent";
    public static String newsDetailClicked = "News Article Clicked";
    public static String loansIncludesPastDueIconClicked = "Included past due clicked";
    public static String eTransfersCannotExceedDailyTotalClicked = "eTransfers cannot exceed a daily total clicked";
    public static String termsViewed = "Terms Viewed";
    public static String acceptedAgreement = "Agreed to terms";

    public static String retrievedLoans = "Retrieved loans";
    public static String retrievedNews = "Retrieved news";
    public static String loansNickNameUpdate = "Nickname on Loan update";
    public static String forgotPasswordButtonClicked = "Forgot password button clicked";
    public static String registrationResetPINButtonClicked = "Registration - Reset PIN clicked";
    public static String registrationPINValidatedButtonClicked = "Registration - PIN validated";
    public static String registrationPasswordVerificationButtonClicked = "Registration - password verification";
    public static String registrationButtonClicked = "Registration button clicked";
    public static String registrationStepOneTermsClicked = "Registration Term of use Clicked";
    public static String registrationStepOneNextButtonClicked = "Registration - email verification next clicked";
    public static String registrationStepOneCancelButtonClicked = "Registration - email verification cancel clicked";
    public static String registrationTouchIDClicked = "Registration - enable Touch ID";
    public static String registrationTouchIDSkippedClicked = "Registration - skipped enable Touch ID";
    public static String redirectToMfaSetup = "Redirect to MFA Setup";

    public static String profileNavToUpdatePassword = "Profile click update password";
    public static String profileNavToManageTouchID = "Profile click manage touch ID";
    public static String profileEmailUpdate = "Profile email update";
    public static String profileEmailAdd = "Profile email add";
    public static String profileEmailDelete = "Profile email delete";
    public static String profilePhoneUpdate = "Profile phone update";
    public static String profilePhoneAdd = "Profile phone add";
    public static String profilePhoneDelete = "Profile phone delete";
    public static String profileAddressUpdate = "Profile update address";
    public static String profilePrimaryEmailUpdate = "Profile primary email update";
    public static String profilePrimaryPhoneUpdate = "Profile primary phone change";

    /**
     * Same text as registrationResetPINButtonClicked, so both fields are counted as one event.
     */
    public static String registrationPINButtonClicked = "Registration - Reset PIN clicked";
    public static String registrationPINMaxAttemps = "Registration - PIN max attempts reached";
    public static String registrationCreate = "Registration - Create";
    public static String registrationComplete = "Registration - Complete";

    // PERFORMANCE
    public static String performanceRetrievedNews = "Performance - Time to retrieve news";
    /**
     * Given to the timing methods, these gain a second prefix in Mixpanel: endTimeAction with
     * performanceSignIn sends "Performance-Performance - Time to sigin in" with the elapsed time,
     * plus a second event under the bare name.
     */
    public static String performancePartiesOnLoanQuery = "Performance - Time to retrieve parties on loan";
    public static String performanceYTDAmountsQuery = "Performance - Time to retrieve YTD totals";
    public static String performanceMonthlyTotalsQuery = "Performance - Time to retrieve monthly paid totals";
    public static String performanceLoansQuery = "Performance - Time to retrieve loan info";
    public static String performanceTransactionsQuery = "Performance - Time to retrieve transactions";
    public static String performanceProfileQuery = "Performance - Time to retrieve profile";
    public static String performanceSignIn = "Performance - Time to sigin in";

    // ERRORS
    public static String errorTermsOfService = "Terms of Service";
    /**
     * Passed to trackError, these names get "fccMobile.Error - " added for Adobe and "Error-" for
     * Mixpanel.
     */
    public static String errorAuthFail = "Auth Fail";
    public static String errorAuthFailTouch = "Auth Fail Touch";
    public static String errorInternetConnection = "Lost Internet Connection";
    public static String errorAuthServiceFail = "Auth Service Fail";
    public static String errorPropertiesGet = "Properties Service Fail";
    public static String errorMfaConfiguration = "Error retrieving multifactor configuration";
    public static String errorAppPropertiesSericeCall = "Error: Error getting application properties";
    public static String errorNews = "Getting News";
    public static String errorLookingUpPreferredLanguage = "Error looking up preferred language";
    public static String errorLookingUpPhoneRegion = "Error looking up phone region";
    public static String errorSessionTimeOut = "Session Time out";
    public static String errorCustomerAndCf = "Customer Cr Facility";
    public static String errorCustomerContacts = "Customer contacts";
    public static String errorCustomerProfile = "Customer profile";

    public static String errorUnknownCheckServices = "Unknown Service Call";
    public static String errorDeleteEmail = "Delete Email";
    public static String errorDeletePhone = "Delete Phone";
    public static String errorDeleteAddress = "Delete Address";
    public static String errorAddEmail = "Add Email";
    public static String errorAddPhone = "Add Phone";
    public static String errorAddAddress = "Add Address";
    public static String errorUpdateEmail = "Update Email";
    public static String errorUpdatePhone = "Update Phone";
    public static String errorUpdateAddress = "Update Address";
    public static String errorUpdatingNickName = "Updating Nickname";
    public static String errorAcceptTerms = "Accept terms";

    // Registration errors
    public static String errorRegistrationPinValidation = "Registration pin validation";
    public static String errorRegistrationPinReset = "Registration pin reset";
    public static String errorRegistrationCreate = "Registration create";
    public static String errorRegistrationComplete = "Registration complete";

    public static String mfaSmsSetupError = "SMS 2-Factor Authentication Setup";
    public static String mfaVoiceSetupError = "Voice 2-Factor Authentication Setup";
    public static String mfaAuthenticationSetupInitiateError = "Problem requesting authenticator setup";
    public static String mfaAuthenticationSetupCompleteError = "Authenticator 2-Factor Authentication Complete";
    public static String mfaVoiceSetupCompleteError = "Voice 2-Factor Authentication Complete";
    public static String mfaSmsSetupCompleteError = "SMS 2-Factor Authentication Complete";

    // ACTIONS
    public static String loansTransactions = "Displaying Loans Transactions";
    /**
     * Whichever track method receives these, Adobe sees them behind the fccMobile. prefix while
     * Mixpanel sees the text exactly as written.
     */
    public static String loansFiscalYearTotals = "Displaying Loans Fiscal Year Totals";
    public static String loansMonthlyYearTotals = "Displaying Loans Monthy Totals";
    public static String loansDisclaimer = "Displaying Loans Disclaimer";
    public static String disbursableLoanDisplayed = "Disbursable Loan Displayed";
    public static String disbursementsButtonTappped = "Disbursements Button Tapped";
    public static String disbursementsTransferCompleted = "Disbursements Transfer Completed";
    public static String loanDetailsDisplay = "Displaying Loan Details";

    public static String disbursementsTransferFailed = "Disbursements Transfer Failed";
    public static String disbursementValidated = "Disbursement Request Validated";
    public static String disbursementErrorValidating = "Disbursement Request Not Validated";

    public static String errorPrimaryPhoneUpdate = "Primary phone udpate";
    public static String errorFiscalYtdAmounts = "Fiscal YTD amounts";
    public static String errorMonthlyPaidAmounts = "Monthly paid amounts";
    public static String errorPartiesOnLoan = "Parties on Loan";

    /**
     * Records a screen state in Adobe under fccMobile. plus the name; Mixpanel has no separate
     * state call, so the same visit goes there as an ordinary event under the bare name, making
     * states and actions look alike in Mixpanel.
     */
    public static void trackState(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackState("fccMobile." + eventName, parameters);

        // MixpanelAPI.getInstance returns one shared instance per application context and token,
        // so fetching it on every call does not open a new event queue.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.trackMap(eventName, parameters);
    }

    /**
     * Same routing as trackState but recorded as an Adobe action; the parameters map goes to both
     * SDKs.
     */
    public static void trackAction(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackAction("fccMobile." + eventName, parameters);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.trackMap(eventName, parameters);
    }

    /**
     * Adobe gets "fccMobile.Error - " plus the name, and Mixpanel gets "Error-" plus the name. The
     * flush sends Mixpanel's queue right away, so an error reported just before a restart is not
     * left waiting, as in the session-expiry path.
     */
    public static void trackError(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackAction("fccMobile.Error - " + eventName, parameters);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.trackMap("Error-" + eventName, parameters);
        mixpanel.flush();
    }

    /**
     * Mixpanel's timeEvent only notes a start time for "Performance-" plus the name; the duration
     * is attached when an event of exactly that name is tracked, which endTimeAction does, so
     * start and end must receive the same eventName.
     */
    public static void startTimeAction(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackTimedActionStart("fccMobile." + eventName, parameters);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.timeEvent("Performance-" + eventName);
    }

    /**
     * Adds data to the running Adobe timed action only; Mixpanel has no update call, so its timer
     * runs on untouched.
     */
    public static void updateTimeAction(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackTimedActionUpdate("fccMobile." + eventName, parameters);
    }

    /**
     * Adobe ends the timed action with no extra data, so the parameters given here reach Mixpanel
     * only. Mixpanel then gets two events: "Performance-" plus the name, carrying the duration
     * begun in startTimeAction, and the bare name with the parameters but no duration.
     */
    public static void endTimeAction(Context context, String eventName, Map<String, Object> parameters) {
        Analytics.trackTimedActionEnd("fccMobile." + eventName, null);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("Performance-" + eventName);
        mixpanel.trackMap(eventName, parameters);
    }

    /**
     * Sends whatever both SDKs have queued without waiting for their own send schedules.
     */
    public static void flushAnalytics(Context context) {
        Analytics.sendQueuedHits();

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        mixpanel.flush();
    }

    /**
     * Needs a non-null result; each call adds one to "Sign in count", so calling it twice for one
     * sign-in counts twice.
     */
    public static void setUser(Context context, AuthenticationResult authenticationResult) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,  "YOUR_MIXPANEL_TOKEN");
        // alias runs before identify so the anonymous distinct id used before sign-in is linked to
        // the user id, letting earlier events join the user's profile.
        mixpanel.alias(authenticationResult.getUserId(), mixpanel.getDistinctId());
        mixpanel.getPeople().identify(authenticationResult.getUserId());
        // The user id fills both the display name and the GUID property; USER_TYPE comes from the
        // same result.
        mixpanel.getPeople().set("$name", authenticationResult.getUserId());
        mixpanel.getPeople().set("GUID", authenticationResult.getUserId());
        mixpanel.getPeople().set("USER_TYPE", authenticationResult.getUserType());
        mixpanel.getPeople().increment("Sign in count", 1);
        // Flushed at once so the profile update leaves the device even if the app stops soon
        // after.
        mixpanel.flush();

        // Help Adobe identify the user as well
        Config.setUserIdentifier(authenticationResult.getUserId());
        Map<String, Object> data = new HashMap<>();
        data.put("authenticationResult.identifier", authenticationResult.getUserId());
        data.put("authenticationResult.type", authenticationResult.getUserType());
        // Unlike the track methods, this action name has no fccMobile. prefix, and it is sent to
        // Adobe only.
        Analytics.trackAction("UserID", data);

        // Flush queue to ensure that the current user id is sent to server.
        Analytics.sendQueuedHits();
    }
}
