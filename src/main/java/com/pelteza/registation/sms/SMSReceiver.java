/*
 * Listens for incoming SMS broadcasts and turns their PDUs into messages. For each message that
 * contains a configurable marker word, it hands any six-digit code it finds to the foreground
 * activity. Only a ManualSmsVerificationActivity, which gets the code filled in, or a
 * SwitchModeAwareActivity, which is notified, receives the code; with neither in front the message
 * is left alone. Once a code is delivered, the broadcast is aborted.
 */
package com.pelteza.registation.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.modedialog.SwitchModeAwareActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            SmsMessage[] msgs = getSmsMessages(intent);

            if (msgs != null) {
                try {
                    // The marker comes from the "smsStopWord" setting, and a null or empty value
                    // falls back to a fixed default word; messages without the marker are never
                    // parsed.
                    String stopWord = CheckMateApp.getInstance().getSettings().getStringOrNull("smsStopWord");
                    if (TextUtils.isEmpty(stopWord)) {
                        stopWord = "ExampleApp";
                    }
                    for (int i = 0; i < msgs.length; i++) {
                        String msg = msgs[i].getMessageBody().toString();
                        if (msg.contains(stopWord)) {
                            forwardVerificationCode(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or forwarding is printed and swallowed, so
                    // onReceive itself does not throw.
                    e.printStackTrace();
                }
            }
        }
    }

    private void forwardVerificationCode(String msg) {
        CheckMateActivity activity = CheckMateApp.getInstance().getCurrentActivity();
        if (activity != null) {
            boolean isManualSmsVerification = activity instanceof ManualSmsVerificationActivity;
            boolean isSwitchModeAware = activity instanceof SwitchModeAwareActivity;
            if (isManualSmsVerification || isSwitchModeAware) {
                // A code is a space followed by six digits: in "Your code 123456" the match is "
                // 123456", which the space removal below turns into "123456".
                Pattern digitsPattern = Pattern.compile("\\ [0-9]{6}");
                Matcher matcher = digitsPattern.matcher(msg);
                // Every match is forwarded, so a message holding two such codes reaches the
                // activity twice.
                while (matcher.find()) {
                    String verificationCode = matcher.group();
                    if (verificationCode != null) {
                        verificationCode = verificationCode.replace(" ", "");
                        if (verificationCode.length() == 6) {
                            // ManualSmsVerificationActivity is tested first, so an activity that
                            // is both only gets fillCode.
                            if (isManualSmsVerification) {
                                ((ManualSmsVerificationActivity) activity).fillCode(verificationCode);
                            } else {
                                ((SwitchModeAwareActivity) activity).onSmsCodeReceived(verificationCode);
                            }
                            // Stops the ordered SMS broadcast from reaching lower-priority
                            // receivers.
                            abortBroadcast();
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the "pdus" extra of an SMS intent into one SmsMessage per PDU, in the same order,
     * by casting each PDU to a byte array and parsing it with SmsMessage.createFromPdu.
     */
    public static SmsMessage[] getSmsMessages(Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pdusObj = new byte[pdus.length][];

        for (int i = 0; i < pdus.length; i++) {
            pdusObj[i] = (byte[]) pdus[i];
        }

        byte[][] pdus2 = new byte[pdusObj.length][];

        int count = pdus2.length;
        SmsMessage[] msgs = new SmsMessage[count];

        for (int i = 0; i < count; i++) {
            pdus2[i] = pdusObj[i];
            msgs[i] = SmsMessage.createFromPdu(pdus2[i]);
        }

        return msgs;
    }
}
