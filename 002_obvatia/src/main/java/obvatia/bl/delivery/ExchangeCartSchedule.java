/*
 * A persistent child record that ties an ExchangeCart to a Day and a DeliveryScheme with a long
 * action value. It carries the same space-initialised dbFlag as ExchangeCartDeliveryStop, and
 * setDbFlag is the only way to change that flag. Every reference field stays null until its setter
 * is called.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;

public class ExchangeCartSchedule extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, not the char zero. Only setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private ExchangeCart exchangeCart;

	/**
	 * Defaults to 0. This class gives no meaning to its values.
	 */
	private long action;
	private Day day;
	private DeliveryScheme deliveryScheme;

	public ExchangeCartSchedule() {
	}

	public ExchangeCartSchedule(long id) {
		super(id);
	}

	public void setAction(long action) {
		this.action = action;
	}

	public long getAction() {
		return action;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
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
}
