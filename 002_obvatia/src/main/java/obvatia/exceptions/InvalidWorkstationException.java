package obvatia.exceptions;

/**
 * The workstation is not known or not allowed.
 */
public class InvalidWorkstationException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidWorkstationException() {
        super("");
    }
}
