/*
 * Feeds a RecyclerView with a list of loan transactions, with one header row in front of them.
 * getItemCount and getItemViewType make position 0 the header and shift every transaction down one
 * place, and getItem undoes that shift when onBindViewHolder reads the list. Each transaction row
 * shows its date, short description and a signed, colored amount, and its background alternates by
 * position. For expandable transaction types, a click shows or hides a long-description panel.
 * Expansion state lives in each row's holder and is reset on every bind.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.LoanTransaction;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

public class AdapterRecyclerTransactions extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to read the from_to_date string resource during binding; colors are read from each
     * row view's own context.
     */
    private Context context;
    /**
     * Held by reference, and list index i is shown at adapter position i + 1 because of the
     * header.
     */
    private List<LoanTransaction> loanTransactions;
    /**
     * View-type codes produced by getItemViewType and matched again in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public AdapterRecyclerTransactions(Context context, List<LoanTransaction> loanTransactions) {
        this.context = context;
        this.loanTransactions = loanTransactions;
    }

    /**
     * Inflates the header layout for TYPE_HEADER and the padded card layout for TYPE_ITEM, without
     * attaching to the parent. Any other code reaches the exception, although getItemViewType only
     * returns these two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loan_transaction_header, parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loan_transaction_card_entry_with_padding, parent, false);
            return new ViewHolderTransactions(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Header rows carry no data, so only transaction holders are filled in.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderHeader) {
        } else if (holder instanceof ViewHolderTransactions) {

            final ViewHolderTransactions transactionHolder = (ViewHolderTransactions) holder;

            LoanTransaction transaction = getItem(position);
            // Transaction dates arrive as yyyyMMdd strings and are parsed before they are
            // formatted for the heading.
            final Date transactionDate = FccDateFormatter.toDate(transaction.getTransactionDate(), "yyyyMMdd");

            transactionHolder.headingLabel.setText(FccDateFormatter.toStringMonthDayYear(transactionDate));
            transactionHolder.paymentLabelTextView.setText(transaction.getShortDescription());

            // Non-credit amounts are negated and colored messagingErrorBG, and credits are shown
            // as they are in text_color_disabled. For example, a non-credit amount of 50.0 reaches
            // the formatter as -50.0.
            if (!transaction.isCredit()) {
                transactionHolder.paymentAmountTextView.setTextColor(new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.messagingErrorBG)).getColor());
                transactionHolder.paymentAmountTextView.setText(FccCurrencyFormatter.toString(transaction.getAmount() * (-1.0)));
            } else {
                transactionHolder.paymentAmountTextView.setText(FccCurrencyFormatter.toString(transaction.getAmount()));
                transactionHolder.paymentAmountTextView.setTextColor(new ColorDrawable(ContextCompat.getColor(holder.itemView.getContext(), R.color.text_color_disabled)).getColor());
            }

            // The stripe follows the adapter position, which counts the header, so the first
            // transaction (position 1) is white and the second (position 2) is gray.
            if (position % 2 == 0) {
                transactionHolder.itemView.setBackground(new ColorDrawable(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.monthly_total_gray_bg)));
            } else {
                transactionHolder.itemView.setBackground(new ColorDrawable(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.white)));
            }

            // Each branch sets clickability, chevron visibility and long-description text, and every
            // row starts closed, so a recycled holder does not keep the previous row's values.
            transactionHolder.isExpanded = false;
            transactionHolder.expandShrinkIcon.setImageResource(R.drawable.ic_expand_more);
            transactionHolder.transactionsLongDescriptionLayout.setVisibility(View.GONE);
            if (transaction.isExpandableTransactionType()){
                transactionHolder.itemView.setClickable(true);
                transactionHolder.expandShrinkIcon.setVisibility(View.VISIBLE);

                 // Falls back to the plain description when either calculation date is null or
                 // empty. Otherwise both yyyyMMdd dates are reformatted and placed into the
                 // from_to_date string.
                 if(Strings.isNullOrEmpty(transaction.getCalculationFrom()) || Strings.isNullOrEmpty(transaction.getCalculationTo())) {
                    transactionHolder.transactionsLongDescriptionTextView.setText(transaction.getDescription());
                }else{
                    transactionHolder.transactionsLongDescriptionTextView.setText(context.getResources().getString(R.string.from_to_date, formatTransactionDate(transaction.getCalculationFrom()), formatTransactionDate(transaction.getCalculationTo())));
                }

                transactionHolder.paymentLabelTextView.setText(transaction.getShortDescription());

                // Each bind sets a fresh listener on the recycled item view, and it reads and
                // flips this holder's isExpanded, so the toggle always matches the row now shown.
                transactionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (transactionHolder.isExpanded) {
                            transactionHolder.expandShrinkIcon.setImageResource(R.drawable.ic_expand_more);
                            transactionHolder.transactionsLongDescriptionLayout.setVisibility(View.GONE);
                        } else {
                            transactionHolder.expandShrinkIcon.setImageResource(R.drawable.ic_expand_less);
                            transactionHolder.transactionsLongDescriptionLayout.setVisibility(View.VISIBLE);
                        }
                        transactionHolder.isExpanded = !transactionHolder.isExpanded;
                    }
                });
            }else{
                transactionHolder.transactionsLongDescriptionTextView.setText("");
                transactionHolder.expandShrinkIcon.setVisibility(View.GONE);
                transactionHolder.itemView.setClickable(false);
            }
        }
    }

    // Position 0 is the header, so items are shifted by one.
    private LoanTransaction getItem(int position) {
        // Position 0 is never passed here because onBindViewHolder handles header holders
        // separately; position 1 reads list index 0.
        return loanTransactions.get(position - 1);
    }

    /**
     * Turns a yyyyMMdd string into the same month-day-year text used for row headings.
     */
    private String formatTransactionDate(String date){
        return FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(date, "yyyyMMdd"));
    }

    /**
     * An empty list gives zero rows, so the header never appears on its own. Otherwise the count
     * is one header plus one row per transaction, so 3 transactions give 4 rows.
     */
    @Override
    public int getItemCount() {
        if (loanTransactions.size() == 0) {
            return 0;
        } else {
            return (loanTransactions.size()) + 1;
        }
    }

    /**
     * Only position 0 is the header; every later position is a transaction.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Holds no view references, because binding writes nothing into the header.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        public ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's subviews once per inflation, so binding reuses them instead of searching
     * the view tree each time.
     */
    public class ViewHolderTransactions  extends RecyclerView.ViewHolder {
        public TextView headingLabel;

        /**
         * Expansion state belongs to the holder: the item click listener flips it, and binding
         * starts it closed.
         */
        private boolean isExpanded = false;
        public ImageView expandShrinkIcon;
        public RelativeLayout headerLayout;

        public RelativeLayout paymentLayout;
        public TextView paymentLabelTextView;
        public TextView paymentAmountTextView;

        public RelativeLayout transactionsLongDescriptionLayout;
        public TextView transactionsLongDescriptionTextView;

        public ViewHolderTransactions(View view) {
            super(view);
            headingLabel = itemView.findViewById(R.id.view_transaction_entry_date);
            expandShrinkIcon = itemView.findViewById(R.id.view_transaction_cheveron);
            headerLayout = itemView.findViewById(R.id.view_transaction_expand_hide_layout);

            paymentLayout = itemView.findViewById(R.id.view_transaction_payment_layout);
            paymentLabelTextView = itemView.findViewById(R.id.view_transaction_payment_label);
            paymentAmountTextView = itemView.findViewById(R.id.view_transaction_payment_amount);

            transactionsLongDescriptionLayout = itemView.findViewById(R.id.view_transaction_long_desc_layout);
            transactionsLongDescriptionTextView = itemView.findViewById(R.id.view_transaction_long_desc_label);
        }
    }
}
