// Stand-in for liblinphone's org.linphone.mediastream.Log (3.x Java API; the native library is not served):
// joins its arguments and writes them to android.util.Log under the tag "Linphone".
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    public static void d(Object... objects) {
        android.util.Log.d(TAG, toString(objects));
    }

    public static void w(Object... objects) {
        android.util.Log.w(TAG, toString(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, toString(objects));
    }

    private static String toString(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
