/*
 * Shows the work order lines that one stockroom processes and that wait for approval, and approves
 * a selection of them. populate(StockRoom) stores the stockroom that getCollection filters on,
 * together with the uniquely coded filter. Both tool buttons open ApproveWorkOrderLineDialog,
 * which is handed this table. The approval runs on the server in an ApproveThread whose progress
 * dialog is fed through a callback object. When the process finishes, the grid is reloaded and the
 * work orders of the approved lines are printed on another thread.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.garment.IntercompanyOrderingMonitorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Work order lines of one stockroom waiting for approval, approved from stock or from a purchase
 * order through ApproveWorkOrderLineDialog.
 */
public class IntercompanyOrderingMonitorTable extends JABSTablePanel {

	protected ABSResourceBundle res;
	private StockRoom stockRoom;
	/** 0 only uniquely coded lines, 1 only lines not uniquely coded, 2 all (OptionRBGroupModel) */
	private int filterCodeUniquely;
	JABSButton btnApproveFromStock, btnApproveFromPurchaseOrder;

	public IntercompanyOrderingMonitorTable(JABSPresentationObject parentPresentationObject) {
		super(false, CONFIG_REFRESH | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		filterCodeUniquely = 2;
		// res is assigned only in createAddToolPanel, so that method must have run before this
		// line reads the bundle.
		setTitle(res.getString("titleWorkOrderLines"));
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		setDelFromDatabase(false);
	}

	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("IntercompanyOrderingMonitor_Res");
		btnApproveFromStock = new JABSButton(true);
		btnApproveFromStock.setText(res.getString("btnApproveFromStock"));
		btnApproveFromStock.addActionListener(e -> actionApprove(2));
		btnApproveFromPurchaseOrder = new JABSButton(true);
		btnApproveFromPurchaseOrder.setText(res.getString("btnApproveFromPurchaseOrder"));
		btnApproveFromPurchaseOrder.addActionListener(e -> actionApprove(1));
		addToolPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addToolPanel.add(btnApproveFromStock);
		addToolPanel.add(btnApproveFromPurchaseOrder);
	}

	protected IABSTableModel initTableModel() {
		return new IntercompanyOrderingMonitorTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 150));
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Lines open no entry form; approval goes through the tool buttons.
		return null;
	}

	/** Loads the lines waiting for approval that the stockroom processes; null clears the grid. */
	public void populate(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
		populate((SelectionCriteria) null);
	}

	public void setFilterCodeUniquely(int filterCodeUniquely) {
		// The new filter takes effect at the next load; setting it does not reload the grid.
		this.filterCodeUniquely = filterCodeUniquely;
	}

	/**
	 * The lines of the stockroom, kept when they match the uniquely coded filter.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (stockRoom == null) {
			// Without a stockroom the grid is emptied without asking the server.
			return new ArrayList();
		}
		// The stockroom condition is added to sc.makeCopy() rather than to sc itself.
		SelectionCriteria conditions = sc == null ? new SelectionCriteria() : sc.makeCopy();
		conditions.addCondition("processingstockroom_id", 1, Long.valueOf(stockRoom.getID()), 9);
		List<DTOWorkOrderLineApproval> lines = ProxyAppServer.getInstance().getGarmentMgr()
				.getWorkOrderLinesForApproval(conditions, true);
		ArrayList<DTOWorkOrderLineApproval> result = new ArrayList<DTOWorkOrderLineApproval>();
		for (DTOWorkOrderLineApproval line : lines) {
			// With filter 0 a line is kept only if isWolCodeUniquely is true (true == true). With
			// 1 a line is kept only if it is false (false == false). With 2 every line is kept and
			// the flag is not read.
			if (filterCodeUniquely == 2 || line.isWolCodeUniquely() == (filterCodeUniquely == 0)) {
				result.add(line);
			}
		}
		return result;
	}

	/** Opens the approval dialog for the selected lines, delivering from stock (2) or a purchase order (1). */
	void actionApprove(long deliverFrom) {
		// An empty selection, or no stockroom loaded yet, gets a warning instead of the dialog.
		if (getTable().getSelectedRowCount() == 0 || stockRoom == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgNoLinesSelected"), res.getString("msgError"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		new ApproveWorkOrderLineDialog((Frame) getParentFrame(), this, deliverFrom, stockRoom.getID()).setVisible(true);
	}

	/**
	 * Approves the selected lines on the server in a background thread; the grid is loaded again
	 * when it is done.
	 */
	public void approveWorkOrders(long deliverFrom, ReasonCode reasonCode) {
		ArrayList<DTOWorkOrderLineApproval> lines = new ArrayList<DTOWorkOrderLineApproval>();
		for (int viewRow : getTable().getSelectedRows()) {
			// Selected rows are view indexes; converting them to model rows fetches the right line
			// objects when the grid is sorted.
			lines.add((DTOWorkOrderLineApproval) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(viewRow)));
		}
		// With nothing selected, nothing is sent to the server and no thread starts.
		if (lines.isEmpty()) {
			return;
		}
		try {
			new ApproveThread(lines, deliverFrom, reasonCode).start();
		} catch (Exception e) {
			// Only failures of the thread's set-up, such as the RemoteException its constructor
			// declares, land here; errors of the approval itself are handled in run.
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailedToApprove"));
		}
	}

	private class ApproveThread extends Thread implements ABSProcessListener {
		private final ArrayList<DTOWorkOrderLineApproval> lines;
		private final long deliverFrom;
		private final ReasonCode reasonCode;
		private final JGenerationProgress progressDlg;

		ApproveThread(ArrayList<DTOWorkOrderLineApproval> lines, long deliverFrom, ReasonCode reasonCode)
				throws RemoteException {
			// As a daemon, the thread does not keep the JVM running if the application exits
			// during a long approval.
			setDaemon(true);
			this.lines = lines;
			this.deliverFrom = deliverFrom;
			this.reasonCode = reasonCode;
			// The progress dialog is made, shown and given this thread as its process listener in
			// the constructor, before start, so it is in place when run calls the server.
			progressDlg = new JGenerationProgress(res.getString("titleApproveWorkOrderLines"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// The callback object is named by this thread's hash code. A CallbackThread serves it
			// for the progress dialog, and run hands the same object to the server.
			CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
			progressDlg.setCallbackObject(callbackObj);
			new CallbackThread(progressDlg, callbackObj).start();
		}

		public void run() {
			try {
				ProxyAppServer.getInstance().getGarmentMgr().approveWorkOrderLines(progressDlg.getCallbackObject(), lines,
						deliverFrom, reasonCode);
			} catch (Exception e) {
				// On a failure the progress dialog is closed before the error is shown, so it does
				// not stay open over the message.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(e, res.getString("msgFailedToApprove"));
			}
		}

		public void processStarted() {
		}

		/** The lines are read again and the work orders of the approved lines are printed, off this thread. */
		public void processFinished() {
			populate();
			List<Long> workOrders = new ArrayList<Long>();
			for (DTOWorkOrderLineApproval line : lines) {
				// Each work order is printed once: lines of work orders 7, 7 and 9 give the list
				// [7, 9], in the order first seen.
				if (!workOrders.contains(line.getWorkOrderID())) {
					workOrders.add(line.getWorkOrderID());
				}
			}
			new Thread(new PrintWorkOrdersForApproval(workOrders)).start();
		}
	}
}
