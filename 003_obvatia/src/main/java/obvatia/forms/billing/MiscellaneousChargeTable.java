/*
 * Lists the miscellaneous charges of one customer and opens JMiscellaneousCharge in a dialog to
 * add or change them. Picking a customer in the header makes it the parent object, reloads the
 * grid and may enable Add. getCollection builds its own filter from that parent. Rows are read by
 * the nested table model, whose six columns match the six widths set in initTableColumnModel.
 * deleteRecord removes a charge by its ID through the billing manager.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the miscellaneous charges of the customer chosen in the header; a charge added here is invoiced with the
 * customer's next invoice.
 */
public class MiscellaneousChargeTable extends JABSTablePanel {

	static ABSResourceBundle res = ABSResourceBundle.getBundle("MiscellaneousCharges_Res");

	private JLabel lblCustomer;
	private JABSCustomerSearchField srfCustomer;

	public MiscellaneousChargeTable(Frame f) {
		// a charge is not deleted here: the charges of the customer are added and changed
		super(true, 99);
		setTitle(res.getString("titleMiscellaneousCharges"));
		// Add stays off until a customer is chosen, since a new charge needs a customer to belong
		// to.
		btnAdd.setEnabled(false);
	}

	/** @return the charges of the customer chosen, none without one */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Before any customer is picked there is no parent, so null is returned rather than the
		// charges of every customer.
		if (getParentObject() == null)
			return null;
		SelectionCriteria sc = new SelectionCriteria();
		// The filter keeps only charges whose CUSTOMER_ID is the chosen customer's ID; the
		// conditions passed in are not used.
		sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(getParentObject().getID()), 9);
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, MiscellaneousCharge.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, MiscellaneousCharge.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new MiscellaneousChargeDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new MiscellaneousChargeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One width per model column, in the order of COLUMNS: date, description, quantity, price,
		// discount and amount.
		int[] widths = { 90, 250, 70, 80, 80, 90 };
		for (int col = 0; col < widths.length; col++)
			tcm.addColumn(new TableColumn(col, widths[col]));
		return tcm;
	}

	protected void createHeaderPanel() {
		// called from the super constructor, before the field initializers have run
		if (res == null)
			res = ABSResourceBundle.getBundle("MiscellaneousCharges_Res");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		headerPanel.add(lblCustomer);
		headerPanel.add(srfCustomer);
		// choosing a customer shows its charges; the charges added belong to it
		srfCustomer.addActionListener(e -> {
			Customer customer = (Customer) srfCustomer.getPersistentObject();
			setParentObject(customer);
			populate();
			// Add is enabled only for a chosen customer and only at access level 0; clearing the
			// customer turns it off again.
			btnAdd.setEnabled(customer != null && getAccessLevel() == 0);
		});
	}

	/**
	 * Dialog for one charge, bound to the table's model, which creates the charge form through
	 * createPresentationObject.
	 */
	private class MiscellaneousChargeDialog extends JDataEntryDialog {

		MiscellaneousChargeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleMiscellaneousCharge"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JMiscellaneousCharge();
		}
	}

	/** The charges: date, description, quantity, price, discount and amount. */
	private static class MiscellaneousChargeTableModel extends ABSPOTableModel {

		/**
		 * Resource keys of the headers; the array length gives the column count, and indexes 0 to
		 * 5 match the cases of getValueAt.
		 */
		private static final String[] COLUMNS = { "dfInvoiceDate", "lblDescription_Text", "lblQuantity_Text", "lblPrice_Text",
				"lblDiscount_Text", "lblAmount_Text" };

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Class getColumnClass(int col) {
			// Date for column 0, String for 1, Integer for 2 and Double for every later column,
			// matching the boxed values that getValueAt returns.
			return col == 0 ? java.sql.Date.class : col == 1 ? String.class : col == 2 ? Integer.class : Double.class;
		}

		public Object getValueAt(int row, int col) {
			// Each row is cast to MiscellaneousCharge; the date column shows the charge's creation
			// date.
			MiscellaneousCharge charge = (MiscellaneousCharge) getObjectAt(row);
			switch (col) {
			case 0:
				return charge.getCreationDate();
			case 1:
				return charge.getDescription();
			case 2:
				return Integer.valueOf(charge.getQuantity());
			case 3:
				return Double.valueOf(charge.getPrice());
			case 4:
				return Double.valueOf(charge.getDiscount());
			default:
				// Every column after 4, which here is only column 5, shows the amount.
				return Double.valueOf(charge.getAmount());
			}
		}
	}
}
