package obvatia.bl.contract;

/**
 * The fields of the pricing group of a contract product; getName() is the internal name used by
 * compliancy rules.
 */
public interface IContractPricingGroupFields {

	enum FIELDS {
		RentDiscount, WashDiscount;

		public String getName() {
			return name();
		}
	}

	static String getFieldLabel(String fieldName) {
		return IContractFields.getFieldLabel(fieldName);
	}
}
