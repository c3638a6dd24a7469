/*
 * Stand-in for Play Games sign-in (not the service): the process is not authenticated until
 * signIn() is called, and stays authenticated after it. Answers reach the tasks' listeners later
 * on the main looper.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static boolean authenticated;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        authenticated = true;
        return isAuthenticated();
    }
}
