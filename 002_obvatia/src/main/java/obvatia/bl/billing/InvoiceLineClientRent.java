/*
 * A serializable pair of a client and a fractional quantity, both read-only through getters.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.pwb.Client;

public class InvoiceLineClientRent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Client client;
	private double quantity;

	public InvoiceLineClientRent() {
	}

	public Client getClient() {
		return client;
	}

	public double getQuantity() {
		return quantity;
	}
}
