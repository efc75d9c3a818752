/*
 * Attaches a suppressed exception to a Throwable by calling Throwable.addSuppressed(Throwable)
 * through reflection, and does nothing when no such method is found. The lookup runs once, in the
 * holder class's static initializer, which the JVM runs on first access to addSuppressedMethod.
 * Anything thrown by the reflective call is rethrown through sneakyThrow. createStrategy returns a
 * new FallbackThreadLocalRandom on each call.
 */
package app.exceptions;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class SuppressionHelper {

    private static final class SuppressedMethodHolder {
        /**
         * Null when no matching method is found, which makes addSuppressed a no-op.
         */
        public static final Method addSuppressedMethod;

        private SuppressedMethodHolder() {
        }

        static {
            Method found;
            new SuppressedMethodHolder();
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
            int length = methods.length;
            int i = 0;
            // Scans Throwable's public methods for addSuppressed taking a Throwable. found stays
            // null when nothing matches.
            while (true) {
                if (i >= length) {
                    found = null;
                    break;
                }
                found = methods[i];
                Method candidate = found;
                Intrinsics.checkNotNullExpressionValue(candidate, "it");
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter, so only a
                    // one-argument overload taking Throwable matches.
                    if (Intrinsics.areEqual(kotlin.collections.ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = found;
            // The result of this lookup is not used
            for (Method method : methods) {
                Intrinsics.checkNotNullExpressionValue(method, "it");
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }

    public kotlin.random.Random createStrategy() {
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {

        Intrinsics.checkNotNullParameter(cause, "cause");

        Intrinsics.checkNotNullParameter(exception, "exception");

        try {
            Method method = SuppressedMethodHolder.addSuppressedMethod;
            if (method != null) {
                // Invoke wraps errors from the target. For example, passing the same object as
                // cause and exception makes addSuppressed throw IllegalArgumentException, which
                // surfaces here wrapped in InvocationTargetException.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the compiler
            // treat the branch as ending.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }
}
