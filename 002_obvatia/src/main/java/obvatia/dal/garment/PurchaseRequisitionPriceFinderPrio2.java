package obvatia.dal.garment;

import obvatia.util.OrderByCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Price terms priority 2: of the matching price terms the one with the fewest delivery days is used,
 * the lowest purchase price among equal delivery days.
 */
@Service
@Scope("prototype")
public class PurchaseRequisitionPriceFinderPrio2 extends PurchaseRequisitionPriceFinderCommon {

	@Override
	protected OrderByCriteria getOrderByCriteria() {
		OrderByCriteria oc = new OrderByCriteria();
		oc.addCondition("ASP.DELIVERYDAYS", "ASC");
		oc.addCondition("ASP.PURCHASEPRICE", "ASC");
		return oc;
	}
}
