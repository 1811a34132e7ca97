/*
 * Stand-in for the Mob SMS code SDK, a sign-in service: getVerificationCode makes a 4-digit code
 * for the phone and "sends" it (keeps it, see getSentCode), then reports on a background thread,
 * as the service answers from the network, through every registered EventHandler:
 * EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE. A phone that is not 11 digits gets
 * RESULT_ERROR with a Throwable whose message is the service's JSON {"status":603,"detail":"..."}.
 */
package cn.smssdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final HashMap<String, String> sentCodes = new HashMap<>();
    private static final Random random = new Random();

    private static Context context;
    private static String appKey;
    private static String appSecret;

    public static void initSDK(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
        appKey = key;
        appSecret = secret;
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (phone == null || !phone.matches("[0-9]{11}")) {
                    Throwable error = new Throwable("{\"status\":603,\"detail\":\"请填写正确的手机号码\"}");
                    deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
                    return;
                }
                String code = String.valueOf(1000 + random.nextInt(9000));
                synchronized (sentCodes) {
                    sentCodes.put(country + phone, code);
                }
                deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
            }
        }).start();
    }

    /** The code last sent to the phone, what its owner would read in the SMS, or null. */
    public static String getSentCode(String country, String phone) {
        synchronized (sentCodes) {
            return sentCodes.get(country + phone);
        }
    }

    private static void deliver(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
