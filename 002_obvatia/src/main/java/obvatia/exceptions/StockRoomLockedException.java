package obvatia.exceptions;

/**
 * The stock room is locked by another process.
 */
public class StockRoomLockedException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    public StockRoomLockedException(String message) {
        super(message);
    }
}
