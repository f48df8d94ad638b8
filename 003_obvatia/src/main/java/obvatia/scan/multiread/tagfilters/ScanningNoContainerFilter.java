/*
 * Rejects barcodes that start with the scan prefix of a container UHF tag filter. When an inner
 * filter is given, it runs first, and an event it already rejected is returned unchanged.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.comm.MultiReadScanEvent;

public class ScanningNoContainerFilter extends ScanningContainerFilter {

	public ScanningNoContainerFilter(ScanningFilter scanningFilter) {
		super(scanningFilter);
	}

	@Override
	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
		
		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
			if (!event.isValid())
				return event;
		}

		if (tagFilters != null && !tagFilters.isEmpty()){
			for (UHFTagFilter tagFilter : tagFilters) {
				// Tag filters that are not container tags are skipped; the first container prefix
				// that matches ends the loop.
				if (tagFilter.isContainerTag() && event.getBarcode().startsWith(tagFilter.getScanPrefixFilter())){
					event.setValid(false); // container filter: if barcode belongs to filter, it's not valid
					return event;
				}
			}
		}
		return event;
		
	}
}
