package obvatia.exceptions;

/**
 * The database refused the log on (insufficient privileges, invalid user name or password, SYS
 * without SYSDBA); carries the database error code.
 */
public class DbLoginException extends ServerArchipelException {
    private static final long serialVersionUID = 1L;

    private final int sqlErrorCode;

    public DbLoginException(int sqlErrorCode, String message, String originalMessage, boolean messageLoggedToDb) {
        super(message, originalMessage, messageLoggedToDb);
        this.sqlErrorCode = sqlErrorCode;
    }

    public int getSqlErrorCode() {
        return sqlErrorCode;
    }
}
