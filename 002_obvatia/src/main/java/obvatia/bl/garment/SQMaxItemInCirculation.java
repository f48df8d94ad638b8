/*
 * Serializable class with no fields or behaviour beyond its version id.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class SQMaxItemInCirculation implements Serializable {

	private static final long serialVersionUID = 1L;


	public SQMaxItemInCirculation() {
	}
}
