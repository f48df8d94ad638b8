package obvatia.bl.erp;

/**
 * A delivery point as the ERP system hands it over: a row of ERP_I_DELIVERYPOINT.
 */
public class Erp_I_DeliveryPoint extends Erp_I_CustomerEntity {

	private static final long serialVersionUID = 1L;

	public Erp_I_DeliveryPoint() {
	}
}
