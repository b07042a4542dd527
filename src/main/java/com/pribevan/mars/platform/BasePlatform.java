/*
 * Base for platforms that must initialize once before logging in: Login runs Initialize on first
 * use and then calls DoLogin.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public abstract class BasePlatform {

    private boolean _initialized = false;

    protected boolean Initialize(Object[] args) {
        if (_initialized) {
            UjLog.LogWarn("Platform Initialize : Should not come here!");
            return false;
        }
        // The flag is set before DoInitialize runs, so a failed initialization is not retried and
        // later Login calls go straight to DoLogin.
        _initialized = true;

        return DoInitialize(args);
    }

    public boolean Login(Object[] args) {
        if (_initialized || Initialize(args)) {
            return DoLogin(args);
        }
        return false;
    }

    protected abstract boolean DoInitialize(Object[] args);

    protected abstract boolean DoLogin(Object[] args);
}
