package sugar.dropfood.controller.event;

import android.text.TextUtils;

/**
 * Result of creating a password for a username.
 */
public class CreatePasswordEvent extends BaseEvent {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Builds a log line. The password is masked, and shown only as present when non-empty; the
     * message is appended only when non-empty, and status always, even if null.
     */
    @Override
    public String toString() {
        String info = client + "[username:" + username + "]";
        if(!TextUtils.isEmpty(password)) {
            info += "[password:******]";
        }

        info += "[status:" + status + "]";
        if(!TextUtils.isEmpty(message)) {
            info += "[message:" + message + "]";
        }
        return info;
    }
}
