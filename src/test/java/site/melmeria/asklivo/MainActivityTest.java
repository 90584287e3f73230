/*
 * Runs MainActivity under Robolectric with a scripted microphone and reads back the status line.
 * Voice feeds ShadowAudioRecord a tone, then silence. speak sets the permission and the check box,
 * taps Speak, joins the capture thread and idles the main looper so the posted status text lands.
 */
package site.melmeria.asklivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A 1 kHz tone for loudFrames 20 ms frames, then silence. */
    private static final class Voice implements ShadowAudioRecord.AudioRecordSource {
        final int loudFrames;
        /**
         * Samples handed out so far; keeps the tone continuous across reads and shows how much
         * capture read.
         */
        int read;

        Voice(int loudFrames) {
            this.loudFrames = loudFrames;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, read++) {
                // 16 samples per cycle at 320 samples per 20 ms (16 kHz) gives 1 kHz, at amplitude
                // 8000.
                data[offset + i] = read < loudFrames * 320 ? (short) (8000 * Math.sin(read * 2 * Math.PI / 16)) : 0;
            }
            return size;
        }
    }

    private MainActivity activity;

    private String speak(Voice voice, boolean permitted, boolean nativeUrdu) throws InterruptedException {
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(voice);
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup views = (ViewGroup) layout.getChildAt(0);
        ((CheckBox) views.getChildAt(1)).setChecked(nativeUrdu);
        views.getChildAt(0).performClick();
        activity.capture.join();
        // The status text was posted with runOnUiThread and only lands once the paused main looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) views.getChildAt(2)).getText().toString();
    }

    @After
    public void reset() {
        // detectedLanguage is static, so a value set in one test would leak into the next.
        OfflineRecognizer.detectedLanguage = "en";
    }

    @Test
    public void tapTranscribesTheUtterance() throws InterruptedException {
        // Kept from the second loud frame (the lock) through 150 silent frames: 199 frames, 3.98 s.
        assertEquals("3.98 s of audio (<|en|>)", speak(new Voice(50), true, false));
    }

    @Test
    public void captureBranches() throws InterruptedException {
        Voice silence = new Voice(0);
        assertEquals("Nothing heard.", speak(silence, true, false));
        // Silence is read for 300 frames, which is 96,000 samples or 6 s, before capture gives up.
        assertEquals(300 * 320, silence.read);

        OfflineRecognizer.detectedLanguage = "hi";
        // Detection would answer hi, yet the tag is ur: with Native Urdu checked, the language is
        // set in the config instead of being detected.
        assertEquals("3.98 s of audio (<|ur|>)", speak(new Voice(50), true, true));

        Voice unheard = new Voice(50);
        // Revokes the grant left by the earlier calls, since speak only ever grants.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("Nothing heard.", speak(unheard, false, false));
        assertEquals(0, unheard.read);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
