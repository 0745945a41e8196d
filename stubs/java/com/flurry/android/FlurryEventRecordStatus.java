// Stand-in for the Flurry Analytics SDK (com.flurry.android:analytics 12.x), an analytics service that can't be had here.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
