/*
 * Declares one operation in two overloads. Both take a raw list of unique item emblems together
 * with the item, product, issue record, customer, distribution point, wearer, reason code, status,
 * two int quantities and a long work order line ID.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;

/**
 * The scan steps shared by the scan procedures.
 */
public interface IGenericScanProcedures {

	void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID) throws ServerArchipelException;

	/**
	 * Same parameters as the shorter overload, plus a trailing fromIssueSalesItem flag.
	 */
	void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID, boolean fromIssueSalesItem) throws ServerArchipelException;
}
