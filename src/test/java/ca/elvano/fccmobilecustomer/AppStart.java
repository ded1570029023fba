/*
 * Runs the app as a user would against the backend that AppHost starts, then opens the launcher.
 * For each page of its ViewPager, it switches to that page, waits for the app to settle, prints
 * every visible non-empty text, and saves a screenshot of the whole window.
 */
package ca.elvano.fccmobilecustomer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ca.elvano.fccmobilecustomer.activities.ActivityHome;

/**
 * The start command (README): the app as its user starts it, against the backend stand-in. Prints
 * each tab of the launcher's screen and writes its screenshot to target/start-<tab number>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.start();
        ActivityHome home = AppHost.home();
        ViewPager pager = home.findViewById(R.id.activity_home_viewpager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // Passing false switches the page without animation, and the settle that follows lets
            // any calls the page starts finish before anything is captured.
            pager.setCurrentItem(tab, false);
            AppHost.settle();
            View screen = home.getWindow().getDecorView();
            System.out.println("==== " + pager.getAdapter().getPageTitle(tab));
            print(screen);
            // The decor view is sized by the configured qualifiers, so 360x640 dp at xhdpi
            // (density 2) gives a 720x1280 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a missing target folder makes
            // FileOutputStream throw FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start-" + tab + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(View view) {
        // A view that is not shown or has no on-screen area is skipped together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts print depth-first in child order, and an empty TextView prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
