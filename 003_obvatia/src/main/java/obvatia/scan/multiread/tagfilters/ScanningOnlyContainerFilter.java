/*
 * Accepts only barcodes that start with a container tag filter's scan prefix and marks all others
 * invalid. With an inner filter, that filter runs first, and both its rejections and barcodes that
 * are not 24 characters long pass through unchanged.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.comm.MultiReadScanEvent;

public class ScanningOnlyContainerFilter extends ScanningContainerFilter {

	public ScanningOnlyContainerFilter(ScanningFilter scanningFilter) {
		super(scanningFilter);
	}

	@Override
	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {
		
		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
			if (!event.isValid() || event.getBarcode().length() != 24) // only 24-character barcodes are checked against the container tag filters
				return event;
		}

		// With no container filters loaded, nothing is restricted and the event passes as it is.
		if (tagFilters == null || tagFilters.stream().noneMatch(tf -> tf.isContainerTag()))
			return event;
		
		for (UHFTagFilter tagFilter : tagFilters) {
			if (tagFilter.isContainerTag() && event.getBarcode().startsWith(tagFilter.getScanPrefixFilter())){
				return event;
			}
		}
		
		event.setValid(false);
		
		return event;
	}
}
