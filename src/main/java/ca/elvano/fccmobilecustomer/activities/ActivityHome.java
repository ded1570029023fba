/*
 * Hosts the signed-out home screen: a three-tab pager for sign-in, news and contacts, plus a
 * maintenance banner and a connectivity snackbar. onCreate picks the fingerprint or password
 * sign-in fragment and wires the tabs and analytics. It then starts an asynchronous fetch of the
 * maintenance message and installs a layout listener that infers whether the keyboard is visible.
 * The fetched message sits in a field shared by the tab, keyboard and fetch callbacks. Tab changes
 * show the banner on the sign-in tab and hide it on the others, an open keyboard hides it, and a
 * new message also pops a dialog once.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import ca.elvano.fccmobilecustomer.FccMobileCustomerApplication;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterPager;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.fragments.FragmentContactFromDataSource;
import ca.elvano.fccmobilecustomer.fragments.FragmentNews;
import ca.elvano.fccmobilecustomer.fragments.FragmentSignin;
import ca.elvano.fccmobilecustomer.fragments.FragmentSigninFingerprint;
import ca.elvano.fccmobilecustomer.models.MaintenanceProperties;
import ca.elvano.fccmobilecustomer.receivers.ConnectivityReceiver;
import ca.elvano.fccmobilecustomer.services.ApplicationPropertiesService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;
import ca.elvano.fccmobilecustomer.utils.OnKeyboardVisibilityListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityHome extends Activity_Base
        implements ConnectivityReceiver.ConnectivityReceiverListener,
        OnKeyboardVisibilityListener {
    /**
     * Intent extra flag; when it is true on launch, a fingerprint-failure dialog opens over the
     * home screen.
     */
    public static String KEY_FINGERPRINT_VERIFICATION_ERROR = "KEY_FINGERPRINT_VERIFICATION_ERROR";
    /**
     * Null until the maintenance request succeeds, so banner calls made earlier do nothing; an
     * empty message is treated the same as none.
     */
    private String maintenanceMessage = null;
    /**
     * Holds the latest connectivity snackbar; each network change replaces it with a new one.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //If fingerprint verification failed, display a warning
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(KEY_FINGERPRINT_VERIFICATION_ERROR, false)){
            // Shown only when the extras carry the flag set to true; a launch without extras or
            // without the flag skips it, since the flag defaults to false.
            DialogText.newInstance(getString(R.string.fingerprint_verification_error), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
        }


        //Clear the news summary response
        FccCache.clearNewsSummaryResponse();

        //check if fingerprint or not
        boolean isFingerprintSupported = Toolbox.hasFingerprintHardware(getContext());
        boolean isFingerPrintPresent = Toolbox.hasEnrolledFingerprints(getContext());
        boolean userPreference = FccSharedPrefs.getUseFingerprint(getContext());

        // set the toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Setup view pager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.activity_home_viewpager);
        // A limit of 3 covers every other page, so all three fragments stay alive and switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        AdapterPager adapter = new AdapterPager(getSupportFragmentManager());

        // Fingerprint sign-in needs all three conditions: hardware present, a fingerprint
        // enrolled, and the user's stored choice; if any one is false, for example no fingerprint
        // enrolled, the password fragment is used.
        if ((isFingerprintSupported && isFingerPrintPresent && userPreference)) {
            adapter.addFragment(FragmentSigninFingerprint.newInstance(), getResources().getString(R.string.tab_activity_signin));
        }else {
            adapter.addFragment(FragmentSignin.newInstance(), getResources().getString(R.string.tab_activity_signin));
        }

        // Page positions follow the order the fragments are added: 0 sign-in, 1 news, 2 contacts.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Closes any keyboard opened on the sign-in form so it does not carry over to
                // other tabs.
                Toolbox.hideKeyboard(getActivity());
                switch(position){
                    case 0:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.loginTabNavigation, null);
                        // Only the sign-in tab shows the maintenance banner; the other two tabs
                        // hide it.
                        displayMaintenanceBar();
                        break;
                    case 1:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.newsTabNavigation, null);
                        hideMaintenanceBar();
                        break;
                    case 2:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.contactsTabNavigation, null);
                        hideMaintenanceBar();
                        break;
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Added after the sign-in fragment so news is position 1 and contacts position 2, matching
        // the switch above and the tab indexes below.
        adapter.addFragment(FragmentNews.newInstance(), getResources().getString(R.string.tab_activity_news));
        adapter.addFragment(FragmentContactFromDataSource.newInstance(), getResources().getString(R.string.tab_activity_contact));

        viewPager.setAdapter(adapter);
        // Setup sliding tabs
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_home_tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager makes one tab per adapter page, so indexes 0 to 2 exist only because
        // exactly three fragments were added.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_dashboard_inactive);
        tabLayout.getTabAt(0).setCustomView(R.layout.tabitem_with_badge);

        tabLayout.getTabAt(1).setIcon(R.drawable.ic_nav_browse_inactive);
        tabLayout.getTabAt(1).setCustomView(R.layout.tabitem_with_badge);

        tabLayout.getTabAt(2).setIcon(R.drawable.ic_nav_landline_phone_inactive);
        tabLayout.getTabAt(2).setCustomView(R.layout.tabitem_with_badge);

        // Starts the maintenance request; its result arrives later through the callback, not
        // before onCreate returns.
        setupMaintenanceBar();
        // This activity is its own listener, so keyboard changes reach onVisibilityChanged below.
        setKeyboardVisibilityListener(this);
    }

    @Override
    protected void onDestroy(){
        // Queued analytics are flushed before the superclass tears the activity down.
        FccAnalyticEvents.flushAnalytics(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registering in onResume points the app-wide connectivity listener back at this screen
        // each time it returns to the foreground.
        super.onResume();
        // register connection status listener
        FccMobileCustomerApplication.getInstance().setConnectivityListener(this);
    }
    //shows the connectivity status in a snackbar
    private void showSnack(boolean isConnected) {
        // Anchors on the focused view when there is one, or else on the content root, because
        // Snackbar.make needs a view inside the window.
        View anchorView = getActivity().getCurrentFocus();
        if (anchorView == null) {
            anchorView = findViewById(android.R.id.content);
        }
        if (isConnected) {
            snackbar = Snackbar.make(anchorView, "Connected to Internet", Snackbar.LENGTH_SHORT);
        } else {
            // Indefinite so the offline notice stays until a later change replaces it; the
            // connected notice goes away on its own.
            snackbar = Snackbar.make(anchorView, "Not connected to internet", Snackbar.LENGTH_INDEFINITE);
        }
        snackbar.show();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    protected void setupMaintenanceBar() {
        ServiceGenerator.getInstance(this.getContext()).createService(ApplicationPropertiesService.class).getMaintenanceProperties().enqueue(new Callback<MaintenanceProperties>() {
            @Override
            public void onResponse(Call<MaintenanceProperties> call, Response<MaintenanceProperties> response) {
                Log.d(TAG, "checkForAppUpdates() onResponse: " + response.code());
                // Only exactly 200 stores the message; any other status, including other 2xx
                // codes, is logged as a properties error and leaves the banner hidden.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    maintenanceMessage = response.body().getMessage();
                    // The once-per-message dialog check runs here too, so a changed message pops
                    // up as soon as it arrives.
                    displayMaintenanceBar();
                } else {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorPropertiesGet, null);
                }
            }

            @Override
            public void onFailure(Call<MaintenanceProperties> call, Throwable throwable) {
                // Network failures are reported under a different error name than bad statuses.
                FccAnalyticEvents.trackError(getActivity(), "Maintenance Properties - " +  FccAnalyticEvents.errorUnknownCheckServices, null);
                Log.d(TAG, "checkForMaintenanceMessage() onFailure", throwable);
            }
        });
    }

    private void displayMaintenanceBar() {
        // Null covers the time before the request succeeds; an empty string means the server sent
        // no maintenance notice.
        if (maintenanceMessage != null && !maintenanceMessage.isEmpty()) {
            findViewById(R.id.scheduled_maintenance_message).setVisibility(View.VISIBLE);
            // Re-registered on every display; each call replaces the previous listener, so a click
            // still opens one dialog.
            setupMaintenanceBarClickListener();

            // Comparing hash codes makes the dialog appear once per distinct message. The first
            // display of message A stores its hash and opens the dialog, and later displays of A
            // only show the banner. A new message B has a different hash and opens the dialog
            // again, but two texts with the same hash would not.
            if (FccSharedPrefs.getMaintenanceMessageHash(getContext()) != maintenanceMessage.hashCode()) {
                FccSharedPrefs.storeMaintenanceMessageHash(getContext(), maintenanceMessage.hashCode());
                showMaintenanceMessageDialog();
            }
        }
    }

    private void hideMaintenanceBar() {
        findViewById(R.id.scheduled_maintenance_message).setVisibility(View.GONE);
    }

    private void setupMaintenanceBarClickListener() {
        findViewById(R.id.scheduled_maintenance_message).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMaintenanceMessageDialog();
            }
        });
    }

    private void showMaintenanceMessageDialog() {
        // fromHtml parses the server's markup and toString drops the styling, so only plain text
        // reaches the dialog.
        DialogText.newInstance(Html.fromHtml(maintenanceMessage).toString(), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
    }

    // detect visibility for keyboard
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The first child of the content frame is the root of this activity's layout, observed on
        // every layout pass.
        final View parentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        //OnGlobalLayout: Trigger this when the layout of the view change
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so the first pass reports only if the keyboard is already up; later
            // passes report only changes.
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // 100 dp plus 48 dp on Lollipop and later, giving a threshold of 148 dp there and 100
            // dp before.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Converted to pixels on each pass using the current density; at density 2.0 the
                // 148 dp threshold becomes 296 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The gap between the full root height and the visible frame is the screen area
                // hidden from the app. For example, a 1920 px root with a 1100 px visible frame
                // gives 820 px, which is at least 296, so the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Layout passes happen often, so only a change of state is forwarded.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The maintenance bar is hidden while the keyboard is up and restored when it closes, on
        // the sign-in tab, the only one that shows it.
        if (visible) {
            hideMaintenanceBar();
        } else if (((ViewPager) findViewById(R.id.activity_home_viewpager)).getCurrentItem() == 0) {
            displayMaintenanceBar();
        }
    }
}
