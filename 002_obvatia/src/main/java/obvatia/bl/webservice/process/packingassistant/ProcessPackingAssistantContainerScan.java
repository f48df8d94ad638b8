package obvatia.bl.webservice.process.packingassistant;

import java.io.Serializable;

/**
 * Process Packing Assistant Container Scan of the packingassistant domain, as its callers use it.
 */
public class ProcessPackingAssistantContainerScan implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessPackingAssistantContainerScan() {
	}

	public String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
