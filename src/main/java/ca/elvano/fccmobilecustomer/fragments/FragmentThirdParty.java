/*
 * Shows a searchable list of third-party business partners and hands the chosen one to the hosting
 * ActivityAuthenticatedTab. When the view is created it reads the partner list from FccCache, and
 * it calls the remote service only when the cache returns null. A successful response is cached,
 * passed to the activity's side menu and then shown. updateUI first asks the overridable
 * shouldShowLoanFragmentForMainCustomer hook; it then either defers a switch to the main
 * customer's loan screen or builds the adapter, the list listeners and the search filter, in that
 * order. The host activity must be an ActivityAuthenticatedTab, since the callbacks cast to it.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.adapters.AdapterListBusinessPartners;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccCache;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentThirdParty extends Fragment_Base
{
    /**
     * Created in updateUI; setupSearchView takes its filter from it, so the adapter must exist
     * before the search view is wired.
     */
    private AdapterListBusinessPartners adapter;
    private ListView listView;

    private View rootView;
    private SearchView searchView;
    private ProgressBar progressBar;

    public static FragmentThirdParty newInstance()
    {
        return new FragmentThirdParty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.layout_thirdparty,
                container, false);

        this.init();

        return this.rootView;
    }

    private void init()
    {
        this.searchView = (SearchView) this.rootView.findViewById(R.id.layout_searchView);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.layout_progressBar);

        // Only null triggers a network fetch; an empty cached list counts as loaded and goes
        // straight to updateUI.
        List<ThirdPartyBusinessPartnerDto> businessPartners = FccCache.getBusinessPartners();
        if (businessPartners == null) {
            this.getThirdParty();
        } else {
            updateUI(businessPartners);
        }
    }

    private void getThirdParty()
    {
        // While loading, the search box is hidden and the spinner shown; updateUI reverses both.
        this.searchView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);

        // The call is asynchronous, and Retrofit on Android delivers onResponse and onFailure on
        // the main thread, so the callbacks can touch views directly.
        ServiceGenerator
            .getInstance(this.getContext())
            .createService(CustomerService.class)
            .getThirdParties()
            .enqueue(new Callback<List<ThirdPartyBusinessPartnerDto>>()
        {
            public void onResponse(Call<List<ThirdPartyBusinessPartnerDto>> call,
                                   Response<List<ThirdPartyBusinessPartnerDto>> response)
            {
                Log.d(TAG, "Third Party onResponse: " + response.code());
                // The user may have left the screen while the request ran.
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful())
                {
                    List<ThirdPartyBusinessPartnerDto> businessPartners = response.body();
                    // Caching before updateUI means a later recreation of this fragment reads the
                    // list from FccCache instead of fetching it again.
                    FccCache.addBusinessPartners(businessPartners);

                    ActivityAuthenticatedTab activityAuthenticatedTab = (ActivityAuthenticatedTab) getActivity();
                    activityAuthenticatedTab.updateSideMenu(businessPartners);

                    updateUI(businessPartners);
                }
                else
                {
                    // Any non-2xx status sends the user to the main customer's loan screen at
                    // once, through the activity's method rather than the delayed private one
                    // below.
                    ActivityAuthenticatedTab activityAuthenticatedTab = (ActivityAuthenticatedTab) getActivity();
                    activityAuthenticatedTab.switchLoanFragmentToMainCustomer();
                }
            }

            public void onFailure(Call<List<ThirdPartyBusinessPartnerDto>> call,
                                  Throwable t)
            {
                // On a network failure only the spinner is hidden; the search view stays gone and
                // no list is built.
                Log.d(TAG, "Third Party onFailure.", t);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void updateUI(List<ThirdPartyBusinessPartnerDto> businessPartners)
    {
        // The hook runs before any view setup, so when it returns true the spinner and search view
        // are left as they were and no adapter is created.
        if (shouldShowLoanFragmentForMainCustomer(businessPartners)) {
            switchLoanFragmentToMainCustomer();
            return;
        }

        this.progressBar.setVisibility(View.GONE);
        this.searchView.setVisibility(View.VISIBLE);

        this.listView = (ListView) this.rootView.findViewById(R.id.layout_thirdparty_listview);

        this.adapter = new AdapterListBusinessPartners(this.getContext(),
                businessPartners);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is read from the adapter by position, so it matches the row the
                // list is displaying.
                ThirdPartyBusinessPartnerDto dto = adapter.getItem(position);
                String businessPartnerNumber = dto.getNameDto().getBusinessPartnerNumber();

                Toolbox.hideKeyboard(getActivity());
                ((ActivityAuthenticatedTab) getActivity()).switchLoanAndContactFragment(dto, businessPartnerNumber);
            }
        });

        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Toolbox.hideKeyboard(getActivity());
                // Returning false leaves the event unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        this.setupSearchView();
    }

    private void switchLoanFragmentToMainCustomer()
    {
        // new Handler() binds to the calling thread's looper, the main thread here. The 100 ms
        // delay makes the switch run after the current call has returned, even when that call is
        // still inside onCreateView through init.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ActivityAuthenticatedTab) getActivity()).switchLoanFragmentToMainCustomer();
            }
        }, 100);
    }

    private void setupSearchView()
    {
        // Fetched once and reused for every query change; Filter.filter runs asynchronously and
        // updates the adapter when it finishes.
        final Filter filter = this.adapter.getFilter();

        // Not iconified by default, so the text field shows expanded instead of as a search icon.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setQueryHint(this.getString(R.string.global_search));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextChange(String newText)
            {
                filter.filter(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }
        });

        this.searchView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                searchView.setIconified(false);
            }
        });
    }

    /**
     * Hook for subclasses; this base version always keeps the list, even when it is empty.
     */
    protected boolean shouldShowLoanFragmentForMainCustomer(List<ThirdPartyBusinessPartnerDto> businessPartners)
    {
        return false;
    }
}
