/*
 * Checked exception for SDK errors; the single-argument constructor also logs the argument's
 * toString through MSLogger.error when it is created.
 */
package com.zensadex.beaconstac.utils;

public class MSException extends Exception {
    public MSException(Object exception) {
        super(exception.toString());
        MSLogger.error(exception.toString());
    }

    public MSException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
