package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * DTOLinen Smoothener Quantities of the delivery domain, as its callers use it.
 */
public class DTOLinenSmoothenerQuantities implements Serializable {

	private static final long serialVersionUID = 1L;

	private int qtyAvailable;
	private int qtyNotReducible;
	private double qtyToDeliver;
	private double shortPercentage;

	public DTOLinenSmoothenerQuantities() {
	}

	public int getQtyAvailable() {
		return qtyAvailable;
	}

	public void setQtyAvailable(int qtyAvailable) {
		this.qtyAvailable = qtyAvailable;
	}

	public int getQtyNotReducible() {
		return qtyNotReducible;
	}

	public double getQtyToDeliver() {
		return qtyToDeliver;
	}

	public void setShortPercentage(double shortPercentage) {
		this.shortPercentage = shortPercentage;
	}
}
