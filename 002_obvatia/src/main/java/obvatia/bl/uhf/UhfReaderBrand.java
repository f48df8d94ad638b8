package obvatia.bl.uhf;

import java.io.Serializable;

/**
 * Uhf Reader Brand of the uhf domain, as its callers use it.
 */
public class UhfReaderBrand implements Serializable {

	private static final long serialVersionUID = 1L;


	public UhfReaderBrand() {
	}
}
