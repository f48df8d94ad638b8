package obvatia.swing.table;

/**
 * A rule between two rows of a child table model, e.g. that two rows may not have the same number.
 */
public interface IABSTableModelConstraint {

	/** @return true when the two objects may stand in the table together */
	boolean check(Object po1, Object po2);

	/** @return the message shown when the check fails */
	String getErrorMessage();
}
