// Stand-in for io.vokal.soong.Soong (not served by Maven Central). This is a stand-in: it only records the
// classes registered with it.
package io.vokal.soong;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registry of model classes.
 */
public class Soong {

    private static final Set<Class<?>> sRegistered = new LinkedHashSet<>();

    /**
     * Records the classes; registering a class again has no further effect.
     */
    public static synchronized void register(Class<?>... classes) {
        for (Class<?> c : classes) {
            sRegistered.add(c);
        }
    }
}
