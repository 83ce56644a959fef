/*
 * Wraps another stream and forwards single-byte reads, bulk reads and close to it. Any IOException
 * is logged, and a failed read returns -1, the end-of-stream value.
 */
package com.eltetec.services.webapp.url;

import com.eltetec.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands a stream to the WebView so that a failing read ends the content instead of raising an
 * error in the WebView's reader.
 */
public class ExceptionIgnoreInputStream extends InputStream {
    /**
     * Methods not overridden, such as available and skip, use InputStream's defaults. available
     * therefore reports 0 and does not ask the wrapped stream.
     */
    private InputStream in;

    public ExceptionIgnoreInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() {
        try {
            return in.read();
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Overridden so that bulk reads go to the wrapped stream in one call rather than through
     * InputStream's byte-by-byte default. read(byte[]) also lands here.
     */
    @Override
    public int read(byte[] b, int off, int len) {
        try {
            return in.read(b, off, len);
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // The error is logged and dropped, so closing never throws.
            Logger.e(e.getMessage(), e);
        }
    }
}
