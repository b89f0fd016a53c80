// Stand-in for android-gif-drawable's AnimationListener (pl.droidsonroids.gif; its native decoder
// cannot load on a JVM). Written from GamePlayFragment, which waits for the end of a loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** A loop of the animation ended; loopNumber counts the loops from 0. */
    void onAnimationCompleted(int loopNumber);
}
