/*
 * Implementations receive the Command itself and read the result from it.
 */
package com.bradatro.platform.service;

import com.syrenia.im.protocol.packet.Command;

/**
 * A simple callback to receive a result from a Command.
 */
public interface CommandCallback
{
    void onResult(Command cmd);
}
