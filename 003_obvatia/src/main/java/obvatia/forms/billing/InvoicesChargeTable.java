package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.forms.MainFrame;
import obvatia.models.billing.InvoicesChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The open invoices and charges (debit AR transactions) of the customer of the financial
 * details; the selected ones can be paid by the customer's card (CardPaymentForm).
 */
public class InvoicesChargeTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
	private JABSButton btnCardPayment;

	public InvoicesChargeTable(JCustomerFinancialDetails parent) {
		super(false, 96);
		setParentPresentationObject(parent);
		setTitle(res.getString("tabInvoices_Charges"));
		// the selected invoices and charges are paid together by card
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public void populate() {
		Customer cust = getParentObject() == null ? null : ((CustomerBillingInfo) getParentObject()).getCustomer();
		if (cust == null || cust.getID() <= 0) {
			tableModel.removeAllRows();
			return;
		}
		super.populate();
	}

	/** The open credits (credit AR transactions) of the customer, which a card payment deducts. */
	private ArrayList<ARTransaction> getOpenCredits(Customer cust) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().getOpenCreditARTransactions(cust.getID(),
				((JCustomerFinancialDetails) getParentPresentationObject()).isAllBuSelected(), false);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		// called by the table panel's constructor, before the field's initializer
		res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
		btnCardPayment = new JABSButton(true);
		btnCardPayment.setText(res.getString("titleCardPaymentForm"));
		btnCardPayment.addActionListener(e -> actionCardPayment());
		list.add(btnCardPayment);
		return list;
	}

	/**
	 * Charges the selected invoices and charges, less the open credits, to the card on file of the customer: the card
	 * payment form shows the amounts and creates the credit card transaction for the amount to charge.
	 */
	private void actionCardPayment() {
		Customer cust = getParentObject() == null ? null : ((CustomerBillingInfo) getParentObject()).getCustomer();
		if (cust == null || table.getSelectedRowCount() == 0) {
			return;
		}
		try {
			ArrayList<ARTransaction> selected = new ArrayList<ARTransaction>();
			for (int row : table.getSelectedRows()) {
				selected.add((ARTransaction) tableModel.getObjectAt(table.convertViewRowToModelRow(row)));
			}
			Customer customer = ProxyAppServer.getInstance().getBillingMgr().loadCustomerInfoForInvoice(new Customer(cust.getID()));
			CardPaymentForm form = new CardPaymentForm(MainFrame.getInstance(), ((JCustomerFinancialDetails) getParentPresentationObject()).decimals,
					customer);
			form.setParentTable(this);
			form.setARTransactions(selected, getOpenCredits(cust));
			form.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		if (btnCardPayment != null) {
			// the user's access to the form: the grid follows the form's inquiry mode, in which it only lists
			btnCardPayment.setEnabled(getParentPresentationObject() != null && getParentPresentationObject().getAccessLevel() == 0
					&& table.getSelectedRowCount() > 0);
		}
	}

	/** The open debit AR transactions of the customer (billed to it or paid by it), as the model reads them. */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().getOpenDebitARTransactions(((CustomerBillingInfo) getParentObject()).getCustomer().getID(),
				((JCustomerFinancialDetails) getParentPresentationObject()).isAllBuSelected(), false);
	}

	public void actionRefresh() {
		actionRefreshGrid();
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new InvoicesChargesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < 8; col++) {
			tcm.addColumn(new TableColumn(col, 90));
		}
		return tcm;
	}
}
