/*
 * Stand-in for Play Games sign-in (not the service): the signed-in player, whose id comes from the
 * system property games.player; the task fails when nobody is signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        String id = System.getProperty("games.player");
        if (!GamesSignInClient.authenticated || id == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(new Player(id));
    }
}
