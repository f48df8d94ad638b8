/*
 * A persistent child record that holds a start and an end date for one ExchangeCart, along with a
 * one-character dbFlag; the long constructor passes the ID to PersistentObject, and the
 * no-argument constructor leaves the ID to PersistentObject's own default.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import java.util.Date;

public class ExchangeCartDeliveryStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of zero. Only setDbFlag changes it, and this
	 * class gives no meaning to any value.
	 */
	private char dbFlag = ' ';
	private ExchangeCart exchangeCart;

	/**
	 * Either date may be null, and nothing here checks that startDate comes before endDate.
	 */
	private Date endDate;
	private Date startDate;

	public ExchangeCartDeliveryStop() {
	}

	public ExchangeCartDeliveryStop(long id) {
		super(id);
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate;
	}
}
