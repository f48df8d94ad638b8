package obvatia.bl.product;

import java.io.Serializable;

/**
 * Quality Test Type Per BU of the product domain, as its callers use it.
 */
public class QualityTestTypePerBU implements Serializable {

	private static final long serialVersionUID = 1L;


	public QualityTestTypePerBU() {
	}
}
