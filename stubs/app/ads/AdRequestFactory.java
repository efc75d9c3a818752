package app.ads;

/**
 * Stand-in for the ad SDK's request builder (an ad service, not rebuilt). build() gives the
 * request object that the loader takes; it carries nothing.
 */
public class AdRequestFactory {
    public Object build() {
        return new Object();
    }
}
