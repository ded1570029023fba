/*
 * Models one news item with a title, description, posted date and URIs. NewSummaryData holds these
 * items as the rss list and NewsSummaryResponse wraps it, so callers reach the items through
 * getData().getRss(). Only the fields with getters are read back.
 */
package ca.elvano.fccmobilecustomer.models;

import java.util.List;

/**
 * Domain class contains verbatim bits of RSS XML news items
 */

public class NewsSummary {
    private String title;
    private String description;
    private String postedDate;
    private String linkURLRequest;
    private String image;
    private String uri;
    private String imageUri;
    private String imageLoadingTask;

    public String getUri() {
        return uri;
    }

    public String getImageUri() {
        return imageUri;
    }


    public String getPostedDate() {
        return postedDate;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public static class NewSummaryData {

        private List<NewsSummary> rss;

        public List<NewsSummary> getRss() {
            return rss;
        }
    }

    public static class NewsSummaryResponse {

        private NewSummaryData data;

        public NewSummaryData getData() {
            return data;
        }
    }

}
