// Stand-in for sherpa-onnx's OfflineRecognizerConfig (the library is not served here): holds the model config.
package com.k2fsa.sherpa.onnx;

public class OfflineRecognizerConfig {
    final OfflineModelConfig modelConfig = new OfflineModelConfig();

    public OfflineModelConfig getModelConfig() {
        return modelConfig;
    }
}
