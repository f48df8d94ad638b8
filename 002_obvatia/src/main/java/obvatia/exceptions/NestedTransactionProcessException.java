package obvatia.exceptions;

/**
 * Processing one route contract transaction failed; the caller's loop logs it and goes on with the
 * next transaction. Unchecked, as the processing methods declare no exceptions.
 */
public class NestedTransactionProcessException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
