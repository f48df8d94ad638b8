package obvatia.bl.contract;

/**
 * The fields of the budget protection group of a contract product (the attributes that the compliancy of
 * that group compares); labels as for {@link IContractFields}.
 */
public interface IContractBgProtectionGroupFields {

	/** @return the label of the field (its text in ContractComponents_Res), or the name itself */
	static String getFieldLabel(String fieldName) {
		return IContractFields.getFieldLabel(fieldName);
	}
}
