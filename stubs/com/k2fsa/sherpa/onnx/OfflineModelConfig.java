// Stand-in for sherpa-onnx's OfflineModelConfig (the library is not served here): threads, tokens and the Whisper config.
package com.k2fsa.sherpa.onnx;

public class OfflineModelConfig {
    final OfflineWhisperModelConfig whisper = new OfflineWhisperModelConfig();
    int numThreads;
    String tokens;

    /**
     * Stored only, whereas sherpa-onnx runs inference on that many threads.
     */
    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public OfflineWhisperModelConfig getWhisper() {
        return whisper;
    }
}
