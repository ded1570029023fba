package ca.elvano.fccmobilecustomer;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host side, registered for every run in robolectric.properties: Toast.makeText as on a device
 * for target SDK 29, with the system text view that the MFA screens restyle.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        try {
            toast.setView((View) Class.forName("android.widget.ToastPresenter")
                    .getMethod("getTextToastView", Context.class, CharSequence.class).invoke(null, context, text));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return toast;
    }
}
