/*
 * Feeds DominantVoiceGate frames of constant level and checks when it locks onto a voice, the gain
 * it gives afterwards, and how steady background noise raises the lock.
 */
package site.melmeria.asklivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class DominantVoiceGateTest {
    /**
     * All 320 samples equal level, so the frame's peak and average magnitude are both level.
     */
    private static DominantVoiceGate.Decision inspect(DominantVoiceGate gate, int level) {
        short[] frame = new short[320];
        Arrays.fill(frame, (short) level);
        return gate.inspect(frame, frame.length);
    }

    @Test
    public void locksOnTwoLoudFramesThenAttenuatesQuieterOnes() {
        DominantVoiceGate gate = new DominantVoiceGate();
        DominantVoiceGate.Decision first = inspect(gate, 2000);
        assertFalse(first.locked || first.speech);
        assertEquals(0f, first.gain, 0f);
        DominantVoiceGate.Decision second = inspect(gate, 2000);
        assertTrue(second.locked && second.speech);
        assertEquals(1f, second.gain, 0f);

        assertEquals(1f, inspect(gate, 2000).gain, 0f);
        DominantVoiceGate.Decision near = inspect(gate, 300);
        assertFalse(near.speech);
        assertEquals(0.22f, near.gain, 0f);
        assertEquals(0.05f, inspect(gate, 0).gain, 0f);
    }

    @Test
    public void needsTwoFramesInARowWithAPeakOf720() {
        DominantVoiceGate gate = new DominantVoiceGate();
        inspect(gate, 2000);
        // The silent frame breaks the run, so the next loud frame counts as a first one again.
        inspect(gate, 0);
        assertFalse(inspect(gate, 2000).locked);
        inspect(gate, 500);
        // Two frames in a row at 500 stay below the 720 peak, so there is no lock.
        assertFalse(inspect(gate, 500).locked);
    }

    @Test
    public void floorRaisedByBackgroundNoiseRaisesTheLock() {
        DominantVoiceGate gate = new DominantVoiceGate();
        for (int i = 0; i < 300; i++) inspect(gate, 400);
        inspect(gate, 800);
        // 800 clears the 720 peak, yet after 300 frames at 400 the raised floor still keeps the
        // gate unlocked.
        assertFalse(inspect(gate, 800).locked);
    }
}
