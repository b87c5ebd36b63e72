/*
 * Carries the result of an auth request with a token and user data; getPhone returns the user's
 * username, or an empty string when no data is set.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.UserData;

public class AuthEvent extends BaseEvent {
    private String token;

    private UserData data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    public String getPhone() {
        return data != null
                ? data.getUsername()
                : "";
    }
}
