package sugar.dropfood.controller.event;

/**
 * Result of the change-password request, carrying the new password sent with it.
 */
public class UpdatePasswordEvent extends BaseEvent {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
