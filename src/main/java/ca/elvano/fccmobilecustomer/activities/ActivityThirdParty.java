/*
 * Lists third-party business partners fetched from the server and lets the user narrow the list by
 * typing. onCreate hides the search box, shows a progress bar and enqueues the request. The
 * response callback fills the list through the adapter and only then wires the search box to the
 * adapter's filter. On failure the progress bar goes away and the search box stays hidden.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterListBusinessPartners;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityThirdParty extends Activity_Base {

    private AdapterListBusinessPartners adapter;
    private SearchView searchView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thirdparty);

        // The result of getSupportActionBar() is used without a null check, so the screen's theme
        // must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.layout_searchView);
        // The search box stays hidden until data arrives, because its listeners need the adapter,
        // which only exists after a successful response.
        searchView.setVisibility(View.GONE);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.layout_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        ServiceGenerator.getInstance(getContext()).createService(CustomerService.class).getThirdParties().enqueue(new Callback<List<ThirdPartyBusinessPartnerDto>>() {
            @Override
            public void onResponse(Call<List<ThirdPartyBusinessPartnerDto>> call, Response<List<ThirdPartyBusinessPartnerDto>> response) {
                Log.d(TAG, "Third Party onResponse: " + response.code());
                // Any HTTP response, successful or not, ends the loading state and reveals the
                // search box; only a 2xx status fills the list.
                progressBar.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {

                    // add array to listview with adapter
                    listView = (ListView) findViewById(R.id.layout_thirdparty_listview);
                    // The adapter wraps the response body and is kept in a field so that
                    // setupSearchView() can take its filter.
                    adapter = new AdapterListBusinessPartners(getContext(), response.body());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                adapter.getItem(position);
                        }
                    });

                    // filter the list as the search text changes
                    setupSearchView();
                }

            }

            @Override
            public void onFailure(Call<List<ThirdPartyBusinessPartnerDto>> call, Throwable t) {
                Log.d(TAG, "Third Party onFailure.", t);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupSearchView() {
        // adapter.getFilter() needs the adapter built in onResponse, so this method may run only
        // after a successful response, as the call above does.
        final Filter filter = adapter.getFilter();
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.global_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Each change reruns the adapter's filter on the full query. Filter.filter does
                // its work off the main thread, and returning true marks the change as handled.
                filter.filter(query);
                return true;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the search view expands it so that the text field takes input.
                searchView.setIconified(false);
            }
        });
    }
}
