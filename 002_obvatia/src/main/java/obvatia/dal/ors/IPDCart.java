/*
 * Declares data access for carts beyond plain persistence. It covers reading a cart's current
 * contents, numbering carts per plant and changing cart status for pack scans and sterilization
 * runs. It also covers looking carts up by ID code or number and linking carts to and from
 * sterilization runs and cleanroom batches. It supplies cart lists for combo boxes as well, one of
 * them for modifying a given cleanroom batch.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CartInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Cart objects, implemented by PDCart.
 */
public interface IPDCart extends IPersistenceDelegate<Cart> {

	public ArrayList getCurrentContents(SelectionCriteria sc, long cart_id) throws ServerArchipelException;

	public int getNextValueForCartNumber(long plantID) throws ServerArchipelException;

	public void updateCartForPackScan(Cart cart) throws ServerArchipelException;

	public void updateCartToAvailable(long sterilizationRunID) throws ServerArchipelException;

	public void updateCartStatusForScan(long cartID, long sterilizationRunID, String statusType)
			throws ServerArchipelException;

	/**
	 * All three overloads take the scanned code and return a CartInfo. The longer ones add a
	 * sterilizer ID and the cart scanned first, and the longest adds a flag for checking counter
	 * sterilization processes.
	 */
	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode) throws ServerArchipelException;

	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode, long sterilizerID, CartInfo firstScannedCart)
			throws ServerArchipelException;

	public CartInfo getCartByIDCodeOrNumberCheck(String IDCode, long sterilizerID, CartInfo firstScannedCart, boolean checkForCounterSterilizationProcesses)
			throws ServerArchipelException;

	public boolean isCartLoaded(long treatmentTypeID) throws ServerArchipelException;

	public void disconnectCart(long cartID) throws ServerArchipelException;

	public Cart getFirstCartForSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

	public void connectCartToSterilizationRun(long sterilizationRunID, ArrayList cartsIDs) throws ServerArchipelException;

	public boolean isCartStillAvailable(long cartID) throws ServerArchipelException;

	public List<Cart> getCollectionForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	public List<Cart> getCollectionForComboBoxModifyBatch(SelectionCriteria sc, long cleanroomBatchId)
			throws ServerArchipelException;

	public boolean disconnectCartFromCleanroombatch(long cartID, long cleanroomBatchID) throws ServerArchipelException;

	public boolean connectCartToCleanroombatch(long cleanroombatchId, long cartID) throws ServerArchipelException;

	public boolean checkCartLinkedToCleanroomBatch(long cleanroomBatchId) throws ServerArchipelException;
}
