package ca.elvano.fccmobilecustomer.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.HttpURLConnection;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogApplicationBlocked;
import ca.elvano.fccmobilecustomer.dialogs.DialogMandatoryUpdate;
import ca.elvano.fccmobilecustomer.dialogs.DialogOptionalUpdate;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;
import ca.elvano.fccmobilecustomer.services.ApplicationPropertiesService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The base class that all sign in fragments extend.
 */
public abstract class FragmentSignin_Base extends Fragment_Base {

    /**
     * Disables the button on the sign in screen that allows the user to sign in, used when the
     * application is blocked or a mandatory update is required.
     */
    protected abstract void disableSignin();

    /**
     * Checks the application properties to see if the application is blocked or not.
     * @param p It is expected that the application properties are retrieved from backend services
     *          and passed into this method.
     * @return true if the app is blocked, false if the app is not blocked.
     */
    protected boolean isApplicationBlocked(ApplicationProperties p) {
        return p.getApplicationBlocked();
    }

    /**
     * Checks the application properties to see if a mandatory update is available or not.
     * @param p It is expected that the application properties are retrieved from backend services
     *          and passed into this method.
     * @return true if mandatory, false if not mandatory
     */
    protected boolean isMandatoryUpdateAvailable(ApplicationProperties p) {
        // The flag alone is not enough; the store version must also be newer than the installed
        // one.
        return p.getMandatoryUpdateToStoreVersionFlag() && isUpdateAvailable(p);
    }

