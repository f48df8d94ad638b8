/*
 * Serializable price list type that carries no fields of its own.
 */
package obvatia.dto.customer;

import java.io.Serializable;

public class DTOGenericPriceList implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOGenericPriceList(long id) {
	}
}
