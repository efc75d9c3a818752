/*
 * Subclasses supply java.util.Random instances through one abstract factory method.
 */
package random;

import java.util.Random;

/**
 * Base of the providers that hand out a platform java.util.Random.
 */
public abstract class RandomProviderBase {
    public abstract Random createRandom();
}
