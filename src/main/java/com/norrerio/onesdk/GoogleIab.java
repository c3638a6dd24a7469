/*
 * Adapts the Play Billing library to OneSDK's payment plugin calls. init builds one BillingClient
 * and keeps it connected with bounded retries, and every public request first checks that the
 * client is ready, answering -1025 otherwise. requestProduct queries product details, caches them
 * in productDetailsMap and reports ProductInfo lists; pay can only buy a product already cached
 * there. No method returns its result: each answers later through OneSDK.getInstance().onResult
 * under its call index, and pay's outcome arrives through purchasesUpdatedListener using the index
 * saved in payCallIndex. Calls that run two queries join the callbacks with an atomic counter and
 * post the merged result on the main thread.
 */
package com.norrerio.onesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleIab  extends OnePayAdapter {

    public static final String TAG = "OneSDK_GoogleIab";
    /**
     * Set by the constructor, so getInstance returns the most recently constructed object, or null
     * before any exists.
     */
    private static GoogleIab instance;
    /**
     * Names accepted by isSupportMethod; any method not listed here is reported as unsupported.
     */
    private static final String[] supportedMethods = new String[]{"requestProduct","pay","queryUncompletedOrders","consumeOrder"};
    public static GoogleIab getInstance(){
        return instance;
    }

    /**
     * Used both to build the BillingClient and as the host Activity passed to launchBillingFlow.
     */
    private final Activity context;

    /**
     * Null until init runs; every request method treats null or not-ready as "BillingClient not
     * ready".
     */
    private BillingClient billingClient;

    /**
     * Call index of the last pay whose billing flow launched. Purchase updates carry no index of
     * their own, so the listener reports against this single value, and a newer pay overwrites it.
     */
    int payCallIndex;


    /**
     * Receives the outcome of launched billing flows. On OK it reports the original JSON of every
     * PURCHASED purchase and skips pending ones, so the list can be empty. Cancel maps to -1008,
     * already-owned to -1010, and every other code to -1009 with a reason text that carries the
     * raw response code.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // OK with a null list fails this test and falls to the final branch, so it is reported
            // as -1009 "Other Error 0".
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
                List<String> retPurchase = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        retPurchase.add(purchase.getOriginalJson());
                    }
                }
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(retPurchase));
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapUserCancel,"User Canceled " + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapOwned,"Item Already Owned" + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Developer Error" + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Service Unavailable" + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Service Disconnected" + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Feature Not Supported" + billingResult.getResponseCode()));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            {
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Item Unavailable" + billingResult.getResponseCode()));
            }
            else{
                Log.d(TAG, "billingResult.getResponseCode = " +billingResult.getResponseCode());
                OneSDK.getInstance().onResult(payCallIndex,new OneSDKResult(ErrorCode.IapFailed, "Other Error " + billingResult.getResponseCode()));
            }
        }
    };

    public GoogleIab(Activity activity) {
        context = activity;
        instance = this;
    }

    /**
     * The null check comes first because requests can arrive before init has built the client.
     */
    private boolean isBillingClientConnected() {
        return billingClient != null && billingClient.isReady();
    }


    @Override
    public void init(String params) {
        // params is ignored. Pending purchases are enabled for one-time products only. init must
        // run before any request, and each call builds and assigns a new client.
        billingClient = BillingClient.newBuilder(context).setListener(this.purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        connectToBillingService();
    }

    /**
     * Backoff state shared by retryConnection and the setup listener, all on the main looper's
     * handler.
     */
    private int retryCount = 0;
    private long retryDelay = 1000;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Schedules at most one reconnect, because pending retries are cleared first. Up to three
     * attempts run with a doubling delay: 1000, then 2000, then 4000 ms. A fourth call only logs
     * the failure.
     */
    private void retryConnection() {
        retryHandler.removeCallbacksAndMessages(null);

        if (retryCount < 3) {
            retryCount++;
            Log.d(TAG, "Retrying connection, attempt " + retryCount + " after " + retryDelay + "ms");
            retryHandler.postDelayed(() ->
            {
                Log.d(TAG, "Executing retry...");
                connectToBillingService();
            }, retryDelay);
            // Doubling happens after posting, so the delay already queued keeps its old value.
            retryDelay *= 2;
        } else {
            Log.d(TAG,"Failed to connect to billing service after 3 attempts");
        }
    }
    /**
     * Returns early when no client exists or it is already ready, which also keeps a queued retry
     * from starting a second connection.
     */
    public void connectToBillingService() {

        if (billingClient == null) {
            Log.e(TAG,"connectToBillingService failed: billingClient is null");
            return;
        }

        if (isBillingClientConnected())
        {
            return;
        }

        Log.d(TAG,"Starting billing connection...");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                {
                    // Success resets the backoff so a later disconnect starts again from one
                    // second, and drops any retry still queued. Because the count resets only
                    // here, once three retries have failed no automatic retry runs until a direct
                    // call connects.
                    retryCount = 0;
                    retryDelay = 1000;
                    retryHandler.removeCallbacksAndMessages(null);
                    Log.d(TAG,"Billing service connected successfully");
                } else {
                    retryConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection goes through the same bounded retry path as a failed setup.
                retryConnection();
            }
        });
    }

    /**
     * Filled by requestProduct and read by pay, keyed by product id. Entries persist, and a later
     * query of the same id overwrites its entry. The query callbacks write it while pay reads it.
     */
    Map<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();
    @Override
    public void requestProduct(int callIndex,String productListStr) {

        if (!isBillingClientConnected())
        {
            Log.e(TAG,"requestProduct failed: BillingClient not ready");
            OneSDK.getInstance().onResult(callIndex,new OneSDKResult(ErrorCode.BillingServiceDisconnect,"BillingClient not ready"));
            return;
        }

        // productListStr maps a type key to a product list string: key 2 means subscriptions and
        // any other key means one-time products. For example, two ids under key 1 and one id under
        // key 2 give two INAPP entries and one SUBS entry, so two queries run.
        Map<Integer, String> productMap = SDKTools.toMap(productListStr,Integer.class,String.class);
        List<QueryProductDetailsParams.Product> inappProductList = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subsProductList = new ArrayList<>();

        for (Map.Entry<Integer,String> productTypeProducts : productMap.entrySet())
        {
            String productType;
            if (productTypeProducts.getKey() == 2) {
                productType = BillingClient.ProductType.SUBS;
            } else {
                productType = BillingClient.ProductType.INAPP;
            }
            List<String> products = SDKTools.toList(productTypeProducts.getValue());
            for (int i = 0; i < products.size(); i++) {
                String product = products.get(i);
                if(productType.equals(BillingClient.ProductType.INAPP)){
                    inappProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType(productType).build());
                } else {
                    subsProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType(productType).build());
                }

            }
        }

        Log.d(TAG, "requestProduct inappProductList size = " + inappProductList.size());
        Log.d(TAG, "requestProduct subsProductList size = " + subsProductList.size());
        // One query per non-empty type, so the count is 0, 1 or 2. It sets how many listener calls
        // must finish before the answer is sent.
        int queryTaskNumber = !inappProductList.isEmpty() ? 1 : 0;
        queryTaskNumber += !subsProductList.isEmpty() ? 1 : 0;

        if (queryTaskNumber == 0)
        {
            // With nothing to query, a null result is sent now. No query starts below, so the
            // listener never sends a second answer.
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(null));
        }

        // Both query callbacks share this list and counter, hence the synchronized list and the
        // atomic integer.
        List<ProductInfo> productInfos = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger remainingTasks = new AtomicInteger(queryTaskNumber);

        // One listener serves both queries. A failed query, or an exception part way through the
        // loop, still falls through to the decrement, so the caller always gets exactly one
        // answer, holding only what succeeded.
        ProductDetailsResponseListener productDetailsResponseListener = (billingResult,queryProductDetailsResult) -> {

            List<ProductDetails> productDetails = queryProductDetailsResult.getProductDetailsList();

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                try {
                    Log.d(TAG, "productDetailsList size = " + productDetails.size());

                    for (int i = 0;i < productDetails.size(); ++i) {
                        ProductDetails pd = productDetails.get(i);

                        Log.d(TAG,pd.toString());
                        // Cached before the type check, so pay can use any returned product even
                        // if building its ProductInfo throws afterwards.
                        productDetailsMap.put(pd.getProductId(), pd);

                        String productId = pd.getProductId();
                        if (pd.getProductType().equals(BillingClient.ProductType.INAPP))
                        {
                            String priceString =  pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            String priceCurrencyCode =  pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            long priceLong = pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            // Type 0 marks a one-time product. The price is in micros, e.g. 990000
                            // for 0.99 of the currency.
                            ProductInfo productInfo = new ProductInfo(productId,0, priceString, priceLong,priceCurrencyCode,pd.getName(),pd.getDescription());
                            productInfo.setSdkType("Google");
                            productInfos.add(productInfo);
                        }
                        else if (pd.getProductType().equals(BillingClient.ProductType.SUBS))
                        {
                            // Subscriptions have no single price, so the price string carries the
                            // JSON offer list. pay expects its offerIdToken values back in
                            // tempExt.
                            String priceString = serializeSubscriptionOffers(pd);
                            Log.d(TAG, "offer = " + priceString);

                            // Type 2 marks a subscription, matching the request key that selected
                            // SUBS.
                            ProductInfo productInfo = new ProductInfo(productId,2, priceString, pd.getName(),pd.getDescription());
                            productInfo.setSdkType("Google");
                            productInfos.add(productInfo);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "requestProduct exception: " + e.getMessage());
                }

            } else {
                Log.w(TAG, "onProductDetailsResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
            // Only the last callback to finish, of either type, sends the merged list, and it does
            // so on the main thread; an empty list is sent as null.
            if (remainingTasks.decrementAndGet() == 0) {
                Log.d(TAG, "All queries done. Total products: " + productInfos.size());
                new Handler(Looper.getMainLooper()).post(() -> {
                    ArrayList<ProductInfo> productInfoList =productInfos.isEmpty()? null:  new ArrayList<>(productInfos);
                    OneSDK.getInstance().onResult(callIndex, new OneSDKResult(productInfoList));
                });
            }
        };

        if (!inappProductList.isEmpty())
        {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(inappProductList).build(), productDetailsResponseListener);
        }
        if (!subsProductList.isEmpty())
        {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(subsProductList).build(), productDetailsResponseListener);
        }
    }

    /**
     * Turns a subscription's offers into a JSON array of maps with offerIdToken, offerId,
     * basePlanId, offerTags and pricingPhases. Null details or no offer list give "[]". Each
     * optional getter sits in its own try, so one failure drops only that key. A failure reading
     * the phase list leaves pricingPhases empty but keeps the offer.
     */
    private static String serializeSubscriptionOffers(ProductDetails productDetails) {
        if(productDetails==null || productDetails.getSubscriptionOfferDetails()==null){
            return "[]";
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        List<Map<String, Object>> offerMapList = new ArrayList<>();
        for (ProductDetails.SubscriptionOfferDetails o : offers) {
            Map<String, Object> offerMap = new HashMap<>();
            offerMap.put("offerIdToken", o.getOfferToken());
            try { offerMap.put("offerId", o.getOfferId()); } catch (Exception ignore) {}
            try { offerMap.put("basePlanId", o.getBasePlanId()); } catch (Exception ignore) {}
            try { offerMap.put("offerTags", o.getOfferTags()); } catch (Exception ignore) {}
            // pricingPhases
            List<Map<String, Object>> phases = new ArrayList<>();
            try {
                ProductDetails.PricingPhases pp = o.getPricingPhases();
                for (ProductDetails.PricingPhase phase : pp.getPricingPhaseList()) {
                    Map<String, Object> phaseMap = new HashMap<>();
                    try { phaseMap.put("formattedPrice", phase.getFormattedPrice()); } catch (Exception ignore) {}
                    try { phaseMap.put("priceAmountMicros", phase.getPriceAmountMicros()); } catch (Exception ignore) {}
                    try { phaseMap.put("priceCurrencyCode", phase.getPriceCurrencyCode()); } catch (Exception ignore) {}
                    try { phaseMap.put("billingPeriod", phase.getBillingPeriod()); } catch (Exception ignore) {}
                    try { phaseMap.put("billingCycleCount", phase.getBillingCycleCount()); } catch (Exception ignore) {}
                    try { phaseMap.put("recurrenceMode", phase.getRecurrenceMode()); } catch (Exception ignore) {}
                    phases.add(phaseMap);
                }
            } catch (Exception ex) {
                Log.e(TAG, "pricing phases extract failed: " + ex.getMessage());
            }
            offerMap.put("pricingPhases", phases);
            offerMapList.add(offerMap);
        }
        return SDKTools.toJson(offerMapList);
    }

    @Override
    public void pay(int callIndex,String productInfoStr) {
        if (!isBillingClientConnected())
        {
            Log.e(TAG,"pay failed: BillingClient not ready");
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.BillingServiceDisconnect,"BillingClient not ready"));
            return;
        }

        Map<String, String> productInfoMap = SDKTools.toMap(productInfoStr);
        String productId = productInfoMap.get("productId");
        if (!productDetailsMap.containsKey(productId))
        {
            Log.w(TAG,"pay failed: product not exist or not request first, productId = " + productId);
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.ProductNotExistOrNotRequest,productId));
            return;
        }

        String extStr = productInfoMap.get("tempExt");
        Map<String, String> extInfoMap = SDKTools.toMap(extStr);
        String obfuscatedProfileId = extInfoMap.get("obfuscatedProfileId");
        String obfuscatedAccountId = extInfoMap.get("obfuscatedAccountId");
        String offerIdToken = extInfoMap.getOrDefault("offerIdToken",null);

        ProductDetails productDetails = productDetailsMap.get(productId);

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);
        // The offer token is set only when supplied. It is one of the offerIdToken values from the
        // subscription's offer JSON.
        if(offerIdToken != null)
        {
            productDetailsParamsBuilder.setOfferToken(offerIdToken);
        }
        productDetailsParamList.add(productDetailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamList)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();

        // Only the launch is checked here; the purchase result arrives later through
        // purchasesUpdatedListener.
        BillingResult billingResult = billingClient.launchBillingFlow(context, billingFlowParams);
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            Log.e(TAG,"launchBillingFlow failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            // -1015 carries the raw response code as an Integer, not a message.
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.LaunchBillingFlowFailed, Integer.valueOf(billingResult.getResponseCode())));
            return;
        }

        // Saved only after a successful launch, so a failed launch never redirects the listener's
        // next result.
        payCallIndex = callIndex;
    }

    /**
     * Queries owned INAPP and SUBS purchases together and reports the original JSON of those in
     * PURCHASED state, leaving pending ones out; params is ignored. The counter starts at 2
     * because both queries always run. A failed query only logs, so the other type's purchases are
     * still reported. No purchases at all gives null.
     */
    @Override
    public void queryUncompletedOrders(int callIndex, String params) {
        Log.d(TAG, "queryUncompletedOrders called, callIndex = " + callIndex);

        if(!isBillingClientConnected()){
            Log.e(TAG, "queryUncompletedOrders failed: BillingClient is not ready");
            OneSDK.getInstance().onResult(callIndex,new OneSDKResult(ErrorCode.BillingServiceDisconnect, " BillingClient is not ready"));
            return;
        }

        final List<String> uncompletedOrders = Collections.synchronizedList(new ArrayList<>());
        final AtomicInteger remainingTasks = new AtomicInteger(2);

        PurchasesResponseListener purchasesResponseListener = (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.d(TAG, "found purchase: " + purchase.getOriginalJson());
                        uncompletedOrders.add(purchase.getOriginalJson());
                    }
                }
            } else {
                Log.e(TAG, "query error: " + result.getResponseCode() + " " + result.getDebugMessage());
            }

            // The last of the two callbacks posts the answer on the main thread.
            if (remainingTasks.decrementAndGet() == 0) {
                Log.d(TAG, "All queries done. Total uncompleted orders: " + uncompletedOrders.size());
                new Handler(Looper.getMainLooper()).post(() -> {
                    ArrayList<String> uncompletedOrderList =uncompletedOrders.isEmpty()? null:  new ArrayList<>(uncompletedOrders);
                    OneSDK.getInstance().onResult(callIndex,new OneSDKResult(uncompletedOrderList));
                });
            }
        };

        // 同时查询两种类型的订单
        Log.d(TAG, "Starting INAPP and SUBS queries...");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), purchasesResponseListener);
    }

    /**
     * params must carry purchaseToken and productType, and a missing one gives -1024. productType
     * "0", the type requestProduct gives one-time products, is consumed so it can be bought again;
     * any other value is only acknowledged and stays owned. Success returns the consumed token or
     * a fixed text; failure returns -1016 with the response code.
     */
    @Override
    public void consumeOrder(int callIndex, String params) {
        Log.d(TAG, "consumeOrder : " + params);
        if (!isBillingClientConnected())
        {
            Log.e(TAG,"consumeOrder failed: BillingClient not ready");
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.BillingServiceDisconnect, "BillingClient not ready"));
            return;
        }

        Map<String,String> paramMap = SDKTools.toMap(params);
        String purchaseToken = paramMap.get("purchaseToken");
        String productType = paramMap.get("productType");
        if (productType != null && purchaseToken != null) {
            if (productType.equals("0")) { // 需要消耗
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        Log.d(TAG, "onConsumeResponse " + billingResult.getResponseCode() + " s = " + s);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(s));
                        } else {
                            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.ConsumeOrderFailed, Integer.valueOf(billingResult.getResponseCode())));
                        }
                    }
                });
            } else {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

                billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                    Log.d(TAG, "onAcknowledgePurchaseResponse " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OneSDK.getInstance().onResult(callIndex, new OneSDKResult("AcknowledgePurchase Success"));
                    } else {
                        OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.ConsumeOrderFailed, Integer.valueOf(billingResult.getResponseCode())));
                    }
                });
            }
        }
        else{
            Log.w(TAG, " consumeOrder failed: invalid parameters productType or purchaseToken ");
            OneSDK.getInstance().onResult(callIndex, new OneSDKResult(ErrorCode.InvalidParameters, "productType or purchaseToken is null"));
        }

    }

    /**
     * Checks the name against supportedMethods.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return ArrayUtils.contain(supportedMethods,method);
    }
}
