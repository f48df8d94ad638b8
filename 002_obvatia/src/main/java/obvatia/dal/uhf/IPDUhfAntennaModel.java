package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UhfAntennaModel objects, implemented by PDUhfAntennaModel.
 */
public interface IPDUhfAntennaModel extends IPersistenceDelegate<UhfAntennaModel> {
}
