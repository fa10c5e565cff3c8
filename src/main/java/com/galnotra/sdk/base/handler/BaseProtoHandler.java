/*
 * Base for request handlers: a subclass sends a request by command id and gets the reply in
 * onReceive, together with the params it sent. Each reply first goes to onReceive, then to the
 * caller's optional listener, with the same outcome. notifyObservers forwards to the SDK's
 * internal observers.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends one kind of request to the SDK server and gets its replies, by command id, on the main thread.
 */
public abstract class BaseProtoHandler {

    protected abstract void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra,
                                      boolean success, int errCode, JSONObject data);

    protected void sendHttpsRequest(int cmd, Map<String, String> params, Bundle extra) {
        // Looks the URL up in CMD_FILE_MAP by command, with no listener; an unmapped cmd passes a
        // null URL.
        sendHttpsRequest(cmd, Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), params, extra, null);
    }

    protected void sendHttpsRequest(int cmd, String url, Map<String, String> params, Bundle extra,
                                    HttpsEngine.HttpRequestListener listener) {
        HttpsEngine.getInstance().postHttpsRequestAsync(url, params, extra, reply(cmd, params, listener));
    }

    protected void sendHttpsJsonRequest(int cmd, String url, Map<String, String> params, Bundle extra,
                                        HttpsEngine.HttpRequestListener listener) {
        HttpsEngine.getInstance().postHttpsJsonRequestAsync(url, params, extra, reply(cmd, params, listener));
    }

    private HttpsEngine.HttpRequestListener reply(int cmd, Map<String, String> params,
                                                  HttpsEngine.HttpRequestListener listener) {
        // The lambda captures cmd and params, so onReceive sees which request an answer belongs to
        // even when several are in flight.
        return (success, errCode, data, result, extra) -> {
            onReceive(cmd, params, extra, success, errCode, data);
            if (listener != null) {
                listener.onFinish(success, errCode, data, result, extra);
            }
        };
    }

    protected void notifyObservers(int msgId, Object... args) {
        Observables.getInternal().notifyObservers(msgId, args);
    }
}
