/*
 * Wraps the Play Billing client for a Unity game and reports results to Unity as JSON strings
 * through UnitySendMessage, addressed to the game object named in init. init builds the client and
 * connects. querySkuDetail fills the shared _productDetailsList cache, and buy searches that cache
 * to launch the purchase flow. Purchases come back through purchasesUpdatedListener or through
 * queryPurchase and queryPurchaseHistory, and the caller finishes them with comsume or
 * acknowledgePurchase using the purchase token. init must run before the other instance methods,
 * since they all dereference billingClient.
 */
package com.norrerio.googleiab;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB extends GoogleIABBase {

    /**
     * Assigned only in init, so any billing method called before init throws a
     * NullPointerException.
     */
    BillingClient billingClient;
    /**
     * Becomes true only when setup returns OK, and false on every disconnect until the next
     * successful setup.
     */
    boolean billingServiceConnected = false;
    /**
     * Holds the result of the SUBSCRIPTIONS feature check made after each successful setup; it
     * stays false until the first one.
     */
    public boolean subscriptionsSupport = false;

    /**
     * Cache shared by three methods: querySkuDetail clears it, productDetailsResponseListener
     * appends to it, and buy searches it by product id.
     */
    List<ProductDetails> _productDetailsList = new ArrayList<>();

    private static GoogleIAB _instance;

    /**
     * Lazily creates one shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static GoogleIAB instance() {
        if (_instance == null){
            _instance = new GoogleIAB();
        }
        return _instance;
    }

    public void init(String gameObjectName){
        Log.i(TAG,"init "+gameObjectName);
        // Stored in the static MANAGER_NAME, so every later UnitySendMessage call from any
        // instance targets this game object.
        MANAGER_NAME = gameObjectName;
        // Allows one-time purchases to be reported while still pending, before payment completes.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // The listener set here receives the outcome of every purchase flow started by buy; the
        // activity comes from Unity through getActivity.
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        startConnection();
    }

    void startConnection()
    {
        billingClient.startConnection(new BillingClientStateListener() {
            // Runs asynchronously after startConnection returns. A non-OK result is only logged:
            // no retry is made and Unity gets no message.
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished :" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingServiceConnected = true;
                    subscriptionsSupport = (billingClient
                            .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK);
                    // The null parameter is turned into an empty string by UnitySendMessage, so
                    // Unity receives "BillingSetupFinished" with "".
                    UnitySendMessage("BillingSetupFinished", null);
                }
            }
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                // The flag stays false until the new connection attempt below reports OK.
                billingServiceConnected = false;
                // reconnect right away
                startConnection();
            }
        });
    }

    /**
     * Expects JSON such as {"inapp":["coins_100"],"subs":["vip_month"]}, where either key may be
     * absent. Each key that is present starts its own async query with the same listener. With
     * both keys the listener runs twice, so Unity can get "ProductUpdate" twice, the second time
     * with both types together. Malformed JSON is printed and no query is started.
     */
    public void querySkuDetail(String skuList){
        try {
            Log.i(TAG, "querySkuDetail"+skuList);
            // Cleared before parsing, so after a call buy finds nothing until a response arrives,
            // even if the JSON then fails to parse.
            _productDetailsList.clear();
            JSONObject jsonObject = new JSONObject(skuList);
            if(jsonObject.has("inapp")){
                JSONArray inappsArray = jsonObject.getJSONArray("inapp");
                List<QueryProductDetailsParams.Product> inappProductList = new ArrayList<>();
                // Builds one query entry per id string, each tagged as a one-time product.
                for(int i=0;i<inappsArray.length();i++){
                    String productId = inappsArray.getString(i);
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    inappProductList.add(product);
                }
                QueryProductDetailsParams inappQueryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(inappProductList)
                                .build();
                Log.i(TAG, "query productList -> "+inappProductList.size());
                // The result is not returned here; it arrives later in
                // productDetailsResponseListener.
                billingClient.queryProductDetailsAsync(inappQueryProductDetailsParams,productDetailsResponseListener);
            }
            if(jsonObject.has("subs")){
                JSONArray subsArray = jsonObject.getJSONArray("subs");
                List<QueryProductDetailsParams.Product> subsProductList = new ArrayList<>();
                // Same as the inapp loop, but each id is tagged as a subscription.
                for(int i=0;i<subsArray.length();i++){
                    String productId = subsArray.getString(i);
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
                    subsProductList.add(product);
                }
                QueryProductDetailsParams subsQueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(subsProductList)
                        .build();
                billingClient.queryProductDetailsAsync(subsQueryProductDetailsParams,productDetailsResponseListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object per product, then adds it as a string, so the result is an array of
     * JSON-encoded strings, for example ["{\"productId\":\"coins_100\",...}"]. A product whose
     * fields throw JSONException is logged and left out. An empty list yields "[]".
     */
    public static String parseProductDetails(List<ProductDetails> productDetailsList){
        JSONArray skuDetailArray =  new JSONArray();
        Log.i(TAG,"parseProductDetails -> size =>>>>>>>>>>>>>>>> "+productDetailsList.size());
        for (ProductDetails productDetails : productDetailsList){
            try {
                JSONObject skuDetailObject = new JSONObject();
                skuDetailObject.put("productId",productDetails.getProductId());
                skuDetailObject.put("type",productDetails.getProductType());
                skuDetailObject.put("name",productDetails.getName());
                skuDetailObject.put("title",productDetails.getTitle());
                skuDetailObject.put("description",productDetails.getDescription());
                // Only one-time products read the one-time offer; every other type is handled as a
                // subscription.
                if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                    skuDetailObject.put("price",productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    skuDetailObject.put("price_currency_code",productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                }
                else {
                    // Takes the first pricing phase of the first offer, so "price" and
                    // "introductoryPrice" both hold that one phase's formatted price.
                    ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                    skuDetailObject.put("price", pricingPhase.getFormattedPrice());
                    skuDetailObject.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
                    skuDetailObject.put("introductoryPrice", pricingPhase.getFormattedPrice());
                }
                skuDetailArray.put(skuDetailObject.toString());
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return skuDetailArray.toString();
    }

    /**
     * productType goes to the builder unchanged, so it should be a BillingClient.ProductType
     * value. "PurchaseHistoryUpdate" is sent only for an OK result with at least one purchase. An
     * empty list or a failed query sends nothing.
     */
    public void queryPurchaseHistory(String productType){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0 )
                {
                    // Sends the same JSON shape as parsePurchases: objects holding originalJson
                    // and signature.
                    UnitySendMessage("PurchaseHistoryUpdate", parsePurchaseHistoryRecord(list));
                }
            }
        });
    }

    /**
     * Starts two independent async queries, one for one-time products and one for subscriptions.
     * Each sends its own "PurchaseUpdate", so Unity gets two messages in no fixed order. An empty
     * but OK result still sends "[]".
     */
    public void queryPurchase(){
        QueryPurchasesParams inappQueryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(inappQueryPurchasesParams,new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    UnitySendMessage("PurchaseUpdate", parsePurchases(list));
                }
            }
        });

        QueryPurchasesParams subsQueryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(subsQueryPurchasesParams,new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    UnitySendMessage("PurchaseUpdate", parsePurchases(list));
                }
            }
        });


    }

    /**
     * Runs once per querySkuDetail query. Each OK response appends its products to the cache and
     * sends the whole accumulated cache, not just this response. A non-OK response is only logged
     * and leaves the cache unchanged.
     */
    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener()
    {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
            // Read before the response code is checked; it is used only on the OK path.
            List<ProductDetails> list = result.getProductDetailsList();
            Log.i(TAG,"onProductDetailsResponse  -> result "+billingResult.toString());
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                _productDetailsList.addAll(list);
                Log.i(TAG,"onProductDetailsResponse "+list.size()+" , "+_productDetailsList.size());
                // An OK response with no products on an empty cache sends no "ProductUpdate"
                // message.
                if(_productDetailsList.size() > 0) {
                    UnitySendMessage("ProductUpdate", parseProductDetails(_productDetailsList));
                }
            } else{
                Log.e(TAG, "queryProductDetailsAsync : "+billingResult.getResponseCode());
            }
        }
    };
    /**
     * Only logs the response code; Unity is not told whether consumption succeeded.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener()
    {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            Log.i(TAG,"onConsumeResponse : "+billingResult.getResponseCode());
        }
    };
    /**
     * Only logs the response code; Unity is not told whether acknowledgement succeeded.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
    {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.i(TAG,"onAcknowledgePurchaseResponse : "+billingResult.getResponseCode());
        }
    };
    /**
     * Consumes the purchase with this token; the asynchronous outcome goes to
     * consumeResponseListener and is only logged.
     */
    public void comsume(String purchaseToken)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams,consumeResponseListener);
    }
    /**
     * Acknowledges the purchase without consuming it; the outcome goes to
     * acknowledgePurchaseResponseListener and is only logged.
     */
    public void acknowledgePurchase(String purchaseToken)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

    }

    /**
     * Produces the same output as parsePurchases. On a JSONException it returns "[]", dropping any
     * entries already added.
     */
    public static String parsePurchaseHistoryRecord(List<Purchase> purchaseList){
        JSONArray array;
        try {
            array = new JSONArray();
            for (Purchase purchase : purchaseList) {
                JSONObject purchaseObject = new JSONObject();
                purchaseObject.put("originalJson",purchase.getOriginalJson());
                purchaseObject.put("signature",purchase.getSignature());
                array.put(purchaseObject);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /**
     * Finds the first cached product whose id matches, so querySkuDetail must have completed
     * first. If none matches, it shows a toast and sends nothing to Unity. The two id arguments
     * must not be null, since isEmpty is called on them.
     */
    public void buy(String productId, String obfuscatedAccountId, String obfuscatedProfileId)
    {
        ProductDetails findItem = null;
        for (ProductDetails productDetails : _productDetailsList)
        {
            if(productDetails.getProductId().equals(productId)) {
                findItem = productDetails;
                break;
            }
        }

        if(findItem != null) {
            Log.i(TAG,"buy : productId => " + productId +" , " + findItem.toString() );
            List<BillingFlowParams.ProductDetailsParams> detailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                     .setProductDetails(findItem);
            // subscriptions need an offer token; the first offer is used
            if(findItem.getProductType().equals(BillingClient.ProductType.SUBS)) {
                builder.setOfferToken(findItem.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            detailsParamsList.add(builder.build());

            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
            flowParams.setProductDetailsParamsList(detailsParamsList);
            // Empty strings mean the value is left unset on the flow parameters.
            if (!obfuscatedAccountId.isEmpty()) {
                flowParams.setObfuscatedAccountId(obfuscatedAccountId);
            }

            if (!obfuscatedProfileId.isEmpty()) {
                flowParams.setObfuscatedProfileId(obfuscatedProfileId);
            }

            // The returned result only tells whether the flow could start; the purchase itself
            // arrives later in purchasesUpdatedListener. A non-OK code is only logged.
            BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), flowParams.build());
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "launchBillingFlow : " + responseCode);
            }
        }
        else {
            Toast.makeText(getActivity(),productId + " not found ",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles every purchase flow result. OK with a list sends "PurchaseUpdate" in the same format
     * as queryPurchase. A user cancel shows a toast. Any other case, including OK with a null
     * list, shows "Purchase Failed" with the response code.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                UnitySendMessage("PurchaseUpdate", parsePurchases(list));
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                Toast.makeText(getActivity(),"User Canceled" ,Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getActivity(), "Purchase Failed "+billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Each entry keeps the purchase's raw JSON and its signature, so the receiver can check them
     * together. On a JSONException it returns "[]" instead of a partial array.
     */
    String parsePurchases(List<Purchase> purchaseList){
        try {
            JSONArray array = new JSONArray();
            for (Purchase purchase : purchaseList) {
                JSONObject purchaseObject = new JSONObject();

                purchaseObject.put("originalJson", purchase.getOriginalJson());
                purchaseObject.put("signature", purchase.getSignature());

                array.put(purchaseObject);

            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }
    }
}
