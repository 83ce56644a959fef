/*
 * Contract for sending an already built Command and receiving its reply as a JSONObject on
 * successCallback, or an error on failure.
 */
package com.eltetec.utils.invoke.commandcall;

import android.content.Context;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import org.json.JSONObject;

public interface JsonCallProtocol {
    public void jsonCall(Context context, Command command,
                         SuccessCallback<JSONObject> successCallback, FailureCallback failure);
}
