package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.elvano.fccmobilecustomer.R;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

/**
 * Visual representation for password strength.
 * The strength is computed using zxcvbn algorithm.
 */
public class ViewPasswordStrengthChecker extends LinearLayout {


    View viewMeterBarContainer;
    View viewMeterBar;


    public ViewPasswordStrengthChecker(final Context context) {
        super(context);

        init(context);
    }

    public ViewPasswordStrengthChecker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPasswordStrengthChecker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        View.inflate(context, R.layout.view_passwordstrength, this);

        viewMeterBarContainer = findViewById(R.id.view_passwordstrength_meterBar_container);
        viewMeterBar = findViewById(R.id.view_passwordstrength_meterBar);
    }

    /**
     * Computes password strength with Zxcvbn and updates the meter bar.
     * @param password the password to rate
     */
    public void updateUI(String password){

        // getRating returns the zxcvbn score, from 0 to 4.
        Integer rating = getRating(password);
        // A score of 0 or lower shows an empty bar. Scores 1 to 4 fill a quarter per point; for
        // example, 2 fills half the container in the medium color. Scores above 4 leave the bar
        // unchanged.
        if( rating <= 0){
            setMeterBar(0, R.color.passwordstrength_weak);
        }

        if (rating == 1){
            setMeterBar(0.25f, R.color.passwordstrength_weak);
        }
        else if (rating == 2){
            setMeterBar(0.50f, R.color.passwordstrength_medium);
        }
        else if (rating == 3){
            setMeterBar(0.75f, R.color.passwordstrength_strong);
        }
        else if (rating == 4){
            setMeterBar(1f, R.color.passwordstrength_verystrong);
        }

    }

    /**
     * Set the layout for meter bar
     *
     * @param percentage fraction of the container width to fill
     * @param colorResId color resource for the bar
     */
    private void setMeterBar(float percentage, int colorResId){
        // Uses the container's current width, which is 0 before the first layout pass and then
        // gives an empty bar. For example, a 400 px container at 0.75 gives a 300 px bar.
        int newMeterBarWidth = (int) (viewMeterBarContainer.getWidth() * percentage);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newMeterBarWidth ,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        viewMeterBar.setLayoutParams(layoutParams);
        viewMeterBar.setBackgroundColor(getResources().getColor(colorResId));
    }

    /**
     * Uses zxcvbn for password strength testing.
     * The score ranges from 0 (weakest) to 4 (strongest).
     * @param password the password to rate
     * @return the zxcvbn score
     * @throws IllegalArgumentException
     */
    private int getRating(String password) throws IllegalArgumentException {
        // The measurement runs synchronously on the calling thread, with a new Zxcvbn for each
        // call.
        Zxcvbn zxcvbn = new Zxcvbn();
        Strength strength = zxcvbn.measure(password);
        return strength.getScore();
    }

    /**
     * Returns true for null as well as for "".
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
