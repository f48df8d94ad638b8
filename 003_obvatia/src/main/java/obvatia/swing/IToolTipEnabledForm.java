package obvatia.swing;

import java.util.ArrayList;

/**
 * A form whose data entry fields show their help text as tooltip while the field help is on.
 */
public interface IToolTipEnabledForm {

	/** @return the controls of the form */
	ArrayList getControls();

	void setHelpFieldActivated(boolean helpFieldActivated);
}
