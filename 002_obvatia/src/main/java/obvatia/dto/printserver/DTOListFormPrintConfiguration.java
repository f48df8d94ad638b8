/*
 * Wraps a list of form print configurations. The list is created with the object and no method
 * replaces it, so callers add to it through the reference getListFormPrintConfiguration returns.
 */
package obvatia.dto.printserver;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOListFormPrintConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<DTOFormPrintConfiguration> listFormPrintConfiguration = new ArrayList<>();

	public DTOListFormPrintConfiguration() {
	}

	public ArrayList<DTOFormPrintConfiguration> getListFormPrintConfiguration() {
		return listFormPrintConfiguration;
	}
}
