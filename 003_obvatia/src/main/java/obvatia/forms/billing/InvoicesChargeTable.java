package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.models.billing.InvoicesChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The open invoices and charges (debit AR transactions) of the customer of the financial
 * details.
 */
public class InvoicesChargeTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

	public InvoicesChargeTable(JCustomerFinancialDetails parent) {
		super(false, 96);
		setParentPresentationObject(parent);
		setTitle(res.getString("tabInvoices_Charges"));
	}

	public void populate() {
		Customer cust = getParentObject() == null ? null : ((CustomerBillingInfo) getParentObject()).getCustomer();
		if (cust == null || cust.getID() <= 0) {
			tableModel.removeAllRows();
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("open", 1, "null", 9, 0);
		sc.addCondition("DebitCredit", 1, "D", 9);
		sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(cust.getID()), 9);
		sc.addCondition("not_child_consolid", 1, "null", 9);
		populate(sc);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().getARTransactionsForCustomerFinancialDetails(sc, ABSSettings.getCurrentLanguage(),
				((JCustomerFinancialDetails) getParentPresentationObject()).isAllBuSelected());
	}

	public void actionRefresh() {
		actionRefreshGrid();
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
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
