package site.melmeria.asklivo;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Decides whether a translation should be spoken: the detected and target
 * languages must differ, and the translation must be non-empty and differ from
 * the source text once punctuation, spacing and case are ignored.
 */
final class TranslationPlayback {
    private TranslationPlayback() {}

    static boolean shouldSpeak(String sourceText, String translatedText, String detectedLanguage, String targetLanguage) {
        // A null translation throws here, even when the languages match.
        String spoken = normalized(translatedText);
        // Exact string match, so case or tag variants count as different languages.
        if (detectedLanguage.equals(targetLanguage)) return false;

        return !spoken.isEmpty() && !normalized(sourceText).equals(spoken);
    }

    private static String normalized(String text) {
        // "Hello, World!" and "hello world" both become "helloworld" and compare equal.
        return Normalizer.normalize(text, Normalizer.Form.NFKC)
                .replaceAll("[\\p{P}\\p{Z}\\s]+", "")
                .toLowerCase(Locale.ROOT);
    }
}
