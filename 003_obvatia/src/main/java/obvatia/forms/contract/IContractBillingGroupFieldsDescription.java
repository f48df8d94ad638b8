package obvatia.forms.contract;

import obvatia.models.customer.ProductListPerCustomerTableModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the coded values of the billing group fields of a contract product, by field name
 * (the names that the compliancy status reads) and then by coded value.
 */
public interface IContractBillingGroupFieldsDescription {

	Map<String, Map<String, String>> attributesDescriptions = new HashMap<String, Map<String, String>>() {
		{
			put("cmbBillingMethod", ProductListPerCustomerTableModel.createBillingMethodRBGroupModel().getOptionTextsByValue());
			put("cmbCalcRentEvery", ProductListPerCustomerTableModel.createCalcRentEveryRBGroupModel().getOptionTextsByValue());
			put("rbPriceUsage", ProductListPerCustomerTableModel.createPriceUsageRBBtnGroupModel().getOptionTextsByValue());
		}
	};
}
