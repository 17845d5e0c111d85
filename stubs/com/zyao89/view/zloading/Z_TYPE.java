// Stand-in for ZLoading (com.zyao89.view.zloading): the loading animation styles; every style shows as a spinning
// ProgressBar here.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    ROTATE_CIRCLE
}
