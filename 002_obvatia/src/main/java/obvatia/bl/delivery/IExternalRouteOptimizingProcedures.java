package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Exchange of routes with an external route optimizing program: the export of the routes of a
 * driving date and the import of the route and stop changes it made.
 */
public interface IExternalRouteOptimizingProcedures {

	void doExport(CallbackObject pl, Date drivingDate, int minRouteNumber, int maxRouteNumber, boolean allRoutes)
			throws ServerArchipelException;

	void doImportRouteStopChanges(CallbackObject pl, boolean testRun) throws ServerArchipelException;
}
