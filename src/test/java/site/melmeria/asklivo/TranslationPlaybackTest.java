/*
 * Checks that shouldSpeak is true only for a translation into another language whose words differ
 * from the source, ignoring case, punctuation and spacing, and false when nothing but punctuation
 * remains.
 */
package site.melmeria.asklivo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TranslationPlaybackTest {
    @Test
    public void speaksATranslationThatDiffers() {
        assertTrue(TranslationPlayback.shouldSpeak("Hello, world!", "Hola, mundo!", "en", "es"));
    }

    @Test
    public void staysSilentForSameLanguageUnchangedOrEmptyTranslation() {
        assertFalse(TranslationPlayback.shouldSpeak("Hello", "Hola", "es", "es"));
        assertFalse(TranslationPlayback.shouldSpeak("Hello, World!", " hello   world ", "en", "es"));
        assertFalse(TranslationPlayback.shouldSpeak("Hello", " ?! ", "en", "es"));
    }
}
