/*
 * A serializable class with no fields or methods beyond its no-argument constructor.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerImage implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerImage() {
	}
}
