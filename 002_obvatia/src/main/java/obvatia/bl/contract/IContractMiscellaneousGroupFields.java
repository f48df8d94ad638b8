package obvatia.bl.contract;

/**
 * The fields of the miscellaneous group of a contract product (the attributes that the compliancy of
 * that group compares); labels as for {@link IContractFields}.
 */
public interface IContractMiscellaneousGroupFields {

	/** @return the label of the field (its text in ContractComponents_Res), or the name itself */
	static String getFieldLabel(String fieldName) {
		return IContractFields.getFieldLabel(fieldName);
	}
}
