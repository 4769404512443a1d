package com.android.linkboost.multi;

import java.util.Queue;

/** The app's measure callback in the tests: each callback becomes one line in the queue. */
class MeasureRecorder implements MeasureCallback {
    /**
     * The test's queue, shared with its poll calls; this class only adds to it.
     */
    private final Queue<String> received;

    MeasureRecorder(Queue<String> received) {
        this.received = received;
    }

    public void onStartMpAcc(int type) { received.add("startMpAcc " + type); }
    public void onStopMpAcc(int type) { received.add("stopMpAcc " + type); }
    public void onRttChanged(int type, int rtt) { received.add("rtt " + type + " " + rtt); }
    public void onAccStateChanged(int state, int code) { }
    public void onAccException(int code) { received.add("exception " + code); }
    public void onStartQos(int type) { received.add("startQos " + type); }
    public void onNoPolicy(int code) { received.add("noPolicy " + code); }
    public void onDetectServerUpdate(int type, String ip, int port) { received.add("detect " + type + " " + ip + " " + port); }
}
