/*
 * Holds plain strings describing an item (id code, product, finishing method, flag and last
 * position) plus the time of its last scan. The timestamp is kept as the Date reference passed in,
 * so later changes to that object show here.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import java.util.Date;

public class DTOURIMissingItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String finishingMethod;
	private String flag;
	private String idCode;
	private String lastPosition;
	private Date lastScanTimestamp;
	private String product;

	public DTOURIMissingItem() {
	}

	public void setFinishingMethod(String finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public void setLastPosition(String lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setLastScanTimestamp(Date lastScanTimestamp) {
		this.lastScanTimestamp = lastScanTimestamp;
	}

	public void setProduct(String product) {
		this.product = product;
	}
}
