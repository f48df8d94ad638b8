package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Search Location Table Row Helper of the garment domain, as its callers use it.
 */
public class SearchLocationTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public SearchLocationTableRowHelper(int number) {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
