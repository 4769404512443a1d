/*
 * Keeps one tracker of each kind and forwards start and stop to whichever is selected.
 */
package com.android.linkboost.multi;

public class TrackerSelector {
    public BaseTracker mobileTracker = new MobileTracker();
    public BaseTracker wifiTracker = new WifiTracker();
    public BaseTracker accTracker = new AccTracker();
    public BaseTracker activeTracker;

    public void startActive(MeasureConfig metricConfig) {
        if(activeTracker != null){
            activeTracker.startTest(metricConfig);
        }
    }
    public void stopActive(){
        if(activeTracker != null){
            activeTracker.stopTest();
        }
    }
    /**
     * 1 picks mobileTracker, 2 wifiTracker and 3 accTracker. Any other value leaves the previous
     * choice in place. Before any selection, start and stop do nothing.
     */
    public void selectTracker(int trackerType){
        switch (trackerType) {
            case 1:
                activeTracker = mobileTracker;
                break;
            case 2:
                activeTracker = wifiTracker;
                break;
            case 3:
                activeTracker = accTracker;
                break;
        }

    }
    public BaseTracker getActiveTracker(){
        return activeTracker;
    }
}
