package obvatia.bl.webservice.process.packingassistant;

import java.io.Serializable;

/**
 * Process Packing Assistant Employee of the packingassistant domain, as its callers use it.
 */
public class ProcessPackingAssistantEmployee implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessPackingAssistantEmployee() {
	}

	public String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
