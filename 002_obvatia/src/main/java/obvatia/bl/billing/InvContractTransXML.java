/*
 * Serializable, read-only record of one contract transaction: billing method, circulation
 * quantity, four dates, fixed quantity, minimum percentage, price and rent flag, with no setters.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;

public class InvContractTransXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long billMethod;
	private int circQty;
	private long dsid;
	/**
	 * Unlike the other three dates, this one is a java.sql.Date, which is a subclass of
	 * java.util.Date.
	 */
	private Date dateActive;
	private java.util.Date dateEnd;
	private java.util.Date dateQuit;
	private java.util.Date dateStart;
	/**
	 * Typed as Object, so callers must check its runtime type before using it as a number.
	 */
	private Object fixedQty;
	private int minPerc;
	/**
	 * Boxed, so it may be null; unboxing a null price into a double throws a NullPointerException.
	 */
	private Double price;
	private boolean stopRent;
	private int tt;

	public InvContractTransXML() {
	}

	public long getBillMethod() {
		return billMethod;
	}

	public int getCircQty() {
		return circQty;
	}

	public long getDSID() {
		return dsid;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public java.util.Date getDateEnd() {
		return dateEnd;
	}

	public java.util.Date getDateQuit() {
		return dateQuit;
	}

	public java.util.Date getDateStart() {
		return dateStart;
	}

	public Object getFixedQty() {
		return fixedQty;
	}

	public int getMinPerc() {
		return minPerc;
	}

	public Double getPrice() {
		return price;
	}

	public boolean isStopRent() {
		return stopRent;
	}

	public int getTt() {
		return tt;
	}
}
