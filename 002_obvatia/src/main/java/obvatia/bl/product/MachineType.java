package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

/**
 * Machine Type of the product domain: a code with descriptions, and whether machines of the type
 * may wash clean room batches.
 */
public class MachineType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean allowOnCleanRoomBatches;

	public MachineType() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isAllowOnCleanRoomBatches() {
		return allowOnCleanRoomBatches;
	}

	public void setAllowOnCleanRoomBatches(boolean allowOnCleanRoomBatches) {
		this.allowOnCleanRoomBatches = allowOnCleanRoomBatches;
	}
}
