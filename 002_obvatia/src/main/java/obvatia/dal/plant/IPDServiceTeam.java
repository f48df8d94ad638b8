/*
 * Declares the data access of ServiceTeam, adding one lookup that returns a single team for a
 * plant ID.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.ServiceTeam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ServiceTeam objects.
 */
public interface IPDServiceTeam extends IPersistenceDelegate<ServiceTeam> {

	ServiceTeam getFirstTeamForPlant(long plantID) throws ServerArchipelException;
}
