package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Unique Items Select Filter of the scan domain, as its callers use it.
 */
public class UniqueItemsSelectFilter implements Serializable {

	public static final String dateInactiveFrom = "dateInactiveFrom";
	public static final String dateInactiveTo = "dateInactiveTo";
	public static final String filterType = "filterType";
	public static final String flagDateFrom = "flagDateFrom";
	public static final String flagDateTo = "flagDateTo";
	public static final String flagFilterItemsPerWearer = "flagFilterItemsPerWearer";
	public static final String flagFilterItemsUnFlagged = "flagFilterItemsUnFlagged";
	public static final String flagFilterType = "flagFilterType";
	public static final String flagToBeRemoved = "flagToBeRemoved";
	public static final String fromCustomer = "fromCustomer";
	public static final String fromDepartment = "fromDepartment";
	public static final String fromEmployment = "fromEmployment";
	public static final String fromFinishingMethod = "fromFinishingMethod";
	public static final String fromFunction = "fromFunction";
	public static final String fromNrOfWashes = "fromNrOfWashes";
	public static final String fromProduct = "fromProduct";
	public static final String fromSize = "fromSize";
	public static final String fromWearer = "fromWearer";
	public static final String issueDateFrom = "issueDateFrom";
	public static final String issueDateTo = "issueDateTo";
	public static final String notScannedFrom = "notScannedFrom";
	public static final String notScannedTo = "notScannedTo";
	public static final String onlyInvLinesWithMaxInventory = "onlyInvLinesWithMaxInventory";
	public static final String personalizedGarments = "personalizedGarments";
	public static final String poolItemsType = "poolItemsType";
	public static final String processFlagType = "processFlagType";
	public static final String toCustomer = "toCustomer";
	public static final String toDepartment = "toDepartment";
	public static final String toEmployment = "toEmployment";
	public static final String toFinishingMethod = "toFinishingMethod";
	public static final String toFunction = "toFunction";
	public static final String toNrOfWashes = "toNrOfWashes";
	public static final String toProduct = "toProduct";
	public static final String toSize = "toSize";
	public static final String toWearer = "toWearer";

	private static final long serialVersionUID = 1L;


	public UniqueItemsSelectFilter() {
	}

	public void fillDefaultValues() {
		// GENERATED: needs its rule
	}
}
