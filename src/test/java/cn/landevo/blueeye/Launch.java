/*
 * Walks the app's chain of activities one intent at a time. Each intent's component class is built
 * and taken through its lifecycle, its view tree is printed recursively, and the window plus any
 * newly shown dialogs are drawn onto one bitmap that is saved once the round ends. A count of
 * dialogs already handled is carried from round to round, so each dialog is reported only once.
 * The next intent comes from polling the application's shadow until one appears or the wait runs
 * out.
 */
package cn.landevo.blueeye;

/*
 * The start of the app, not a test: under Robolectric it starts the manifest's MAIN/LAUNCHER
 * activity as Android's launcher does, taps 同意 in the privacy dialog, then starts each activity
 * that the app asks for. For each it prints the class name, the texts its window and dialogs show
 * and a WebView's loaded URL, and writes a PNG of the screen to target/screens/.
 * Run: mvn -q test -Dtest=Launch
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER entry; if there is none this is null and the loop
        // below never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // Index into the shown-dialog list, which keeps growing across every activity in this run;
        // only entries from this index on belong to the current activity.
        int dialogsShown = 0;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, resume and visible, so the decor view is already laid
            // out and has a size when it is measured below.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getName());
            View window = activity.getWindow().getDecorView();
            // The size comes from the laid-out decor view; a zero width or height would make
            // createBitmap throw.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            print(window);
            window.draw(canvas);
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs.subList(dialogsShown, dialogs.size())) {
                System.out.println("-- dialog");
                View view = dialog.getWindow().getDecorView();
                print(view);
                canvas.save();
                // Centres the dialog on the screen, e.g. screen 320x470 and dialog 280x200 give an
                // offset of (20, 135); save/restore undoes the shift before the next dialog is
                // drawn.
                canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
            dialogsShown = dialogs.size();
            // Only the most recently shown dialog is searched, and findViewById gives null when it
            // has no such button.
            View agree = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1).findViewById(R.id.btn_agree);
            if (agree != null && agree.isShown()) { // the user reads the privacy policy and taps 同意
                System.out.println("-- tap 同意");
                agree.performClick();
                // Runs the main-looper work the click posted, such as dismissing the dialog or
                // starting the next activity, before polling begins.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The bitmap was drawn before the tap, so the PNG shows the dialog still open; an
            // activity reached twice overwrites its own file.
            try (FileOutputStream out = new FileOutputStream(new File(screens, type.getSimpleName() + ".png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = null;
            // Up to 100 polls 10 ms apart, about one second; if nothing starts, intent stays null
            // and the outer loop ends.
            for (int i = 0; i < 100 && intent == null; i++) { // the app may start the next one from a thread
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * Depth-first walk in which an INVISIBLE or GONE view hides its whole subtree. WebView is
     * tested before ViewGroup because it is a ViewGroup, so its children are never walked, and a
     * TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
