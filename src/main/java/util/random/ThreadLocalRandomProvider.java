/*
 * Supplies the calling thread's ThreadLocalRandom as the Random, so threads don't contend on one
 * shared generator.
 */
package util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomProviderBase;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomProvider extends RandomProviderBase {
   @Override
   public Random createRandom() {
      ThreadLocalRandom random = ThreadLocalRandom.current();
      Intrinsics.checkNotNullExpressionValue(random, "ThreadLocalRandom.current()");
      return random;
   }
}
