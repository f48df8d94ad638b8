/*
 * Data-entry panel without key fields that shows the process log in a JProcessLog presentation.
 * createPresentationObject creates that presentation. The constructor fills its defaults only if
 * the presentation already exists.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ProcessLogForm extends JDataEntryPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

	private JProcessLog presentation;

	public ProcessLogForm(Frame f) {
		// Uses 0 as the access type.
		this(0, f);
	}

	public ProcessLogForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("titleViewProcessLog"));
		if (presentation != null) {
			presentation.fillDefaults();
		}
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JProcessLog(this);
		return presentation;
	}

	@Override
	public void enableKeyFields() {
		// no key fields
	}

	@Override
	public void firstKeyFieldGetFocus() {
		if (presentation != null) {
		}
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}

}
