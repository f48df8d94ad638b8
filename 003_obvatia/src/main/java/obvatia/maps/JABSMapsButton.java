package obvatia.maps;

import obvatia.bl.customer.Address;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ExceptionHandler;

/**
 * Map button. Address updates passed to it are stored through the application server.
 */
public class JABSMapsButton extends JABSButton implements IMaps {
	
	/**
	 * Constructor
	 * @param restricted passed on to {@link JABSButton}
	 */
	public JABSMapsButton(boolean restricted) {
		super(restricted);
		setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/maproute.gif"));
	}

	/**
	 * Server errors go to ExceptionHandler.handle here and never reach the caller.
	 */
	@Override
	public void fireUpdateAddress(Address address) {
		try {
			ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(address);

		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		
	}
}
