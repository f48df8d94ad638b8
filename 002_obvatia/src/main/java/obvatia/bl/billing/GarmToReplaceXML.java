/*
 * A serializable garment-to-replace entry with a String ID, a ReasonCode, a reference and a wearer
 * number. It has getters only, so the private fields stay at null or zero unless deserialization
 * or reflection fills them.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.garment.ReasonCode;

public class GarmToReplaceXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String garmToReplaceID;
	private ReasonCode reasonCode;
	private String reference;
	private long wearerNumber;

	public GarmToReplaceXML() {
	}

	public String getGarmToReplaceID() {
		return garmToReplaceID;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getReference() {
		return reference;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}
}
