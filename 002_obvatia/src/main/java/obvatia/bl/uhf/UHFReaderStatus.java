package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * UHFReader Status of the uhf domain, as its callers use it.
 */
public class UHFReaderStatus extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public UHFReaderStatus() {
	}
}
