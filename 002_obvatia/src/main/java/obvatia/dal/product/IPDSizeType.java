/*
 * Declares SizeType persistence: the size type code of a product, and a raw list of a type's size
 * definitions, which takes a boolean flag and a long value besides the size type ID.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SizeType objects.
 */
public interface IPDSizeType extends IPersistenceDelegate<SizeType> {

	String getSizeTypeCodeForProduct(long productID) throws ServerArchipelException;

	ArrayList loadAllSizeDefinitions(long sizeTypeID, boolean flag, long value) throws ServerArchipelException;
}
