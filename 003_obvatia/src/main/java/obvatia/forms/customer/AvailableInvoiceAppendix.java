/*
 * Builds the lists of a two-list selection form that links invoice appendix definitions to one
 * customer. getInitialCollectionAvailable turns each definition from the billing manager into a
 * new CustomerInvoiceAppendix carrying the customer's ID. getCollectionSelected takes the parent
 * table's rows. selectedObject2TableObject returns a chosen row unchanged, because candidates
 * already have the table's row type. The header shows the customer's number and name after
 * createHeaderPanel has created its field.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerInvoiceAppendixTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Selection dialog of the invoice appendixes printed with a customer's invoices: every defined
 * appendix can be chosen once for the customer.
 */
public class AvailableInvoiceAppendix extends JABSAvailableOptions {

	ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;

	public AvailableInvoiceAppendix(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		// Both this constructor and createHeaderPanel load the bundle only while res is null, so
		// the first of them to run loads it and the other keeps that instance.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Customer_Res");
		}
		setTitleForm(res.getString("titleCustomerInvoiceAppendixes"));
		setTitleAvailable(res.getString("titleAvailableInvoiceAppendixes"));
		setTitleSelected(res.getString("titleSelectedInvoiceAppendixes"));
	}

	protected IABSTableModel initTableModel() {
		return new CustomerInvoiceAppendixTableModel();
	}

	/** every appendix definition, as a row of the customer with the definition's ID */
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		// The parent customer is read once before the loop. Without one, every candidate gets
		// customer ID -1 instead of failing.
		Customer customer = (Customer) getParentObject();
		try {
			for (Object o : ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceAppendixDefinition.class)) {
				InvoiceAppendixDefinition def = (InvoiceAppendixDefinition) o;
				CustomerInvoiceAppendix cia = new CustomerInvoiceAppendix();
				// The row borrows the definition's ID, so a definition with ID 7 gives a candidate
				// with ID 7.
				cia.setID(def.getID());
				cia.setInvoiceAppendixDefinition(def);
				cia.setCustomerID(customer == null ? -1 : customer.getID());
				cia.setDbFlag('I');
				allData.add(cia);
			}
		} catch (Exception ex) {
			// The error is reported and the rows built before it are returned. When the query
			// itself fails, that is an empty list.
			ExceptionHandler.handle(ex);
		}
		return allData;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			// Rows flagged 'D' remain in the parent table but do not count as selected.
			if (((CustomerInvoiceAppendix) o).getDbFlag() != 'D') {
				selected.add(o);
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	public void fillHeaderPanelControls() {
		Customer customer = (Customer) getParentObject();
		// Nothing is shown before createHeaderPanel has created txtCustomer or when there is no
		// parent customer.
		if (customer != null && txtCustomer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
	}

	protected void createHeaderPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("Customer_Res");
		}
		headerPanel = new ABSGridBagPanel();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		((ABSGridBagPanel) headerPanel).addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);
	}
}
