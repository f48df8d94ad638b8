/*
 * Fills the generic contract-product dialog for one contract brand. It supplies the available list
 * from the server by contract ID and brand ID, and the dialog title. It adds two checks before a
 * product is deselected. First it asks the server whether the brand's live contract customers have
 * a PLPC for the product. Then it loads each live wearer function to see whether a default
 * inventory uses the product. A "no" answer or any exception keeps the product selected.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

public class AvailableContractProductsForBrand extends AvailableContractProductsForChildGeneric<ContractProductBrand>{

	public AvailableContractProductsForBrand(int accessLevel, JABSTablePanel tablePanel, long id, long contractID,
			ArrayList<ContractProductBrand> list) {
		super(accessLevel, tablePanel, id, contractID, list);
		
	}
	/**
	 * Field initializers run only after the superclass constructor returns, and that constructor
	 * already calls getDlgTitle, so res can still be null there.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractBrand_Res");
	/**
	 * The wearer functions of the brand, taken from it when a product is deselected.
	 */
	private ArrayList<ContractWearerFuncBrand> contractWearerFunctionsBrand;
	
	/**
	 * Checks if the contractProductBrand has a Product which is mapped to a ContractWearerFunctionBrand.
	 * If true, it checks if this product is used by a Wearer Function. If true, then shows a confirmation to the user
	 * to decide if he will continue
	 * or not
	 */
	@Override
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		try {
			ContractProductBrand contractProductBrand = (ContractProductBrand) po;
			Product product = contractProductBrand.getProduct();
			// The parent object must be a ContractBrand.
			ContractBrand contractBrand = (ContractBrand) (getParentObject());
			contractWearerFunctionsBrand = contractBrand.getContractWearerFunctions();
			// Left empty when the brand has no customers, which skips the server query below.
			List<Long> contractCustomersIDs = new ArrayList<>();
			
			if(contractBrand.getContractCustomers() != null) {
				
				// Collects the IDs of customers not flagged 'D'.
				contractCustomersIDs = contractBrand.getContractCustomers().stream().
					filter(cc -> cc.getDbFlag() != 'D').
					map(cc -> cc.getID()).
					collect(Collectors.toList());
			}
			
			// The server is asked only when at least one live customer ID exists.
			if(!contractCustomersIDs.isEmpty() && ProxyAppServer.getInstance().getContractMgr().
					checkIfCustomersHavePLPCForThisContractProduct(contractProductBrand, contractCustomersIDs)) {
				
				// The message joins two bundle strings with a line break, with the product code
				// filled into the first.
				int shouldContinueDeselect = JOptionPane.showConfirmDialog(this, 
						MessageFormat.format(res.getString("msgContractProductIsInUse"), product.getCode()) + "\n" 
						+ res.getString("msgContractProductIsInUse2"),
						res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
				if(shouldContinueDeselect != JOptionPane.YES_OPTION)
					return false;
			}
					
			if (contractWearerFunctionsBrand != null) {
				
				ContractWearerFunction cwf = null;
				for (ContractWearerFuncBrand cwfb : contractWearerFunctionsBrand) {
					if (cwfb.getDbFlag() != 'D') {
						cwf = (ContractWearerFunction) ProxyAppServer.getInstance().getContractMgr()
								.genericLoad(cwfb.getID(),ContractWearerFunction.class);
						
						// Matches on product ID alone, so each wearer function using the product
						// asks once regardless of finishing method.
						boolean foundWearerFunction = cwf.getDefaultInventories().stream()
							.anyMatch(csi -> csi.getProduct().getID() == product.getID());

						if (foundWearerFunction) {
							int shouldContinueDeselect = JOptionPane.showConfirmDialog(this, MessageFormat.format(
									res.getString("msgFoundWearerFuncWithCurrentProduct"), product.getCode(), product.getDescription()),
									res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
							if (shouldContinueDeselect != JOptionPane.YES_OPTION)
								return false;
						}
					}
				}
				// Reached when every matching wearer function was confirmed.
				return true;
			} else
				return true;
			
		} catch (Exception e) {
			// Any exception, server errors included, is handled and ends in a false return, so the
			// product stays selected.
			ExceptionHandler.handle(e);
		}
		return false;
	}

	@Override
	protected ArrayList<ContractProductBrand> getAvailableList() throws Exception {
		// Here id is the brand ID given to the constructor.
		return ProxyAppServer.getInstance().getContractMgr().getAvailableContractProductsForBrand(
				contractID, id);
	}
	@Override
	protected String getDlgTitle() {
		if(res==null)
			res = ABSResourceBundle.getBundle("ContractBrand_Res");
		return res.getString("titleContractProducts");
	}
}
