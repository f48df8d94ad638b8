package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import obvatia.bl.PersistentObject;

/**
 * The sizes and finishing methods in which a customer may have one product: its valid
 * combinations, and the size definitions and finishing methods they use.
 */
public class CustomerProductContractModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long productID;
	private ArrayList validCombinations;
	private ArrayList allSizeDefinitions;
	private ArrayList allFinishingMethods;

	public CustomerProductContractModel() {
		this(-1, -1, new ArrayList(), new ArrayList(), new ArrayList());
	}

	/**
	 * @param validCombinations the CustomerProductValidCombination objects
	 * @param allSizeDefinitions the SizeDefinition objects the combinations use
	 * @param allFinishingMethods the FinishingMethod objects the combinations use
	 */
	public CustomerProductContractModel(long customerID, long productID, ArrayList validCombinations,
			ArrayList allSizeDefinitions, ArrayList allFinishingMethods) {
		this.customerID = customerID;
		this.productID = productID;
		this.validCombinations = validCombinations == null ? new ArrayList() : validCombinations;
		this.allSizeDefinitions = allSizeDefinitions == null ? new ArrayList() : allSizeDefinitions;
		this.allFinishingMethods = allFinishingMethods == null ? new ArrayList() : allFinishingMethods;
	}

	/**
	 * @return the finishing methods that are valid with the size definition, all of them for -1
	 */
	public ArrayList getValidFinishingMethods(long sizeDefinitionID) {
		ArrayList result = new ArrayList();
		for (Iterator it = allFinishingMethods.iterator(); it.hasNext();) {
			PersistentObject fm = (PersistentObject) it.next();
			if (sizeDefinitionID == -1 || findCombination(sizeDefinitionID, fm.getID(), null) != null)
				result.add(fm);
		}
		return result;
	}

	/**
	 * @return the size definitions that are valid with the finishing method, all of them for -1
	 */
	public ArrayList getValidSizeDefinitions(long finishingMethodID) {
		ArrayList result = new ArrayList();
		for (Iterator it = allSizeDefinitions.iterator(); it.hasNext();) {
			PersistentObject sd = (PersistentObject) it.next();
			if (finishingMethodID == -1 || findCombination(sd.getID(), finishingMethodID, null) != null)
				result.add(sd);
		}
		return result;
	}

	/**
	 * @param date null for any date
	 * @return the combination of the size definition and finishing method that is valid on the date
	 *         (the first of them without a date), or null
	 */
	public CustomerProductValidCombination getValidCombination(long sizeDefinitionID, long finishingMethodID, Date date) {
		return findCombination(sizeDefinitionID, finishingMethodID, date);
	}

	private CustomerProductValidCombination findCombination(long sizeDefinitionID, long finishingMethodID, Date date) {
		for (Iterator it = validCombinations.iterator(); it.hasNext();) {
			CustomerProductValidCombination c = (CustomerProductValidCombination) it.next();
			if (c.getSizeDefinitionID() != sizeDefinitionID || c.getFinishingMethodID() != finishingMethodID)
				continue;
			if (date == null || ((c.getStartDate() == null || !day(c.getStartDate()).after(day(date)))
					&& (c.getEndDate() == null || !day(c.getEndDate()).before(day(date)))))
				return c;
		}
		return null;
	}

	/** the day of a date, without its time */
	private static java.sql.Date day(Date date) {
		return java.sql.Date.valueOf(new java.sql.Date(date.getTime()).toString());
	}
}
