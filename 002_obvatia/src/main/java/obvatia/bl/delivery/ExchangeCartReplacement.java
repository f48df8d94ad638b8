/*
 * A persistent record that links one Container to one ExchangeCart with an int replacementType;
 * unlike the neighbouring ExchangeCart records, it has only the ID constructor and no dbFlag.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class ExchangeCartReplacement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	private ExchangeCart exchangeCart;
	/**
	 * Defaults to 0 until it is set, and this class assigns no meaning to any value.
	 */
	private int replacementType;

	public ExchangeCartReplacement(long id) {
		super(id);
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public int getReplacementType() {
		return replacementType;
	}

	public void setReplacementType(int replacementType) {
		this.replacementType = replacementType;
	}
}
