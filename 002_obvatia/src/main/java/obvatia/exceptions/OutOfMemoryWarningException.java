package obvatia.exceptions;

import java.io.IOException;

/**
 * Reading a result would exhaust the memory. An IOException, so that when it is thrown while an
 * RMI result is read the client receives it as the cause of the UnmarshalException.
 */
public class OutOfMemoryWarningException extends IOException {
    private static final long serialVersionUID = 1L;

    public OutOfMemoryWarningException(String message) {
        super(message);
    }
}
