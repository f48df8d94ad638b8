package obvatia.bl.uhf;

import java.io.Serializable;

/**
 * Uhf Reader Model of the uhf domain, as its callers use it.
 */
public class UhfReaderModel implements Serializable {

	private static final long serialVersionUID = 1L;


	public UhfReaderModel() {
	}
}
