/*
 * List adapter for third-party business partners. Each row shows name, number and, when present,
 * the address. A row is highlighted when its number equals that of the partner last selected in
 * FccCache. The filter matches names case-insensitively. On its first use it keeps the unfiltered
 * list in filterableBusinessPartners, and it always searches that list, replacing businessPartners
 * with the matches.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.utils.FccCache;

import java.util.ArrayList;
import java.util.List;

public class AdapterListBusinessPartners extends BaseAdapter implements Filterable {

    Context context;
    /**
     * The list currently shown; after filtering it is the match list, or null after a null
     * constraint.
     */
    List<ThirdPartyBusinessPartnerDto> businessPartners = new ArrayList<>();
    /**
     * Null until the first filter runs, then keeps a reference to the original list so every later
     * constraint searches the full set.
     */
    List<ThirdPartyBusinessPartnerDto> filterableBusinessPartners = null;


    public AdapterListBusinessPartners(Context context, List<ThirdPartyBusinessPartnerDto> businessPartners) {
        this.context = context;
        this.businessPartners = businessPartners;
    }

    @Override
    public int getCount() {
        // Needed because publishing a null-constraint filter sets the list to null, which shows
        // zero rows.
        if (businessPartners == null) {
            return 0;
        }
        return businessPartners.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ThirdPartyBusinessPartnerDto getItem(int position) {
        return businessPartners.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_third_party_business_partner, parent, false);
        }
        ThirdPartyBusinessPartnerDto businessPartner = getItem(position);
        // The selection is read from the cache on every bind, so a new selection appears the next
        // time rows are redrawn.
        ThirdPartyBusinessPartnerDto selectedBusinessPartner = FccCache.getLastSelectedBusinessPartner();


        TextView tvName = (TextView) view.findViewById(R.id.view_third_party_business_partner_name);
        tvName.setText(businessPartner.getNameDto().getName());

        TextView tvNumber = (TextView) view.findViewById(R.id.view_third_party_business_partner_number);
        tvNumber.setText(businessPartner.getNameDto().getBusinessPartnerNumber());

        TextView tvAddress = (TextView) view.findViewById(R.id.view_third_party_business_partner_address);
        if (businessPartner.getAddress() != null) {
            tvAddress.setText(businessPartner.getAddress().getFormattedAddress(context));
        }

        ImageView ivSelectedBusinessPartner = (ImageView) view.findViewById(R.id.view_third_party_business_partner_imageview);
        // Partners are compared by business partner number, not object identity, so every row
        // whose number equals the cached partner's number is highlighted.
        if (selectedBusinessPartner != null
                && businessPartner.getNameDto().getBusinessPartnerNumber().equals(selectedBusinessPartner.getNameDto().getBusinessPartnerNumber())) {
            ivSelectedBusinessPartner.setVisibility(View.VISIBLE);

            //highlight the selected business partner
            view.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvName.setTextColor(Color.WHITE);
            tvNumber.setTextColor(Color.WHITE);
            tvAddress.setTextColor(Color.WHITE);

        } else {
            // Every property set in the highlighted branch is reset here, because a recycled row
            // may arrive still highlighted.
            ivSelectedBusinessPartner.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(Color.WHITE);
            tvName.setTextColor(context.getResources().getColor(R.color.colorAccent));
            tvNumber.setTextColor(Color.BLACK);
            tvAddress.setTextColor(Color.BLACK);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, but all filters share the backup and the shown list
        // through the adapter's fields.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on a worker thread, and publishResults runs on the UI
                // thread afterwards.
                FilterResults filterResults = new FilterResults();
                ArrayList<ThirdPartyBusinessPartnerDto> tempList = new ArrayList<ThirdPartyBusinessPartnerDto>();

                //save backup
                if (filterableBusinessPartners == null) {
                    filterableBusinessPartners = businessPartners;
                }

                //a null constraint leaves the results empty
                if (constraint != null) {

                    if (filterableBusinessPartners != null && filterableBusinessPartners.size() > 0) {
                        for (ThirdPartyBusinessPartnerDto businessPartner : filterableBusinessPartners) {
                            // Both sides are lowercased with the default locale. An empty
                            // constraint matches every name, so it shows the full list again.
                            if (businessPartner.getNameDto().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempList.add(businessPartner);
                            }
                        }
                    }
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced as a whole and the view is told to redraw.
                businessPartners = (ArrayList<ThirdPartyBusinessPartnerDto>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
