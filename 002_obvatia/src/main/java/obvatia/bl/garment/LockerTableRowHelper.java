package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Locker Table Row Helper of the garment domain, as its callers use it.
 */
public class LockerTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public LockerTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
