/* Stand-in for the Tumivut remote logging service, which can't be had: it sends nothing. */
package si.inova.tumivut;

import android.content.Context;

import java.util.Map;

public class Tumivut {
    public static void init(Context context, String appId, Map<String, Object> attributes) {
    }
}
