package obvatia.bl.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Tells the caller that a contract was added but a price list code had to be changed; the message
 * names the change.
 */
public class PriceListCodeChangedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;


	public PriceListCodeChangedException(String text) {
		super(text);
	}
}
