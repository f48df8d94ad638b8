/*
 * A top-level panel listing the route transaction categories the billing manager returns for the
 * panel's selection criteria. Each row opens in a dialog that shows a JRouteTransactionCategory.
 * deleteRecord passes the row's ID to genericDelete. The private model shows three columns: the
 * factory description, the description in the current language, and the show-tab flag as a check
 * box.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel of the route transaction categories. The categories are fixed, so a row is only modified: its
 * description, whether the route check-in shows its tab, and which of its types are approved by hand.
 */
public class RouteTransactionCategoryTable extends JABSTablePanel {

	/**
	 * Static, so the static nested model can use it as well as the panel and its dialog.
	 */
	static ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");

	public RouteTransactionCategoryTable(Frame parent) {
		super(true, 98);
		setTitle(res.getString("titleRouteTransactionCategories"));
		// populate runs in the constructor, so the categories are read from the server as soon as
		// the panel is created.
		populate();
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, RouteTransactionCategory.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, RouteTransactionCategory.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RouteTransactionCategoryDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RouteTransactionCategoryTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths 250, 250 and 80 match the model's three columns in order.
		tcm.addColumn(new TableColumn(0, 250));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 80));
		return tcm;
	}

	private class RouteTransactionCategoryDialog extends JDataEntryDialog {

		RouteTransactionCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleRouteTransactionCategory"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JRouteTransactionCategory();
		}
	}

	/** The categories: factory description, description in the user's language, whether their tab is shown. */
	private static class RouteTransactionCategoryTableModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			// Any column index past 1 gets the show-tab header.
			return res.getString(col == 0 ? "colFactoryDescription" : col == 1 ? "colDescription" : "colShowTab_YN");
		}

		public Class getColumnClass(int col) {
			// Declaring Boolean for column 2 lets the JTable draw that column as a check box; the
			// other two are text.
			return col == 2 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			RouteTransactionCategory category = (RouteTransactionCategory) getObjectAt(row);
			switch (col) {
			case 0:
				return category.getFactoryDescription();
			case 1:
				// A category may lack a description in the current language; the cell is then
				// empty instead of throwing a NullPointerException.
				return category.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
						: category.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			default:
				// The default case serves column 2, and any higher index, with the show-tab flag.
				return Boolean.valueOf(category.isShowTab_YN());
			}
		}
	}
}
