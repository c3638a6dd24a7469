/*
 * Forwards each incoming message to Unity as an onReceived event carrying its JSON, but only when
 * the receiving client's id equals the plugin's current user id. Null messages or messages without
 * an id are dropped; when there is no current user or the ids differ, the receiving client is
 * closed instead.
 */
package com.norrerio.avos.handler;

import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.norrerio.avos.AVOSPlugin;
import com.norrerio.util.JsonHelper;

public class MessageHandler extends AVIMMessageHandler {
	
	  @Override
	  public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	    if (null == message || null == message.getMessageId()) {
	      LogUtil.log.d("may be SDK Bug, message or message id is null");
	      return;
	    }
	    if (AVOSPlugin.instance().getCurrentUserId() == null) {
	      LogUtil.log.d("selfId is null, please call LCChatKit.open!");
	      client.close(null);
	    } else {
	      if (!client.getClientId().equals(AVOSPlugin.instance().getCurrentUserId())) {
	      //无法接收其他用户的消息
	    	  client.close(null);
	      } else {
	    	  AVOSPlugin.instance().UnitySendMessage("onReceived", JsonHelper.MessageToJSON(message));
	      }
	    }
	  }

	  @Override
	  public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
	    // Delegates receipts to the base handler without forwarding anything to Unity.
	    super.onMessageReceipt(message, conversation, client);
	  }
}
