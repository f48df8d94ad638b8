package obvatia.dto.la;

import java.io.Serializable;

/**
 * LAProducts Per Distribution Point DTO of the la domain, as its callers use it.
 */
public class LAProductsPerDistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long countSequence;
	private long customerProductID;
	private long delStdQty1;
	private long delStdQty2;
	private long delStdQty3;
	private long delStdQty4;
	private long delStdQty5;
	private long delStdQty6;
	private long delStdQty7;
	private long distributionPointID;
	private long normStockQty1;
	private long normStockQty2;
	private long normStockQty3;
	private long normStockQty4;
	private long normStockQty5;
	private long normStockQty6;
	private long normStockQty7;
	private long orderingMethod;

	public LAProductsPerDistributionPointDTO() {
	}

	public void setCountSequence(long countSequence) {
		this.countSequence = countSequence;
	}

	public void setCustomerProductID(long customerProductID) {
		this.customerProductID = customerProductID;
	}

	public void setDelStdQty1(long delStdQty1) {
		this.delStdQty1 = delStdQty1;
	}

	public void setDelStdQty2(long delStdQty2) {
		this.delStdQty2 = delStdQty2;
	}

	public void setDelStdQty3(long delStdQty3) {
		this.delStdQty3 = delStdQty3;
	}

	public void setDelStdQty4(long delStdQty4) {
		this.delStdQty4 = delStdQty4;
	}

	public void setDelStdQty5(long delStdQty5) {
		this.delStdQty5 = delStdQty5;
	}

	public void setDelStdQty6(long delStdQty6) {
		this.delStdQty6 = delStdQty6;
	}

	public void setDelStdQty7(long delStdQty7) {
		this.delStdQty7 = delStdQty7;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setNormStockQty1(long normStockQty1) {
		this.normStockQty1 = normStockQty1;
	}

	public void setNormStockQty2(long normStockQty2) {
		this.normStockQty2 = normStockQty2;
	}

	public void setNormStockQty3(long normStockQty3) {
		this.normStockQty3 = normStockQty3;
	}

	public void setNormStockQty4(long normStockQty4) {
		this.normStockQty4 = normStockQty4;
	}

	public void setNormStockQty5(long normStockQty5) {
		this.normStockQty5 = normStockQty5;
	}

	public void setNormStockQty6(long normStockQty6) {
		this.normStockQty6 = normStockQty6;
	}

	public void setNormStockQty7(long normStockQty7) {
		this.normStockQty7 = normStockQty7;
	}

	public void setOrderingMethod(long orderingMethod) {
		this.orderingMethod = orderingMethod;
	}
}
