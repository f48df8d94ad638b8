/*
 * A serializable garment flag with a numeric flag ID, a String garment flag ID, a remark and a
 * wearer number. It has getters only, so only deserialization or reflection sets the private
 * fields.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class GarmFlagsXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long flagID;
	private String garmFlagID;
	private String remark;
	private long wearerNumber;

	public GarmFlagsXML() {
	}

	public long getFlagID() {
		return flagID;
	}

	public String getGarmFlagID() {
		return garmFlagID;
	}

	public String getRemark() {
		return remark;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}
}
