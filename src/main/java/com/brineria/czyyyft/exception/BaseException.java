/*
 * Unchecked exception base that only passes its message and cause on to RuntimeException, so
 * callers and subclasses need no throws clause.
 */
package com.brineria.czyyyft.exception;

public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseException() {
        super();
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
