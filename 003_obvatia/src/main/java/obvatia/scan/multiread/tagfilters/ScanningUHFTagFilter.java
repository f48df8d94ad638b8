package obvatia.scan.multiread.tagfilters;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.comm.MultiReadScanEvent;

/**
 * Keeps only the UHF tags whose code starts with the scan prefix of one of the UHF tag filters,
 * and marks the tags of a container filter as container tags. Without any tag filter every tag
 * passes.
 */
public class ScanningUHFTagFilter extends ScanningContainerFilter {

	public ScanningUHFTagFilter(ScanningFilter scanningFilter) {
		super(scanningFilter);
	}

	@Override
	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event) {

		if (scanningFilter != null) {
			event = scanningFilter.getValidEvent(event);
			if (!event.isValid())
				return event;
		}

		if (event.getBarcode() == null || tagFilters == null || tagFilters.isEmpty())
			return event;

		for (UHFTagFilter tagFilter : tagFilters) {
			if (tagFilter.getScanPrefixFilter() != null && event.getBarcode().startsWith(tagFilter.getScanPrefixFilter())) {
				event.setContainerTag(tagFilter.isContainerTag());
				return event;
			}
		}

		event.setValid(false);
		return event;
	}
}
