/*
 * Routes an incoming app link by its first path segment: "email-expired" opens the
 * expired-verification screen, "password" opens password creation with the link's token query
 * parameter, and an empty or other path opens nothing. Each branch finishes this activity, so it
 * never stays on the back stack.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ca.elvano.fccmobilecustomer.R;

import java.util.List;

public class ActivityDeepLinkDispatcher extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_dispatcher);

        Uri appLinkUri = getIntent().getData();

        List<String> segments = appLinkUri.getPathSegments();

        if(!segments.isEmpty() && segments.get(0).equals("email-expired") ) {
            startActivity(new Intent(getContext(), ActivityEmailVerificationExpired.class));
            this.finish();
        } else if(!segments.isEmpty() && segments.get(0).equals("password")) {
            // getQueryParameter gives null when the link has no token, and that null is passed on
            // as the extra.
            String token = appLinkUri.getQueryParameter("token");

            Intent intent = new Intent(getContext(), ActivityRegistrationCreatePassword.class);
            intent.putExtra(ActivityRegistrationCreatePassword.KEY_TOKEN, token);
            startActivity(intent);

            this.finish();
        } else {
            this.finish();
        }
    }
}
