/*
 * Stand-in for the log hook of the on-device IDE that built this app: on a device it forwards
 * the app's log to that IDE. The IDE is not here, so the hook does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
