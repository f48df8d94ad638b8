package obvatia.bl.plant;

import java.io.Serializable;

/**
 * Plant Image of the plant domain, as its callers use it.
 */
public class PlantImage implements Serializable {

	private static final long serialVersionUID = 1L;


	public PlantImage() {
	}
}
