package obvatia.bl.garment;

import java.io.Serializable;

/**
 * SQMax Item In Circulation of the garment domain, as its callers use it.
 */
public class SQMaxItemInCirculation implements Serializable {

	private static final long serialVersionUID = 1L;


	public SQMaxItemInCirculation() {
	}
}
