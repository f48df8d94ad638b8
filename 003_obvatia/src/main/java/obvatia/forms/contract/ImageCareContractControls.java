/*
 * Adds a contract-specific price lookup and the compliancy field contract to the inherited image
 * care controls, which are built with super(true). setPriceNumberFormat makes the inherited price
 * field use the currency's decimal count and binds it to the customer product list. setPrice asks
 * the contract manager for the generic insurance price of that product on the stored contract, but
 * only while the field is enabled and both the contract and plpc are set. The contract for this
 * lookup is set with setContract, apart from the one given to the field by setImageCareContract.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.billing.ImageCareControls;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.util.ExceptionHandler;

import java.text.NumberFormat;

public class ImageCareContractControls extends ImageCareControls implements ICompliancyField{
	private JABSCompliancyLabel label;
	private String name;
	private String componentName;
	private ProductListPerCustomer plpc;
	private Contract contract;
	
	public ImageCareContractControls(String name, String componentName){
		super(true);
		this.name = name;
		this.componentName = componentName;
	}
		
	public JABSCompliancyLabel getLabel() {
		return label;
	}

	public void setLabel(JABSCompliancyLabel label) {
		this.label = label;
	}
	
	public void setComponentName(String componentName) {
		this.componentName = componentName;	
	}
	
	public String getComponentName() {
		return componentName;
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;		
	}

	/**
	 * A null value counts as not compliant; any non-null value must be a Boolean or the cast
	 * throws ClassCastException.
	 */
	public boolean isCompliant(Object value) {
		return value != null ? (Boolean)value : false;
	}

	public void actionDestroy() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;		
	}

    /**
     * Minimum and maximum fraction digits are both fixed to the currency's decimals, so with 2
     * decimals a value of 12.5 shows as 12.50 in the default locale's format; a null currency
     * leaves the current format unchanged.
     */
    protected void setPriceNumberFormat(ProductListPerCustomer plpc, Currency currency) {
        if(currency != null) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(currency.getDecimals());
            numberFormat.setMaximumFractionDigits(currency.getDecimals());
            contractImageCarePriceField.setNumberFormat(numberFormat);
        }
        try {
            // A failure while binding the parent object is only logged, and the specific priority
            // below is still applied.
            contractImageCarePriceField.setParentPO(plpc);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        contractImageCarePriceField.setSpecificPriority(1);
    }

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
	/**
	 * Only the price field receives this contract; the contract field that setPrice reads is not
	 * changed here.
	 */
	public void setImageCareContract(final Contract contract) {
		contractImageCarePriceField.setContract(contract);
	}
	
	protected void setPrice() {
		if(contractImageCarePriceField.isEnabled()) {
			GenericPrice gp = null;
			try {
				if ((getContract() != null) && (plpc != null))
					gp = ProxyAppServer.getInstance().getContractMgr().findGenericInsurancePriceForContractProduct(plpc, getContract().getID());
			}	 catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				// On a lookup failure the method stops, so the price field keeps whatever generic
				// price it already had.
				return;
			}
			// A null result, also the case when the contract or plpc is missing, leaves the
			// current price in place.
			if (gp != null)
				contractImageCarePriceField.setGenericPrice(gp);
		}
	}
}
