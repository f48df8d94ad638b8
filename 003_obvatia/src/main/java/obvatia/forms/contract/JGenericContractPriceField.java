package obvatia.forms.contract;

import obvatia.forms.customer.JGenericPriceField;
import obvatia.forms.customer.PricesContainer;

/**
 * A price field of a contract product: the prices of the contract's price lists, shown in a
 * ContractPricesContainer, which also gives the field its contract.
 */
public class JGenericContractPriceField extends JGenericPriceField {

	protected ContractPricesContainer parentContractPriceContainer;

	public JGenericContractPriceField(int type) {
		super(type);
	}

	public JGenericContractPriceField(int type, int washPriceType, ContractPricesContainer parentPriceContainer) {
		super(type, washPriceType, parentPriceContainer);
		this.parentContractPriceContainer = parentPriceContainer;
	}

	@Override
	public void setParentPriceContainer(final PricesContainer parentPriceContainer) {
		super.setParentPriceContainer(parentPriceContainer);
		if (parentPriceContainer instanceof ContractPricesContainer) {
			this.parentContractPriceContainer = (ContractPricesContainer) parentPriceContainer;
		}
	}

	/** @return whether the contract of the container prices by product size surcharge */
	protected boolean isContractProdSizeSurchargePricing() {
		return parentContractPriceContainer != null && parentContractPriceContainer.getContract() != null
				&& parentContractPriceContainer.getContract().isUseProdSizeSurchargePricing();
	}
}
