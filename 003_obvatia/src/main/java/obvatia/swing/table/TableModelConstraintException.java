package obvatia.swing.table;

/**
 * A row that breaks a rule of its table model, e.g. a duplicate; the message is shown to the user.
 */
public class TableModelConstraintException extends RuntimeException {

	public TableModelConstraintException(String message) {
		super(message);
	}
}
