package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.plant.Plant;

/**
 * Export To Docuware of the billing domain, as its callers use it.
 */
public class ExportToDocuware implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportToDocuware() {
	}

	public void createIndexAndPDFFilesForProcess() {
		// GENERATED: needs its rule
	}

	public void initialize(Plant plant, boolean flag) {
		// GENERATED: needs its rule
	}
}
