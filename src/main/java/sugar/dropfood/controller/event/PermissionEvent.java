/*
 * Carries a permission result code; each check compares it with one fixed value, so any other code
 * matches neither.
 */
package sugar.dropfood.controller.event;

public class PermissionEvent {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isCameraGranted() {
        return (this.code == 154);
    }

    public boolean isStorageGranted() {
        return (this.code == 153);
    }
}
