/*
 * Integer error codes as plain int constants, all negative and spanning -1001 to -1027 with no
 * value repeated, so callers can compare them directly.
 */
package com.norrerio.onesdk;

public class ErrorCode {
    public static final int NotInit = -1001;
    public static final int SignInFailed = -1003;
    public static final int SubmitExtraDataFailed = -1004;
    public static final int IapNotSupport = -1005;
    public static final int SDKAccountNotLogin = -1006;
    public static final int IapEnvNotReady = -1007;
    public static final int IapUserCancel = -1008;
    public static final int IapFailed = -1009;
    public static final int IapOwned = -1010;
    public static final int IapConsumeFailed = -1011;
    public static final int IapWaitComplete = -1012;
    public static final int WXAppNotInstall = -1013;
    public static final int QQAppNotInstall = -1014;
    public static final int LaunchBillingFlowFailed = -1015;
    public static final int ConsumeOrderFailed = -1016;
    public static final int QueryUncompletedOrdersFailed = -1017;
    public static final int ProductNotExistOrNotRequest = -1018;
    public static final int LogoutFailed = -1019;
    public static final int SwitchAccountFailed = -1020;
    public static final int LoginInvalid = -1021;
    public static final int RequestProductError = -1022;
    public static final int CancelTwoStepPurchaseError = -1023;
    public static final int InvalidParameters = -1024;
    public static final int BillingServiceDisconnect = -1025;
    public static final int IapFinished = -1026;
    public static final int SignInCanceled = -1027;
    /**
     * Declared last but fills -1002, the gap left between NotInit and SignInFailed.
     */
    public static final int GetGamePlayerInfoFailed = -1002;
}
