/*
 * Declares the one call the image loader uses to run an HTTP request and get back its response.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs the image loader's HTTP requests.
 */
public interface ImageLoaderRequestFactory {

  HttpResponse execute(HttpUriRequest request) throws IOException;
}
