/*
 * Adds to the generic OrderedUsedORPack delegate web-facing listings and lookups, undo and
 * email-status updates, and a business unit lookup returning a long.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of OrderedUsedORPack objects, implemented by PDOrderedUsedORPack.
 */
public interface IPDOrderedUsedORPack extends IPersistenceDelegate<OrderedUsedORPack> {

	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language)
			throws ServerArchipelException;

	/**
	 * The ID lookup below takes the same item and status plus a web user ID.
	 */
	public OrderedUsedORPack getOrderedUsedORPackForWebUser(long uniqueItemId, int processStatus)
			throws ServerArchipelException;

	public OrderedUsedORPack getOrderedUsedORPackIdForWebUser(long uniqueItemId, int processStatus, long webUserId)
			throws ServerArchipelException;

	public void undoOrderedUsedORPackForWeb(long webUserId, long uniqueItemId) throws ServerArchipelException;

	/**
	 * Takes a whole list, so one call covers several packs.
	 */
	public void updateEmailStatus(ArrayList<OrderedUsedORPack> ouorps) throws ServerArchipelException;

	public long getORServicingBUId(long buID) throws ServerArchipelException;
}
