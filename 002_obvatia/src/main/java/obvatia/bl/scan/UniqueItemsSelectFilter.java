package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The selection of unique items that a flag is put on or removed from in one batch: ranges of
 * customer, department, wearer, employment, function, product, size, finishing method and number
 * of washes, dates, and the kind of items (personalized or pool). Unset bounds are null or 0.
 */
public class UniqueItemsSelectFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	public int filterType;
	public boolean personalizedGarments;
	public int poolItemsType;
	public Customer fromCustomer;
	public Customer toCustomer;
	public Department fromDepartment;
	public Department toDepartment;
	public Wearer fromWearer;
	public Wearer toWearer;
	public long fromEmployment;
	public long toEmployment;
	public WearerFunction fromFunction;
	public WearerFunction toFunction;
	public Product fromProduct;
	public Product toProduct;
	public SizeDefinition fromSize;
	public SizeDefinition toSize;
	public FinishingMethod fromFinishingMethod;
	public FinishingMethod toFinishingMethod;
	public int fromNrOfWashes;
	public int toNrOfWashes;
	public Date issueDateFrom;
	public Date issueDateTo;
	public Date notScannedFrom;
	public Date notScannedTo;
	public Date dateInactiveFrom;
	public Date dateInactiveTo;
	public Date flagDateFrom;
	public Date flagDateTo;
	public int flagFilterType;
	public int flagFilterItemsPerWearer;
	public int flagFilterItemsUnFlagged;
	public int onlyInvLinesWithMaxInventory;
	public int processFlagType;
	public Flag flagToBeRemoved;

	/** Clears every bound: personalized garments, no ranges, no dates, no flag. */
	public void fillDefaultValues() {
		filterType = 0;
		personalizedGarments = true;
		poolItemsType = 0;
		fromCustomer = toCustomer = null;
		fromDepartment = toDepartment = null;
		fromWearer = toWearer = null;
		fromEmployment = toEmployment = 0;
		fromFunction = toFunction = null;
		fromProduct = toProduct = null;
		fromSize = toSize = null;
		fromFinishingMethod = toFinishingMethod = null;
		fromNrOfWashes = toNrOfWashes = 0;
		issueDateFrom = issueDateTo = null;
		notScannedFrom = notScannedTo = null;
		dateInactiveFrom = dateInactiveTo = null;
		flagDateFrom = flagDateTo = null;
		flagFilterType = 0;
		flagFilterItemsPerWearer = 0;
		flagFilterItemsUnFlagged = 0;
		onlyInvLinesWithMaxInventory = 0;
		processFlagType = 0;
		flagToBeRemoved = null;
	}
}
