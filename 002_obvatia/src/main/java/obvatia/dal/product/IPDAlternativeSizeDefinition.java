/*
 * Declares child-object data access for AlternativeSizeDefinition: removal of all entries for one
 * size definition, lists of finished and alternative sizes, and a yes-or-no check of one size
 * against another.
 */
package obvatia.dal.product;

import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of AlternativeSizeDefinition objects, implemented by PDAlternativeSizeDefinition.
 */
public interface IPDAlternativeSizeDefinition extends IPDPOChild<AlternativeSizeDefinition> {

	public void removeAllPerSize(long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * These lists are declared untyped, so callers must cast their elements.
	 */
	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID) throws ServerArchipelException;

	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize)
			throws ServerArchipelException;

	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException;

	public boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck) throws ServerArchipelException;
}
