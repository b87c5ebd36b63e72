/*
 * Base for request-result events: the sender tags each event with a client key, a status and a
 * message, and listeners use isRequest and isSuccess to tell which request answered and whether it
 * worked.
 */
package sugar.dropfood.controller.event;

import android.content.Context;

import sugar.dropfood.R;
import sugar.dropfood.view.DApplication;

public class BaseEvent {
    public static String SUCCESS = "success";
    public static String FAILURE = "failure";

    protected String client;
    protected String status;
    protected String message;

    public void setClient(String client) {
        this.client = client;
    }

    /**
     * False when the argument is null, and false when this event has no client yet.
     */
    public boolean isRequest(String client) {
        return client != null && client.equals(this.client);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int messageResId) {
        Context context = DApplication.getContext();
        // With no application context, the previous message is kept unchanged.
        if(context != null) {
            message = context.getString(messageResId);
        }
    }

    public void setDefaultMessage() {
        setMessage(R.string.dialog_default_error_message);
    }

    public String getClient() {
        return client;
    }

    /**
     * Exact, case-sensitive match, so a null or failure status gives false.
     */
    public boolean isSuccess() {
        return (SUCCESS.equals(status)) ? true : false;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
