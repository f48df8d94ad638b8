/*
 * Serializable, with no field beyond its serialVersionUID, so its instances carry no data.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class ByteBaseArray implements Serializable {

	private static final long serialVersionUID = 1L;


	public ByteBaseArray() {
	}
}
