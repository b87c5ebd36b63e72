/*
 * Keeps one realtime socket open for a logged-in user and turns pushed messages into SocketMessage
 * events on AppBus. start() does nothing when the socket server is already running, no user token
 * is stored, or a setup is in flight. Otherwise it fetches the socket configuration with Volley,
 * decodes it through CryptoUtil, and opens a websocket on the AsyncHttpClient default instance.
 * Once connected, it sends a subscribe command for the private channel and passes each text frame
 * through parseSocketMessage. The isConfiguring flag is the shared state that blocks overlapping
 * starts, and each failure path on the way clears it.
 */
package sugar.dropfood.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.http.AsyncHttpClient;

import java.util.Map;

import org.json.JSONObject;

import sugar.dropfood.controller.event.BaseEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.DApplication;

public class SocketManager {

    private static final String TAG = SocketManager.class.getSimpleName();

    /**
     * Created lazily on the first start() call; getInstance has no synchronization.
     */
    private static SocketManager mDefaultInstance = null;
    /**
     * Volatile because it is written from the Volley and websocket callbacks, which may run on
     * other threads than the one that calls start().
     */
    private volatile boolean isConfiguring = false;

    private static SocketManager getInstance() {
        if (null == mDefaultInstance) {
            mDefaultInstance = new SocketManager();
        }
        return mDefaultInstance;
    }

    public static void start() {
        SocketManager manager = SocketManager.getInstance();
        if (manager.isCannotStartingService()) {
            return;
        }
        manager.getWebSocketConfig();
    }

    /**
     * Stops the server of the default AsyncHttpClient, which is the same object isSocketRunning
     * asks about. Exceptions are only logged.
     */
    public static void stop() {
        try {
            AsyncHttpClient.getDefaultInstance().getServer().stop();
            Log.d(TAG, "socket:stop");
        }
        catch (Exception e) {
            Log.d(TAG, "socket:stop[exception] "+ e.getMessage());
        }
    }

    /*################### Private Method ###################*/

    private boolean isCannotStartingService() {
        // True when any one of the three holds. Example: a logged-in user whose earlier setup has
        // not yet reached its websocket callback still gets true from isConfiguring, so a second
        // start() does nothing.
        return (isSocketRunning() || isNotLoggedIn() || isConfiguring);
    }

    private boolean isNotLoggedIn() {
        return TextUtils.isEmpty(AppPref.getUserToken());
    }

    /**
     * An exception counts as not running, so start() goes on to configure.
     */
    private boolean isSocketRunning() {
        boolean is_running = false;
        try {
            is_running = AsyncHttpClient.getDefaultInstance().getServer().isRunning();
        }
        catch (Exception e) {
            Log.d(TAG, "socket:status[exception] "+ e.getMessage());
        }
        return is_running;
    }

