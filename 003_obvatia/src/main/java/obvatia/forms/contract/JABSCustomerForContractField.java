/*
 * Provides an external field that opens a dialog of customers that can be added to a contract, and
 * shows a summary of the chosen customers as its text. Each openDialog call pushes the current
 * contractID and currencyID into the dialog before opening it, so these must be set beforehand.
 * The selection is read back from the dialog through getCollectionSelected.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.swing.JABSExternalField;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.List;

public class JABSCustomerForContractField extends JABSExternalField {
	private long contractID;
	private long currencyID;
		
	private AvailableCustomersForAddingToContract customersDlg; 

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
	
	public JABSCustomerForContractField() {

		customersDlg = new AvailableCustomersForAddingToContract();
		customersDlg.setParentField(this);
		setDialog(customersDlg);		
	}
	
	@Override
	public void openDialog() {
		super.openDialog();
		// When the dialog has no available collection, any leftover selection is cleared before
		// the contract and currency are passed in and the dialog opens.
		if (((AvailableCustomersForAddingToContract)dialog).getInitialCollectionAvailable() == null) 
			((AvailableCustomersForAddingToContract)dialog).clearSelected();
		((AvailableCustomersForAddingToContract)dialog).setContractID(contractID);
		((AvailableCustomersForAddingToContract)dialog).setCurrencyID(currencyID);
		((AvailableCustomersForAddingToContract)dialog).actionOpen(0,null);
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public long getCurrencyID() {
		return currencyID;
	}

	public void setCurrencyID(long currencyID) {
		this.currencyID = currencyID;
	}
	
	/**
	 * Text is reset first. One customer shows as number/name, for example 1001/name; more than one
	 * shows the msgMultiple text; a null or empty list leaves the field blank.
	 */
	public void redisplayText(List<ContractCustomer> contractCustomerList) {
		setText("");
		if (contractCustomerList != null && contractCustomerList.size() == 1) {
			ContractCustomer cc = contractCustomerList.get(0);
			setText(cc.getCustomer().getNumber() + "/" + cc.getCustomer().getName() );
		}	
		else if (contractCustomerList != null && contractCustomerList.size() > 1) 
			setText(res.getString("msgMultiple"));
		
	}
	
	public ArrayList<ContractCustomer> getCollectionSelected() {
		return ((AvailableCustomersForAddingToContract)dialog).getCollectionSelected();
	}	
	
}
