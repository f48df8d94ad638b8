package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Wearers Table Row Helper of the garment domain, as its callers use it.
 */
public class WearersTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public WearersTableRowHelper() {
	}

	public Object fromViewObjectToModelObject(Object value) {
		return null; // GENERATED: needs its rule
	}

	public Object mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
