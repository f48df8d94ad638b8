package obvatia.exceptions;

/**
 * A credit card transaction through the USAePay web service failed.
 */
public class CreditCardTransactionUSAEPayWebProcessException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public CreditCardTransactionUSAEPayWebProcessException(String message) {
        super(message);
    }
}
