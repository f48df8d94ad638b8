/*
 * Edits one multi-read exception reason through a single text field that holds its factory
 * description. The constructor starts the form on a reason built with ID -1. mapObjectToScreen
 * copies the description into the field and mapScreenToObject writes the field back; both return
 * without a change when given null.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

/**
 * An exception reason of multi-read scanning, shown by its factory description.
 */
public class JMultiReadExceptionReason extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSStringTextField txtFactoryDescription;

	public JMultiReadExceptionReason() {
		super();
		// Gives the field mapping an object to work on before any stored reason has been set.
		setCurrentObject(new MultiReadExceptionReason(-1));
	}

	@Override
	protected void jbInit() {
		// The label below takes its text from this bundle, so the bundle has to be loaded before
		// the panel is built.
		res = ABSResourceBundle.getBundle("MultiReadExceptionReason_Res");
		txtFactoryDescription = new JABSStringTextField();
		txtFactoryDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblFactoryDescription")), 1, 1);
		panel.addComponent(txtFactoryDescription, 1, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Any object that is not a MultiReadExceptionReason makes this cast throw
		// ClassCastException. Null passes the cast and is returned on below, which leaves the text
		// field showing its previous value.
		MultiReadExceptionReason o = (MultiReadExceptionReason) po;
		if (o == null) {
			return;
		}
		txtFactoryDescription.setText(o.getFactoryDescription());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		MultiReadExceptionReason o = (MultiReadExceptionReason) po;
		if (o == null) {
			return;
		}
		o.setFactoryDescription(txtFactoryDescription.getText());
	}
}
