/*
 * Test screen with a toolbar that switches between a title view and an edit field. A button loads
 * third-party business partners from the customer service and appends one partner view per entry
 * to a vertical layout.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.views.ViewThirdPartyBusinessPartner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMock extends Activity_BaseWithToolbar {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mock);
        // The three toolbar buttons call edit, cancel and confirm, which swap the default and edit
        // sections of the toolbar.
        findViewById(R.id.toolbar_button_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });

        findViewById(R.id.toolbar_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.toolbar_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_mock_linearlayout);
        findViewById(R.id.activity_mock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
                CustomerService service = serviceGenerator.createService(CustomerService.class);

                // Each tap sends a new request and appends its results, so repeated taps add the
                // partners again below the earlier ones.
                service.getThirdParties().enqueue(new Callback<List<ThirdPartyBusinessPartnerDto>>() {
                    @Override
                    public void onResponse(Call<List<ThirdPartyBusinessPartnerDto>> call, Response<List<ThirdPartyBusinessPartnerDto>> response) {
                        Log.d(TAG, "Third Party onResponse: " + response.code());

                        List<ThirdPartyBusinessPartnerDto> partners = response.body();
                        // Unsuccessful responses and network failures are only logged; nothing is
                        // shown to the user.
                        if (response.isSuccessful()){
                            for (ThirdPartyBusinessPartnerDto p :
                                    partners) {
                                ViewThirdPartyBusinessPartner v = new ViewThirdPartyBusinessPartner(getContext(), p);
                                linearLayout.addView(v);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<List<ThirdPartyBusinessPartnerDto>> call, Throwable t) {
                        Log.d(TAG, "Third Party onFailure.", t);
                    }
                });

            }
        });

    }

    /**
     * Copies the current title into the edit field before showing it, so editing starts from the
     * displayed text.
     */
    private void edit(){
        TextView textView = (TextView) findViewById(R.id.toolbar_textview);
        String title = textView.getText().toString();
        EditText editText = (EditText)findViewById(R.id.toolbar_edittext);
        editText.setText(title);

        findViewById(R.id.toolbar_defaultmode).setVisibility(View.GONE);
        findViewById(R.id.toolbar_editmode).setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the default section without copying the edited text back, so the title keeps its
     * earlier value.
     */
    private void cancel(){
        findViewById(R.id.toolbar_defaultmode).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_editmode).setVisibility(View.GONE);
    }

    /**
     * Copies the edited text to the title, then reuses cancel to switch the sections back.
     */
    private void confirm(){
        EditText editText = (EditText)findViewById(R.id.toolbar_edittext);
        String title = editText.getText().toString();
        TextView textView = (TextView) findViewById(R.id.toolbar_textview);
        textView.setText(title);
        cancel();
    }
}
