/*
 * Classifies sample frames by RMS level in two phases. Before locking, it tracks an adaptive noise
 * floor and waits for two consecutive loud frames. After locking, it follows a decaying voice
 * level and turns each frame's loudness into a speech flag and a gain.
 */
package site.melmeria.asklivo;

/**
 * Locks onto the first voice that stays clearly above the adaptive noise floor
 * and attenuates quieter frames afterwards.
 */
final class DominantVoiceGate {
    static final class Decision {
        final boolean speech;
        final boolean locked;
        final float gain;
        final int rms;

        Decision(boolean locked, boolean speech, float gain, int rms) {
            this.locked = locked;
            this.speech = speech;
            this.gain = gain;
            this.rms = rms;
        }
    }

    private double noiseFloor = 110;
    private double dominantLevel;
    private int consecutiveDominantFrames;
    private boolean locked;

    Decision inspect(short[] frame, int count) {
        long energy = 0;
        int peak = 0;
        for (int i = 0; i < count; i++) {
            int sample = frame[i];
            energy += (long) sample * sample;
            peak = Math.max(peak, Math.abs(sample));
        }
        int rms = count == 0 ? 0 : (int) Math.sqrt((double) energy / count);

        if (!locked) {
            // With the starting floor of 110, 110 * 2.65 = 291.5, so the fixed 300 applies; a
            // frame also needs a peak of at least 720.
            double absoluteThreshold = Math.max(300, noiseFloor * 2.65);
            if (rms >= absoluteThreshold && peak >= 720) {
                dominantLevel = Math.max(dominantLevel, rms);
                consecutiveDominantFrames++;
                if (consecutiveDominantFrames >= 2) locked = true;
            } else {
                consecutiveDominantFrames = 0;
                // The floor rises slowly and falls fast: from 110, a frame of rms 200 moves it to
                // 110 * 0.975 + 200 * 0.025 = 112.25. It stops adapting once locked.
                double adaptation = rms > noiseFloor ? 0.025 : 0.12;
                noiseFloor = clamp(noiseFloor * (1 - adaptation) + rms * adaptation, 55, 900);
            }
            // Audio is muted until the dominant voice has been identified.
            return new Decision(locked, locked, locked ? 1 : 0, rms);
        }

        // The voice level decays by 0.997 per frame unless a louder frame raises it. With a level
        // of 3000 and a floor of 110, the threshold is max(198, 510) = 510, so rms 400 (at least
        // 357) gets gain 0.22 and rms 300 gets 0.05.
        dominantLevel = Math.max(rms, dominantLevel * 0.997);
        double threshold = Math.max(noiseFloor * 1.8, dominantLevel * 0.17);
        boolean speaking = rms >= threshold;
        // Once locked, frames below the speech threshold are attenuated.
        float gain = speaking ? 1f : (rms >= threshold * 0.7 ? 0.22f : 0.05f);
        return new Decision(true, speaking, gain, rms);
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }
}
