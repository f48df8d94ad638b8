/*
 * Lists every invoice job, fetched through the billing manager, in a five-column grid. The
 * constructor fills the table at once. Deletes go to the server by id. Editing opens RowDialog
 * with a JInvoiceJob form over the shared tableModel. RowModel shows code, description, the
 * invoice frequency's description, the cluster's code and the active flag.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceJob;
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
 * The invoice jobs of the invoice job scheduler.
 */
public class InvoiceJobsTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

	public InvoiceJobsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleInvoiceJobs"));
		// the jobs belong to no object of the scheduler: all of them are listed from the start
		populate();
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Fetches all invoice jobs that match the criteria; the populate call in the constructor
		// ends up here.
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceJob.class);
	}

	public void deleteRecord(long id) throws Exception {
		// Removes the job on the server, not only the row in the grid.
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceJob.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RowDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Five columns, one per RowModel index 0 to 4; keep this count equal to getColumnCount.
		for (int col = 0; col < 5; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleInvoiceJobs"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JInvoiceJob();
		}
	}

	private class RowModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colCode");
			case 1:
				return res.getString("colDescription");
			case 2:
				return res.getString("colInvoiceFrequency");
			case 3:
				return res.getString("colCluster");
			case 4:
				return res.getString("colActive");
			default:
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			// Rows that are not invoice jobs show null in every column.
			if (!(getObjectAt(row) instanceof InvoiceJob)) {
				return null;
			}
			InvoiceJob o = (InvoiceJob) getObjectAt(row);
			switch (col) {
			case 0:
				return o.getCode();
			case 1:
				return o.getDescription();
			case 2:
				// A job without a frequency or a cluster shows null in that column instead of
				// dereferencing the missing object.
				return o.getInvoiceFrequency() == null ? null : o.getInvoiceFrequency().getDescription();
			case 3:
				return o.getCluster() == null ? null : o.getCluster().getCode();
			case 4:
				// The active flag is boxed as a Boolean.
				return Boolean.valueOf(o.isActive());
			default:
				return null;
			}
		}
	}
}
