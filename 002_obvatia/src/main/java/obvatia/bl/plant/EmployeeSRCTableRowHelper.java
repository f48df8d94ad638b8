package obvatia.bl.plant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Employee SRCTable Row Helper of the plant domain, as its callers use it.
 */
public class EmployeeSRCTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public EmployeeSRCTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
