package obvatia.bl.garment;

import java.io.Serializable;

/**
 * POLine Confirmation of the garment domain, as its callers use it.
 */
public class POLineConfirmation implements Serializable {

	private static final long serialVersionUID = 1L;


	public POLineConfirmation() {
	}
}
