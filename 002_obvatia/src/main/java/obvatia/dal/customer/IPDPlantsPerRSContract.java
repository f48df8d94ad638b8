package obvatia.dal.customer;

import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PlantsPerRSContract objects, implemented by PDPlantsPerRSContract.
 */
public interface IPDPlantsPerRSContract extends IPDPOChild<PlantsPerRSContract> {
}
