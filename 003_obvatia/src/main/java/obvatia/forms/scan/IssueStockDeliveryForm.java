/*
 * Issue form of stock deliveries on a JIssueStockDelivery, whose work order search field is the
 * key field enabled and focused by the form. setWorkOrder fixes a work order from outside: it
 * shows it in the field, makes it the current object, disables the field and records it as
 * lastWorkOrder.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WorkOrder;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Issue form of stock deliveries, built on JIssueStockDelivery.
 */
public class IssueStockDeliveryForm extends IssueGarmentsForm {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

	public IssueStockDeliveryForm(Frame f) {
		this(f, false);
	}

	public IssueStockDeliveryForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("titleStockDelivery"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		JIssueStockDelivery presentation = new JIssueStockDelivery();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	@Override
	public void enableKeyFields() {
		((JIssueStockDelivery) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
	}

	@Override
	public void firstKeyFieldGetFocus() {
		((JIssueStockDelivery) absPresentationObject).getWorkOrderSearchField().requestFocus();
	}

	/** Shows the given work order for the issue; it cannot be changed in the form any more. */
	public void setWorkOrder(WorkOrder wo) {
		// Before the presentation is created there is nothing to show, so the call does nothing.
		if (absPresentationObject == null) {
			return;
		}
		JIssueStockDelivery presentation = (JIssueStockDelivery) absPresentationObject;
		presentation.getWorkOrderSearchField().setPersistentObject(wo);
		presentation.setCurrentObject(wo);
		presentation.getWorkOrderSearchField().setEnabled(false);
		// The given order is recorded as lastWorkOrder in addition to being shown.
		lastWorkOrder = wo;
	}

	public void closeCOMPorts() {
		// Closes the ports through the superclass's closeComports; this form has no matching open
		// method.
		closeComports();
	}
}
