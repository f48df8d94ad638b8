package obvatia.exceptions;

/**
 * An HL7 message could not be parsed. Exception type 1 marks an unknown segment type, which the reader skips.
 */
public class HL7Exception extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int exceptionType;

    public HL7Exception(String message) {
        this(message, 0);
    }

    public HL7Exception(String message, int exceptionType) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
