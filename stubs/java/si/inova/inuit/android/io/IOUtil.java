/* Replacement for the small utility library the app uses (si.inova.inuit), written from its callers. */
package si.inova.inuit.android.io;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class IOUtil {

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
