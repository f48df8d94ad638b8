/*
 * Extends the generic persistence delegate for CartType with two SelectionCriteria-driven lookups,
 * both returning raw ArrayLists, so callers must know the element type and cast.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CartType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CartType objects.
 */
public interface IPDCartType extends IPersistenceDelegate<CartType> {

	public ArrayList getAllCartTypesForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCollectionForCartsTable(SelectionCriteria sc) throws ServerArchipelException;
}
