package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UhfReaderBrand objects.
 */
public interface IPDUhfReaderBrand extends IPersistenceDelegate<UhfReaderBrand> {
}
