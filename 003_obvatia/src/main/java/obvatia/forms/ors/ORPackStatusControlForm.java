/*
 * Hosts the pack status control screen in a data-entry panel. The superclass obtains its panel
 * through createPresentationObject; the constructor then sets the title and asks the panel to load
 * its defaults. On close, the panel saves its selections before normal teardown. The form has no
 * key fields, so the key-field, focus and Enter hooks do nothing.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ORPackStatusControlForm extends JDataEntryPanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	private JORPackStatusControl presentation;

	public ORPackStatusControlForm(Frame f) {
		this(0, f);
	}

	public ORPackStatusControlForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("formTitle"));
		((JORPackStatusControl) getPresentationObject()).initDefaults();
	}
	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JORPackStatusControl();
		presentation.setParentPresentationObject(this);
		presentation.setAccessLevel(getAccessLevel());
		presentation.addKeyListeners();
		return presentation;
	}
	@Override
	public void enableKeyFields() {
	}
	@Override
	protected void actionEnterPressed() {
	}
	@Override
	public void firstKeyFieldGetFocus() {
	}
	@Override
	public void firstModifiableFieldGetFocus() {
	}
	@Override
	public boolean actionDestroy() {
		if (presentation != null) {
			presentation.saveSelections();
		}
		return super.actionDestroy();
	}
}
