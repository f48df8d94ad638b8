package obvatia.exceptions;

/**
 * The database connection was closed; carries the database error code.
 */
public class DbConnectionClose extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int sqlErrorCode;

    public DbConnectionClose(int sqlErrorCode, String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
        this.sqlErrorCode = sqlErrorCode;
    }

    public int getSqlErrorCode() {
        return sqlErrorCode;
    }
}
