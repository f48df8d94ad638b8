/*
 * Edits the sub types of one invoice line type in memory: getCollection returns no rows and
 * deletes never reach the database. A saved edit or a removed row sets setSomethingChanged on the
 * parent presentation object, which stores the rows. RowDialog puts a JInvoiceLineSubType form
 * over the shared tableModel. RowModel shows code, sub type number, tax group code and turnover
 * group code.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceLineSubType;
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
 * The sub types of an invoice line type with their tax and turnover group; kept with the line type.
 */
public class InvoiceLineSubTypeTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceLineSubType_Res");

	public InvoiceLineSubTypeTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleSubTypes"));
		// Rows are removed from the grid only; the database is updated when the parent line type
		// is stored.
		setDelFromDatabase(false);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	/** The rows are stored with the parent, which is marked as changed. */
	public void deleteRecord(long id) throws Exception {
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
		// Four columns, matching RowModel's getColumnCount and indexes 0 to 3.
		for (int col = 0; col < 4; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			// false as the third argument, as in the other in-memory child table here.
			super(accessLevel, model, false);
			setTitleForm(res.getString("titleSubTypes"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JInvoiceLineSubType();
		}

		public boolean actionSave() {
			// Only a successful save marks the parent as changed; a cancelled or failed save
			// leaves it as it was.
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
				return res.getString("colCode");
			case 1:
				return res.getString("colSubtype");
			case 2:
				return res.getString("colTaxGroup");
			case 3:
				return res.getString("colTurnoverGroup");
			default:
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			// Rows that are not sub types show null in every column.
			if (!(getObjectAt(row) instanceof InvoiceLineSubType)) {
				return null;
			}
			InvoiceLineSubType o = (InvoiceLineSubType) getObjectAt(row);
			switch (col) {
			case 0:
				return o.getCode();
			case 1:
				// The sub type number is boxed as a Long for the grid.
				return Long.valueOf(o.getSubtype());
			case 2:
				// A sub type without a tax or turnover group shows null in that column.
				return o.getTaxGroup() == null ? null : o.getTaxGroup().getCode();
			case 3:
				return o.getTurnoverGroup() == null ? null : o.getTurnoverGroup().getCode();
			default:
				return null;
			}
		}
	}
}
