/*
 * Callbacks from measurement: per-link acceleration start and stop, RTT changes, state, errors,
 * QoS, missing policy and server updates.
 */
package com.android.linkboost.multi;

public interface MeasureCallback {
    void onStartMpAcc(int linkType);

    void onStopMpAcc(int linkType);

    void onRttChanged(int linkType, int rtt);

    void onAccStateChanged(int state, int reason);

    void onAccException(int errorCode);

    void onStartQos(int linkType);

    void onNoPolicy(int code);

    void onDetectServerUpdate(int linkType, String serverAddress, int serverPort);
}
