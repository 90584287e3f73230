/*
 * Builds a one-screen UI in code (Speak button, Native Urdu check box, status line) and turns each
 * tap into one recording on a background thread through BundledRecognition.capture. The activity
 * is also capture's listener, so speech and countdown events reach the status line. Every status
 * change goes through show to get onto the UI thread. The recognizer made in onCreate is closed in
 * onDestroy.
 */
package site.melmeria.asklivo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k2fsa.sherpa.onnx.OfflineRecognizerResult;

/** Records one utterance through the voice gate on a tap and shows its transcription. */
public final class MainActivity extends Activity implements BundledRecognition.ActivityListener {
    private BundledRecognition recognition;
    private TextView status;
    /**
     * Replaced on every tap; MainActivityTest joins it before reading the status.
     */
    Thread capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recognition = new BundledRecognition(getAssets());
        Button speak = new Button(this);
        speak.setText("Speak");
        CheckBox nativeUrdu = new CheckBox(this);
        nativeUrdu.setText("Native Urdu");
        status = new TextView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(speak);
        layout.addView(nativeUrdu);
        layout.addView(status);
        setContentView(layout);

        speak.setOnClickListener(view -> {
            // requestPermissions returns at once, so the thread below starts before the user
            // answers; capture gets granted as a callback rather than as a value.
            if (!granted()) requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
            // Read on the main thread so the worker never touches the check box.
            boolean urdu = nativeUrdu.isChecked();
            // capture blocks while recording, so it runs off the main thread.
            capture = new Thread(() -> {
                String shown;
                try {
                    OfflineRecognizerResult result = recognition.capture(this::granted,
                            () -> show("Listening…"), urdu, this);
                    // MainActivityTest expects, for example, "3.98 s of audio (<|en|>)" here.
                    shown = result == null ? "Nothing heard." : result.getText() + " (" + result.getLang() + ")";
                } catch (IllegalStateException e) {
                    shown = e.getMessage();
                }
                show(shown);
            });
            capture.start();
        });
    }

    private boolean granted() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void show(String text) {
        // Only posts to the UI thread, so the capture thread and the listener callbacks can call
        // it.
        runOnUiThread(() -> status.setText(text));
    }

    @Override
    public void onSpeech() {
        show("Speech…");
    }

    @Override
    public void onCountdown(int seconds) {
        show("Quiet, ending in " + seconds + " s…");
    }

    @Override
    protected void onDestroy() {
        recognition.close();
        super.onDestroy();
    }
}
