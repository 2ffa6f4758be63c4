package com.app.posterity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host would: starts activities from the intents the app sends, lets the
 * main looper and the network run, and reads what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app's calls in flight end, so that their answers reach this test's screens and
     * not the next test's.
     */
    public static void settle() throws Exception {
        for (String name : new String[]{"retrofit", "retrofitUpload"}) {
            Field field = ApiClient.class.getDeclaredField(name);
            field.setAccessible(true);
            Retrofit retrofit = (Retrofit) field.get(null);
            if (retrofit == null) continue;
            Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            await(() -> dispatcher.runningCallsCount() == 0);
        }
    }

    /** Starts the launcher activity as the launcher does. */
    public static Activity launch(Class<? extends Activity> launcher) throws Exception {
        Backend.ensureRunning();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The intent of the next activity the app starts, waiting for it. */
    public static Intent nextIntent() {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the next activity the app asks for and returns it once its progress dialog is gone. */
    public static <T extends Activity> T next() throws Exception {
        return start(nextIntent());
    }

    /** Starts the activity an intent asks for and returns it once its progress dialog is gone. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return activity;
    }

    /** Marks the intro as seen, as a first run does when its last slide is done. */
    public static void introSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putBoolean("intro", true).commit();
    }

    /** From the launcher, logs a user in on the login screen and returns the screen that follows. */
    public static <T extends Activity> T login(String email, String password) throws Exception {
        introSeen();
        launch(SplashActivity.class);
        Activity login = next();
        ((EditText) login.findViewById(R.id.edt_signin_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_signin_password)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return next();
    }

    /** Types into a screen's text field. */
    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Waits for a fragment of the type, among the screen's fragments and theirs, with its view. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        final Fragment[] found = new Fragment[1];
        await(() -> (found[0] = find(((AppCompatActivity) activity).getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return (T) found[0];
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The texts of the visible text views of a fragment, one a line. */
    public static String texts(Fragment fragment) {
        return texts(fragment.getView());
    }

    /** The texts of the visible text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The message of the app's alert on screen, or "" when none shows. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for a row of the list, laid out, whose texts contain the text. */
    public static View row(RecyclerView list, String text) {
        final View[] found = new View[1];
        await(() -> (found[0] = findRow(list, text)) != null);
        return found[0];
    }

    private static View findRow(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Lays the list out at a phone's width, tall enough for its rows. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1));
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
