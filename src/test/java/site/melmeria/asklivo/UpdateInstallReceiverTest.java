/*
 * Sends PackageInstaller status broadcasts straight to UpdateInstallReceiver and checks the
 * result: a pending user action starts the enclosed confirmation intent, while final outcomes
 * become toasts.
 */
package site.melmeria.asklivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(int status, String message) {
        app.sendBroadcast(new Intent(app, UpdateInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message)
                .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")));
        // The broadcast is delivered on the main looper, which Robolectric holds until idled, so
        // the receiver has run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pendingUserActionStartsTheConfirmationWithoutAToast() {
        broadcast(PackageInstaller.STATUS_PENDING_USER_ACTION, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", started.getAction());
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; only that
        // bit is checked.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsTheOutcome() {
        broadcast(PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("AskLivo updated successfully.", ShadowToast.getTextOfLatestToast());
        broadcast(PackageInstaller.STATUS_FAILURE_STORAGE, "No space");
        assertEquals("Update failed: No space", ShadowToast.getTextOfLatestToast());
        // A failure with a message shows it after "Update failed: "; this one, with none, gets a
        // fixed text instead.
        broadcast(PackageInstaller.STATUS_FAILURE, null);
        assertEquals("The AskLivo update could not be installed.", ShadowToast.getTextOfLatestToast());
    }
}
