package obvatia.bl.webservice.blweb.packingassistant;

import obvatia.bl.delivery.Container;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the packing assistant web services; the packing assistant answers for the plant of the
 * mobile device it names, so no module of the session's plant is checked here.
 */
public abstract class InterfaceBOSGenericPackingAssistant extends InterfaceBOSGenericWebSrv {

	/** @return the container of that ID code */
	protected Container validateContainer(String idCode) throws ABSWebServiceException, ServerArchipelException {
		Container container = idCode == null ? null : (Container) pdContainer.getContainer(idCode);
		if (container == null || container.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "Container " + idCode);
		}
		return container;
	}
}
