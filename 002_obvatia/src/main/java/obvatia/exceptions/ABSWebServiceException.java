package obvatia.exceptions;

/**
 * A validation or processing error of a web service request. The message is the error code (e.g.
 * "ABS004"); the detailed message names what failed and the additional message adds to the text
 * that the error code stands for.
 */
public class ABSWebServiceException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final String detailedErrorMessage;
    private final String aditionalErrorMessage;

    public ABSWebServiceException(String errorCode) {
        this(errorCode, "", "");
    }

    public ABSWebServiceException(String errorCode, String aditionalErrorMessage) {
        this(errorCode, "", aditionalErrorMessage);
    }

    public ABSWebServiceException(String errorCode, String detailedErrorMessage, String aditionalErrorMessage) {
        super(errorCode);
        this.detailedErrorMessage = detailedErrorMessage;
        this.aditionalErrorMessage = aditionalErrorMessage;
    }

    public String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }

    public String getAditionalErrorMessage() {
        return aditionalErrorMessage;
    }
}
