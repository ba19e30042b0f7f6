/*
 * Stand-in for the com.quicksdk channel SDK, a sign-in and billing service that cannot be had
 * here. Only the members that the game's bridge calls, plus the settings its caller gives it.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
