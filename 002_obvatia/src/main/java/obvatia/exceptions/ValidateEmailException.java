/*
 * Carries a rejected e-mail address, which through the one-argument base constructor becomes both
 * the message and the original message of the exception.
 */
package obvatia.exceptions;

/**
 * An e-mail address is not valid; carries the address.
 */
public class ValidateEmailException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final String invalidEmailAddress;

    public ValidateEmailException(String invalidEmailAddress) {
        super(invalidEmailAddress);
        this.invalidEmailAddress = invalidEmailAddress;
    }

    public String getInvalidEmailAddress() {
        return invalidEmailAddress;
    }
}
