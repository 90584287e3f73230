// Stand-in for sherpa-onnx's OfflineStream (the library is not served here): counts the audio it is given.
package com.k2fsa.sherpa.onnx;

public class OfflineStream {
    double seconds;
    OfflineRecognizerResult result;

    public void acceptWaveform(float[] samples, int sampleRate) {
        seconds += (double) samples.length / sampleRate;
    }

    /**
     * Empty here; in sherpa-onnx it frees the native stream.
     */
    public void release() {}
}
