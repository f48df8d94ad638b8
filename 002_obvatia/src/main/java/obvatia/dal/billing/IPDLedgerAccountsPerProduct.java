/*
 * Declares data access for LedgerAccountsPerProduct records. It adds removals, listings and
 * existence checks keyed on product, stock and ledger account type IDs, passed as separate longs.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccountsPerProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LedgerAccountsPerProduct objects, implemented by PDLedgerAccountsPerProduct.
 */
public interface IPDLedgerAccountsPerProduct extends IPersistenceDelegate<LedgerAccountsPerProduct> {

	/**
	 * Takes product, stock and account type IDs. The delete method below takes only product and
	 * stock.
	 */
	public void removeLedgerAccProduct(long prodID, long stockID, long accTypeID) throws ServerArchipelException;

	public void deleteLedgerAccntsPerProductStock(long prodID, long stockID) throws ServerArchipelException;

	/**
	 * Lists by product alone. The next method narrows the list by stock and ledger account type as
	 * well.
	 */
	public ArrayList getAllLedgerAccPerProd(long prodID) throws ServerArchipelException;

	public ArrayList getAllLedgerAccPerProdStock(long prodID, long stockID, long ledgerAccTypeID)
			throws ServerArchipelException;

	public boolean existLedgerAccPerProdStock(long prodID, long stockID) throws ServerArchipelException;

	/**
	 * Its two parameters are a ledger account type ID and a stock ID; no product ID is passed.
	 */
	public boolean existLedgerAccPerProd(long ledAccTypeID, long stockID) throws ServerArchipelException;
}
