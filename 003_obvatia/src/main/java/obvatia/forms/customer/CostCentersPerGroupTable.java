/*
 * Lists the code and description of each cost center in one cost center group, read-only. The
 * parent form sets the group ID with setCostCenterGroupID. getCollection then asks the customer
 * manager for the cost centers of that group, using the customer of the CostCenterGroup that is
 * current in the parent form. It returns null when the ID is not positive, when there is no
 * parent, or when the parent's current object is not a group. The model shows two columns, 100 and
 * 250 wide.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only list of the cost centers that belong to one cost center group.
 */
public class CostCentersPerGroupTable extends JABSTablePanel {

	// static: the grid that the super constructor builds reads its column names
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("CostCenterGroup_Res");
	/**
	 * Stays -1 until setCostCenterGroupID is called. Any value of zero or less makes getCollection
	 * return null.
	 */
	private long costCenterGroupID = -1;

	public CostCentersPerGroupTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 1);
		setTitle(res.getString("titleCostCenters"));
		setParentPresentationObject(parentDataEntryForm);
	}

	public void setCostCenterGroupID(long costCenterGroupID) {
		this.costCenterGroupID = costCenterGroupID;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		JABSPresentationObject parent = getParentPresentationObject();
		// The parent's current object must be a CostCenterGroup, because its customer ID is half
		// of the server query.
		if (costCenterGroupID <= 0 || parent == null || !(parent.getCurrentObject() instanceof CostCenterGroup)) {
			return null;
		}
		Customer customer = ((CostCenterGroup) parent.getCurrentObject()).getCustomer();
		// A group without a customer also yields null.
		return customer == null ? null
				: ProxyAppServer.getInstance().getCustomerMgr().getAllCostCentersPerCustomerAndCostCenterGroup(customer.getID(),
						costCenterGroupID);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOChildTableModel() {
			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int col) {
				// Column 0 uses the code key, and every other index uses the description key.
				return res.getString(col == 0 ? "colCode" : "colDescription");
			}

			public Object getValueAt(int row, int col) {
				CostCenter cc = (CostCenter) getObjectAt(row);
				// A missing row object shows empty cells instead of throwing.
				return cc == null ? null : col == 0 ? cc.getCode() : cc.getDescription();
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// TableColumn takes the model index and then the width.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		return tcm;
	}
}
