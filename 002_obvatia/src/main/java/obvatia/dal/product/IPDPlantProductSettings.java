/*
 * Declares PlantProductSettings child persistence through IPDPOChild, with lookups keyed by plant
 * and product together. findPlantProductSettingsForProduct takes the product first, while
 * getUnique and isAllowToBeAddedByPDA differ in order too; all the IDs are long, so swapped
 * arguments still compile.
 */
package obvatia.dal.product;

import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of PlantProductSettings objects.
 */
public interface IPDPlantProductSettings extends IPDPOChild<PlantProductSettings> {

	PlantProductSettings findPlantProductSettingsForProduct(long productID, long plantID) throws ServerArchipelException;

	ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException;

	boolean isAllowToBeAddedByPDA(long prodID, long plantID) throws ServerArchipelException;
}
