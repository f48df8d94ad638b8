/*
 * Table of one customer's delivery points, with add, modify and delete. setCustomer chooses the
 * mode. For a stored customer (ID above 0), the rows are loaded from the customer manager,
 * filtered on the customer, and deleting from the database is switched on. For a customer not yet
 * saved, getCollection returns the rows already held in the model, so edits stay in memory. The
 * data-entry dialog receives the same saved flag and uses a JDeliveryPoint form.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.proxy.ProxyAppServer;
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
 * The delivery points of one customer. For a customer not saved yet the rows stay in memory and
 * are handed back to the customer form.
 */
public class DeliveryPointTable extends JABSTablePanel {

	// static: the grid that the super constructor builds reads its column names
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryPoint_Res");
	/**
	 * The owner of the rows; it also decides whether the table works in memory or against the
	 * server.
	 */
	private Customer customer;

	public DeliveryPointTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setTitle(res.getString("titleDeliveryPoints"));
		setParentPresentationObject(parentDataEntryForm);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
		setParentObject(customer);
		// Deleting from the database is switched on only for a stored customer.
		setDelFromDatabase(isSaved());
		// An unsaved customer is not loaded from the server, so its rows in memory are kept.
		if (isSaved()) populate();
	}

	private boolean isSaved() {
		return customer != null && customer.getID() > 0;
	}

	/** public, as the delivery points dialog refreshes it when it is activated */
	public void refreshToolbar() {
		super.refreshToolbar();
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returning the model's own rows means a reload of an unsaved customer keeps what was
		// entered.
		if (!isSaved()) return tableModel.getDataArray();
		SelectionCriteria sc = new SelectionCriteria();
		// Only delivery points whose customer field matches this customer's ID.
		sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, DeliveryPoint.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, DeliveryPoint.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The saved flag is passed on, so the dialog works the same way as the table; the instance
		// initializer sets its title.
		return new JDataEntryDialog(getAccessLevel(), tableModel, isSaved()) {
			{
				setTitleForm(res.getString("titleDeliveryPoint"));
			}

			protected JABSPresentationObject createPresentationObject() {
				return new JDeliveryPoint();
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "lblCode" : col == 1 ? "lblDescription" : "cbActive");
			}

			public Class getColumnClass(int col) {
				return col == 2 ? Boolean.class : String.class;
			}

			public Object getValueAt(int row, int col) {
				DeliveryPoint dp = (DeliveryPoint) getObjectAt(row);
				// An empty row gives empty cells; column 2 is a Boolean, so it shows as a check
				// box.
				return dp == null ? null : col == 0 ? dp.getCode() : col == 1 ? dp.getDescription() : Boolean.valueOf(dp.isActive());
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths in pixels; the description column is the widest.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 60));
		return tcm;
	}
}
