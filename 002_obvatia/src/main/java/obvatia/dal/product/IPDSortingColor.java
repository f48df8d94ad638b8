/*
 * Adds one typed collection query, driven by a SelectionCriteria, to the SortingColor persistence.
 */
package obvatia.dal.product;

import obvatia.bl.product.SortingColor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of SortingColor objects.
 */
public interface IPDSortingColor extends IPersistenceDelegate<SortingColor> {

	ArrayList<SortingColor> getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
