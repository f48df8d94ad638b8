package obvatia.forms.contract;

import obvatia.util.ABSResourceBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the coded values of the budget protection group fields of a contract product, by field
 * name (the names that the compliancy status reads) and then by coded value: the four garment
 * components are Y or N.
 */
public interface IContractBgProtectionGroupFieldsDescription {

	Map<String, Map<String, String>> attributesDescriptions = new HashMap<String, Map<String, String>>() {
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
			Map<String, String> yesNo = new HashMap<String, String>();
			yesNo.put("Y", res.getString("valueYes"));
			yesNo.put("N", res.getString("valueNo"));
			for (String field : new String[] { "GSP", "GMP", "GLP", "GRP" }) {
				put(field, yesNo);
			}
		}
	};
}
