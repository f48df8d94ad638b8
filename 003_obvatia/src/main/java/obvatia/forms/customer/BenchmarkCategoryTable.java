/*
 * Shows the benchmark categories from the customer manager in a code and description table and
 * routes add, change and delete through the generic table panel. getCollection passes the
 * selection criteria straight to genericGetAll. deleteRecord removes one category by ID.
 * createDataEntryDialog opens the inner dialog on the same table model, and that dialog's form is
 * a JBenchmarkCategory.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the benchmark categories of the cost centers; a category is added and changed in JBenchmarkCategory.
 */
public class BenchmarkCategoryTable extends JABSTablePanel {
	/**
	 * One bundle serves the table title and, through the inner dialog, the dialog title.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("BenchmarkCategory_Res");

	public BenchmarkCategoryTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleBenchmarkCategories"));
		// The rows are loaded as soon as the panel is built.
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog receives the panel's access level and its table model, so both work on the
		// same rows.
		return new BenchmarkCategoryDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSCodeDescriptionTableModel<BenchmarkCategory>();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Only the two model columns, code and description, get a view column.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));    //Code
		tcm.addColumn(new TableColumn(1, 300));   //Description
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, BenchmarkCategory.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletion goes by ID alone, through the customer manager's generic delete for
		// BenchmarkCategory.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, BenchmarkCategory.class);
	}

	/**
	 * Data entry dialog of one benchmark category.
	 */
	public class BenchmarkCategoryDialog extends JDataEntryDialog {
		public BenchmarkCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			// res belongs to the enclosing table, which is why the dialog is an inner, non-static
			// class.
			setTitleForm(res.getString("titleBenchmarkCategory"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JBenchmarkCategory();
		}
	}
}
