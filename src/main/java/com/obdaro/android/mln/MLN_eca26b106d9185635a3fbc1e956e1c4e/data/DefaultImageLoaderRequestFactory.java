/*
 * Keeps one shared Apache HttpClient and sends every image request through it. The constructor
 * first builds a default client only to borrow its parameters and scheme registry, sets
 * five-minute connect and read timeouts and browser-compatible cookie handling on those
 * parameters, and then swaps in a client backed by ThreadSafeClientConnManager, so the one
 * instance can serve requests from several threads.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DefaultImageLoaderRequestFactory implements ImageLoaderRequestFactory {

  private HttpClient httpclient = new DefaultHttpClient();

  public DefaultImageLoaderRequestFactory() {
    final ClientConnectionManager mgr = httpclient.getConnectionManager();
    final HttpParams httpParameters = httpclient.getParams();

    // 5 * 60 * 1000 = 300000 ms, five minutes, for opening a connection; the socket read timeout
    // below uses the same value.
    final int timeoutConnection = 5 * 60 * 1000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    final int timeoutSocket = 5 * 60 * 1000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    HttpClientParams.setCookiePolicy(httpParameters, CookiePolicy.BROWSER_COMPATIBILITY);
    httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParameters, mgr.getSchemeRegistry()), httpParameters);
  }

  @Override
  public HttpResponse execute(HttpUriRequest request) throws IOException {
    // The response goes back unchanged; its entity must be consumed for the pooled connection to
    // be released.
    return httpclient.execute(request);
  }
}
