/*
 * Lists products that are not part of a contract, for the contract ID fixed at construction.
 * getCollection ignores the selection criteria it receives and asks the application server's
 * contract manager for the non-contract products of that contract. createDataEntryDialog returns
 * null and deleteRecord does nothing. The column model shows model columns 0 to 5, 7 and 9,
 * leaving out columns 6 and 8.
 */
package obvatia.forms.contract;

import obvatia.models.customer.NonContractProductsOnCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NonContractProductsOnCustomerTable extends JABSTablePanel{
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
	/**
	 * Set once in the constructor and used for every load.
	 */
	private long contractID;

	public NonContractProductsOnCustomerTable(long contractID){
		super(false, 112, true, true, true, false) ;
		this.contractID = contractID;
		setTitle(res.getString("titleNonContractProducts"));
	}
	
	/**
	 * Returns null, so this panel supplies no data-entry dialog.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new NonContractProductsOnCustomerTableModel();
	}

	/**
	 * The conditions argument is not used; every call loads the full list for contractID.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().getNonContractProducts(contractID);
	}

	/**
	 * Empty body, so deleting a record through this panel changes nothing.
	 */
	public void deleteRecord(long id) throws Exception {
		
	}

	/**
	 * Model columns 6 and 8 have no TableColumn here and so never appear in the view.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tableColumnModel = new DefaultTableColumnModel();
		tableColumnModel.addColumn(new TableColumn(
				0,
				90));
		tableColumnModel.addColumn(new TableColumn(
				1,
				150));
		tableColumnModel.addColumn(new TableColumn(
				2,
				70));
		tableColumnModel.addColumn(new TableColumn(
				3,
				70));
		tableColumnModel.addColumn(new TableColumn(
				4,
				100));
		tableColumnModel.addColumn(new TableColumn(
				5,
				50));
		tableColumnModel.addColumn(new TableColumn(
				7,
				50));
		tableColumnModel.addColumn(new TableColumn(
				9,
				70));
		return tableColumnModel;
	}
}
