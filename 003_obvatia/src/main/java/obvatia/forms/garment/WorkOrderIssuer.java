package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.forms.scan.IssueGarmentsForm;
import obvatia.forms.scan.IssueGarmentsWODirectForm;
import obvatia.forms.scan.IssueGarmentsWOFromStockForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Issues work orders one after the other: each one opens in the issue form that fits its delivery
 * (1 direct, else from stock) in a modal dialog; the next one follows when the user leaves it,
 * until the user stops the issue. The parent table's buttons are off meanwhile.
 */
public class WorkOrderIssuer {
	private final Component owner;
	private final IWorkOrderIssuerParentTable parentTable;
	private boolean issued;
	private boolean issueStopped;
	private JDialog dialog;
	private IssueGarmentsForm form;

	public WorkOrderIssuer(Component owner, IWorkOrderIssuerParentTable parentTable) {
		this.owner = owner;
		this.parentTable = parentTable;
	}

	/** Issues the given work orders one after the other, until the user stops the issue. */
	public void issueAllWorkOrders(List<WorkOrder> workOrders) {
		if (parentTable != null)
			parentTable.disableButtons();
		try {
			for (WorkOrder toIssue : workOrders) {
				if (issueStopped)
					break;
				issue(ProxyAppServer.getInstance().getGarmentMgr().genericLoad(toIssue.getID(), WorkOrder.class));
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			if (parentTable != null)
				parentTable.refreshButtons();
		}
	}

	/** Shows the work order in its issue form; returns when the user leaves the form. */
	private void issue(WorkOrder wo) {
		actionDestroy();
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner);
		dialog = new JDialog(frame, "", true);
		if (wo.getDeliverFrom() == 1L) {
			IssueGarmentsWODirectForm direct = new IssueGarmentsWODirectForm(frame, true) {
				public void actionExit(boolean stopIssue) {
					WorkOrderIssuer.this.actionExit(stopIssue);
				}
			};
			direct.setWorkOrder(wo);
			form = direct;
		} else {
			IssueGarmentsWOFromStockForm fromStock = new IssueGarmentsWOFromStockForm(frame, true) {
				public void actionExit(boolean stopIssue) {
					WorkOrderIssuer.this.actionExit(stopIssue);
				}
			};
			fromStock.setWorkOrder(wo);
			form = fromStock;
		}
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(form, BorderLayout.CENTER);
		dialog.setSize(1000, 700);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	private void actionExit(boolean stopIssue) {
		issued = true;
		if (stopIssue)
			issueStopped = true;
		dialog.setVisible(false);
	}

	public boolean isIssued() {
		return issued;
	}

	public void setIssued(boolean issued) {
		this.issued = issued;
	}

	public void setIssueStopped(boolean issueStopped) {
		this.issueStopped = issueStopped;
	}

	public void closeComports() {
		if (form instanceof IssueGarmentsWODirectForm)
			((IssueGarmentsWODirectForm) form).closeCOMPorts();
		else if (form instanceof IssueGarmentsWOFromStockForm)
			((IssueGarmentsWOFromStockForm) form).closeCOMPorts();
	}

	public void actionDestroy() {
		if (form != null) {
			closeComports();
			form.actionDestroy();
			form = null;
		}
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
	}
}
