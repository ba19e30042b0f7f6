/*
 * Groups the callback interfaces the SDK uses to report results to the game: authentication,
 * login, logout, entering the game, payment and initialization. Success callbacks carry a JSON or
 * message string. Failures carry a message, a code or nothing.
 */
package com.fenrero.sdk.intf;

public class TSYInterface {
    public interface OnAuthenticateListener {
       void onSuccess(String msg);
        void onFailed(String msg);
    }

    public interface OnLoginListener {
       public void onLoginSuccess(String resultJson);
        public void onLoginCancel();
        /**
         * Login failure reports an int code, while onEnterGameFailed passes its error code as a
         * String.
         */
        public void onloginFailed(int code);
    }

    public interface OnLogoutListener {
        public void onLogoutSuccess(String response);
    }

   public interface OnEnterGameListener {
         void onEnterGameSuccess(String resultJson);
         void onEnterGameFailed(String errorCode);
    }

    public interface OnPayListener {
        public void onPayCancel();
        public void onPaySuccess(String resultJson);
        public void onPayFailed();
    }

     public interface OnInitListener {
        public void onInitFailed();
        public void onInitSuccess(String msg);
    }




}
