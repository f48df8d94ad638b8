package obvatia.bl.erp;

/**
 * A cost center as the ERP system hands it over: a row of ERP_I_COSTCENTER.
 */
public class Erp_I_CostCenter extends Erp_I_CustomerEntity {

	private static final long serialVersionUID = 1L;

	public Erp_I_CostCenter() {
	}
}
