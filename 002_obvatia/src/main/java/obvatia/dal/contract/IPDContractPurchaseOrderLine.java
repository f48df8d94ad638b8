package obvatia.dal.contract;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractPurchaseOrderLine objects, implemented by PDContractPurchaseOrderLine.
 */
public interface IPDContractPurchaseOrderLine extends IPDPOChild<ContractPurchaseOrderLine> {
}
