package com.lanravo.util;

import java.util.Random;

/**
 * The random number generator a game uses during a match, obtained through
 * {@code Lanravo.getRandom()}. It is a {@link java.util.Random}, whose algorithm is fixed by its
 * specification, so two generators made with the same seed return the same sequence on every
 * device.
 */
public class LanravoRandom extends Random {

    /**
     * Creates a generator with the given seed.
     */
    public LanravoRandom(long seed) {
        super(seed);
    }

    /**
     * Creates a generator with a seed taken from the current time.
     */
    public LanravoRandom() {
        super();
    }
}
