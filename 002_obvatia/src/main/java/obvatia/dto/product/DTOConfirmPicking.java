/*
 * Holds three long quantities for a picking confirmation: a NO sales quantity and two sales
 * quantities, one per origin, MO and SN.
 */
package obvatia.dto.product;

import java.io.Serializable;

public class DTOConfirmPicking implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three start at 0 and are set separately, and the class computes no total from them.
	 */
	private long qtyNOSales;
	private long qtySalesOriginMO;
	private long qtySalesOriginSN;

	public DTOConfirmPicking() {
	}

	public long getQtyNOSales() {
		return qtyNOSales;
	}

	public long getQtySalesOriginMO() {
		return qtySalesOriginMO;
	}

	public long getQtySalesOriginSN() {
		return qtySalesOriginSN;
	}

	public void setQtyNOSales(long qtyNOSales) {
		this.qtyNOSales = qtyNOSales;
	}

	public void setQtySalesOriginMO(long qtySalesOriginMO) {
		this.qtySalesOriginMO = qtySalesOriginMO;
	}

	public void setQtySalesOriginSN(long qtySalesOriginSN) {
		this.qtySalesOriginSN = qtySalesOriginSN;
	}
}
