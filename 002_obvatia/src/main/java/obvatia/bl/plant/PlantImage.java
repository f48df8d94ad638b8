/*
 * Serializable type with no fields; only a public no-argument constructor.
 */
package obvatia.bl.plant;

import java.io.Serializable;

public class PlantImage implements Serializable {

	/**
	 * Serialized forms stay compatible only while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;


	public PlantImage() {
	}
}
