/*
 * Lists the customer process list details of a sort batch, or of this workstation and plant
 * department when no batch is given, and drives three actions from the selected row. Selection
 * changes call refreshToolbar, which enables the buttons from the selected detail and the started
 * set. actionDeliveryNote marks the detail as started, checks it on the server and opens
 * OutscanMakeDeliveryNoteForm. setEnableDelivery and the started set keep the delivery note button
 * off while that detail's note is in progress. processFinished and updateAfterMakeDelNote reload
 * the grid.
 */
package obvatia.forms.scan;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.models.scan.CustomerProcessListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The customer process list of a sort batch: one row per customer process list detail (customer,
 * department, delivery date, sorting colour). From a row the user makes the delivery note, counts
 * the delivery quantities or sees the route stops. OutscanMakeDeliveryNoteForm and
 * OutScanSortBatchCountFrame call back through setEnableDelivery, updateAfterMakeDelNote and
 * populate.
 */
public class CustomerProcessListTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {
	ABSResourceBundle res;
	JScanButton btnDelNote;
	JScanButton btnCount;
	JScanButton btnRouteStops;
	JScanButton btnClose;

	/**
	 * parentFrame, parent and batchJob are still null while the footer is built. The button
	 * actions read them only later, when clicked.
	 */
	private JFrame parentFrame;
	private JOutScanSortBatch parent;
	private BatchJob batchJob;
	/** details whose delivery note generation has started */
	private Set<Long> started = new HashSet<Long>();
	/**
	 * At most one route stops frame is kept: opening another disposes the previous one, and
	 * actionDestroy disposes it together with the table.
	 */
	private CPLRouteStopsFrame routeStopsFrame;

