/*
 * Result of an OTP request or verification, holding the username, password and token; four is*
 * checks match the client key, so one event type serves the forgot-password and new-account flows
 * in both their request and verify steps.
 */
package sugar.dropfood.controller.event;

import android.text.TextUtils;

public class OTPEvent extends BaseEvent {
    private String username;
    private String password;
    private String token;

    public boolean isForgotPassword() {
        return isRequest("POST_REQUEST_OTP_PASSWORD");
    }

    public boolean isRequestNewAccount() {
        return isRequest("POST_REQUEST_OTP_REGISTER");
    }

    public boolean isVerifyForgotPassword() {
        return isRequest("POST_VERIFY_FORGOT_PASSWORD");
    }

    public boolean isVerifyNewAccount() {
        return isRequest("POST_VERIFY_NEW_ACCOUNT");
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    /**
     * Builds a log line: client and username always, the password only as a mask when non-empty,
     * the token when non-empty, then status even if null, then the message when non-empty.
     */
    @Override
    public String toString() {
        String info = client + "[username:" + username + "]";
        if(!TextUtils.isEmpty(password)) {
            info += "[password:******]";
        }

        if(!TextUtils.isEmpty(token)) {
            info += "[token:" + token + "]";
        }

        info += "[status:" + status + "]";
        if(!TextUtils.isEmpty(message)) {
            info += "[message:" + message + "]";
        }
        return info;
    }
}
