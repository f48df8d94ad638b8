/*
 * Builds the scanning filter for a screen number. A unique-ID filter loaded with the server's
 * unique-ID configurations is used alone on screens that accept container tags; on other screens
 * it is wrapped so that container tags are rejected.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.util.Collections;
import java.util.List;

public class ScanningFilterMultiReadFactory {
	

	public static ScanningFilter createScanningFilter(int screen){
		
		ScanningUniqueIDConfigurationsFilter idConfigScanningFilter = new ScanningUniqueIDConfigurationsFilter(null);
		idConfigScanningFilter.setUniqueIDConfigurations(initUniqueIDConfiguration());
		
		// these screens accept container tags as well
		switch (screen) {
		case 2:
		case 3:
		case 11:
		case 12:
		case 22:
			return idConfigScanningFilter;
		default:
			// The wrapper runs the unique-ID check first, then marks the event invalid if its
			// barcode starts with a container tag prefix.
			return new ScanningNoContainerFilter(idConfigScanningFilter);
		}
	}


	private static List<UniqueIdConfiguration> initUniqueIDConfiguration() {
		try {
			return ProxyAppServer.getInstance().getConfigurationMgr()
			.getAllUniqueIdConfigurations(null);
		} catch (ServerArchipelException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
			// An empty list makes the unique-ID filter accept every barcode, since it skips the
			// check when no configurations exist.
			return Collections.emptyList();
		}
	}
}
