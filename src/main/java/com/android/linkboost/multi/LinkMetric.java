package com.android.linkboost.multi;

import android.content.Context;

/**
 * One link measurement; setActive and setExtra set flags apart from start and stop.
 */
public interface LinkMetric {

    void start();

    void stop();

    void setActive(boolean isActive);

    void onAttach(Context context);

    void onDetach(Context context);


    boolean isExtra();

    void setExtra(boolean extra);
}
