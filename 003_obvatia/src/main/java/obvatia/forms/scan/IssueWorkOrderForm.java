/*
 * Issue form for a whole work order on a JIssueWorkOrder. Choosing an order in the search field,
 * by Enter or by leaving the field, reads that order again from the garment manager with
 * getWorkOrderForIssue, makes it the current object and keeps it as lastWorkOrder. setWorkOrder
 * fixes an order from outside and disables the field. openCOMPorts and closeCOMPorts expose the
 * superclass's port handling.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Issue of a whole work order in one form, built on JIssueWorkOrder.
 */
public class IssueWorkOrderForm extends IssueGarmentsForm {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueWorkOrder_Res");

	public IssueWorkOrderForm(Frame f) {
		this(f, false);
	}

	public IssueWorkOrderForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("titleIssueWorkOrder"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		JIssueWorkOrder presentation = new JIssueWorkOrder();
		presentation.setParentPresentationObject(this);
		presentation.getWorkOrderSearchField().addActionListener(e -> {
			// Only the enterPressed and focusLost commands load the order; other actions of the
			// field are ignored.
			if ("enterPressed".equals(e.getActionCommand()) || "focusLost".equals(e.getActionCommand())) {
				actionEnterPressed();
			}
		});
		return presentation;
	}

	/** Loads the work order chosen in the search field for the issue. */
	@Override
	protected void actionEnterPressed() {
		JIssueWorkOrder presentation = (JIssueWorkOrder) absPresentationObject;
		PersistentObject po = presentation.getWorkOrderSearchField().getPersistentObject();
		try {
			// An empty search field clears the current object; otherwise the order found by the
			// search is read again by its ID with getWorkOrderForIssue.
			presentation.setCurrentObject(po == null ? null
					: ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(po.getID()));
			// lastWorkOrder follows whatever the presentation now holds, null included; the cast
			// assumes the current object is a WorkOrder.
			lastWorkOrder = (WorkOrder) presentation.getCurrentObject();
		} catch (Exception ex) {
			// If the lookup fails, the error is reported and both the current object and
			// lastWorkOrder keep their earlier values.
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	public void enableKeyFields() {
		((JIssueWorkOrder) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
	}

	@Override
	public void firstKeyFieldGetFocus() {
		((JIssueWorkOrder) absPresentationObject).getWorkOrderSearchField().requestFocus();
	}

	/** Shows the given work order for the issue; it cannot be changed in the form any more. */
	public void setWorkOrder(WorkOrder wo) {
		// Ignored until the presentation exists.
		if (absPresentationObject == null) {
			return;
		}
		JIssueWorkOrder presentation = (JIssueWorkOrder) absPresentationObject;
		presentation.getWorkOrderSearchField().setPersistentObject(wo);
		presentation.setCurrentObject(wo);
		presentation.getWorkOrderSearchField().setEnabled(false);
		lastWorkOrder = wo;
	}

	public void closeCOMPorts() {
		closeComports();
	}

	public void openCOMPorts() {
		try {
			openComports();
		} catch (Exception e) {
			// A failure to open the ports is shown in a dialog and not rethrown, so the caller
			// carries on.
			ExceptionHandler.handleWithDialog(e, "");
		}
	}
}
