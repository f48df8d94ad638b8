/*
 * Builds the filter chain for a reader type: HF and SERIAL get a bare unique-ID filter, UHF gets
 * one wrapping a UHF tag filter, and any other type gets null.
 */
package obvatia.scan.multiread.tagfilters;

public class ScanningFilterDeviceFactory {

	public static ScanningFilter createScanningFilter(ScanningFilter.Type type){
		
		switch (type) {
		case HF:
		case SERIAL:
			return new ScanningUniqueIDConfigurationsFilter(null);
		case UHF:
			return new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
		default:
			break;
		}
		
		return null;
	}
}
