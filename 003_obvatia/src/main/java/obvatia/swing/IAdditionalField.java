package obvatia.swing;

import javax.swing.JDialog;

/**
 * A field that keeps further controls in a dialog of its own; those controls belong to the form
 * too.
 */
public interface IAdditionalField {

	JDialog getDialog();
}
