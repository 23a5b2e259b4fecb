/*
 * Stand-in of the host's error codes: only the one this plug-in raises.
 */
package com.aliyun.migration.api.exception;

public enum BwmServiceErrorCode {
    DBR_SERVER_CALL_FAILED;

    public String getCode() {
        return name();
    }
}