    /**
     * Checks the application properties to see if an update is available or not.
     * @param p It is expected that the application properties are retrieved from backend services
     *          and passed into this method.
     * @return true if an update is available, false if not
     */
    protected boolean isUpdateAvailable(ApplicationProperties p) {
        // Compares the store version with the installed versionName. Example: store "2.1.0",
        // installed "2.0.9" gives true. If the package lookup fails, a null value is reached, such
        // as a missing store version, or a version is not three numbers, the result is false.
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            String localVersion = packageInfo.versionName;

            String storeVersion = p.getCurrentStoreVersion();

            return isVersion1NewerThanVersion2(storeVersion, localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares two version strings, typically used with applications to see if an update has been
     * released or not.
     * @param v1 The first version to check
     * @param v2 The second version to check
     * @return true if v1 is newer than v2. false if v1 and v2 are the same version or v1 is
     * an older version than v2.
     */
    private boolean isVersion1NewerThanVersion2(String v1, String v2) {
        // Each string needs at least three dot-separated numeric parts, otherwise the array index
        // or Integer.valueOf throws. Parts after the third are ignored. Comparison is numeric, not
        // lexicographic: "1.10.0" vs "1.9.3" is true, and "1.5.5" vs "1.5.5" is false.
        String[] v1Strings = v1.split("\\.");
        int v1Major = Integer.valueOf(v1Strings[0]);
        int v1Minor = Integer.valueOf(v1Strings[1]);
        int v1Point = Integer.valueOf(v1Strings[2]);

        String[] v2Strings = v2.split("\\.");
        int v2Major = Integer.valueOf(v2Strings[0]);
        int v2Minor = Integer.valueOf(v2Strings[1]);
        int v2Point = Integer.valueOf(v2Strings[2]);

        if (v1Major > v2Major) return true;
        if (v1Major == v2Major && v1Minor > v2Minor) return true;
        if (v1Major == v2Major && v1Minor == v2Minor && v1Point > v2Point) return true;

        return false;
    }

    /**
     * Checks the application properties to see if the application is blocked or if an update
     * needs to be applied. If the application is blocked or a mandatory update is available the
     * user will be shown a dialog that explains they cannot use the application at this time.
     */
    protected void checkForAppUpdates() {

        // Call the backend service to get the application properties.
        ApplicationPropertiesService appPropertiesService = ServiceGenerator.getInstance(getContext()).createService(ApplicationPropertiesService.class);
        // Order matters: a block takes precedence over any update, and a mandatory update over an
        // optional one. A non-200 code only records an error and leaves sign-in enabled, but a
        // network failure is treated like a block and disables sign-in.
        appPropertiesService.getApplicationProperties().enqueue(new Callback<ApplicationProperties>() {
            @Override
            public void onResponse(Call<ApplicationProperties> call, Response<ApplicationProperties> response) {
                Log.d(TAG, "checkForAppUpdates() onResponse: " + response.code());
                // The user may have left the sign-in screen while the request ran.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    ApplicationProperties properties = response.body();

                    if (isApplicationBlocked(properties))
                    {
                        showDialogForApplicationBlocked();
                    }
                    else if (isMandatoryUpdateAvailable(properties))
                    {
                        showDialogForMandatoryUpdate(properties);
                    }
                    else if (isUpdateAvailable(properties))
                    {
                        // Must run before the optional dialog, so a newly seen store version
                        // resets the counter to 0 before it is read.
                        updateLastNotifiedVersion(properties);
                        showDialogForOptionalUpdate(properties);
                    }
                } else {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorPropertiesGet, null);
                }
            }

            @Override
            public void onFailure(Call<ApplicationProperties> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                FccAnalyticEvents.trackError(getActivity(), "App Properties - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                Log.d(TAG, "checkForAppUpdates() onFailure", t);
                showDialogForApplicationBlocked();
            }
        });
    }

    /**
     * Shows the dialog that explains the application is blocked and the user cannot use it.
     */
    private void showDialogForApplicationBlocked(){
        // Allowing state loss, the dialog still shows when the user comes back to a stopped screen.
        getFragmentManager().beginTransaction().add(new DialogApplicationBlocked(), "DialogApplicationBlocked").commitAllowingStateLoss();
        // Disabling sign-in goes through the subclass hook, since each sign-in screen has its own
        // button.
        disableSignin();
    }

    /**
     * Shows the dialog that explains a mandatory update needs to be performed in order to continue
     * with the application.
     * @param properties It is expected that the application properties are retrieved from backend
     *                   services and passed into this method.
     */
    private void showDialogForMandatoryUpdate(ApplicationProperties properties) {
        getFragmentManager().beginTransaction().add(DialogMandatoryUpdate.newInstance(properties), "DialogMandatoryUpdate").commitAllowingStateLoss();
        disableSignin();
    }

    /**
     * Shows the dialog that explains an optional update is available. The dialog is shown at most
     * 3 times for a newly detected version.
     * @param properties It is expected that the application properties are retrieved from backend
     *                   services and passed into this method.
     */
    private void showDialogForOptionalUpdate(ApplicationProperties properties) {
        // The counter is reset only when a newer store version is recorded. Counts 0, 1 and 2 show
        // the dialog and then increment, so a fourth check stays silent.
        int times = FccSharedPrefs.getTimesNotifiedOfNewVersion(getContext());
        if (times < 3){
            getFragmentManager().beginTransaction().add(DialogOptionalUpdate.newInstance(properties), "DialogOptionalUpdate").commitAllowingStateLoss();
            FccSharedPrefs.storeTimesNotifiedOfNewVersion(getContext(), ++times);
        }
    }

    /**
     * If a new version is detected and it hasn't been detected before, update the preferences to
     * reflect that the user know about a new version and has not been notified of the new version
     * 0 times.
     * @param properties It is expected that the application properties are retrieved from backend
     *                   services and passed into this method.
     */
    private void updateLastNotifiedVersion(ApplicationProperties properties) {
        String lastUpdate = FccSharedPrefs.getLastNotifiedVersion(getContext());
        String currentStoreVersion = properties.getCurrentStoreVersion();
        // Example: with "1.5.5" saved and "1.6.0" in the store, "1.6.0" is saved and the count
        // returns to 0. The same store version again changes nothing.
        if (isVersion1NewerThanVersion2(currentStoreVersion, lastUpdate)) {
            FccSharedPrefs.storeLastNotifiedVersion(getContext(), currentStoreVersion);
            FccSharedPrefs.storeTimesNotifiedOfNewVersion(getContext(), 0);

        }
    }

    /**
     * Retrieves the version name and build from the android application manifest for displaying on
     * the sign in screen.
     * @return String The version of the application.
     */
    public String getAppVersionBuild(){
        try {
            PackageInfo pinfo;
            pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionBuild = pinfo.versionCode;
            // Produces the label followed by versionName(versionCode), for example "1.5.5(42)".
            String versionString = getResources().getString(R.string.profile_version) + versionName + "(" + versionBuild + ")";
            Toolbox.log(TAG, "getAppVersionBuild() - result: " + versionString);
            return versionString;
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to a fixed version name
            return getResources().getString(R.string.profile_version) + "1.5.5";
        } catch (NullPointerException npe){
            // Same fixed fallback as above when the package manager or its data gives a null.
            return getResources().getString(R.string.profile_version) + "1.5.5";
        }
    }
}
