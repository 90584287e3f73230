// Stand-in for sherpa-onnx's OfflineWhisperModelConfig (the library is not served here): model files, language and task.
package com.k2fsa.sherpa.onnx;

public class OfflineWhisperModelConfig {
    String encoder;
    String decoder;
    String language;
    String task;

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public void setDecoder(String decoder) {
        this.decoder = decoder;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Stored only; this stub's decode ignores the task, unlike sherpa-onnx, where translate gives
     * English text.
     */
    public void setTask(String task) {
        this.task = task;
    }
}
