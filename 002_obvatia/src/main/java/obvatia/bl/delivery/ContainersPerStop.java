/*
 * Serializable holder, not a PersistentObject, that pairs a distribution point with a transport
 * article, a sticker count and a remark. All four fields are read and written directly, and a new
 * instance has null references and 0 stickers.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;

public class ContainersPerStop implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private long numberStickers;
	private String remark;
	private TransportArticle transportArticle;

	public ContainersPerStop() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getNumberStickers() {
		return numberStickers;
	}

	public void setNumberStickers(long numberStickers) {
		this.numberStickers = numberStickers;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}
}
