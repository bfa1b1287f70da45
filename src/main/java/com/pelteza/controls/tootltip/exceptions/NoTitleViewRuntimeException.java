/*
 * Unchecked exception that always carries the fixed message saying no title View was found.
 */
package com.pelteza.controls.tootltip.exceptions;

public class NoTitleViewRuntimeException extends RuntimeException {

    public NoTitleViewRuntimeException() {
        super("No title View found. Are you sure it exists?");
    }
}
