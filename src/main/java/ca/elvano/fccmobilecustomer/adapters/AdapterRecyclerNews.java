/*
 * RecyclerView adapter for news cards. Each card shows the title, the posted date reformatted as
 * month, day and year, and an image loaded by Picasso behind a placeholder. Tapping a card opens
 * ActivityWebView at the article's URI and records an analytics event carrying that URI. A null
 * list becomes an empty one, so the item count never fails.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityWebView;
import ca.elvano.fccmobilecustomer.models.NewsSummary;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterRecyclerNews extends RecyclerView.Adapter<AdapterRecyclerNews.ViewHolderNews> {

    private List<NewsSummary> newsSummaries = new ArrayList<>();
    private Context context;

    /**
     * Looks up the card's three views once per inflated card, so binding does not call
     * findViewById again.
     */
    public class ViewHolderNews extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvPostedDate;
        public ImageView ivImage;

        public ViewHolderNews(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.view_news_card_title);
            tvPostedDate = (TextView) itemView.findViewById(R.id.view_news_card_postedDate);
            ivImage = (ImageView) itemView.findViewById(R.id.view_news_card_image);
        }
    }

    public AdapterRecyclerNews(Context context, List<NewsSummary> newsSummaries) {

        this.context = context;

        // A null list leaves the empty default in place.
        if (newsSummaries != null) {
            this.newsSummaries = newsSummaries;
        }
    }

    @Override
    public ViewHolderNews onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_card, parent, false);
        return new ViewHolderNews(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderNews holder, int position) {

        final NewsSummary newsSummary = newsSummaries.get(position);
        Toolbox.log("AdapterRecyclerNews", "onBindViewHolder(): " + position + ", " + newsSummary.getPostedDate());
        holder.tvTitle.setText(newsSummary.getTitle());

        // The locale is fixed to English so day and month names parse on any device locale; the
        // pattern is the layout produced by Date.toString.
        Date date = FccDateFormatter.toDate(Locale.ENGLISH, newsSummary.getPostedDate(), "E MMM dd HH:mm:ss zzz yyyy");
        holder.tvPostedDate.setText(FccDateFormatter.toStringMonthDayYear(date));
        // Picasso shows the placeholder while loading, and a new into call on a recycled ImageView
        // replaces any earlier request for it.
        Picasso.with(context).load(newsSummary.getImageUri()).placeholder(R.drawable.fcc_logo_news).into(holder.ivImage);

        // A new listener is set on each bind; it captures this position's summary and replaces the
        // listener left on a recycled card.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ActivityWebView.class);
                i.putExtra(ActivityWebView.KEY_URL, newsSummary.getUri());
                context.startActivity(i);

                // The "Article Guid" property holds the article URI, the same value opened in the
                // web view.
                HashMap<String, Object> analyticProperties = new HashMap<>();
                analyticProperties.put("Article Guid", newsSummary.getUri());
                FccAnalyticEvents.trackAction(context, FccAnalyticEvents.newsDetailClicked, analyticProperties);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsSummaries.size();
    }
}
