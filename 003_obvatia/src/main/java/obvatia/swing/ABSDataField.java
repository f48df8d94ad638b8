package obvatia.swing;

/**
 * A field of a form that carries a help text, shown as its tooltip while the field help is on.
 */
public interface ABSDataField {

	void setABSToolTipText(String toolTip);

	String getABSToolTipText();
}
