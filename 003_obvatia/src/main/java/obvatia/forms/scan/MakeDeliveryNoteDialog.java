/*
 * A modal dialog that generates delivery notes from delivery scans. The constructors chain into
 * the one that builds the customer and distribution point count fields and the delivery date
 * field. The caller fills the context through the setters and setRedisplayFields before showing
 * the dialog. actionOk checks the date, starts GenerateThread and closes the dialog.
 * GenerateThread opens a progress dialog with a callback thread and calls the delivery manager,
 * putting a -1 placeholder into any empty list. When the process ends, it passes the processed
 * objects on to PNThread and refreshes the calling table.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.delivery.PNThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the route controls, customers, departments and distribution points that delivery notes
 * are made for, asks for the delivery date and generates the notes from the unprocessed delivery
 * scans; the notes made are printed and the calling table is refreshed.
 */
public class MakeDeliveryNoteDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient so it is left out when the serializable dialog is serialized.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");

	protected JABSPresentationObject parentPresentationObject;
	protected int type;
	protected boolean fromRelatedWorkOrders;
	protected JABSTablePanel parentTable;
	protected int[] selectedRows;
	protected int calledFromTab;
	protected boolean withRoute;
	/**
	 * Past delivery dates are accepted unless setAllowDeliveryDatePast(false) is called.
	 */
	protected boolean allowDeliveryDatePast = true;
	protected ArrayList routeControls;
	protected ArrayList customers;
	protected ArrayList departments;
	protected ArrayList distributionPoints;
	protected ArrayList woIDs;
	protected ArrayList shipmentListLineIDs;
	protected WorkOrder workOrder;
	protected Date deliveryScansReferenceDate;
	/**
	 * Keyed per customer and then per route control, each holding a list of delivery point IDs; it
	 * is passed unchanged to the generation call.
	 */
	protected java.util.HashMap<Long, java.util.HashMap<Long, ArrayList<Long>>> deliveryPointsToBeProcessed;

	private JABSRedisplayField txtCustomers;
	private JABSRedisplayField txtDistributionPoints;
	private JABSDateField dfDeliveryDate;

	public MakeDeliveryNoteDialog(Frame parent, JABSPresentationObject parentPresentationObject) {
		// Chains with type 0 and fromRelatedWorkOrders false.
		this(parent, parentPresentationObject, 0, false);
	}

	public MakeDeliveryNoteDialog(Frame parent, JABSPresentationObject parentPresentationObject, int type,
			ArrayList distributionPoints) {
		this(parent, parentPresentationObject, type, false);
		// Set after the chained constructor; a later setRedisplayFields with null distribution
		// points keeps this list.
		this.distributionPoints = distributionPoints;
	}

	public MakeDeliveryNoteDialog(Frame parent, JABSPresentationObject parentPresentationObject, int type,
			boolean fromRelatedWorkOrders, JABSTablePanel parentTable, int[] selectedRows) {
		this(parent, parentPresentationObject, type, fromRelatedWorkOrders);
		setParentTable(parentTable, selectedRows);
	}

	public MakeDeliveryNoteDialog(Frame parent, JABSPresentationObject parentPresentationObject, int type,
			boolean fromRelatedWorkOrders) {
		// Modal, so the caller waits until OK succeeds or the dialog is cancelled.
		super(parent, true);
		this.parentPresentationObject = parentPresentationObject;
		this.type = type;
		this.fromRelatedWorkOrders = fromRelatedWorkOrders;
		setTitle(res.getString("titleGenerate_Delivery"));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		txtCustomers = new JABSRedisplayField();
		txtCustomers.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDistributionPoints = new JABSRedisplayField();
		txtDistributionPoints.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		dfDeliveryDate = new JABSDateField();
		// The delivery date defaults to today.
		dfDeliveryDate.setDate(new Date());
		panel.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		panel.addComponent(txtCustomers, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDistributionPoint")), 2, 1);
		panel.addComponent(txtDistributionPoints, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblDeliveryDate")), 3, 1);
		panel.addComponent(dfDeliveryDate, 3, 2);

		JABSOKButton btnOk = new JABSOKButton(true);
		// actionOk disposes the dialog only after its checks pass, so a rejected date leaves the
		// dialog open.
		btnOk.addActionListener(e -> actionOk());
		JABSCancelButton btnCancel = new JABSCancelButton(true);
		btnCancel.addActionListener(e -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnOk);
		south.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	/** Hook: the notes are made for a sales order. */
	protected boolean isForSalesOrder() {
		return false;
	}

	/** Hook: container stickers are printed with the notes. */
	protected boolean isPrintContainerStickersEnabled() {
		return false;
	}

	/** Hook: called from a table of the batch delivery notes. */
	protected boolean isFromBatchDeliveryNoteDialog() {
		return false;
	}

	/** Hook: the delivery date is taken from the delivery calendar. */
	protected boolean useDeliveryCalendarDate() {
		return false;
	}

	public ArrayList getDistributionPoints() {
		return distributionPoints;
	}

	public void setWithRoute(boolean withRoute) {
		this.withRoute = withRoute;
	}

	public void setCalledFromTab(int calledFromTab) {
		this.calledFromTab = calledFromTab;
	}

	public void setParentTable(JABSTablePanel parentTable, int[] selectedRows) {
		this.parentTable = parentTable;
		this.selectedRows = selectedRows;
	}

	public void setWoIDs(ArrayList woIDs) {
		this.woIDs = woIDs;
	}

	public void setShipmentListLineIDs(ArrayList shipmentListLineIDs) {
		this.shipmentListLineIDs = shipmentListLineIDs;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public void setDeliveryDate(Date deliveryDate) {
		dfDeliveryDate.setDate(deliveryDate);
	}

	public void setAllowDeliveryDatePast(boolean allowDeliveryDatePast) {
		this.allowDeliveryDatePast = allowDeliveryDatePast;
	}

	public void setDeliveryScansReferenceDate(Date deliveryScansReferenceDate) {
		this.deliveryScansReferenceDate = deliveryScansReferenceDate;
	}

	/** Limits the notes to these delivery points per customer and route control. */
	public void setDeliveryPointsToBeProcessed(java.util.HashMap<Long, java.util.HashMap<Long, ArrayList<Long>>> deliveryPoints) {
		this.deliveryPointsToBeProcessed = deliveryPoints;
	}

	/** As setRedisplayFields with a list of customers: the customers are the keys of the map. */
	public void setRedisplayFields(ArrayList routeControls, java.util.HashMap customers, ArrayList departments,
			ArrayList distributionPoints, Date deliveryDate) {
		// Only the map's keys are used as the customer list; the values are ignored.
		setRedisplayFields(routeControls, new ArrayList(customers.keySet()), departments, distributionPoints, deliveryDate);
	}

	/** Shows what the notes are made for; a given delivery date is preset. */
	public void setRedisplayFields(ArrayList routeControls, ArrayList customers, ArrayList departments,
			ArrayList distributionPoints, Date deliveryDate) {
		this.routeControls = routeControls;
		this.customers = customers;
		this.departments = departments;
		// Route controls, customers and departments are always overwritten, even with null, but a
		// null distribution point list keeps the one held before.
		if (distributionPoints != null) {
			this.distributionPoints = distributionPoints;
		}
		// The fields show counts of distinct entries, not names: [A, A, B] shows "2", and null
		// shows an empty text.
		txtCustomers.setText(customers == null ? "" : String.valueOf(ABSUtil.removeDuplicates(customers).size()));
		txtDistributionPoints.setText(this.distributionPoints == null ? ""
				: String.valueOf(ABSUtil.removeDuplicates(this.distributionPoints).size()));
		if (deliveryDate != null) {
			dfDeliveryDate.setDate(deliveryDate);
		}
	}

	/** Checks the delivery date and generates the notes in the background. */
	public boolean actionOk() {
		// A missing date is rejected with an error message.
		java.sql.Date deliveryDate = dfDeliveryDate.getSQLDate();
		if (deliveryDate == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDelivDateNotNull"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Only a date strictly before today is refused, and only when past dates are not allowed,
		// so today itself passes.
		if (!allowDeliveryDatePast
				&& ABSUtil.compareSQLDates(deliveryDate, new java.sql.Date(System.currentTimeMillis())) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgDelivDatePast"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The thread is created, and its progress dialog shown, before this dialog is disposed;
		// the thread keeps reading this dialog's fields.
		new GenerateThread(deliveryDate).start();
		dispose();
		return true;
	}

	/**
	 * Returns the list from ABSUtil.removeDuplicates, or a one-element list holding the
	 * placeholder when the input is null, empty or yields nothing. For example, null gives
	 * [placeholder] and [c1, c1] gives [c1], so the server never gets an empty list.
	 */
	private ArrayList orMinusOne(ArrayList list, Object minusOne) {
		ArrayList result = list == null || list.isEmpty() ? new ArrayList() : ABSUtil.removeDuplicates(list);
		if (result.isEmpty()) {
			result.add(minusOne);
		}
		return result;
	}

	private class GenerateThread extends PNThread {
		private final java.sql.Date deliveryDate;
		private final JGenerationProgress progressDlg;

		GenerateThread(java.sql.Date deliveryDate) {
			// As a daemon thread it does not keep the JVM running.
			setDaemon(true);
			this.deliveryDate = deliveryDate;
			// The progress dialog is built and shown in the constructor, on the caller's thread,
			// before run starts.
			progressDlg = new JGenerationProgress(res.getString("titleGenerate_Delivery"), true, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			progressDlg.setCreateFinishedThread(true);
			// A callback object named after this thread's hash code links the progress dialog to
			// the CallbackThread started with it.
			CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			new CallbackThread(progressDlg, callbackObj).start();
		}

		public void run() {
			try {
				// Each list goes through orMinusOne, unused IDs are sent as -1, and a null
				// workOrder is sent as -1.
				ProxyAppServer.getInstance().getDeliveryMgr().generateDeliveryNotesFromDeliveryScans(
						progressDlg.getCallbackObject(), -1, orMinusOne(routeControls, new RouteControl(-1)),
						orMinusOne(customers, new Customer(-1)), orMinusOne(departments, new Department(-1)),
						orMinusOne(distributionPoints, new DistributionPoint(-1)), ABSUtil.fromDateToLong(deliveryDate),
						-1, null, null, "MakeDeliveryNote", ABSSettings.getCurrentBusinessUnit().getID(), -1, -1, null,
						calledFromTab, true, 0, ABSUtil.fromDateToLong(deliveryScansReferenceDate), deliveryPointsToBeProcessed, 0,
						workOrder == null ? -1 : workOrder.getID());
			} catch (Exception ex) {
				// A failure is reported through ExceptionHandler and not rethrown, so the thread
				// ends normally.
				ExceptionHandler.handle(ex, res.getString("msgCannot_generate"));
			}
		}

		public void processFinished() {
			// The superclass processFinished runs only when at least one object was processed.
			if (progressDlg.getProcessedObjects().size() != 0) {
				super.processFinished(progressDlg.getProcessedObjects(), true, null);
			}
			// The calling table is refreshed only when one was set and it is still visible.
			if (parentTable != null && parentTable.isVisible()) {
				parentTable.actionRefreshGrid();
			}
		}
	}
}
