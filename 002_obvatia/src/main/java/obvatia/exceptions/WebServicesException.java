package obvatia.exceptions;

/**
 * An error of a mobile web service call; the message is the error code (e.g. "ERR_LOGIN_001").
 */
public class WebServicesException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public WebServicesException(String errorCode) {
        super(errorCode);
    }

    public String getErrorCode() {
        return getMessage();
    }
}
