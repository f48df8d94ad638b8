package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The contracts a customer is linked to. Contracts are chosen in AvailableContractsPerCustomer,
 * which afterwards shows the prices the customer lacks on the chosen active date.
 */
public class ContractCustomerTable extends JABSTablePanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	private MissingPricesDialog dlgMissingPrices;

	public ContractCustomerTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 101);
		setTitle(res.getString("titleContracts_Per_Customer"));
		if (parentDataEntryForm != null) {
			setAccessLevel(parentDataEntryForm.getAccessLevel());
		}
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		Customer customer = (Customer) getParentObject();
		if (customer == null || customer.getID() <= 0) {
			return null;
		}
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		criteria.addConditionWithDeletePrevious("customer_id", 1, Long.valueOf(customer.getID()), 9);
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(criteria, ContractCustomer.class);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableContractsPerCustomer(getAccessLevel(), this, false);
	}

	/** shows the prices of the customer's contracts that the customer lacks on the date */
	public void actionShowMissingPrices(Date referenceDate) {
		Customer customer = (Customer) getParentObject();
		if (customer == null) {
			return;
		}
		try {
			if (dlgMissingPrices == null) {
				dlgMissingPrices = new MissingPricesDialog(getParentFrame());
			}
			dlgMissingPrices.setParameters(customer, referenceDate, 1);
			dlgMissingPrices.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOChildTableModel() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "lblCode" : col == 1 ? "lblDescription" : "lblContractOwner");
			}

			protected Object getValueAtColumn(IPOChild poChild, int col) {
				ContractCustomer cc = (ContractCustomer) poChild;
				return col == 0 ? cc.getCode() : col == 1 ? cc.getDescription() : cc.getOwner();
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 150));
		return tcm;
	}
}
