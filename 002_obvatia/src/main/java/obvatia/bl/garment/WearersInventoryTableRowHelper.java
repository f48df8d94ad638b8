package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wearers Inventory Table Row Helper of the garment domain, as its callers use it.
 */
public class WearersInventoryTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public WearersInventoryTableRowHelper() {
	}

	public Object fromViewObjectToModelObject(Object value) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
