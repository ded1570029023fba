package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.fragments.FragmentContactFromDataSource;
import ca.elvano.fccmobilecustomer.fragments.FragmentNews;
import ca.elvano.fccmobilecustomer.fragments.FragmentSignin;

/** Job 1: the launcher opens the signed-out home with its sign-in, news and contact tabs. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutHomeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void launcherShowsSignInNewsAndContactTabs() throws Exception {
        ActivityHome home = AppHost.home();
        ViewPager pager = home.findViewById(R.id.activity_home_viewpager);
        TabLayout tabs = home.findViewById(R.id.activity_home_tablayout);

        assertEquals(3, tabs.getTabCount());
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FragmentSignin);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof FragmentNews);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentContactFromDataSource);
        assertEquals(home.getString(R.string.tab_activity_news), pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void signInLeadsToTheSignedInTabs() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        assertTrue(tabs != null);
    }
}
