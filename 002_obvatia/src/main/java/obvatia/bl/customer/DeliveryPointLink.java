/*
 * A delivery point made from an ID alone, adding no state of its own.
 */
package obvatia.bl.customer;

public class DeliveryPointLink extends DeliveryPoint {

	private static final long serialVersionUID = 1L;


	public DeliveryPointLink(long id) {
		super(id);
	}
}
