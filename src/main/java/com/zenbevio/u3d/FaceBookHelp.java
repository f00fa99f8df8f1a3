/*
 * Wraps the Facebook login SDK. The constructor registers one callback on the shared LoginManager,
 * and that callback turns each login outcome into a CMD_FACEBOOK_RESULT message. login() either
 * reuses a current token or starts the login flow. The flow's result reaches the callback only if
 * the host activity passes its activity results to onActivityResult, which hands them to the
 * CallbackManager.
 */
package com.zenbevio.u3d;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook login for the script: answers CMD_FACEBOOK_RESULT with code 0 and {token, userId},
 * 1 on cancel, 2 with the message on error.
 */
public class FaceBookHelp {

    /**
     * This manager routes activity results to the callback registered on it, so it must be the
     * same one that the constructor passes to registerCallback.
     */
    CallbackManager m_CallbackManager = CallbackManager.Factory.create();

    public FaceBookHelp() {
        LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                SendToken(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, 1, "");
            }

            @Override
            public void onError(FacebookException error) {
                NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, 2, error.getMessage());
            }
        });
    }

    /**
     * A current token answers at once; else the login activity starts.
     */
    public void login() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            SendToken(token);
            return;
        }
        // This asks only for public_profile. The answer comes back later through the registered
        // callback, not from this call.
        LoginManager.getInstance().logInWithReadPermissions(ClientActivity.getInstance(), Collections.singletonList("public_profile"));
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_CallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void SendToken(AccessToken token) {
        // The token and the user id are sent as a JSON string built by GoogleHelp.json.
        NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, 0,
                GoogleHelp.json("token", token.getToken(), "userId", token.getUserId()).toString());
    }
}
