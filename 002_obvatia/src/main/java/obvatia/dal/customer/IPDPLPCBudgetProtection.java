/*
 * Declares budget protection access for product-list-per-customer lines, covering lookups by
 * customer or line id and bulk store or create calls driven by a customer's protection settings.
 * The bulk calls come in garment and linen pairs with identical parameter lists.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * Data access of PLPCBudgetProtection objects, implemented by PDPLPCBudgetProtection.
 */
public interface IPDPLPCBudgetProtection extends IPersistenceDelegate<PLPCBudgetProtection> {

	/**
	 * Takes a caller-supplied PreparedStatement and declares plain Exception, so callers must
	 * catch Exception, not only ServerArchipelException.
	 */
	public void loadInfo(PreparedStatement stmt, PLPCBudgetProtection plpcbudgetprotection) throws Exception;

	/**
	 * Takes the same customer id and int protection type as the list getter below, which returns
	 * the matching lines instead of a boolean.
	 */
	public boolean isPLPCBudgetProtected(long customerID, int protectionType) throws ServerArchipelException;

	public List<PLPCBudgetProtection> getPLPCBudgetProtected(long customerID, int protectionType)
			throws ServerArchipelException;

	public PLPCBudgetProtection getPLPCBudgetProtection(long plpcID) throws ServerArchipelException;

	public List<MmpSpecificPercentage> getPLPCMaterialProtectionPercentage(long customerID) throws ServerArchipelException;

	/**
	 * Takes the new and the old customer settings together plus an int flag; the linen variant
	 * below has the identical parameter list.
	 */
	public void storeAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST)
			throws ServerArchipelException;

	public void storeAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton, CustomerBudgetProtection oldCustomerBGP, int ssBPAUTOSETPLPCFROMCUST)
			throws ServerArchipelException;

	public void createAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton)
			throws ServerArchipelException;

	public void createAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtecton)
			throws ServerArchipelException;

	/**
	 * Works per product rather than per customer and takes an int protection value.
	 */
	public void storeAllPLPCLinenBudgetProtectionForProduct(long productID, int mmpProtection)
			throws ServerArchipelException;

	/**
	 * Returns a double percentage for one line id.
	 */
	public double getMBYOPercentage(long plpcID) throws ServerArchipelException;
}
