package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product Table Row Helper of the product domain, as its callers use it.
 */
public class ProductTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProductTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
