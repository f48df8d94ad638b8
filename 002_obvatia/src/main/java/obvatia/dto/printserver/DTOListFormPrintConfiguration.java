package obvatia.dto.printserver;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * DTOList Form Print Configuration of the printserver domain, as its callers use it.
 */
public class DTOListFormPrintConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<DTOFormPrintConfiguration> listFormPrintConfiguration = new ArrayList<>();

	public DTOListFormPrintConfiguration() {
	}

	public ArrayList<DTOFormPrintConfiguration> getListFormPrintConfiguration() {
		return listFormPrintConfiguration;
	}
}
