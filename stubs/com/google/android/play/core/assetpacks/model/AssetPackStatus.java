/*
 * Stand-in for Play Asset Delivery (not the service): the pack statuses, with the library's
 * documented values.
 */
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackStatus {
    int UNKNOWN = 0;
    int PENDING = 1;
    int DOWNLOADING = 2;
    int TRANSFERRING = 3;
    int COMPLETED = 4;
    int FAILED = 5;
    int CANCELED = 6;
    int WAITING_FOR_WIFI = 7;
    int NOT_INSTALLED = 8;
}
