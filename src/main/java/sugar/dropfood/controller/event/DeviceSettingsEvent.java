package sugar.dropfood.controller.event;

/**
 * Result of a device register or update request, with the language and push flag the server
 * keeps for the device.
 */
public class DeviceSettingsEvent extends BaseEvent {
    private String language;
    private boolean enabled;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True for a request tagged "PUT_UPDATE_LANGUAGE", whether it registered or updated the
     * device.
     */
    public boolean isUpdateLanguage() {
        return isRequest("PUT_UPDATE_LANGUAGE");
    }
}
