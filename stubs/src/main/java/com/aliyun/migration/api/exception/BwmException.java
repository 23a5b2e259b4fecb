/*
 * Stand-in of the host's unchecked exception that carries an error code.
 */
package com.aliyun.migration.api.exception;

import lombok.Getter;

@Getter
public class BwmException extends RuntimeException {
    private final BwmServiceErrorCode errorCode;

    private BwmException(BwmServiceErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public static BwmException asBwmException(BwmServiceErrorCode errorCode, String message) {
        return new BwmException(errorCode, message);
    }
}
