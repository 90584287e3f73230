/*
 * Records one spoken utterance at 16 kHz mono and transcribes it with a bundled Whisper model
 * through sherpa-onnx. capture reads 20 ms frames through a fresh DominantVoiceGate, keeps audio
 * only from the moment the gate locks, and scales it by the gate's gain. Recording stops after
 * three seconds without speech or at ninety seconds of audio. The kept samples are decoded by a
 * lazily built recognizer, and again by an Urdu-forced one when requested and the first pass
 * reports Hindi or Nepali. Both recognizers stay cached until close releases them.
 */
package site.melmeria.asklivo;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MicrophoneDirection;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.k2fsa.sherpa.onnx.OfflineRecognizer;
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig;
import com.k2fsa.sherpa.onnx.OfflineRecognizerResult;
import com.k2fsa.sherpa.onnx.OfflineStream;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

final class BundledRecognition {
    private static final int RATE = 16000;
    /**
     * 320 samples at 16000 Hz is one 20 ms frame, so the frame counts in capture (300, 150, 50)
     * are timed against it.
     */
    private static final int FRAME = 320;

    interface ActivityListener {
        void onSpeech();

        void onCountdown(int seconds);
    }

    private final AssetManager assets;
    private OfflineRecognizer recognizer;
    private OfflineRecognizer urduRecognizer;

    BundledRecognition(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Returns null when allowed is false before or after recording, when no voice locks within 300
     * frames, or when fewer than RATE / 4 = 4000 samples (250 ms) were kept. allowed is polled on
     * every frame, so it can end recording early, and listening runs only once the microphone
     * reports that it is recording.
     */
    OfflineRecognizerResult capture(BooleanSupplier allowed, Runnable listening, boolean nativeUrdu, ActivityListener activity) {
        if (recognizer == null) recognizer = createRecognizer("");
        if (!allowed.getAsBoolean()) return null;

        short[] block = new short[FRAME];
        // Holds 90 seconds, 1,440,000 samples, and the loop condition stops before a full frame
        // could overflow it.
        float[] audio = new float[RATE * 90];
        int samples = 0;
        int waiting = 0;
        int quiet = 0;
        int lastCountdown = 0;

        DominantVoiceGate gate = new DominantVoiceGate();
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size < 0) throw new IllegalStateException("Microphone format unavailable");
        AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, FRAME * 4));
        NoiseSuppressor noiseSuppressor = null;
        AutomaticGainControl automaticGain = null;
        try {
            try {
                microphone.setPreferredMicrophoneDirection(
                        MicrophoneDirection.MIC_DIRECTION_TOWARDS_USER);
            } catch (RuntimeException ignored) {}
            // A failing audio effect stops the effect setup but not the recording.
            try {
                if (NoiseSuppressor.isAvailable()) {
                    noiseSuppressor = NoiseSuppressor.create(microphone.getAudioSessionId());
                    if (noiseSuppressor != null) noiseSuppressor.setEnabled(true);
                }
                // Automatic gain stays off; the voice gate decides the gain.
                if (AutomaticGainControl.isAvailable()) {
                    automaticGain = AutomaticGainControl.create(microphone.getAudioSessionId());
                    if (automaticGain != null) {
                        try {
                            automaticGain.setEnabled(false);
                        } catch (RuntimeException ignored) {}
                    }
                }
            } catch (RuntimeException ignored) {}
            microphone.startRecording();
            if (microphone.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("Microphone did not start");
            }
            listening.run();
            while (allowed.getAsBoolean() && samples <= audio.length - FRAME) {
                int read = microphone.read(block, 0, FRAME);
                if (read <= 0) throw new IllegalStateException("Microphone read failed");
                // The gate keeps state between frames, so every frame must pass through it in
                // order, including frames discarded while waiting.
                DominantVoiceGate.Decision decision = gate.inspect(block, read);
                if (samples == 0 && !decision.locked) {
                    // Nothing is kept until the gate locks onto a voice; give up after 300 frames.
                    if (++waiting >= 300) return null;
                    continue;
                }

                for (int i = 0; i < read; i++) {
                    // Samples are scaled to about -1..1 and then multiplied by the gate's gain, so
                    // quiet frames after lock are stored attenuated rather than dropped.
                    audio[samples++] = block[i] / 32768f * decision.gain;
                }
                if (decision.speech) {
                    // onSpeech fires when speech returns after a countdown was shown, and for
                    // speech in the first two kept frames (samples 320 or 640). Resetting
                    // lastCountdown lets the next silence report 3 again.
                    if (lastCountdown != 0) {
                        activity.onSpeech();
                        lastCountdown = 0;
                    } else if (samples <= FRAME * 2) {
                        activity.onSpeech();
                    }
                    quiet = 0;
                } else {
                    quiet++;
                    // Quiet frames map to a countdown: 1 to 49 give 3, 50 to 99 give 2, and 100 to
                    // 149 give 1. onCountdown fires only when the value changes.
                    int seconds = Math.max(1, 3 - (quiet / 50));
                    if (seconds != lastCountdown) {
                        lastCountdown = seconds;
                        activity.onCountdown(seconds);
                    }
                }
                // 150 silent frames of 20 ms end the utterance.
                if (quiet >= 150) break;
            }
        } finally {
            // Runs on every exit, including the early null return and thrown errors, so the
            // effects and the microphone are released.
            if (automaticGain != null) automaticGain.release();
            if (noiseSuppressor != null) noiseSuppressor.release();
            microphone.release();
        }

        if (!allowed.getAsBoolean() || samples < RATE / 4) return null;
        OfflineRecognizerResult result = decode(recognizer, Arrays.copyOf(audio, samples));
        // Strips the token brackets, so a reported "<|hi|>" becomes "hi".
        String language = result.getLang().replace("<|", "").replace("|>", "");
        // The same kept samples are decoded again by the "ur" recognizer, and only that second
        // result is returned.
        if (nativeUrdu && allowed.getAsBoolean() && (language.equals("hi") || language.equals("ne"))) {
            if (urduRecognizer == null) urduRecognizer = createRecognizer("ur");
            return decode(urduRecognizer, Arrays.copyOf(audio, samples));
        }
        return result;
    }

    /**
     * Both recognizers load the same tiny Whisper files from assets with two threads; only the
     * forced language differs.
     */
    private OfflineRecognizer createRecognizer(String forcedLanguage) {
        OfflineRecognizerConfig config = new OfflineRecognizerConfig();
        config.getModelConfig().setNumThreads(2);
        config.getModelConfig().setTokens("asr/tiny-tokens.txt");
        config.getModelConfig().getWhisper().setEncoder("asr/tiny-encoder.int8.onnx");
        config.getModelConfig().getWhisper().setDecoder("asr/tiny-decoder.int8.onnx");
        config.getModelConfig().getWhisper().setLanguage(forcedLanguage);
        config.getModelConfig().getWhisper().setTask("transcribe");
        return new OfflineRecognizer(assets, config);
    }

    /**
     * The stream is released in finally even when decoding throws, and the result is read before
     * release.
     */
    private static OfflineRecognizerResult decode(OfflineRecognizer target, float[] audio) {
        OfflineStream stream = target.createStream();
        try {
            stream.acceptWaveform(audio, RATE);
            target.decode(stream);
            return target.getResult(stream);
        } finally {
            stream.release();
        }
    }

    void close() {
        if (recognizer != null) recognizer.release();
        if (urduRecognizer != null) urduRecognizer.release();
    }
}
