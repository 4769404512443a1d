package com.android.linkboost.multi;

import android.content.Context;

/**
 * One link measurement; setActive and setPaused set flags apart from start and stop.
 */
public interface LinkMetric {

    void start();

    void stop();

    void setActive(boolean isActive);

    void attachContext(Context context);

    void detachContext(Context context);


    boolean isActive();

    void setPaused(boolean paused);
}
