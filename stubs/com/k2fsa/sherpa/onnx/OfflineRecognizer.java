// Stand-in for sherpa-onnx's OfflineRecognizer: its native engine and the Whisper tiny model can't be had here.
// It recognises nothing: the text tells how many seconds of audio the stream was given, and the language
// is the configured one, or detectedLanguage where the config leaves it empty (detect).
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.util.Locale;

public class OfflineRecognizer {
    /** What "detection" answers; a caller may set it beforehand. */
    public static String detectedLanguage = "en";

    private final OfflineRecognizerConfig config;

    /**
     * Loads nothing from the asset manager or config files, unlike sherpa-onnx.
     */
    public OfflineRecognizer(AssetManager assetManager, OfflineRecognizerConfig config) {
        this.config = config;
    }

    public OfflineStream createStream() {
        return new OfflineStream();
    }

    public void decode(OfflineStream stream) {
        String language = config.modelConfig.whisper.language;
        if (language == null || language.isEmpty()) language = detectedLanguage;
        stream.result = new OfflineRecognizerResult(
                String.format(Locale.ROOT, "%.2f s of audio", stream.seconds), "<|" + language + "|>");
    }

    public OfflineRecognizerResult getResult(OfflineStream stream) {
        return stream.result;
    }

    /**
     * Frees nothing, unlike sherpa-onnx, where it frees the native recognizer.
     */
    public void release() {}
}
