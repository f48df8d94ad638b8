/*
 * Holds the route transaction types of the category in the parent form without reading or writing
 * the database itself. getCollection returns null, and deleting a row only marks the parent as
 * changed. Each row is edited in a RowDialog that shows a JRouteTransactionType. A successful save
 * there also marks the parent as changed, so the category form knows it has unsaved work. The two
 * columns show the type's factory description and its description text.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteTransactionType;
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
 * The route transaction types of a category; each is saved by its own dialog (with its reason codes) and with the category.
 */
public class RouteTransactionTypeTable extends JABSTablePanel {

	/**
	 * Static, so the constructor, RowDialog and RowModel share one bundle.
	 */
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");

	public RouteTransactionTypeTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleRouteTransactionTypes"));
		// Deleted rows are not removed from the database by this panel.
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
		// The bound 2 must match RowModel.getColumnCount.
		for (int col = 0; col < 2; col++) {
			tcm.addColumn(new TableColumn(col, 100));
		}
		return tcm;
	}

	private class RowDialog extends JDataEntryDialog {

		RowDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleRouteTransactionTypes"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JRouteTransactionType();
		}

		public boolean actionSave() {
			// The parent is flagged only when the dialog's own save succeeds; a failed or refused
			// save leaves the parent's state as it was.
			boolean saved = super.actionSave();
			if (saved) {
				tablePanel.getParentPresentationObject().setSomethingChanged(true);
			}
			return saved;
		}
	}

	private class RowModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colFactoryDescription");
			case 1:
				return res.getString("colDescription");
			default:
				// An unknown column index gets an empty header.
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			// A row object that is not a RouteTransactionType shows empty cells instead of failing
			// the cast.
			if (!(getObjectAt(row) instanceof RouteTransactionType)) {
				return null;
			}
			RouteTransactionType o = (RouteTransactionType) getObjectAt(row);
			switch (col) {
			case 0:
				return o.getFactoryDescription();
			case 1:
				// A type without a description gives an empty cell.
				return o.getDescription() == null ? null : o.getDescription().getDescription();
			default:
				return null;
			}
		}
	}
}
