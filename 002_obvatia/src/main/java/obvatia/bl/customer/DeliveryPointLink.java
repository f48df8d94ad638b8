package obvatia.bl.customer;

/**
 * Delivery Point Link of the customer domain, as its callers use it.
 */
public class DeliveryPointLink extends DeliveryPoint {

	private static final long serialVersionUID = 1L;


	public DeliveryPointLink(long id) {
		super(id);
	}
}
