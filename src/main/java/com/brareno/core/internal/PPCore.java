/*
 * Singleton that reads the signed-in member id and sends custom event logs to an ELK server, both
 * taken from PPDataCacheManager. The ELK URL must already be cached before executeElk_CustomSend
 * is called. A send runs as a PPTask on the shared cached pool and POSTs {"event","message"} as
 * UTF-8 JSON. The task's result is the HTTP status code, and failures are only logged, on the main
 * thread.
 */
package com.brareno.core.internal;

import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.task.PPTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PPCore {
    /** Left by sign-in. */
    public static final String KEY_MEMBER_ID = "pp_member_id";
    /** The ELK log server's URL. */
    public static final String KEY_ELK_URL = "pp_elk_url";

    private static final PPCore sInstance = new PPCore();
    private static PPLogger logger = PPLoggerManager.getLogger(PPCore.class);

    public static PPCore getInstance() {
        return sInstance;
    }

    public String getMemerId() {
        // Null until something stores KEY_MEMBER_ID.
        return PPDataCacheManager.getString(KEY_MEMBER_ID, null);
    }

    public void executeElk_CustomSend(final String event, final String message) {
        String elkUrl = PPDataCacheManager.getString(KEY_ELK_URL, null);
        // Without a cached URL the event is only logged at info level and nothing is sent.
        if (elkUrl == null) {
            logger.i("executeElk_CustomSend, no ELK url : %s %s", event, message);
            return;
        }
        new PPTask<String, Integer>(new PPCallbackAdapter<Integer>() {
            @Override
            public void onFailure(PPException e) {
                logger.e("executeElk_CustomSend : ", e);
            }
        }) {
            @Override
            protected Integer doWork(String url) throws PPException {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    // Closing the stream ends the request body.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(new JSONObject().put("event", event).put("message", message).toString().getBytes("UTF-8"));
                    }
                    // getResponseCode waits for the reply and returns 4xx or 5xx statuses as a
                    // normal result, not as an exception.
                    return connection.getResponseCode();
                } catch (Exception e) {
                    // Wraps any URL, I/O or JSON error so PPTask routes it to onFailure.
                    throw new PPException(e.getMessage(), e);
                }
            }
        }.executeDefaultTaskPool(elkUrl);
    }
}
