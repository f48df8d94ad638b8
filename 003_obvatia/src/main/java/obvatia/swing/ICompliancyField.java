package obvatia.swing;

/**
 * A field of a contract that a compliancy rule watches: its label shows whether the value
 * complies.
 */
public interface ICompliancyField {

	/** @return the name the compliancy rule knows the field by */
	String getComponentName();

	void setCompliancyLabel(JABSCompliancyLabel label);

	/** @return whether the field's value complies with the rule's value */
	boolean isCompliant(Object value);

	void actionDestroy();
}
