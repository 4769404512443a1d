/*
 * Registry of per-link metric trackers keyed by link type, with a lazily created global instance.
 * Each tracker is wrapped in DelegatingListener: mobile gets a DefaultLinkMetric, which requests
 * its network on attach, and other types get a plain PhyInterfaceState. setLinks turns a bit mask
 * into trackers and an active link, while initialize and release attach or detach every non-extra
 * tracker. Extra trackers are added later for a network found by its local IP and are started at
 * once.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.text.TextUtils;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.Constants;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MetricManager implements TrackerRegistry {
    public final ConcurrentHashMap<Integer, LinkMetric> metricMap = new ConcurrentHashMap<>();
    public int activeLinkType;

    public static MetricManager instance;
    public static MetricManager getInstance() {
        if (instance == null) {
            instance = new MetricManager();
        }
        return instance;
    }

    @Override
    public void addTracker(int linkType) {
        // An existing tracker is kept, so repeated calls never replace one that is running.
        if (metricMap.get(linkType) != null) return;
        if (linkType != Constants.TYPE_MOBILE) {
            metricMap.put(linkType, new DelegatingListener(
                    new PhyInterfaceState(linkType)));
        } else {
            metricMap.put(linkType, new DelegatingListener(
                    new DefaultLinkMetric(linkType)));
        }
    }

    @Override
    public void setLinks(int links) {
        MpAccLog.i("MetricService", "setLinks:" + links);
        // Mask bit 2 maps to Wi-Fi and bit 1 to mobile, and Wi-Fi becomes the active link when
        // both are set. For example, links 3 adds both trackers and activates Wi-Fi, while links 1
        // adds and activates only mobile.
        if ((links & 2) == 2) {
            addTracker(Constants.TYPE_WIFI);
            setActiveLink(Constants.TYPE_WIFI);

        }
        if ((links & 1) == 1) {
            addTracker(Constants.TYPE_MOBILE);
            if ((links & 2) != 2) {
                setActiveLink(Constants.TYPE_MOBILE);
            }
        }
    }

    public void removeLink(int linkType) {
        LinkMetric prev = metricMap.get(linkType);
        if (prev == null) return;
        // The tracker is stopped before it leaves the map.
        prev.stop();
        metricMap.remove(linkType);
    }

    @Override
    public void setActiveLink(int linkType) {
        // Only marks the new link active; it does not clear the tracker that was active before.
        activeLinkType = linkType;
        LinkMetric metric = metricMap.get(linkType);
        if (metric != null) metric.setActive(true);
    }

    @Override
    public void stopAll() {
        MpAccLog.i("MetricService", "cleanMetric");
        // Removing entries while iterating a ConcurrentHashMap key set is allowed, and each
        // tracker is stopped before it is removed.
        for (int linkType : metricMap.keySet()) removeLink(linkType);
        metricMap.clear();
    }

    @Override
    public LinkMetric getTracker(int linkType) {
        return metricMap.get(linkType);
    }

    @Override
    public ConcurrentHashMap<Integer, LinkMetric> getTrackers() {
        return metricMap;
    }

    @Override
    public void initialize(Context context) {
        metricMap.forEach((type,item)->{
            // Extra trackers are skipped here because addExtraMetric requests their network
            // itself.
            if (!item.isExtra()){
                item.onAttach(context);
            }
        });
    }

    @Override
    public void release(Context context) {
        metricMap.forEach((type,item)->{
            if (!item.isExtra()){
                item.onDetach(context);
            }
        });
    }

    @Override
    public String getMetricSummary(int linkType) {
        // Returns null when the BrileRa call fails or returns nothing; the bytes are decoded with
        // the platform default charset.
        byte[] b = MetricNative.getMetricSummary(linkType);
        if (b != null) return new String(b);
        return null;
    }

    @Override
    public void addExtraMetric(Context context, int trackType, String localIp, boolean active) {
        // Extra trackers can only be added while GlobalFlags.measuring is set.
        if (!GlobalFlags.measuring) {
            MpAccLog.e("MetricService", "The metric service is not started and events cannot be added.");
            return;
        }
        MpAccLog.i("MetricService", "addExtraMetric:" + trackType);
        addTracker(trackType);
        LinkMetric linkMetric = metricMap.get(trackType);
        if (linkMetric != null) {
            linkMetric.setExtra(true);
            linkMetric.setActive(active);
            NetworkMonitor.getInstance(context).requestNetwork(trackType);

            BasicNetworkCallback networkCallback =
                    NetworkMonitor.getInstance(context).getNetworkInfo(trackType);

            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network additionalNetwork = null;
            // Looks for the network whose first IPv4 address equals localIp. The tracker starts
            // only if both that network and the callback for the type exist; otherwise it stays in
            // the map unstarted.
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                LinkProperties tmpLinkProperties = cm.getLinkProperties(n);
                List<LinkAddress> linkAddresses = null;
                if (tmpLinkProperties != null) {
                    linkAddresses = tmpLinkProperties.getLinkAddresses();
                }
                String srcIp = IpUtil.getFirstIpv4Address(linkAddresses);
                if (!TextUtils.isEmpty(srcIp) && srcIp.equals(localIp)) {
                    additionalNetwork = n;
                    break;
                }
            }
            if (networkCallback != null && additionalNetwork != null) {
                networkCallback.setNetwork(additionalNetwork);
                linkMetric.start();
            } else {
                MpAccLog.e("MetricService", "No corresponding network found");
            }
        }
    }

    @Override
    public void deleteExtraMetric(int trackType) {
        MpAccLog.i("MetricService", "deleteExtraMetric:" + trackType);
        LinkMetric metric = metricMap.get(trackType);
        // An unknown type is a no-op; a known tracker is stopped before removal.
        if (metric != null) metric.stop();
        metricMap.remove(trackType);
    }
}
