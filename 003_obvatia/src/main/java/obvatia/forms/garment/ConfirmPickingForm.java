package obvatia.forms.garment;

import obvatia.forms.scan.IssueGarmentsForm;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Confirms the picking of a pick list's lines: the issue form built on JConfirmPicking, as the issue forms of the
 * scanning are built on their issue screens.
 */
public class ConfirmPickingForm extends IssueGarmentsForm {

	public ConfirmPickingForm(Frame f) {
		super(f, false);
		setTitle(ABSResourceBundle.getBundle("PickList_Res").getString("titleConfirmPicking"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JConfirmPicking();
	}

	/** The pick list is chosen in the form's own combo box. */
	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void enableKeyFields() {
	}
}
