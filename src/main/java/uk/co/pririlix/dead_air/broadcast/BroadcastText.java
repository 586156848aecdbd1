package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Per-broadcast string scrambler.
 *
 *  <p>Stable per-line obfuscation: given the same string, returns the same scrambled output. The
 *  string's hash is the seed, so the same line always scrambles the same way. About 65% of letters
 *  get replaced with glyphs; digits, spaces, and punctuation pass through untouched so the line keeps
 *  its rhythm.
 *
 *  <p>This is not cryptographic — anyone reading the source can reverse it. */
public final class BroadcastText {

    /** Glyph palette for letter replacement. */
    private static final char[] GLYPHS = {'#', '%', '&', '@', '/', '\\', '*', '?', '~', '=', '+'};

    public static List<String> scramble(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(scramble(line));
        return out;
    }

    public static String scramble(String line) {
        // Seeded from String.hashCode, which Java defines exactly, so a line scrambles the same
        // way on every run and server.
        Random rng = new Random(line.hashCode());
        StringBuilder sb = new StringBuilder(line.length());
        for (char c : line.toCharArray()) {
            // Random values are drawn only for letters, so digits and punctuation pass through
            // unchanged. Character.isLetter also matches non-Latin letters.
            if (Character.isLetter(c) && rng.nextFloat() < 0.65f) {
                sb.append(GLYPHS[rng.nextInt(GLYPHS.length)]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private BroadcastText() {}
}
