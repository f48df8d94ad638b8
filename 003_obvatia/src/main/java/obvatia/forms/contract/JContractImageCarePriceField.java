package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;

import java.util.ArrayList;

/**
 * The image care (insurance) price of a contract product. With a contract set, the prices are
 * saved as the contract's general prices of the type and the field then shows the price that
 * applies to the product.
 */
public class JContractImageCarePriceField extends JGenericContractPriceField {

	private Contract contract;

	public JContractImageCarePriceField(int type) {
		super(type);
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	@Override
	public void saveChanges(final ArrayList pricesToSave) throws Exception {
		if (contract == null) {
			super.saveChanges(pricesToSave);
			return;
		}
		ProxyAppServer.getInstance().getContractMgr().saveAllGeneralContractPrices(type, contract, pricesToSave);
		shouldRefresh = true;
		if (parentPO instanceof ProductListPerCustomer) {
			setGenericPrice(ProxyAppServer.getInstance().getContractMgr()
					.findGenericInsurancePriceForContractProduct((ProductListPerCustomer) parentPO, contract.getID()));
		}
	}
}
