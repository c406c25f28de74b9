// Stand-in for the Mi push SDK's com.xiaomi.mipush.sdk.MiPushCommandMessage: the result of one
// client command (register, set-alias, subscribe-topic, ...), read from the extras of the intent
// that delivers it (keys in PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(Bundle extras) {
        command = extras.getString(PushMessageReceiver.EXTRA_COMMAND);
        ArrayList<String> arguments = extras.getStringArrayList(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS);
        commandArguments = arguments != null ? arguments : new ArrayList<String>();
        resultCode = extras.getLong(PushMessageReceiver.EXTRA_RESULT_CODE);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 when the command succeeded. */
    public long getResultCode() {
        return resultCode;
    }
}
