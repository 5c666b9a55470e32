/*
 * Handles the SMS Retriever broadcast once a listener is set: other actions are ignored, and the
 * status in the extras picks the callback. Success passes the whole message to onSmsMessage and
 * then the first code found to onCodeReceived. A timeout calls onTimeout, and any other status
 * calls onError with its numeric code.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that Play services' SMS Retriever hands over and passes on its text and the
 * activation code in it (the first run of 4 to 8 digits).
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * The word boundaries reject longer runs: "code 482913." gives 482913, while a nine-digit run
     * gives no match at all.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,8})\\b");

    public interface Listener {
        void onCodeReceived(String code);

        default void onSmsMessage(String message) {
        }

        default void onTimeout() {
        }

        default void onError(String error) {
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras != null ? (Status) extras.get(SmsRetriever.EXTRA_STATUS) : null;
        if (status == null) {
            listener.onError("no status");
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS: {
                // A missing message becomes "", which still reaches onSmsMessage and yields no
                // code.
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                listener.onSmsMessage(message);
                Matcher matcher = CODE.matcher(message);
                // Only the first match is used; a message without one gets no onCodeReceived.
                if (matcher.find()) {
                    listener.onCodeReceived(matcher.group(1));
                }
                break;
            }
            case CommonStatusCodes.TIMEOUT:
                listener.onTimeout();
                break;
            default:
                listener.onError(String.valueOf(status.getStatusCode()));
        }
    }
}
