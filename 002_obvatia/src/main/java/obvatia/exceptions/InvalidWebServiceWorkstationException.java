package obvatia.exceptions;

/**
 * The workstation of a web or mobile user log in could not be found. Unchecked, as the lookup
 * declares no exceptions.
 */
public class InvalidWebServiceWorkstationException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
