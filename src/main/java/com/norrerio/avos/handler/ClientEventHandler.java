/*
 * Singleton listener for client events that also holds a volatile connected flag. AVOSPlugin
 * writes the flag silently through setConnect, while connection pause and resume go through
 * setConnectAndNotify, which also sends onConnectStatusChanged with "1" or "0".
 */
package com.norrerio.avos.handler;

import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.norrerio.avos.AVOSPlugin;

public class ClientEventHandler extends AVIMClientEventHandler {
	
	private static ClientEventHandler eventHandler;
	/**
	 * Volatile because library callbacks write the flag and isConnected reads it from other
	 * threads.
	 */
	private volatile boolean connect = false;
	
    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized ClientEventHandler getInstance() {
        if (eventHandler == null) {
        	eventHandler = new ClientEventHandler();
        }
        return eventHandler;
    }
    private ClientEventHandler(){}
    
    public void setConnect(boolean connect){ this.connect = connect;}

    public boolean isConnect() { return connect;}
    
    public void setConnectAndNotify(boolean connect) {
    	Log.i("Unity", "setConnectAndNotify " + " " + connect);
        this.connect = connect;
        AVOSPlugin.instance().UnitySendMessage("onConnectStatusChanged", connect?"1":"0");
    }
	@Override
	public void onConnectionPaused(AVIMClient client) {
		this.setConnectAndNotify(false);
	}

	@Override
	public void onConnectionResume(AVIMClient client) {
		this.setConnectAndNotify(true);
	}

	/**
	 * Only logs the status; the connected flag is unchanged.
	 */
	@Override
	public void onClientOffline(AVIMClient client, int status) {
		Log.i("Unity", "onClientOffline " + " " + status);
	}

}
