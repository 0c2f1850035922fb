/*
 * Receives accelerometer readings per axis and detected shakes with their force.
 */
package com.mw.commonutils;

public interface AccelerometerListener {

    public void onAccelerationChanged(float x, float y, float z);

    public void onShake(float force);

}
