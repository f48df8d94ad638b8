package obvatia.exceptions;

/**
 * The workstation cannot print the label.
 */
public class InvalidWorkstationPrintLabelException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public InvalidWorkstationPrintLabelException(String message) {
        super(message);
    }
}
