package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Dwh_SettingsPerTable objects.
 */
public interface IPDDwh_SettingsPerTable extends IPDPOChild<Dwh_SettingsPerTable> {
}
