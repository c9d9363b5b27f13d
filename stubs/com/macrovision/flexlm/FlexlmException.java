package com.macrovision.flexlm;

/**
 * Stand-in of the FlexLM library (not its code): why a check-out was refused.
 */
public class FlexlmException extends Exception {
    private final int errorNumber;

    public FlexlmException(int errorNumber, String message) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}
