/*
 * Behaves as DefaultPublisher but returns one settings row: a TextView reading "Publisher row",
 * built on the given context, in a one-element list made on each call.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/** A publisher with a settings row of its own. */
public class TestPublisher extends DefaultPublisher {

    @Override
    public List<View> getPublisherSpecificSettings(Context context) {
        TextView row = new TextView(context);
        row.setText("Publisher row");
        return Collections.singletonList(row);
    }
}
