/*
 * Serializable settings row for one customer product at one distribution point. It holds a count
 * sequence, an ordering method and seven numbered slots each of standard delivery and norm stock
 * quantities, all written through setters.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAProductsPerDistributionPointDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long countSequence;
	private long customerProductID;
	/**
	 * Long rather than long, so a slot can stay null and "no value" is kept apart from an explicit
	 * 0. All seven slots start null, and unboxing one without a null check throws
	 * NullPointerException; for example, long q = delStdQty3 on a fresh instance throws.
	 */
	private Long delStdQty1;
	private Long delStdQty2;
	private Long delStdQty3;
	private Long delStdQty4;
	private Long delStdQty5;
	private Long delStdQty6;
	private Long delStdQty7;
	private long distributionPointID;
	/**
	 * These use the same boxed, null-by-default scheme as the delivery slots and are numbered 1 to
	 * 7 to match them. The class links the two sets by name only.
	 */
	private Long normStockQty1;
	private Long normStockQty2;
	private Long normStockQty3;
	private Long normStockQty4;
	private Long normStockQty5;
	private Long normStockQty6;
	private Long normStockQty7;
	private long orderingMethod;

	public LAProductsPerDistributionPointDTO() {
	}

	public void setCountSequence(long countSequence) {
		this.countSequence = countSequence;
	}

	public void setCustomerProductID(long customerProductID) {
		this.customerProductID = customerProductID;
	}

	/**
	 * Accepts null, which puts the slot back into its unset state.
	 */
	public void setDelStdQty1(Long delStdQty1) {
		this.delStdQty1 = delStdQty1;
	}

	public void setDelStdQty2(Long delStdQty2) {
		this.delStdQty2 = delStdQty2;
	}

	public void setDelStdQty3(Long delStdQty3) {
		this.delStdQty3 = delStdQty3;
	}

	public void setDelStdQty4(Long delStdQty4) {
		this.delStdQty4 = delStdQty4;
	}

	public void setDelStdQty5(Long delStdQty5) {
		this.delStdQty5 = delStdQty5;
	}

	public void setDelStdQty6(Long delStdQty6) {
		this.delStdQty6 = delStdQty6;
	}

	public void setDelStdQty7(Long delStdQty7) {
		this.delStdQty7 = delStdQty7;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setNormStockQty1(Long normStockQty1) {
		this.normStockQty1 = normStockQty1;
	}

	public void setNormStockQty2(Long normStockQty2) {
		this.normStockQty2 = normStockQty2;
	}

	public void setNormStockQty3(Long normStockQty3) {
		this.normStockQty3 = normStockQty3;
	}

	public void setNormStockQty4(Long normStockQty4) {
		this.normStockQty4 = normStockQty4;
	}

	public void setNormStockQty5(Long normStockQty5) {
		this.normStockQty5 = normStockQty5;
	}

	public void setNormStockQty6(Long normStockQty6) {
		this.normStockQty6 = normStockQty6;
	}

	public void setNormStockQty7(Long normStockQty7) {
		this.normStockQty7 = normStockQty7;
	}

	public void setOrderingMethod(long orderingMethod) {
		this.orderingMethod = orderingMethod;
	}
}
