package com.lanravo.storage;

/**
 * A file update that did not complete. The code is the HTTP status of a failed response, or
 * {@link #CLIENT_FAILED} when the failure happened on this side.
 */
public class FileUpdateFailedException extends Exception {
    /** Code of a failure that no HTTP response caused. */
    public static final int CLIENT_FAILED = -1;

    private final int code;

    /**
     * A failure on this side, with code {@link #CLIENT_FAILED}.
     */
    public FileUpdateFailedException(String message) {
        this(message, CLIENT_FAILED);
    }

    /**
     * A failure with the given HTTP status.
     */
    public FileUpdateFailedException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * @return the HTTP status of the failed response, or {@link #CLIENT_FAILED}
     */
    public int getCode() {
        return code;
    }
}
