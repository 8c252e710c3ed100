// Stand-in for the AppLovin MAX SDK, whose real classes call ad hosts this machine can't reach.
// The error reported when a load or a show fails.
package com.applovin.mediation;

/**
 * An interface in the MAX SDK.
 */
public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
