/*
 * Issue-from-stock form: it builds a JWIIssueGarments presentation in non-direct mode, takes its
 * title from the IssueNonPoolItem_Res bundle, and uses the customer and delivery date as key
 * fields, with the default customer preselected when key focus is requested.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class IssueGarmentsFromStockForm extends IssueGarmentsForm {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	JWIIssueGarments presentation;

	public IssueGarmentsFromStockForm(Frame f) {
		this(f, false);
	}

	public IssueGarmentsFromStockForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("Issue_Garments_From"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		// Stored in the presentation field as well, so this subclass keeps a typed reference next
		// to the inherited absPresentationObject.
		presentation = new JWIIssueGarments();
		presentation.setDirect(false);
		presentation.populateFields();
		return presentation;
	}

	@Override
	public boolean actionDestroy() {
		// Adds nothing to the superclass result; a refusal from super is returned unchanged.
		if (!super.actionDestroy()) {
			return false;
		}
		return true;
	}

	@Override
	public void firstKeyFieldGetFocus() {
		if (absPresentationObject != null) {
			((JWIIssueGarments) absPresentationObject).srfCustomer.selectDefaultValue();
		}
	}

	/**
	 * Only the customer and delivery date fields are re-enabled; they are the key fields of this
	 * form.
	 */
	@Override
	public void enableKeyFields() {
		((JWIIssueGarments) absPresentationObject).srfCustomer.setEnabled(true);
		((JWIIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(true);
	}
}
