/*
 * Shows and edits the business units of the invoice job open in the parent form; the rows live
 * only in the table model and are stored with the job. The parent hands in the rows through
 * populate. Both deleting a row and saving one through the RowDialog mark the parent as changed,
 * so the change counts as an unsaved change of the job. Each row shows the business unit code, the
 * e-mail address and whether the simulation and generation runs are made.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The business units of an invoice job, with where the job reports to and which runs it makes; kept with the job.
 */
public class InvoiceJobBusinessUnitTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");

	public InvoiceJobBusinessUnitTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleBusinessUnits"));
		// Rows are not deleted in the database from this table; they belong to the job and its own
		// save.
		setDelFromDatabase(false);
	}

	public void populate(ArrayList data) {
		// A null list becomes a new empty one, so the model never holds null.
		tableModel.setDataArray(data == null ? new ArrayList() : data);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Nothing is read from the server; rows come only through populate.
		return null;
	}

	/** The rows are stored with the parent, which is marked as changed. */
	public void deleteRecord(long id) throws Exception {
		// The id is not used; marking the parent changed makes the removal an unsaved change of
		// the job.
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RowDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Four columns of width 100 in model order: business unit, e-mail address, simulation run
		// and generation run.
		for (int col = 0; col < 4; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(res.getString("titleBusinessUnits"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JInvoiceJobBusinessUnit();
		}

		/**
		 * After a successful save of a row the parent is marked changed, as the row is not stored
		 * by itself; a failed save leaves the parent as it was.
		 */
		public boolean actionSave() {
			boolean saved = super.actionSave();
			if (saved) {
				tablePanel.getParentPresentationObject().setSomethingChanged(true);
			}
			return saved;
		}
	}

	private class RowModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colBusinessUnit");
			case 1:
				return res.getString("colEmailAddress");
			case 2:
				return res.getString("colSimulationRun");
			case 3:
				return res.getString("colGenerationRun");
			default:
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			if (!(getObjectAt(row) instanceof InvoiceJobBusinessUnit)) {
				return null;
			}
			InvoiceJobBusinessUnit o = (InvoiceJobBusinessUnit) getObjectAt(row);
			switch (col) {
			case 0:
				// A row without a business unit shows an empty cell.
				return o.getBusinessUnit() == null ? null : o.getBusinessUnit().getCode();
			case 1:
				return o.getEmailAddress();
			case 2:
				// The two run flags are returned as Boolean objects.
				return Boolean.valueOf(o.isSimulationRun());
			case 3:
				return Boolean.valueOf(o.isGenerationRun());
			default:
				return null;
			}
		}
	}
}
