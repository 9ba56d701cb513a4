package android.support.v7.app;

/**
 * The game's marker for its list adapters, filed by the shrinker under a support package.
 */
public interface c {
}
