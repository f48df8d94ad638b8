package obvatia.bl.pwb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Client SRCTable Row Helper of the pwb domain, as its callers use it.
 */
public class ClientSRCTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public ClientSRCTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
