package sugar.dropfood.data;

/**
 * The raw JSON text of a transaction item, handed to the transaction detail screen, which parses
 * it again.
 */
public class ResponseData {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
