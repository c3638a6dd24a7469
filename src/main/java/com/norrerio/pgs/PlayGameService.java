/*
 * Connects a Unity game to Google Play Games sign-in through one shared instance. init stores the
 * Unity receiver name, initializes the SDK on the Unity activity and checks for an existing
 * sign-in. Both that silent check and an explicit signIn lead to getPlayer when they succeed and
 * report the player as authenticated. getPlayer fetches the current player, caches its ID in
 * playerId and sends it to Unity as GPSSignInSuccess. init must run before signIn or
 * isAuthenticated, since both use the client that init creates.
 */
package com.norrerio.pgs;

import android.util.Log;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayersClient;

public class PlayGameService extends PlayGameServiceBase {
    private static PlayGameService _instance;
    public static PlayGameService instance(){
        if(_instance == null){
            _instance = new PlayGameService();
        }
        return _instance;
    }
    public GamesSignInClient mGamesSignInClient;
    public String playerId;
    
    public void init(String listener) {
        MANAGER_NAME = listener;
        PlayGamesSdk.initialize(getActivity().getApplication());
        mGamesSignInClient = PlayGames.getGamesSignInClient(getActivity());
        isAuthenticated();
    }
    
    public void signIn() {
        mGamesSignInClient.signIn().addOnCompleteListener((task) -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                getPlayer();
            }
        });
    }
    
    public void isAuthenticated() {
        mGamesSignInClient.isAuthenticated().addOnCompleteListener((task) -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                getPlayer();
            }
        });
    }

    public void getPlayer() {
        PlayersClient playersClient = PlayGames.getPlayersClient(getActivity());
        playersClient.getCurrentPlayer().addOnCompleteListener((task) -> {
            if (!task.isSuccessful()) {
                return;
            }
            // isSignedIn depends on this value, which stays null until a player fetch succeeds; a
            // failed fetch returns without telling Unity anything.
            playerId = task.getResult().getPlayerId();
            Log.i(TAG, "playerId:" + playerId);
            PlayGameService.instance().UnitySendMessage("GPSSignInSuccess",playerId);
        });
    }
    
    public String getPlayerId() {
        return playerId;
    }
    public boolean isSignedIn() {
        return playerId != null;
    }
}
