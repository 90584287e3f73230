// Stand-in for sherpa-onnx's OfflineRecognizerResult (the library is not served here): text and Whisper language tag.
package com.k2fsa.sherpa.onnx;

public class OfflineRecognizerResult {
    private final String text;
    private final String lang;

    OfflineRecognizerResult(String text, String lang) {
        this.text = text;
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public String getLang() {
        return lang;
    }
}
