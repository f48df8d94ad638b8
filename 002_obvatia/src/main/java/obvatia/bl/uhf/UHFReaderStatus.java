package obvatia.bl.uhf;

import java.io.Serializable;

/**
 * UHFReader Status of the uhf domain, as its callers use it.
 */
public class UHFReaderStatus implements Serializable {

	private static final long serialVersionUID = 1L;


	public UHFReaderStatus() {
	}
}
