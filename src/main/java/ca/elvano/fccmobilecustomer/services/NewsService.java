/*
 * Fetches a news feed by posting a GraphQL query string to the gateway. Parameters is the JSON
 * body, and Gson builds it from the query and variables fields.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.NewsSummary;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NewsService {

    String FEED_QUERY = "{ rss (feed: \"/ag-knowledge\") { uri title description imageUri postedDate } }";
    /**
     * A ready-made body for FEED_QUERY. Its empty Variables instance serializes as an empty JSON
     * object, so the feed query needs no arguments.
     */
    Parameters FEED_QUERY_PARAMETER = new Parameters(FEED_QUERY);

    @POST("api/rss/graphql")
    Call<NewsSummary.NewsSummaryResponse> getNewsFeed(@Body Parameters parameters);

    @SuppressWarnings({"unused", "WeakerAccess"})
    class Parameters {
        private String query;
        private Variables variables;

        public Parameters(String query) {
            this.query = query;
            this.variables = new Variables();
        }

        public Parameters(String query, Variables variables) {
            this.query = query;
            this.variables = variables;
        }

        public class Variables {}
    }

}
