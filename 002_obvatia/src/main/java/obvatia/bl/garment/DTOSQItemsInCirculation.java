package obvatia.bl.garment;

import java.io.Serializable;

/**
 * DTOSQItems In Circulation of the garment domain, as its callers use it.
 */
public class DTOSQItemsInCirculation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long beyondLifeTimeCirc;
	private long costCenterID;
	private EmblemTemplate emblemTemplate;
	private long finishingMethodID;
	private long productID;
	private long qtyRentEmblem;
	private long sizeDefID;
	private StatusQuoHeader statusQuoHeader;

	public DTOSQItemsInCirculation() {
	}

	public long getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public long getQtyRentEmblem() {
		return qtyRentEmblem;
	}

	public long getSizeDefID() {
		return sizeDefID;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setBeyondLifeTimeCirc(long beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setQtyRentEmblem(long qtyRentEmblem) {
		this.qtyRentEmblem = qtyRentEmblem;
	}

	public void setSizeDefID(long sizeDefID) {
		this.sizeDefID = sizeDefID;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}
}
