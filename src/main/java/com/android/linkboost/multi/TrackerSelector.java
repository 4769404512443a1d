package com.android.linkboost.multi;

public class TrackerSelector {
    public BaseTracker firstTracker = new MobileTracker();
    public BaseTracker secondTracker = new WifiTracker();
    public BaseTracker thirdTracker = new AccTracker();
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
    public void selectTracker(int trackerType){
        switch (trackerType) {
            case 1:
                activeTracker = firstTracker;
                break;
            case 2:
                activeTracker = secondTracker;
                break;
            case 3:
                activeTracker = thirdTracker;
                break;
        }

    }
    public BaseTracker getActiveTracker(){
        return activeTracker;
    }
}
