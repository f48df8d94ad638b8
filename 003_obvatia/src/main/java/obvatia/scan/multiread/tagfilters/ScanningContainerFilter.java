/*
 * Base for filters that judge container tags. The constructor stores an optional inner filter for
 * subclasses to run first, and loads the UHF tag filters from the application server once. If that
 * load throws ServerArchipelException, the error goes to the exception handler and the list is
 * left empty, so subclasses see no container prefixes.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.comm.MultiReadScanEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;

import java.util.Collections;
import java.util.List;

public abstract class ScanningContainerFilter implements ScanningFilter {

		protected ScanningFilter scanningFilter;
		protected List<UHFTagFilter> tagFilters;
		
		public ScanningContainerFilter(ScanningFilter scanningFilter){
			this.scanningFilter = scanningFilter;
			tagFilters = initTagFilters();
		}

		private List<UHFTagFilter> initTagFilters() {
			try {
				return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null,UHFTagFilter.class);
			} catch (ServerArchipelException e) {
				ExceptionHandlerFactory.getFactory().handle(e);
				return Collections.emptyList();
			}
		}

		public abstract MultiReadScanEvent getValidEvent(MultiReadScanEvent event);

		
		
	
}
