/*
 * Shows invoice job schedule runs, fetched through the billing manager, in an eight-column grid,
 * and deletes a run there by its id. populate(date, flag) turns its two filters into
 * SelectionCriteria and passes them to the inherited populate. getCollection fetches the rows for
 * those criteria. Editing a row opens RowDialog, which puts a JInvoiceJobSchedule form over the
 * shared tableModel. RowModel maps each run to its job code, four dates, status and its created
 * and failed invoice counts.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The runs of the invoice jobs, from a processing date on; only the scheduled runs (status 0) when asked.
 */
public class InvoiceJobScheduleTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

	public InvoiceJobScheduleTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleInvoiceJobSchedules"));
	}

	/** The runs processed on or after the date (all runs without a date), only scheduled ones when asked. */
	public void populate(java.sql.Date fromProcessingDate, boolean scheduledOnly) {
		SelectionCriteria sc = new SelectionCriteria();
		// With no date, no processingDate condition is added, so the date does not restrict the
		// runs.
		if (fromProcessingDate != null) {
			sc.addCondition("processingDate", 4, fromProcessingDate, 9);
		}
		// The two filters are independent; with no date and scheduledOnly false, the criteria stay
		// empty.
		if (scheduledOnly) {
			sc.addCondition("status", 1, Integer.valueOf(0), 9);
		}
		populate(sc);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceJobSchedule.class);
	}

	public void deleteRecord(long id) throws Exception {
		// The row is deleted on the server by id, not only from the grid.
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceJobSchedule.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RowDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Eight columns, one per RowModel index 0 to 7; this count has to match getColumnCount.
		for (int col = 0; col < 8; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleInvoiceJobSchedules"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JInvoiceJobSchedule();
		}
	}

	private class RowModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 8;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colInvoiceJob");
			case 1:
				return res.getString("colProcessingDate");
			case 2:
				return res.getString("colInvoiceDate");
			case 3:
				return res.getString("colFromDate");
			case 4:
				return res.getString("colToDate");
			case 5:
				return res.getString("colStatus");
			case 6:
				return res.getString("colInvoiceCreated");
			case 7:
				return res.getString("colInvoiceFailed");
			// Any index outside 0 to 7 gets an empty header.
			default:
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof InvoiceJobSchedule)) {
				return null;
			}
			InvoiceJobSchedule o = (InvoiceJobSchedule) getObjectAt(row);
			switch (col) {
			case 0:
				// A run without a job shows null rather than failing on the missing job.
				return o.getInvoiceJob() == null ? null : o.getInvoiceJob().getCode();
			case 1:
				return o.getProcessingDate();
			case 2:
				return o.getInvoiceDate();
			case 3:
				return o.getFromDate();
			case 4:
				return o.getToDate();
			case 5:
				// The primitive values are boxed so the model returns objects: the status as a
				// Byte, the two counts as Integers.
				return Byte.valueOf(o.getStatus());
			case 6:
				return Integer.valueOf(o.getInvoiceCreated());
			case 7:
				return Integer.valueOf(o.getInvoiceFailed());
			default:
				return null;
			}
		}
	}
}
