/*
 * Profile result carrying user data; isUpdateProfile tells an update response, keyed
 * PUT_UPDATE_MY_PROFILE, apart from any other client key.
 */
package sugar.dropfood.controller.event;

import sugar.dropfood.data.UserData;

/**
 * Get profile information
 */
public class ProfileEvent extends BaseEvent {
    private UserData data;

    public void setData(UserData data) {
        this.data = data;
    }

    public UserData getData() {
        return data;
    }

    public boolean isUpdateProfile() {
        return isRequest("PUT_UPDATE_MY_PROFILE");
    }
}
