/*
 * Lists news articles in a RecyclerView. It reuses a response cached in FccCache when one exists
 * and otherwise fetches the feed through NewsService with Retrofit. A fetch hides the tap-to-retry
 * view and shows the progress bar. A response with HTTP 200 and a non-null rss list is cached,
 * timed for analytics and bound through AdapterRecyclerNews. A bad response or network failure
 * shows the retry view, and tapping it runs the fetch again. The three view fields are assigned in
 * onCreateView, and initializeNews uses them, so it must not run before the view exists.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterRecyclerNews;
import ca.elvano.fccmobilecustomer.models.NewsSummary;
import ca.elvano.fccmobilecustomer.services.NewsService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNews extends Fragment_Base {

    /**
     * Shown only after a failed fetch and hidden again when a new fetch starts.
     */
    View tapToRefreshView;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    public static FragmentNews newInstance() {
        return new FragmentNews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_summary, container, false);

        tapToRefreshView = view.findViewById(R.id.fragment_news_summary_tapToRetry);
        tapToRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initializeNews();
            }
        });

        progressBar = view.findViewById(R.id.fragment_progressBar);

        recyclerView = view.findViewById(R.id.fragment_news_summary_recyclerview);
        // This tells RecyclerView that item changes do not alter its own size, letting it skip
        // re-measuring on adapter updates.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A cached response means re-creating this fragment makes no network call; only a null
        // cache triggers a fetch.
        NewsSummary.NewsSummaryResponse newsSummaryResponse = FccCache.getNewsSummaryResponse();

        Toolbox.log(TAG, "newsSummaryResponse is null: " + (newsSummaryResponse == null));
        
        if (newsSummaryResponse == null) {
            initializeNews();
        }
        else {
            updateUIForSuccess(newsSummaryResponse);
        }
        return view;
    }

    /**
     * Can run repeatedly, from creation or from the retry view; each call starts a new request
     * and, on success, a new adapter.
     */
    public void initializeNews() {
        tapToRefreshView.setVisibility(View.GONE);

        NewsService service = ServiceGenerator.getInstance(getContext()).createService(NewsService.class);
        NewsService.Parameters parameters = NewsService.FEED_QUERY_PARAMETER;

        // The timed action is ended only in the successful branch of the callback.
        FccAnalyticEvents.startTimeAction(getActivity(), FccAnalyticEvents.performanceRetrievedNews, null);
        Call<NewsSummary.NewsSummaryResponse> call = service.getNewsFeed(parameters);
        // Captured so the callback can check whether this fragment is still attached when the
        // response arrives.
        final FragmentNews fragment = this;

        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<NewsSummary.NewsSummaryResponse>() {
            @Override
            public void onResponse(Call<NewsSummary.NewsSummaryResponse> call, Response<NewsSummary.NewsSummaryResponse> response) {
                // The response can arrive after the fragment is detached; returning early avoids
                // touching views or the activity then.
                if (!fragment.isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // Success needs HTTP 200 plus non-null body, data and rss. For example, a 200
                // whose rss is null goes to the failure branch and shows the retry view.
                if (response.code() == 200 && response != null && response.body() != null &&
                        response.body().getData() != null && response.body().getData().getRss() != null) {

                    FccAnalyticEvents.endTimeAction(getActivity(), FccAnalyticEvents.performanceRetrievedNews, null);
                    NewsSummary.NewsSummaryResponse newsSummaryResponse = response.body();
                    // Only fully successful responses are cached, so the next onCreateView can
                    // show them without refetching.
                    FccCache.addNewsSummaryResponse(newsSummaryResponse);

                    updateUIForSuccess(newsSummaryResponse);
                }
                else {
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.errorNews, null);
                    Log.d(TAG, "News failed.");
                    updateUIForFailure();
                }
            }

            @Override
            public void onFailure(Call<NewsSummary.NewsSummaryResponse> call, Throwable error) {
                // Reached on transport or conversion errors, not on non-200 responses, which go to
                // onResponse.
                FccAnalyticEvents.trackError(getContext(), "News - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                progressBar.setVisibility(View.GONE);
                updateUIForFailure();
            }
        });
    }

    private void updateUIForSuccess(NewsSummary.NewsSummaryResponse newsSummaryResponse) {
        HashMap<String, Object> params = new HashMap<>();
        // Reports the article count, or 0 when rss is null.
        params.put("Number of News Articles", newsSummaryResponse.getData().getRss() != null ? newsSummaryResponse.getData().getRss().size() : 0);
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.retrievedNews, params);

        // A fresh adapter is built for each successful load, replacing any previous one.
        AdapterRecyclerNews adapterRecyclerNews = new AdapterRecyclerNews(getContext(), newsSummaryResponse.getData().getRss());
        recyclerView.setAdapter(adapterRecyclerNews);
    }
    
    private void updateUIForFailure() {
        tapToRefreshView.setVisibility(View.VISIBLE);
    }
}
