package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Byte Base Array of the LinenAssist domain, as its callers use it.
 */
public class ByteBaseArray implements Serializable {

	private static final long serialVersionUID = 1L;


	public ByteBaseArray() {
	}
}
