/*
 * Exposes operations of the avoscloud IM v2 library to a Unity caller: log in, create, join and
 * leave conversations, send text messages, read history and log out. Each operation reports back
 * asynchronously through UnitySendMessage, with a success or failure event name and a string
 * payload, not through a return value. The client field, assigned only by login, is shared by all
 * other calls, so each first checks it and fails with "login first" while it is null. Most calls
 * post their work to the activity's UI thread, and connection state is kept in the
 * ClientEventHandler singleton.
 */
package com.norrerio.avos;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientOpenOption;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.norrerio.avos.handler.ClientEventHandler;
import com.norrerio.util.JsonHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AVOSPlugin extends AVOSPluginBase {
	
	/**
	 * Null until the runnable posted by login runs; it is assigned before open completes, so it
	 * stays non-null even when login fails.
	 */
	AVIMClient client;
	/**
	 * Returns null before login; MessageHandler compares this id with the id of the receiving
	 * client.
	 */
	public String getCurrentUserId(){return client!=null?client.getClientId():null;}
	
	/**
	 * With no activity the runnable is dropped, so the operation never runs and no success or
	 * failure event is sent.
	 */
	public static void runOnMainThread(Activity context, Runnable run){
		if(context != null){
			context.runOnUiThread(run);
		}
	}

	/**
	 * Opens the client with force-single-login set; on success it marks the connection as up and
	 * sends onLoginSuccess with the client id, otherwise onLoginFailed with the numeric error code
	 * as text.
	 */
	public void login(final String clientId) {
		runOnMainThread(this.getActivity(), new Runnable() {
			@Override
			public void run() {
				client = AVIMClient.getInstance(clientId);
				AVIMClientOpenOption openOption = new AVIMClientOpenOption();
				openOption.setForceSingleLogin(true);
				client.open(openOption, new AVIMClientCallback() {
					@Override
					public void done(AVIMClient client, AVIMException e) {
						if(e == null){
							ClientEventHandler.getInstance().setConnect(true);
							UnitySendMessage("onLoginSuccess", client.getClientId());
						}else{
							UnitySendMessage("onLoginFailed", String.valueOf(e.getCode()));
						}
					}
				});
			}
		});
	}
	
	
	public void createConversation(final String name){
		if(client == null){
			UnitySendMessage("onCreateConversationFailed", "login first");
		}
		else{
			runOnMainThread(this.getActivity(), new Runnable() {
				@Override
				public void run() {
					// No members are passed, so the only member the conversation can have is the
					// creating client.
					final List<String> members = Collections.emptyList();
					client.createConversation(members, name, null, new AVIMConversationCreatedCallback() {
						@Override
						public void done(AVIMConversation conv, AVIMException e) {
							if(e == null){
								UnitySendMessage("onCreateConversationSuccess", conv.getConversationId());
							}
							else{
								UnitySendMessage("onCreateConversationFailed", String.valueOf(e.getCode()));
							}
						}
					});
				}
			});
			
		}
		
	}
	
	/**
	 * Runs on the calling thread, not the UI thread. draftId is echoed only in onSendMessageFailed
	 * so the caller can match the failed draft; success sends the message JSON instead.
	 */
	public void sendTextMessage(final String conversationId, final String text, final String attributesStr, final String draftId,boolean isTransient){
		
		if(client == null){
			Log.e("Unity", "onSendMessageFailed " + "login first");
			UnitySendMessage("onSendMessageFailed", draftId);
		}else{
			final AVIMConversation conv = client.getConversation(conversationId);
			if(conv == null){
				Log.e("Unity", "onSendMessageFailed " + "conv not exit");
				UnitySendMessage("onSendMessageFailed", draftId);
			}else{
				final AVIMMessageOption messageOption = new AVIMMessageOption();
				messageOption.setTransient(isTransient);
			
				final AVIMTextMessage msg = new AVIMTextMessage();
				msg.setText(text);
				// Attributes are optional; malformed JSON only prints a stack trace, and the
				// message is still sent without attributes.
				if(!TextUtils.isEmpty(attributesStr)){
					try {
						JSONObject jsonObj = new JSONObject(attributesStr);
						Map<String, Object> attributes = JsonHelper.jsonToMap(jsonObj);
						msg.setAttrs(attributes);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				conv.sendMessage(msg, messageOption, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (e == null) {
                           
                            UnitySendMessage("onSendMessageSuccess", JsonHelper.MessageToJSON(msg));
                        } else {
                        	// Code 4401 starts a joinConversation call, which sends its own join
                        	// events; the message is not resent and the failure is still reported.
                        	// Code 124 clears the connection flag without an
                        	// onConnectStatusChanged event.
                        	if(e.getCode() == 4401){
                        		joinConversation(conversationId);
                        	}
                        	else if(e.getCode() == 124){
                        		ClientEventHandler.getInstance().setConnect(false);
                        	}
                        	Log.e("Unity", e.getCode() + ":" + e.getMessage());
                        	UnitySendMessage("onSendMessageFailed", draftId);
                        }
                    }
				});
			}
		}
	}
	
	/**
	 * Runs on the calling thread; limit is passed straight to queryMessages, and on success the
	 * list is sent as one JSON string.
	 */
	public void getHistoryMessages(final String conversationId, int limit){
		
		if(client == null){
			UnitySendMessage("onGetHistoryMessagesFailed", "login first");
		}else{
			final AVIMConversation conv = client.getConversation(conversationId);
			
			if(conv == null){
				UnitySendMessage("onGetHistoryMessagesFailed", "conv not exist");
			}else{
				conv.queryMessages(limit, new AVIMMessagesQueryCallback() {
					
					@Override
					public void done(List<AVIMMessage> messages, AVIMException e) {
						if(e == null){
							UnitySendMessage("onGetHistoryMessagesSuccess", JsonHelper.MessagesToJSON(messages));
						}
						else{
							UnitySendMessage("onGetHistoryMessagesFailed", String.valueOf(e.getCode()));
						}
					}
				});
			}
			
		}
		
	}
	
	
	/**
	 * Also called from sendTextMessage on code 4401. On success the payload is the conversation id
	 * itself, not a server value.
	 */
	public void joinConversation(final String conversationId){
		
		if(client == null){
			UnitySendMessage("onJoinConversationFailed", "login first");
		}else{
			runOnMainThread(this.getActivity(), new Runnable() {
				@Override
				public void run() {
					final AVIMConversation conv = client.getConversation(conversationId);
					
					if(conv == null){
						UnitySendMessage("onJoinConversationFailed", "conv not exist");
					}else{
						conv.join(new AVIMConversationCallback() {
							@Override
							public void done(AVIMException e) {
								if(e == null){
									UnitySendMessage("onJoinConversationSuccess", conversationId);
								}
								else{
									UnitySendMessage("onJoinConversationFailed", String.valueOf(e.getCode()));
								}
							}
						});
					}
					
				}
			});
			
		}
	}
	/**
	 * Leaves through conv.quit and reports with the same payload pattern as joinConversation.
	 */
	public void leftConversation(final String conversationId){
		
		if(client == null){
			UnitySendMessage("onLeftConversationFailed", "login first");
		}else{
			runOnMainThread(this.getActivity(), new Runnable() {
				@Override
				public void run() {
					final AVIMConversation conv = client.getConversation(conversationId);
					
					if(conv == null){
						UnitySendMessage("onLeftConversationFailed", "conv not exist");
					}else{
						conv.quit(new AVIMConversationCallback() {
							@Override
							public void done(AVIMException e) {
								if(e == null){
									UnitySendMessage("onLeftConversationSuccess", conversationId);
								}
								else{
									UnitySendMessage("onLeftConversationFailed", String.valueOf(e.getCode()));
								}
							}
						});
					}
				}
			});
			
		}
	}
	
	
	/**
	 * Only a successful close clears the connection flag and sends onLogoutSuccess with an empty
	 * payload; the client field keeps its value.
	 */
	public void logout(){
		if(client == null){
			UnitySendMessage("onLogoutFailed", "login first");
		}else{
			runOnMainThread(this.getActivity(), new Runnable() {
				@Override
				public void run() {
					client.close(new AVIMClientCallback() {
						
						@Override
						public void done(AVIMClient client, AVIMException e) {
							if(e == null){
								ClientEventHandler.getInstance().setConnect(false);
								UnitySendMessage("onLogoutSuccess", "");
							}else{
								UnitySendMessage("onLogoutFailed", String.valueOf(e.getCode()));
							}
						}
					});
				}
			});
			
		}
	}
	
	
	public boolean isConnected(){
		// Reads the flag kept by ClientEventHandler, which login, logout, send errors and
		// connection events all write.
		return ClientEventHandler.getInstance().isConnect();
	}
}
