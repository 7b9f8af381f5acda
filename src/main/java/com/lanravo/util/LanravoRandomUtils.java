package com.lanravo.util;

import com.lanravo.model.Match;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hands out the random generator of a match. The generator is seeded from the match id, so every
 * player of one match draws the same sequence of numbers.
 */
public final class LanravoRandomUtils {

    private static LanravoRandomUtils sInstance;

    private final String matchId;
    private final LanravoRandom random;

    private LanravoRandomUtils(String matchId, LanravoRandom random) {
        this.matchId = matchId;
        this.random = random;
    }

    /**
     * Returns the holder of the generator for the given match. The same holder (and so the same
     * generator, continuing its sequence) is returned as long as the match id does not change.
     * A null match, or a match without an id, gets a time-seeded generator.
     *
     * @param match the current match, may be null
     */
    public static synchronized LanravoRandomUtils getInstance(Match match) {
        String id = match == null ? null : match.getId();
        if (id == null) {
            return new LanravoRandomUtils(null, new LanravoRandom());
        }
        if (sInstance == null || !id.equals(sInstance.matchId)) {
            sInstance = new LanravoRandomUtils(id, new LanravoRandom(seedFor(id)));
        }
        return sInstance;
    }

    /**
     * @return the generator of this match
     */
    public LanravoRandom getRandom() {
        return random;
    }

    /**
     * Derives a 64-bit seed from a match id: the first eight bytes of its SHA-256 digest.
     */
    private static long seedFor(String matchId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(matchId.getBytes(StandardCharsets.UTF_8));
            long seed = 0;
            for (int i = 0; i < 8; i++) {
                seed = (seed << 8) | (digest[i] & 0xff);
            }
            return seed;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