	public CustomerProcessListTable(JFrame parentFrame, JOutScanSortBatch parent, BatchJob batchJob) {
		// The superclass constructor runs createFooterPanel, which loads res.
		super(true, 0);
		setTitle(res.getString("Details1"));
		this.parentFrame = parentFrame;
		this.parent = parent;
		this.batchJob = batchJob;
		// Registered last, after the fields are set, so selection changes reach refreshToolbar
		// only once the batch and frames are known.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	protected void createFooterPanel() {
		res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
		btnCount = new JScanButton(122, res.getString("Count"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionCount();
			}
		});
		btnCount.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/autoorder.gif"));
		btnDelNote = new JScanButton(119, res.getString("Del_Note"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Disabled before the server round trip so a second click starts no second note.
				btnDelNote.setEnabled(false);
				actionDeliveryNote();
			}
		});
		btnDelNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		btnRouteStops = new JScanButton(120, res.getString("routeStops"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionRouteStops();
			}
		});
		btnClose = new JScanButton(121, res.getString("Close"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (parentFrame != null) {
					parentFrame.dispose();
				}
			}
		});
		btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		// One row of four equal cells, in the order count, delivery note, route stops, close.
		footerPanel = new JPanel(new GridLayout(1, 4));
		footerPanel.add(btnCount);
		footerPanel.add(btnDelNote);
		footerPanel.add(btnRouteStops);
		footerPanel.add(btnClose);
	}

	/**
	 * The details of the batch's contents, or without a batch those of this workstation and plant
	 * department.
	 */
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// With a batch, the details are fetched by its ID with null criteria. Without one, they
		// are fetched by criteria on this workstation and the current plant department, with batch
		// ID 0.
		if (batchJob != null) {
			return ProxyAppServer.getInstance().getScanMgr().getAllCustomerProcessListDetails(null, batchJob.getID());
		}
		SelectionCriteria crit = new SelectionCriteria();
		crit.addCondition("workstation", 1, ABSSettings.getWorkstationSettings().getID(), 9);
		crit.addCondition("plantDepartment", 1, ABSSettings.getCurrentPlantDepartment().getID(), 9);
		return ProxyAppServer.getInstance().getScanMgr().getAllCustomerProcessListDetails(crit, 0);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerProcessListTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 8 gets no view column, so it stays in the model but is never shown. From
		// the ninth view column on, view and model indexes differ.
		tcm.addColumn(new TableColumn(0, 40));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 160));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 140));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(10, 100));
		tcm.addColumn(new TableColumn(11, 80));
		tcm.addColumn(new TableColumn(12, 100));
		return tcm;
	}

	@Override
	protected void configureTable() {
		// Every cell whose column class is Color is drawn by MyColorCellRenderer.
		table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
	}

	private CustomerProcessListDetail getSelectedDetail() {
		int row = table.getSelectedRow();
		if (row < 0) {
			return null;
		}
		// The view row is converted to a model row, so the right detail is found when the view is
		// sorted.
		return (CustomerProcessListDetail) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
	}

	@Override
	protected void refreshToolbar() {
		CustomerProcessListDetail cpld = getSelectedDetail();
		// A detail whose note generation is in started keeps the button off, even when it is
		// selected again later.
		btnDelNote.setEnabled(cpld != null && !started.contains(cpld.getID()));
		btnCount.setEnabled(cpld != null);
		// Route stops need a detail with at least one stop; a null list counts as none.
		btnRouteStops.setEnabled(cpld != null && cpld.getRouteStops() != null && !cpld.getRouteStops().isEmpty());
	}

	public void valueChanged(ListSelectionEvent e) {
		refreshToolbar();
	}

	public void setEnableDelivery(boolean state, long id) {
		setEnableDelivery(state, id, false);
	}

	/**
	 * A cancelled generation forgets the detail and re-enables the button; otherwise the button
	 * follows state while the generation of the detail has started.
	 */
	public void setEnableDelivery(boolean state, long id, boolean processCancelled) {
		if (processCancelled) {
			started.remove(id);
		}
		// Example: state true for a started id enables the button. State true for an id not
		// started leaves it off, unless the call reports a cancel, which first removes the id and
		// then enables it. State false always disables it.
		btnDelNote.setEnabled(state && (processCancelled || started.contains(id)));
	}

	/** Called from the delivery note screen when it is done. */
	public void updateAfterMakeDelNote() {
		int selRow = table.getSelectedRow();
		populate();
		int rows = tableModel.getRowCount();
		if (rows > 0) {
			// The old index is clamped into the new row count. With selRow 5 and 3 rows left, row
			// 2 is selected; with no selection (-1), row 0 is.
			int next = Math.min(Math.max(selRow, 0), rows - 1);
			table.setRowSelectionInterval(next, next);
		}
	}

	private void actionDeliveryNote() {
		CustomerProcessListDetail cpld = getSelectedDetail();
		if (cpld == null) {
			return;
		}
		long id = cpld.getID();
		try {
			// Marked before any server call, so the button stays disabled for this detail during
			// the check and while the form is open. The catch block removes the mark on any
			// failure.
			started.add(id);
			setEnableDelivery(false, id);
			// Refuses when another list or batch holds the department for the date.
			ProxyAppServer.getInstance().getScanMgr().canCreateDeliveryNoteFromOutscanSortBatch(cpld, null);
			BatchJobContent bjc = cpld.getBatchJobContent();
			// The customer and department are loaded fresh from the customer manager, using the
			// IDs in the batch job content, instead of using the objects it holds.
			Customer cust = ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(bjc.getDepartment().getCustomer().getID());
			Department dept = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(bjc.getDepartment().getID(), Department.class);
			OutscanMakeDeliveryNoteForm form = new OutscanMakeDeliveryNoteForm(parentFrame, this, cust, dept, true, bjc.getPlannedDeliveryDate(), null);
			form.setBathJobContent(bjc);
			form.setCustomerProcessListDetailId(id);
			form.setParentTableCustPL(this);
			// Nothing here removes the id from started once the form is shown. Only
			// setEnableDelivery with processCancelled, or a failure in this method, does that.
			form.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Error_"), getParentFrame());
			// The id is removed here and again inside setEnableDelivery. With processCancelled
			// true the button is re-enabled, and refreshToolbar then sets it for the current
			// selection.
			started.remove(id);
			setEnableDelivery(true, id, true);
			refreshToolbar();
		}
	}

	private void actionCount() {
		try {
			// With a parent and a batch, the count opens only if the parent's actionSelect accepts
			// the batch. Without either, the check is skipped.
			if (parent != null && batchJob != null && !parent.actionSelect(false, batchJob)) {
				return;
			}
			OutScanSortBatchCountFrame countFrame = new OutScanSortBatchCountFrame(batchJob, this, null, null);
			CustomerProcessListDetail cpld = getSelectedDetail();
			// Without a selected detail, or when the detail has no batch job content, the count
			// frame opens with no department or date preset.
			if (cpld != null && cpld.getBatchJobContent() != null) {
				countFrame.setDepartment(cpld.getBatchJobContent().getDepartment());
				countFrame.setPlannedDeliveryDate(cpld.getBatchJobContent().getPlannedDeliveryDate());
			}
			countFrame.setLocationRelativeTo(parentFrame);
			countFrame.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("Error"));
		}
	}

	private void actionRouteStops() {
		try {
			if (routeStopsFrame != null) {
				routeStopsFrame.dispose();
			}
			// getSelectedDetail returns null when no row is selected; the route stops button is
			// enabled only for a selected detail with stops.
			routeStopsFrame = new CPLRouteStopsFrame(getSelectedDetail());
			routeStopsFrame.setLocationRelativeTo(parentFrame);
			routeStopsFrame.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("Error"));
		}
	}

	public void processStarted() {
	}

	public void processFinished() {
		// Reloads this grid and, when there is a parent, its batch jobs table. processStarted does
		// nothing.
		populate();
		if (parent != null) {
			parent.batchJobsTable.populate();
		}
	}

	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Disposes the route stops frame before the superclass tears the table down, so the frame
		// does not outlive the table.
		if (routeStopsFrame != null) {
			routeStopsFrame.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
}
