package obvatia.dto.scan;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * A unique bundle as the bundle lists show it: its ID code, product, size, quantities and status, read with the
 * descriptions of the user's language.
 */
public class UniqueBundleDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String primaryID;
	private int quantity;
	private int maxQuantity;
	private String productCode;
	private String sizeCode;
	private String statusDescription;

	public UniqueBundleDTO() {
	}

	/** the columns of the bundle lists' select, in its order */
	public UniqueBundleDTO(long id, long systemUserID, Timestamp timestamp, long businessUnitID, String primaryID, Date creationDate,
			String contentsType, int quantity, int maxQuantity, Date outscanDate, long deliveryNoteNumber, String productCode,
			String productShortDescription, String productDescription, String sizeCode, String sizeDescription, String finishingMethodCode,
			String finishingMethodDescription, long statusID, String statusDescription, String stayDescription, long customerNumber,
			String customerName, long distributionPointID, long distributionPointCustomerNumber, String distributionPointCustomerName) {
		super(id);
		setSystemUserID(systemUserID);
		setTimestamp(timestamp);
		this.primaryID = primaryID;
		this.quantity = quantity;
		this.maxQuantity = maxQuantity;
		this.productCode = productCode;
		this.sizeCode = sizeCode;
		this.statusDescription = statusDescription;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}
}
