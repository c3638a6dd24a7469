package com.norrerio.avos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientOpenOption;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.norrerio.onesdk.OneSDKActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AVOSPluginTest {
    AVOSPlugin p;
    /**
     * A random id for each test instance keeps users apart, since clients are found again by id
     * through AVIMClient.getInstance.
     */
    String me = "u" + UUID.randomUUID();

    @Before
    public void start() {
        Robolectric.buildActivity(OneSDKActivity.class).setup();
        p = AVOSPlugin.instance();
        p.init("ChatManager");
        // Cleared after init, so msg sees only this test's messages and none left from start-up or
        // earlier tests.
        UnityPlayer.messages.clear();
    }

    static void idle() {
        // Runs only what is already due on the main looper; no clock time passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the latest message to ChatManager with this method, or null. */
    static String msg(String method) {
        // Later matches overwrite earlier ones, so after two onSendMessageSuccess messages the
        // second text is returned.
        String text = null;
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("ChatManager") && m[1].equals(method)) text = m[2];
        }
        return text;
    }

    String login() {
        p.login(me);
        idle();
        assertEquals(me, msg("onLoginSuccess"));
        return me;
    }

    String create() {
        p.createConversation("room");
        idle();
        // The new conversation's id, or null if creation never reported success.
        return msg("onCreateConversationSuccess");
    }

    /** Another member: an open client of the stand-in. */
    static AVIMClient other(String id) {
        // The random suffix gives a distinct client each call, so other("b") twice makes two
        // members.
        AVIMClient c = AVIMClient.getInstance(id + UUID.randomUUID());
        c.open(new AVIMClientOpenOption(), new AVIMClientCallback() {
            @Override public void done(AVIMClient client, AVIMException e) {}
        });
        return c;
    }

    static int[] send(AVIMConversation conv, String text) {
        // -1 stays if the callback never ran; 0 means success, any other value is the exception's
        // code.
        final int[] code = {-1};
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(text);
        conv.sendMessage(m, new AVIMMessageOption(), new AVIMConversationCallback() {
            @Override public void done(AVIMException e) { code[0] = e == null ? 0 : e.getCode(); }
        });
        // Idling here makes the callback run before the code is returned.
        idle();
        return code;
    }

    @Test
    public void loginLogout() {
        login();
        assertEquals(me, p.getCurrentUserId());
        assertTrue(p.isConnected());
        p.logout();
        idle();
        // Logout success carries an empty text.
        assertEquals("", msg("onLogoutSuccess"));
        assertFalse(p.isConnected());
    }

    @Test
    public void createJoinLeave() {
        login();
        String id = create();
        assertNotNull(AVIMClient.getInstance(me).getConversation(id));
        p.leftConversation(id);
        idle();
        assertEquals(id, msg("onLeftConversationSuccess"));
        p.joinConversation(id);
        idle();
        assertEquals(id, msg("onJoinConversationSuccess"));
    }

    @Test
    public void sendTextWithAttributes() throws Exception {
        login();
        String id = create();
        // The attributes hold a number, a nested object and an array; the checks below show each
        // survives the conversion through the plugin and JsonHelper.
        p.sendTextMessage(id, "hi", "{\"lv\":3,\"o\":{\"k\":\"v\"},\"t\":[\"a\"]}", "d1", false);
        idle();
        JSONObject m = new JSONObject(msg("onSendMessageSuccess"));
        assertEquals("hi", m.getString("text"));
        assertEquals(me, m.getString("from"));
        assertEquals(id, m.getString("conversationId"));
        assertFalse(m.getString("id").isEmpty());
        assertTrue(m.getLong("timestamp") > 0);
        JSONObject a = m.getJSONObject("attributes");
        assertEquals(3, a.getInt("lv"));
        assertEquals("v", a.getJSONObject("o").getString("k"));
        assertEquals("a", a.getJSONArray("t").getString(0));
        // malformed attributes: the text still goes, without attributes
        p.sendTextMessage(id, "plain", "{bad", "d2", false);
        idle();
        m = new JSONObject(msg("onSendMessageSuccess"));
        assertEquals("plain", m.getString("text"));
        // isNull is true whether the key is missing or JSON null.
        assertTrue(m.isNull("attributes"));
        // msg looks back over the whole test, so this also shows the first send never failed.
        assertNull(msg("onSendMessageFailed"));
    }

    @Test
    public void nonMemberSendJoinsThenResends() throws Exception {
        login();
        String id = create();
        p.leftConversation(id);
        idle();
        p.sendTextMessage(id, "hi", "", "d7", false);
        idle();
        // After leaving, the send fails with its delivery id d7 and the plugin joins the
        // conversation again; the same send then succeeds.
        assertEquals("d7", msg("onSendMessageFailed"));
        assertNull(msg("onSendMessageSuccess"));
        assertEquals(id, msg("onJoinConversationSuccess"));
        p.sendTextMessage(id, "hi", "", "d7", false);
        idle();
        assertEquals("hi", new JSONObject(msg("onSendMessageSuccess")).getString("text"));
    }

    @Test
    public void history() throws Exception {
        login();
        String id = create();
        // All four sends are queued before one idle; the last passes true as its final argument.
        for (int i = 1; i <= 4; i++) p.sendTextMessage(id, "m" + i, null, "d" + i, i == 4);
        idle();
        p.getHistoryMessages(id, 2);
        idle();
        JSONArray h = new JSONArray(msg("onGetHistoryMessagesSuccess"));
        // With a limit of 2 the history holds m2 then m3, not m4, the message sent with true.
        assertEquals(2, h.length());
        assertEquals("m2", h.getJSONObject(0).getString("text"));
        assertEquals("m3", h.getJSONObject(1).getString("text"));
    }

    @Test
    public void receivesFromOtherMember() throws Exception {
        login();
        AVIMClient b = other("b");
        AVIMClient stale = other("c");
        final String[] id = new String[1];
        // b creates the conversation with the plugin's user and the stale client as members.
        b.createConversation(Arrays.asList(me, stale.getClientId()), "room", null, new AVIMConversationCreatedCallback() {
            @Override public void done(AVIMConversation c, AVIMException e) { id[0] = c.getConversationId(); }
        });
        idle();
        assertEquals(0, send(b.getConversation(id[0]), "yo")[0]);
        // b's message reaches the plugin as onReceived, with b's id as sender.
        JSONObject m = new JSONObject(msg("onReceived"));
        assertEquals("yo", m.getString("text"));
        assertEquals(b.getClientId(), m.getString("from"));
        // the message also reached a client that is not the plugin's user: it was closed
        assertEquals(124, send(stale.getConversation(id[0]), "x")[0]);
        // The plugin's own client stays open and can still send.
        assertEquals(0, send(AVIMClient.getInstance(me).getConversation(id[0]), "ok")[0]);
    }

    @Test
    public void connectionEvents() {
        login();
        // Login reports status "1"; closing the client from outside reports "0", and isConnected
        // follows.
        assertEquals("1", msg("onConnectStatusChanged"));
        AVIMClient.getInstance(me).close(null);
        idle();
        assertEquals("0", msg("onConnectStatusChanged"));
        assertFalse(p.isConnected());
    }

    @Test
    public void failurePaths() {
        // A separate AVOSPlugin that never logged in; its messages still reach ChatManager because
        // MANAGER_NAME is static and was set by the singleton's init.
        AVOSPlugin fresh = new AVOSPlugin();
        fresh.createConversation("x");
        fresh.joinConversation("x");
        fresh.leftConversation("x");
        fresh.getHistoryMessages("x", 1);
        fresh.logout();
        fresh.sendTextMessage("x", "t", null, "d0", false);
        idle();
        assertNull(fresh.getCurrentUserId());
        for (String f : new String[]{"CreateConversation", "JoinConversation", "LeftConversation", "GetHistoryMessages", "Logout"})
            assertEquals("login first", msg("on" + f + "Failed"));
        assertEquals("d0", msg("onSendMessageFailed"));

        login();
        // Logged in but with an unknown id: conversation operations fail with "conv not exist",
        // and the send again reports only its id.
        p.joinConversation("none");
        p.leftConversation("none");
        p.getHistoryMessages("none", 1);
        p.sendTextMessage("none", "t", null, "d9", false);
        idle();
        assertEquals("conv not exist", msg("onJoinConversationFailed"));
        assertEquals("conv not exist", msg("onLeftConversationFailed"));
        assertEquals("conv not exist", msg("onGetHistoryMessagesFailed"));
        assertEquals("d9", msg("onSendMessageFailed"));

        // a closed client: the cloud's error codes
        String id = create();
        // Logging out closes the client, so the conversation created before now fails with the
        // cloud's code 124, sent as text.
        p.logout();
        idle();
        p.getHistoryMessages(id, 1);
        p.sendTextMessage(id, "t", null, "d8", false);
        idle();
        assertEquals("124", msg("onGetHistoryMessagesFailed"));
        assertEquals("d8", msg("onSendMessageFailed"));
    }
}
