package com.norrerio.googleiab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingHooks;
import com.android.billingclient.api.Purchase;
import com.norrerio.onesdk.OneSDKActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    GoogleIAB iab;

    @Before
    public void setUp() {
        // Reset first: the owned list and next flow result are static and would otherwise carry
        // over from an earlier test.
        BillingHooks.reset();
        Robolectric.buildActivity(OneSDKActivity.class).setup();
        UnityPlayer.messages.clear();
        iab = GoogleIAB.instance();
        iab.init("IAB");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the messages sent to IAB.method since the last call, once the looper has run. */
    static List<String> sent(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) if (m[0].equals("IAB") && m[1].equals(method)) texts.add(m[2]);
        // This clears every recorded message, not only this method's, so a test reading two
        // methods must read each right after its call.
        UnityPlayer.messages.clear();
        return texts;
    }

    @Test
    public void initReportsSetupFinished() {
        // init sends BillingSetupFinished once, with an empty text.
        assertEquals(List.of(""), sent("BillingSetupFinished"));
        assertTrue(iab.billingServiceConnected && iab.subscriptionsSupport);
    }

    @Test
    public void querySkuDetailSendsProductUpdate() throws Exception {
        iab.querySkuDetail("{\"inapp\":[\"gem_pack_small\",\"vip_monthly\",\"nope\"],\"subs\":[\"vip_monthly\"]}");
        List<String> updates = sent("ProductUpdate");
        assertEquals(2, updates.size()); // one per query, the second with both
        // The second update lists the two found products as JSON strings inside the array; "nope"
        // is not among them.
        JSONArray all = new JSONArray(updates.get(1));
        assertEquals(2, all.length());
        JSONObject small = new JSONObject(all.getString(0)), vip = new JSONObject(all.getString(1));
        assertEquals("gem_pack_small", small.getString("productId"));
        assertEquals("$0.99", small.getString("price"));
        assertEquals("subs", vip.getString("type"));
        assertEquals("Free", vip.getString("price")); // first phase of the first offer
        assertEquals("USD", vip.getString("price_currency_code"));
    }

    @Test
    public void buyEndsUnpaidOrNotFound() throws Exception {
        iab.querySkuDetail("{\"inapp\":[\"gem_pack_small\"],\"subs\":[\"vip_monthly\"]}");
        sent("ProductUpdate");
        iab.buy("nope", "", "");
        // An unknown product toasts at once, without idling: the id followed by " not found ".
        assertEquals("nope not found ", ShadowToast.getTextOfLatestToast());
        iab.buy("gem_pack_small", "acct", "profile");
        iab.buy("vip_monthly", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Both flows end as the reset's USER_CANCELED, one toast each, three counting the
        // not-found toast.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("User Canceled", ShadowToast.getTextOfLatestToast());

        Purchase pending = BillingHooks.purchase("gem_pack_small", "t2", Purchase.PurchaseState.PENDING);
        // A flow ending with code 0 and a pending purchase reports it as PurchaseUpdate, with its
        // JSON and signature unchanged.
        BillingHooks.nextFlow(0, pending);
        iab.buy("gem_pack_small", "", "");
        JSONObject update = new JSONArray(sent("PurchaseUpdate").get(0)).getJSONObject(0);
        assertEquals(pending.getOriginalJson(), update.getString("originalJson"));
        assertEquals("sig_t2", update.getString("signature"));
        BillingHooks.nextFlow(6);
        iab.buy("gem_pack_small", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Any other code, here 6, toasts "Purchase Failed" followed by the code.
        assertEquals("Purchase Failed 6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryPurchaseAndHistory() throws Exception {
        iab.queryPurchase();
        // queryPurchase sends two updates, each "[]" while nothing is owned; an empty history
        // sends nothing at all.
        assertEquals(List.of("[]", "[]"), sent("PurchaseUpdate"));
        iab.queryPurchaseHistory("inapp");
        assertEquals(List.of(), sent("PurchaseHistoryUpdate"));

        Purchase small = BillingHooks.own("gem_pack_small", "t1", Purchase.PurchaseState.PURCHASED);
        Purchase vip = BillingHooks.own("vip_monthly", "t3", Purchase.PurchaseState.PURCHASED);
        iab.queryPurchase();
        List<String> updates = sent("PurchaseUpdate");
        // The first update holds gem_pack_small, the second vip_monthly.
        assertEquals(small.getOriginalJson(), new JSONArray(updates.get(0)).getJSONObject(0).getString("originalJson"));
        assertEquals(vip.getOriginalJson(), new JSONArray(updates.get(1)).getJSONObject(0).getString("originalJson"));
        iab.queryPurchaseHistory("subs");
        JSONArray history = new JSONArray(sent("PurchaseHistoryUpdate").get(0));
        // The "subs" history holds only vip_monthly's purchase, signed sig_t3.
        assertEquals(1, history.length());
        assertEquals("sig_t3", history.getJSONObject(0).getString("signature"));
    }

    @Test
    public void consumeRemovesAndAcknowledgeMarks() throws Exception {
        BillingHooks.own("gem_pack_small", "t1", Purchase.PurchaseState.PURCHASED);
        BillingHooks.own("vip_monthly", "t3", Purchase.PurchaseState.PURCHASED);
        iab.comsume("t1");
        iab.acknowledgePurchase("t3");
        // Idling lets both operations finish before the purchases are queried again.
        shadowOf(Looper.getMainLooper()).idle();
        iab.queryPurchase();
        List<String> updates = sent("PurchaseUpdate");
        // Consuming t1 removed gem_pack_small, while acknowledging t3 kept vip_monthly and set
        // acknowledged in its JSON.
        assertEquals("[]", updates.get(0));
        String vip = new JSONArray(updates.get(1)).getJSONObject(0).getString("originalJson");
        assertTrue(new JSONObject(vip).getBoolean("acknowledged"));
    }
}
