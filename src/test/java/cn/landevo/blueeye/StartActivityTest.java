/*
 * Tests the privacy-consent gate in StartActivity. On the first launch the policy dialog must show
 * and nothing may start. Tapping agree must dismiss the dialog, store a flag in the "file"
 * preferences and start SartMainActivity, after which a later launch skips the dialog and goes to
 * VersionSetting. Started intents are polled instead of read once.
 */
package cn.landevo.blueeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchShowsPrivacyPolicyAndWaitsForAnAnswer() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策授权提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        String policy = new String(app.getAssets().open("privacy.txt").readAllBytes(), StandardCharsets.UTF_8);
        // The dialog must show the whole privacy.txt asset, decoded as UTF-8.
        assertEquals(policy, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Gives any background start 200 ms to happen before asserting that nothing was started
        // and the activity is not finishing.
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreeingOpensShopPageIsRememberedAndLaterLaunchOpensSettings() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_agree).performClick();
        // Lets work posted by the click run, including the dismissal checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(SartMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The default of false makes the assertion fail when the key was never written.
        assertTrue(app.getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", false));

        Robolectric.buildActivity(StartActivity.class).setup();
        // The stored flag routes this second launch to VersionSetting.
        assertEquals(VersionSetting.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The shown-dialog count covers the whole test, so 1 means the second launch opened no
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // StartActivity starts the shop page from a thread of its own
    private Intent nextStartedActivity() throws InterruptedException {
        // Up to 200 polls 10 ms apart, about two seconds; the first intent found is consumed and
        // returned.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }
}
