package ca.elvano.fccmobilecustomer.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterListBusinessPartners;
import ca.elvano.fccmobilecustomer.adapters.AdapterPager;
import ca.elvano.fccmobilecustomer.fragments.FragmentContactFromDataSource;
import ca.elvano.fccmobilecustomer.fragments.FragmentLoans;
import ca.elvano.fccmobilecustomer.fragments.FragmentLoansThirdParty;
import ca.elvano.fccmobilecustomer.fragments.FragmentProfile;
import ca.elvano.fccmobilecustomer.fragments.FragmentThirdParty;
import ca.elvano.fccmobilecustomer.fragments.FragmentThirdPartySelector;
import ca.elvano.fccmobilecustomer.fragments.Fragment_Base;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Signed-in home with three tabs: loans, contact and profile. The loans and contact pages are
 * frames whose fragment is swapped when the customer picks a business partner, either in the
 * loans page or in the side menu.
 */
public class ActivityAuthenticatedTab extends Activity_Base {
    private static final String KEY_INITIAL_PAGE = "INITIAL_PAGE";
    private static final String PROFILE_PAGE = "PROFILE_PAGE";

    private static final int TAB_LOANS = 0;
    private static final int TAB_CONTACT = 1;
    private static final int TAB_PROFILE = 2;

    /**
     * The loans and contact frames, filled in as each one attaches (also after the activity is
     * recreated, when the pager reuses the restored frames).
     */
    private final TabContainer[] tabContainers = new TabContainer[2];

    private DrawerLayout drawerLayout;
    private ListView sideMenu;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticated_tab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Side menu: the business partners, opened from the toolbar's menu button
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_authenticated_tab_drawer);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.shell_side_menu_open, R.string.shell_side_menu_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        sideMenu = (ListView) findViewById(R.id.activity_authenticated_tab_side_menu);
        // The list is null until the loans page has loaded it; the adapter then shows no rows.
        updateSideMenu(FccCache.getBusinessPartners());
        sideMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThirdPartyBusinessPartnerDto dto = (ThirdPartyBusinessPartnerDto) parent.getItemAtPosition(position);
                switchLoanAndContactFragment(dto, dto.getNameDto().getBusinessPartnerNumber());
                drawerLayout.closeDrawers();
                viewPager.setCurrentItem(TAB_LOANS);
            }
        });

        // Setup view pager. The loans page starts on the partner picker, which moves on to the
        // main customer's loans by itself when there is at most one partner.
        viewPager = (ViewPager) findViewById(R.id.activity_authenticated_tab_viewpager);
        viewPager.setOffscreenPageLimit(3);
        AdapterPager adapter = new AdapterPager(getSupportFragmentManager());
        adapter.addFragment(TabContainer.newInstance(TAB_LOANS, FragmentThirdPartySelector.newInstance()),
                getResources().getString(R.string.shell_tab_loans));
        adapter.addFragment(TabContainer.newInstance(TAB_CONTACT, FragmentContactFromDataSource.newInstance()),
                getResources().getString(R.string.tab_activity_contact));
        adapter.addFragment(FragmentProfile.newInstance(), getResources().getString(R.string.shell_tab_profile));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                Toolbox.hideKeyboard(getActivity());
                switch (position) {
                    case TAB_LOANS:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.loansTabNavigation, null);
                        break;
                    case TAB_CONTACT:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.contactsTabNavigation, null);
                        break;
                    case TAB_PROFILE:
                        FccAnalyticEvents.trackState(getContext(), FccAnalyticEvents.profileTabNavigation, null);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(adapter);
        // Setup tabs
        tabLayout = (TabLayout) findViewById(R.id.activity_authenticated_tab_tablayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TAB_LOANS).setIcon(R.drawable.ic_dashboard_inactive);
        tabLayout.getTabAt(TAB_LOANS).setCustomView(R.layout.tabitem_with_badge);

        tabLayout.getTabAt(TAB_CONTACT).setIcon(R.drawable.ic_nav_landline_phone_inactive);
        tabLayout.getTabAt(TAB_CONTACT).setCustomView(R.layout.tabitem_with_badge);

        tabLayout.getTabAt(TAB_PROFILE).setIcon(android.R.drawable.ic_menu_myplaces);
        tabLayout.getTabAt(TAB_PROFILE).setCustomView(R.layout.tabitem_with_badge);

        // Coming back from the MFA screens opens the profile tab.
        if (PROFILE_PAGE.equals(getIntent().getStringExtra(KEY_INITIAL_PAGE))) {
            viewPager.setCurrentItem(TAB_PROFILE);
        }
    }

    @Override
    protected void onDestroy() {
        // Analytics are flushed before the activity is torn down.
        FccAnalyticEvents.flushAnalytics(this);
        super.onDestroy();
    }

    /**
     * Shows the full business partner list in the loans page (the switch-partner card).
     */
    public void setLoanFragmentToThirdParty() {
        tabContainers[TAB_LOANS].show(FragmentThirdParty.newInstance());
    }

    public void switchLoanFragmentToMainCustomer() {
        tabContainers[TAB_LOANS].show(FragmentLoans.newInstance());
    }

    /**
     * Shows the loans and the contacts of the chosen business partner.
     */
    public void switchLoanAndContactFragment(ThirdPartyBusinessPartnerDto businessPartner, String businessPartnerNumber) {
        tabContainers[TAB_LOANS].show(FragmentLoansThirdParty.newInstance(businessPartner, businessPartnerNumber));
        tabContainers[TAB_CONTACT].show(FragmentContactFromDataSource.newInstance(businessPartnerNumber));
    }

    public void updateSideMenu(List<ThirdPartyBusinessPartnerDto> businessPartners) {
        sideMenu.setAdapter(new AdapterListBusinessPartners(getContext(), businessPartners));
    }

    /**
     * The profile tab's badge flags a missing primary email.
     */
    public void AddBadgeToProfile() {
        tabLayout.getTabAt(TAB_PROFILE).getCustomView().findViewById(R.id.tabitem_badge).setVisibility(View.VISIBLE);
    }

    public void HideBadgeFromProfile() {
        tabLayout.getTabAt(TAB_PROFILE).getCustomView().findViewById(R.id.tabitem_badge).setVisibility(View.GONE);
    }

    /**
     * Page of the loans or contact tab: a frame holding one fragment, which show() replaces.
     */
    public static class TabContainer extends Fragment_Base {
        private static final String KEY_TAB = "KEY_TAB";

        /**
         * The fragment shown first; only set on a container made by newInstance.
         */
        private Fragment firstFragment;

        static TabContainer newInstance(int tab, Fragment firstFragment) {
            TabContainer container = new TabContainer();
            Bundle args = new Bundle();
            args.putInt(KEY_TAB, tab);
            container.setArguments(args);
            container.firstFragment = firstFragment;
            return container;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            ((ActivityAuthenticatedTab) context).tabContainers[getArguments().getInt(KEY_TAB)] = this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A restored container gets its fragment back from the fragment manager.
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction().add(R.id.shell_tab_frame, firstFragment).commit();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(R.id.shell_tab_frame);
            return frame;
        }

        /**
         * Network callbacks call this too, possibly after the state was saved, hence the
         * state-loss commit.
         */
        void show(Fragment fragment) {
            getChildFragmentManager().beginTransaction().replace(R.id.shell_tab_frame, fragment).commitAllowingStateLoss();
        }
    }
}
