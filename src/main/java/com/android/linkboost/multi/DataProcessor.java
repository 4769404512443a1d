/*
 * Parses one JSON sample of multipath traffic into per-path details, then hands them, with the
 * session totals, to CallbackBroadcaster.notifyPathDetails. Any exception during parsing or lookup
 * is logged, and the whole sample is dropped.
 */
package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class DataProcessor {
    public final Gson gson;

    public DataProcessor() {
        this.gson = new Gson();
    }

    public void processData(String json, int interval) {
        try {
            DataSimple data = gson.fromJson(json, DataSimple.class);

            if (data == null) {
                return;
            }

            HashMap<Integer, DataSimple.PathSimple> pathSamples = data.getPathSamples();
            if (pathSamples == null) {
                return;
            }

            ArrayList<PathDetail> pathDetails = new ArrayList<>();

            pathSamples.forEach((key, value) -> {
                // Skips a path with id 0 or state -2; this return leaves only the current lambda
                // call, not processData.
                if (value.getPathId() == 0 || value.getState() == -2) {
                    return;
                }

                PathDetail detail = new PathDetail();
                detail.setRTT(value.getRtt());
                detail.setLost(
                        ValueUtil.roundToTwoDecimals(value.getLost()) * 100.0F);
                // Byte counts are divided by interval with integer division; for example, 5003
                // bytes over 5 gives 1000. An interval of 0 throws ArithmeticException, which the
                // catch turns into a dropped sample.
                detail.setRxBytes(value.getRxBytes() / interval);
                detail.setTxBytes(value.getTxBytes() / interval);
                detail.setRxPackets(value.getRxPackets());
                detail.setTxPackets(value.getTxPackets());
                detail.setTotalRxBytes(value.getTotalRxBytes());
                detail.setTotalTxBytes(value.getTotalTxBytes());

                // The network type is looked up from the path's source IP, and the interface name
                // from that type.
                int type = NetworkMonitor.peekInstance()
                        .getNetworkIdByIp(value.getSrc().getIp());
                detail.setType(type);
                detail.setIfName(NetworkMonitor.peekInstance().getNetworkName(type));
                pathDetails.add(detail);
            });

            CallbackBroadcaster.notifyPathDetails(
                    data.getTotalRxBytes(), data.getTotalTxBytes(), pathDetails);
        } catch (Exception e) {
            MpAccLog.e("DataProcessor", e.getMessage());
            e.printStackTrace();
        }
    }
}
