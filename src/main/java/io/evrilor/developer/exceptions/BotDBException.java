/*
 * Unchecked exception for database errors, with an optional message.
 */
package io.evrilor.developer.exceptions;

public class BotDBException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BotDBException() {
        super();
    }

    public BotDBException(String message) {
        super(message);
    }

}
