package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

/**
 * Interface for classes that would like to get a callback when
 * UrbanAirship push notifications are successfully initialized.
 */
public interface UrbanAirshipTakeOffListener {

    public abstract void takeOffSuccess();
}
