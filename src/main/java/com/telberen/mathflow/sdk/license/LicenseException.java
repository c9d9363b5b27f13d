package com.telberen.mathflow.sdk.license;

/**
 * Thrown when the editor cannot get the license it needs.
 */
public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
