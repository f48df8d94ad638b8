/*
 * Customer chooser for a contract brand. It vetoes a customer when the contract manager reports
 * products for that customer that are in this brand or are brandless. The check is passed the
 * brand's contract product IDs, excluding those flagged 'D', and a veto shows an error with the
 * customer number. Available customers come from the contract manager for the contract ID and
 * brand ID.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

public class AvailableContractCustomersForBrand extends AvailableContractCustomersForChildGeneric<ContractCustomerBrand> {

	private transient ABSResourceBundle res;
	

	public AvailableContractCustomersForBrand(int accessLevel, JABSTablePanel tablePanel, long brandID,	long contractID,
			ArrayList<ContractCustomerBrand> selected) {
		super(accessLevel, tablePanel, brandID, contractID, selected);
		// The base constructor calls getDlgTitle before this line, which is why getDlgTitle loads
		// the bundle itself when res is still null.
		this.res = ABSResourceBundle.getBundle("ContractBrand_Res");
	}
	
	@Override
	protected boolean isOkToSelect(PersistentObject obj) {
		
		try {

			ContractCustomerBrand contractCustomerBrand = (ContractCustomerBrand) obj;
			
			ContractBrand contractBrand = (ContractBrand) getParentObject();

			List<Long> contractProductIDs = new ArrayList<Long>();
			
			if(contractBrand.getContractProducts()!= null) {
				
				// IDs of the brand's contract products, skipping those flagged 'D'; a null product
				// list leaves the ID list empty.
				contractProductIDs = contractBrand.getContractProducts().stream()
						.filter(cp -> cp.getDbFlag() != 'D')
						.map(cp -> cp.getID()).collect(Collectors.toList());
			}
			
			// A true answer from the server blocks selection of this customer.
			if ( ProxyAppServer .getInstance()
								.getContractMgr()
								.checkIfCustomerProductsAreInThisBrandOrBrandLess(
										contractCustomerBrand.getCustomer().getID(),contractCustomerBrand.getContract().getID(), contractProductIDs)) {

				JOptionPane	.showMessageDialog(	this,
												res.getString("msgCustomer") + " " + contractCustomerBrand.getCustomer().getNumber()
												+ " " + res.getString("activeProductsNotAllowed"),
												res.getString("msgError"),
												JOptionPane.ERROR_MESSAGE);
				
				return false;
			}
			
			
		} catch (Exception e) {
			// Any failure, including a cast or server error, is reported and blocks selection.
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
		
	}


	@Override
	protected String getDlgTitle() {
		if(this.res == null)
			this.res = ABSResourceBundle.getBundle("ContractBrand_Res");
		
		return res.getString("titleCustomers");
	}


	@Override
	protected ArrayList<ContractCustomerBrand> getAvailableList()
			throws Exception {

		return ProxyAppServer.getInstance().getContractMgr().getAvailableContractCustomersForBrand(contractID, id);
		
	}
}
