package obvatia.bl.webservices.ra;

/**
 * Maps the insurance types of the contract products (budget protection and image care) to the
 * insurance type codes of the route assistant's handheld.
 */
public final class RAMobileContractHelper {

	public static final String INSURANCE_PERCENTAGE = "PERCENTAGE";
	public static final String INSURANCE_MAINTENANCE = "MAINTENANCE";
	public static final String INSURANCE_SETUP = "SETUP";
	public static final String INSURANCE_LOSS = "LOSS";
	public static final String INSURANCE_REPAIR = "REPAIR";
	public static final String INSURANCE_IMAGECARE = "IMAGECARE";

	private RAMobileContractHelper() {
	}

	/**
	 * @param priceComponent the price component of budget protection: 1 maintenance, 2 setup,
	 *            3 loss, 4 repair; 0 is the contract product's own percentage (merchandise type 1)
	 * @return the handheld's code, null for an unknown component
	 */
	public static String getInsuranceTypeCodeForBudgetProtection(int priceComponent) {
		switch (priceComponent) {
			case 0:
				return INSURANCE_PERCENTAGE;
			case 1:
				return INSURANCE_MAINTENANCE;
			case 2:
				return INSURANCE_SETUP;
			case 3:
				return INSURANCE_LOSS;
			case 4:
				return INSURANCE_REPAIR;
			default:
				return null;
		}
	}

	/**
	 * @param imageCare the image care of the contract product (0: none)
	 * @return the handheld's code, null without image care
	 */
	public static String getInsuranceTypeCodeForImageCare(int imageCare) {
		return imageCare != 0 ? INSURANCE_IMAGECARE : null;
	}
}
