/*
 * Builds an activity with three stacked 200×100 coloured views and captures its decor view through
 * ViewScreenshotter, with a secure-id set that names only the password view. It then checks the
 * pixel at each view's centre, the reported hidden rectangles and the reported secure names.
 * Results arrive through the listener's onResult into a shared array. The main looper must be
 * idled after capture before the array is read.
 */
package com.lanviza.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.app.posterity.R;
import com.lanviza.utils.HiddenElements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screenshot library's job: a window's view tree drawn into one bitmap, the views whose id
 * names are secure masked black, the others drawn as they are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    @Test
    public void secureViewIsMaskedAndOthersAreDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        View red = coloured(activity, Color.RED, View.NO_ID);
        // Only this id name is in the secure set; the blue view also has an id (edt_signin_email)
        // and must still be drawn, so having an id alone does not mask a view.
        View secure = coloured(activity, Color.GREEN, R.id.edt_signin_password);
        View blue = coloured(activity, Color.BLUE, R.id.edt_signin_email);
        content.addView(red, new LinearLayout.LayoutParams(200, 100));
        content.addView(secure, new LinearLayout.LayoutParams(200, 100));
        content.addView(blue, new LinearLayout.LayoutParams(200, 100));
        activity.setContentView(content);
        // Idling runs the pending layout pass, so the views have sizes and screen positions before
        // the capture and before screenRect reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // The anonymous listener can only write to an effectively final local, so results go into
        // slots: 0 bitmap, 1 hidden elements, 2 secure traits.
        final Object[] result = new Object[3];
        ViewScreenshotter screenshotter = new ViewScreenshotter(
                new SecureViewIds(Collections.singleton("edt_signin_password")), new ScreenshotListener() {
            @Override
            public void onCaptured(Bitmap bitmap, long elapsedMs) {
            }

            @Override
            public void onResult(Bitmap bitmap, HiddenElements hiddenElements, Set<String> secureTraits, List<Bitmap> opaqueBitmaps) {
                result[0] = bitmap;
                result[1] = hiddenElements;
                result[2] = secureTraits;
            }
        });
        screenshotter.setOptionE(true);
        screenshotter.setOptionF(true);
        screenshotter.capture(new View[]{activity.getWindow().getDecorView()});
        // Results are read only after this idle; if onResult has not run by then, result[0] stays
        // null and assertNotNull fails.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = (Bitmap) result[0];
        assertNotNull("no screenshot", bitmap);
        // The views stack vertically, so if content starts at screen y0, the secure view spans
        // y0+100 to y0+200 and its centre pixel is at x 100, y y0+150.
        assertEquals(Color.RED, centre(bitmap, red));
        assertEquals(Color.BLACK, centre(bitmap, secure));
        assertEquals(Color.BLUE, centre(bitmap, blue));
        // The masked area and the secure id name are reported.
        assertEquals(Collections.singletonList(screenRect(secure)), ((HiddenElements) result[1]).getRects());
        assertEquals(Collections.singleton("edt_signin_password"), result[2]);
    }

    private static View coloured(Activity activity, int colour, int id) {
        View view = new View(activity);
        view.setBackgroundColor(colour);
        view.setId(id);
        return view;
    }

    private static Rect screenRect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen coordinates are used on the assumption that bitmap pixels line up with the
        // screen, since the capture starts from the decor view.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Sampling the centre keeps the check away from the view's edges.
     */
    private static int centre(Bitmap bitmap, View view) {
        Rect rect = screenRect(view);
        return bitmap.getPixel(rect.centerX(), rect.centerY());
    }
}