    /**
     * isConfiguring is set before anything else so that a start() during the HTTP round trip is
     * rejected. A new queue is built for each call and serves this single request. STATUS records
     * the HTTP status from parseNetworkResponse, using 503 when the response is null.
     */
    private void getWebSocketConfig() {
        isConfiguring = true;
        String uri = NetworkRequest.SOCKET_CONFIG;
        final int[] STATUS = {200};
        Log.d(TAG, "socket:configuration");
        RequestQueue requestQueue = Volley.newRequestQueue(DApplication.getContext());
        // Stopping the queue once its only request finishes ends the worker threads of this
        // one-off queue.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        StringRequest request = new StringRequest(uri, (response) -> {
            try {
                Log.d(TAG, "socket:configuration[response] "+ response);
                if (TextUtils.isEmpty(response)) {
                    isConfiguring = false;
                    return;
                }
                // The expected body is {"status": ..., "response": encoded}, and the decoded JSON
                // holds a "data" string with the WebSocketConfig fields. Only the success branch
                // calls initWebSocket, which leaves isConfiguring true until the websocket
                // callback runs. Any JSON or decoding error lands in the catch and clears the
                // flag.
                JSONObject object = new JSONObject(response);
                String ACK = object.getString("status");
                if (BaseEvent.SUCCESS.equals(ACK)) {
                    //-- Decode Data
                    String encode = object.getString("response");
                    String json = CryptoUtil.decodeServerData(encode);
                    JSONObject jsonObject = new JSONObject(json);
                    //-- Initialize Socket
                    Gson gson = new Gson();
                    String data = jsonObject.getString("data");
                    WebSocketConfig config = gson.fromJson(data, WebSocketConfig.class);
                    initWebSocket(config.server, config.private_channel);
                }
                else {
                    isConfiguring = false;
                }
            } catch (Exception e) {
                isConfiguring = false;
                Log.d(TAG, "socket:configuration[exception] "+ e.getMessage());
            }
        }, (error) -> {
            isConfiguring = false;
            Log.d(TAG, "socket:configuration[error] "+ error.getMessage());
        })
        {
            // The one-element array lets this anonymous subclass write a value into the enclosing
            // method's local state.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (null != response) {
                    STATUS[0] = response.statusCode;
                }
                else {
                    STATUS[0] = 503;
                    Log.d(TAG, "socket:configuration[response] status null (503)");
                }
                return super.parseNetworkResponse(response);
            }

            // Sends the same headers that NetworkRequestParams supplies for other requests.
            @Override
            public Map<String, String> getHeaders() {
                return NetworkRequestParams.headers();
            }
        };
        requestQueue.add(request);
    }

    /**
     * The callback clears isConfiguring whether or not the connection worked, and a failure is
     * only logged, so reconnecting needs another start(). The identifier is itself a JSON string,
     * so the frame sent looks like {"command":"subscribe","identifier":"{\"channel\":\"abc\"}"}.
     */
    private void initWebSocket(String socketUrl, String privateChannel) {
        Log.d(TAG, "socket:start");
        AsyncHttpClient.getDefaultInstance().websocket(socketUrl, "my-protocol", (ex, webSocket) -> {
            isConfiguring = false;
            Gson gson = new Gson();
            if (ex != null) {
                Log.d(TAG, "socket:start[exception] "+ ex.getMessage());
                return;
            }
            //-- Subscribe Socket
            Log.d(TAG, "socket:register[channel] "+ privateChannel);
            CommandMessage message = new CommandMessage();
            message.command = ACTION_SUBSCRIBE;
            CommonParams commonParams = new CommonParams();
            commonParams.channel = privateChannel;
            message.identifier = gson.toJson(commonParams);
            String sendMsg = gson.toJson(message);
            webSocket.send(sendMsg);
            //-- Listening Socket
            webSocket.setStringCallback((messageText) -> {
                SocketMessage socketMessage = parseSocketMessage(messageText);
                if (null != socketMessage) {
                    AppBus.post(socketMessage);
                }
            });
        });
    }

    /**
     * Handles two shapes: a "message" object carrying message.data with action_name, and a frame
     * carrying "identifier", which is only logged. It returns null for anything that does not
     * build a message, and the outer catch turns every uncaught parse error into null.
     */
    private SocketMessage parseSocketMessage(String mMessage) {
        SocketMessage socketMessage = null;
        try {
            JSONObject jsonObject = new JSONObject(mMessage);
            if (!jsonObject.isNull(MESSAGE)) {
                JSONObject msgObject = jsonObject.getJSONObject(MESSAGE);
                if (!msgObject.isNull(DATA)) {
                    Log.d(TAG, "socket:receive[message] "+ mMessage);
                    JSONObject obj = msgObject.getJSONObject(DATA);
                    String actionName = obj.getString(ACTION_NAME);
                    if (!TextUtils.isEmpty(actionName)) {
                        // When a user is present but fails isOwner or fails to parse,
                        // socketMessage stays null and the whole message is dropped. A message
                        // with no user at all is accepted.
                        if (!obj.isNull(USER)) {
                            try {
                                Gson gson = new Gson();
                                String user = obj.getString(USER);
                                SocketMessage.SocketUser socketUser = gson.fromJson(user, SocketMessage.SocketUser.class);
                                //-- Security check
                                if (socketUser.isOwner()) {
                                    socketMessage = new SocketMessage(actionName);
                                    socketMessage.setUser(socketUser);
                                }
                            }
                            catch (Exception e) {
                                Log.d(TAG, "socket:user[exception] "+ e.getMessage());
                            }
                        }
                        else {
                            socketMessage = new SocketMessage(actionName);
                        }

                        if (null != socketMessage) {
                            // The payload sits in a nested "data" object
                            obj = obj.getJSONObject(DATA);
                            // Only one of order, recharge or credits is read, in that order of
                            // priority. Parse errors in order or recharge are logged, and the
                            // message is still returned without that payload.
                            if (!obj.isNull(ORDER)) {
                                try {
                                    Gson gson = new Gson();
                                    String order = obj.getString(ORDER);
                                    DeliveryOrderData DeliveryOrderData = gson.fromJson(order, DeliveryOrderData.class);
                                    socketMessage.setOrder(DeliveryOrderData);
                                }
                                catch (Exception e) {
                                    Log.i("AppParser", "[Socket] Order exception...\n"+ e.toString());
                                }
                            }
                            else if (!obj.isNull(RECHARGE)) { //-- Recharge
                                try {
                                    Gson gson = new Gson();
                                    String recharge = obj.getString(RECHARGE);
                                    CreditRechargeData rechargeData = gson.fromJson(recharge, CreditRechargeData.class);
                                    socketMessage.setCreditRecharge(rechargeData);
                                }
                                catch (Exception e) {
                                    Log.i("AppParser", "[Socket] Credit recharge exception...\n"+ e.toString());
                                }
                            }
                            else if (!obj.isNull(CREDITS)) { //-- Credit increase/decrease
                                // -1 marks a missing or unreadable value, so only a non-negative
                                // amount updates the stored balance. Example: "credits": 12.5
                                // stores 12.5, and the message itself carries no order or
                                // recharge.
                                float newCredit = JsonUtils.floatValue(obj, CREDITS, -1); //TODO Constant
                                if (newCredit >= 0) {
                                    AppPref.updateUserCredits(newCredit);
                                }
                            }
                            if (null != socketMessage) {
                                //-- Gateway
                                if (!obj.isNull(PAYMENT_INFO)) {
                                    JSONObject payment = obj.getJSONObject(PAYMENT_INFO);
                                    if (!payment.isNull(GATEWAY)) {
                                        Gson gson = new Gson();
                                        String gateway = payment.getString(GATEWAY);
                                        SocketMessage.Gateway gatewayData = gson.fromJson(gateway, SocketMessage.Gateway.class);
                                        socketMessage.setGateway(gatewayData);
                                    }
                                }
                                else if (!obj.isNull(GATEWAY)) {
                                    Gson gson = new Gson();
                                    String gateway = obj.getString(GATEWAY);
                                    SocketMessage.Gateway gatewayData = gson.fromJson(gateway, SocketMessage.Gateway.class);
                                    socketMessage.setGateway(gatewayData);
                                }
                            }
                        }
                    }
                }
            }
            else if (!jsonObject.isNull(IDENTIFIER)) {
                // Identifier frames carry the identifier as an escaped JSON string. Stripping the
                // backslashes and the quotes around the braces turns
                // "identifier":"{\"channel\":\"abc\"}" into "identifier":{"channel":"abc"}, so the
                // channel can be read as an object. The result is only logged, and the method
                // returns null.
                try {
                    String newMessageText = mMessage.replace("\\","");
                    newMessageText = newMessageText.replace("\"{","{");
                    newMessageText = newMessageText.replace("}\"","}");
                    JSONObject jObj = new JSONObject(newMessageText);
                    String type = JsonUtils.stringValue(jObj, TYPE);
                    JSONObject identObj = jObj.getJSONObject(IDENTIFIER);
                    String channel = JsonUtils.stringValue(identObj, CHANNEL);
                    Log.d(TAG, "socket:identifier[channel:"+ channel +"] "+ type);
                }
                catch (Exception e) {
                    Log.d(TAG, "socket:identifier[exception] "+ e.getMessage());
                }
            }
        }
        catch (Exception e) {
        }
        return socketMessage;
    }

    /*################### Auxiliary ###################*/

    public class CommonParams {
        @SerializedName("channel")
        public String channel;
    }

    /**
     * The outer frame sent over the websocket, whose identifier field holds an already serialized
     * CommonParams.
     */
    public class CommandMessage {
        @SerializedName("command")
        public String command;
        @SerializedName("identifier")
        public String identifier;
    }

    /**
     * Parsed from the decoded configuration; only server and private_channel are used to connect
     * and subscribe.
     */
    public class WebSocketConfig {

        @SerializedName("server")
        public String server;
        @SerializedName("public_channel")
        public String public_channel;
        @SerializedName("private_channel")
        public String private_channel;

    }

    /*################### Constants ###################*/
    private static final String IDENTIFIER = "identifier";
    private static final String CHANNEL = "channel";
    private static final String TYPE = "type";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String USER = "user";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String GATEWAY = "gateway";

    private static final String ACTION_SUBSCRIBE = "subscribe";
    private static final String ACTION_NAME = "action_name";

    public static final String ORDER = "order";
    public static final String RECHARGE = "recharge";
    public static final String CREDITS = "credits";
}
