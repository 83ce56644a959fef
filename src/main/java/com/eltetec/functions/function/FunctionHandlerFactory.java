/*
 * Picks the FunctionHandler implementation from the application's dev-mode flag, and hands the
 * same application to it.
 */
package com.eltetec.functions.function;

import com.eltetec.functions.function.impl.DevFunctionHandlerImpl;
import com.eltetec.functions.function.impl.ProdFunctionHandlerImpl;
import com.eltetec.services.connectservice.EltetecApplication;

public class FunctionHandlerFactory {
    private EltetecApplication application;

    public FunctionHandlerFactory(EltetecApplication application) {
        this.application = application;
    }

    /**
     * A new handler is built on every call, so a change in dev mode takes effect on the next call.
     */
    public FunctionHandler getHandler() {
        return application.isDevMode()
                ? new DevFunctionHandlerImpl(application)
                : new ProdFunctionHandlerImpl(application);
    }
}
