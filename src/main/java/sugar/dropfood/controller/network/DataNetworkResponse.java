package sugar.dropfood.controller.network;

import sugar.dropfood.controller.event.BaseEvent;

/**
 * A parsed response envelope: the HTTP code, the "status" and "message" of the body, and the data,
 * which is the decoded "response" JSON text or else the raw body.
 */
public class DataNetworkResponse {
    private int code;
    private String status;
    private String message;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Only the exact "success" status counts.
     */
    public boolean isSuccess() {
        return BaseEvent.SUCCESS.equals(status);
    }
}
