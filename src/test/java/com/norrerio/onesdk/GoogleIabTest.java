/*
 * Drives the in-app billing bridge under Robolectric and checks, per call index, the single JSON
 * answer it sends to Unity for product queries, payments, owned-purchase queries and consume or
 * acknowledge calls. setUp resets BillingHooks and the recorded Unity messages, starts the
 * activity, registers the SDK/OnResult/OnCallback target and idles the main looper, so each test
 * starts with a ready client and an empty message log. Tests script billing outcomes through
 * BillingHooks (nextFlow, purchase, own) before a call, then read the answer back with result or
 * assertResult.
 */
package com.norrerio.onesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingHooks;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabTest {
    /**
     * Request keyed by product type, where each value is a product-ID array encoded as a JSON
     * string inside the JSON object, hence the double escaping; it mixes known IDs with one, nope,
     * that the billing side does not know, and lists gem_pack_small under two keys.
     */
    static final String ALL = "{\"1\":\"[\\\"gem_pack_small\\\",\\\"nope\\\"]\",\"3\":\"[\\\"gem_pack_large\\\"]\","
            + "\"2\":\"[\\\"vip_monthly\\\",\\\"gem_pack_small\\\"]\"}";
    GoogleIab iab;

    @Before
    public void setUp() {
        BillingHooks.reset();
        UnityPlayer.messages.clear();
        // Setting up the activity is what creates the GoogleIab instance, so getInstance must be
        // called after it.
        Robolectric.buildActivity(OneSDKActivity.class).setup();
        MessageHandle.registerResultCallback("SDK", "OnResult", "OnCallback");
        iab = GoogleIab.getInstance();
        // Runs whatever setup posted to the main looper, including the connection report that
        // makes the client ready, before any test call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity got for call i, as {"code":..,"data":..}, once the main looper has run. */
    static JsonObject result(int i) {
        // Idling must come first because answers reach UnityPlayer.messages through the main
        // looper, so reading before it could miss them.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject found = null;
        for (String[] m : UnityPlayer.messages) {
            JsonObject o = JsonParser.parseString(m[2]).getAsJsonObject();
            // Each message is [object, method, payload]; only OnResult messages on SDK with a
            // matching call index count, and the assertNull above makes a second answer to the
            // same index fail the test.
            if (m[0].equals("SDK") && m[1].equals("OnResult") && o.get("i").getAsInt() == i) {
                assertNull("one answer per call", found);
                found = o.getAsJsonObject("result");
            }
        }
        assertNotNull("no answer to call " + i, found);
        return found;
    }

    static void assertResult(int i, int code, String data) {
        JsonObject r = result(i);
        assertEquals(code, r.get("code").getAsInt());
        // data is compared by its JSON text, so strings keep their quotes ("t1") while numbers and
        // arrays appear bare, and a missing or JSON-null data field is checked as "null".
        assertEquals(data, String.valueOf(r.get("data")));
    }

    static String pay(String id, String ext) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", id);
        o.addProperty("tempExt", ext);
        return o.toString();
    }

    @Test
    public void requestProductMergesBothTypesAfterConnect() {
        iab.init(null); // a fresh client: not ready until its connection is reported
        iab.requestProduct(1, ALL);
        // The first request fails with the not-ready error; result(1) idles the looper, which also
        // lets the connection report through, so request 2 succeeds.
        assertResult(1, -1025, "\"BillingClient not ready\"");

        iab.requestProduct(2, ALL);
        JsonArray list = result(2).getAsJsonArray("data");
        assertEquals(3, list.size()); // nope unknown, gem_pack_small not a subscription
        // The expected order is gem_pack_small, gem_pack_large, then vip_monthly.
        JsonObject small = list.get(0).getAsJsonObject(), large = list.get(1).getAsJsonObject();
        assertEquals("gem_pack_small", small.get("productId").getAsString());
        assertEquals(0, small.get("productType").getAsInt());
        assertEquals("$0.99", small.get("price").getAsString());
        assertEquals(990000, small.get("priceAmountMicros").getAsLong());
        assertEquals("USD", small.get("priceCurrencyCode").getAsString());
        assertEquals("Small gem pack", small.get("name").getAsString());
        assertEquals("Google", small.get("sdkType").getAsString());
        assertEquals("gem_pack_large", large.get("productId").getAsString());
        JsonObject vip = list.get(2).getAsJsonObject();
        assertEquals(2, vip.get("productType").getAsInt());
        // For a subscription, price holds a JSON string of its offers instead of a price: the
        // first is the trial offer, the second a base offer with no offerId.
        JsonArray offers = JsonParser.parseString(vip.get("price").getAsString()).getAsJsonArray();
        assertEquals(2, offers.size());
        JsonObject trial = offers.get(0).getAsJsonObject();
        assertEquals("vip_monthly_trial_token", trial.get("offerIdToken").getAsString());
        assertEquals("free_week", trial.get("offerId").getAsString());
        assertEquals("[\"trial\"]", trial.get("offerTags").toString());
        assertEquals("P1W", trial.getAsJsonArray("pricingPhases").get(0).getAsJsonObject().get("billingPeriod").getAsString());
        assertFalse(offers.get(1).getAsJsonObject().has("offerId"));

        // A request whose only ID is unknown still succeeds, with code 0 and null data rather than
        // an empty list.
        iab.requestProduct(3, "{\"1\":\"[\\\"nope\\\"]\"}");
        assertResult(3, 0, "null");
    }

    @Test
    public void payAnswersUnpaid() {
        iab.pay(1, pay("gem_pack_small", "{}"));
        // Paying before any requestProduct is answered with -1018 (ProductNotExistOrNotRequest)
        // and the product ID, so pay depends on product details from an earlier request.
        assertResult(1, -1018, "\"gem_pack_small\"");

        iab.requestProduct(2, ALL);
        JsonArray list = result(2).getAsJsonArray("data");
        iab.pay(3, pay("gem_pack_small", "{\"obfuscatedAccountId\":\"a1\"}"));
        // No flow outcome is scripted here, and the expected answer is -1008 with the user-cancel
        // message and response code 1 appended.
        assertResult(3, -1008, "\"User Canceled 1\"");

        // a subscription is paid for with an offer token taken from its offer JSON
        JsonArray offers = JsonParser.parseString(list.get(2).getAsJsonObject().get("price").getAsString()).getAsJsonArray();
        JsonObject ext = new JsonObject();
        ext.add("offerIdToken", offers.get(1).getAsJsonObject().get("offerIdToken"));
        iab.pay(4, pay("vip_monthly", ext.toString()));
        assertResult(4, -1008, "\"User Canceled 1\"");
        // A subscription paid without an offerIdToken in tempExt is answered with -1015 instead of
        // reaching the flow.
        iab.pay(5, pay("vip_monthly", "{}"));
        assertResult(5, -1015, "5");
    }

    @Test
    public void purchaseOutcomesMapToCodes() throws Exception {
        iab.requestProduct(1, ALL);
        result(1);
        Purchase paid = BillingHooks.purchase("gem_pack_small", "t1", Purchase.PurchaseState.PURCHASED);
        // nextFlow scripts the next purchase flow: response code 0 with one purchased and one
        // pending purchase, and only the purchased one's original JSON is returned.
        BillingHooks.nextFlow(0, paid, BillingHooks.purchase("gem_pack_small", "t2", Purchase.PurchaseState.PENDING));
        iab.pay(2, pay("gem_pack_small", "{}"));
        JsonArray data = result(2).getAsJsonArray("data");
        assertEquals(1, data.size()); // the pending purchase is left out
        assertEquals(paid.getOriginalJson(), data.get(0).getAsString());

        // Flows that return no purchases are errors even with code 0: code 7 maps to -1010 and
        // every other code here to -1009, each message ending with the code, and codes 0, 6 and 3
        // share the generic text.
        int[] codes = {0, 7, 5, 2, -1, -2, 4, 6, 3};
        String[] data2 = {"Other Error 0", "Item Already Owned7", "Developer Error5", "Service Unavailable2",
                "Service Disconnected-1", "Feature Not Supported-2", "Item Unavailable4", "Other Error 6", "Other Error 3"};
        for (int k = 0; k < codes.length; k++) {
            BillingHooks.nextFlow(codes[k]);
            // Call indices start at 10 so they cannot collide with calls 1 and 2 above.
            iab.pay(10 + k, pay("gem_pack_small", "{}"));
            assertResult(10 + k, codes[k] == 7 ? -1010 : -1009, "\"" + data2[k] + "\"");
        }
    }

    @Test
    public void queryUncompletedOrdersReportsOwnedPurchased() throws Exception {
        iab.queryUncompletedOrders(1, "");
        // With nothing owned the answer is code 0 with null data, not an empty array.
        assertResult(1, 0, "null");

        // own registers purchases the client reports as owned; the pending one is left out and the
        // rest come back in registration order.
        Purchase small = BillingHooks.own("gem_pack_small", "t1", Purchase.PurchaseState.PURCHASED);
        BillingHooks.own("gem_pack_large", "t2", Purchase.PurchaseState.PENDING);
        Purchase vip = BillingHooks.own("vip_monthly", "t3", Purchase.PurchaseState.PURCHASED);
        iab.queryUncompletedOrders(2, "");
        JsonArray data = result(2).getAsJsonArray("data");
        assertEquals(2, data.size());
        assertEquals(small.getOriginalJson(), data.get(0).getAsString());
        assertEquals(vip.getOriginalJson(), data.get(1).getAsString());
    }

    @Test
    public void consumeOrderConsumesTypeZeroAndAcknowledgesOthers() throws Exception {
        BillingHooks.own("gem_pack_small", "t1", Purchase.PurchaseState.PURCHASED);
        BillingHooks.own("vip_monthly", "t3", Purchase.PurchaseState.PURCHASED);
        iab.consumeOrder(1, "{\"purchaseToken\":\"t1\"}");
        // Without productType the call is refused with -1024 and a message naming both fields.
        assertResult(1, -1024, "\"productType or purchaseToken is null\"");

        iab.consumeOrder(2, "{\"purchaseToken\":\"t1\",\"productType\":\"0\"}");
        // productType 0 is consumed and answered with its purchase token.
        assertResult(2, 0, "\"t1\"");
        iab.consumeOrder(3, "{\"purchaseToken\":\"t1\",\"productType\":\"0\"}");
        assertResult(3, -1016, "8"); // consumed: no longer owned
        iab.consumeOrder(4, "{\"purchaseToken\":\"t3\",\"productType\":\"2\"}");
        // Any other productType is acknowledged instead of consumed.
        assertResult(4, 0, "\"AcknowledgePurchase Success\"");
        iab.consumeOrder(5, "{\"purchaseToken\":\"t9\",\"productType\":\"2\"}");
        // An unknown token fails with the same -1016 and 8 as the token already consumed above.
        assertResult(5, -1016, "8");

        iab.queryUncompletedOrders(6, "");
        // Only the subscription is still owned afterwards, and its JSON now has acknowledged set
        // to true.
        JsonArray data = result(6).getAsJsonArray("data");
        assertEquals(1, data.size());
        JsonElement vip = JsonParser.parseString(data.get(0).getAsString());
        assertTrue(vip.getAsJsonObject().get("acknowledged").getAsBoolean());
    }
}
