/*
 * Receives a short URL's resolved target or its failure.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

public interface ShortUrlListener {
    public void onResolved(String unshortened_url);
    public void onFailed(Exception e);
}
