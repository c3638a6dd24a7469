/*
 * Stand-in for Play Asset Delivery (not the service): one pack's state as the manager reports it.
 */
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final String name;
    private final int status, errorCode, transferProgressPercentage;
    private final long bytesDownloaded, totalBytesToDownload;

    /**
     * Any caller can build a state through this public constructor in this stub, unlike the
     * library, whose AssetPackState is abstract.
     */
    public AssetPackState(String name, int status, int errorCode, long bytesDownloaded,
            long totalBytesToDownload, int transferProgressPercentage) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.transferProgressPercentage = transferProgressPercentage;
    }

    public String name() { return name; }
    public int status() { return status; }
    public int errorCode() { return errorCode; }
    public long bytesDownloaded() { return bytesDownloaded; }
    public long totalBytesToDownload() { return totalBytesToDownload; }
    public int transferProgressPercentage() { return transferProgressPercentage; }
}
