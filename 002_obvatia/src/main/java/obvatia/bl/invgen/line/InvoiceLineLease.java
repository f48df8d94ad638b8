package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQLease;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Lease lines (type 22): the status quo lease lines of the customer, taken in their order; each
 * run of lines with the same product, size and lease price gives one product line with the
 * summed quantity at that price. Lines without a quantity or a distribution point are skipped.
 * The quantities are booked on the distribution point's cost center in the status quo's week.
 */
@Service
@Scope("prototype")
public class InvoiceLineLease extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDCustomerActivities pdCustomerActivities;

	public InvoiceLineLease() {
		super(22, 0);
	}

	/** a direct invoice charges them by the same rule when the plant has the line type; they are invoiced with it */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (isInvoiceLineTypeDefined(22)) {
			doGeneratePeriodicalLines(invoiceHeader);
		}
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> sqLeaseLines = custInvGen.getInitialCollection(CustomerCollection.SQLEASEITEMSLINES);
		if (sqLeaseLines == null) {
			return;
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		int billQty = 0;
		Product previousProduct = null;
		SizeDefinition previousSizeDefinition = null;
		// -999: no lease line seen yet
		double previousPrice = -999;
		for (Iterator<?> it = sqLeaseLines.iterator(); it.hasNext();) {
			SQLease sqLease = (SQLease) it.next();
			boolean newGroup = previousProduct == null || !previousProduct.equals(sqLease.getProduct()) || previousSizeDefinition == null
					|| !previousSizeDefinition.equals(sqLease.getSizeDefinition()) || previousPrice == -999
					|| previousPrice != sqLease.getPrice();
			if (newGroup) {
				if (previousProduct != null && previousSizeDefinition != null && previousPrice != -999) {
					createLeaseInvoiceLine(invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines,
							costCenterInvoiceLines, activities, billQty, previousPrice);
				}
				costCenterReportLines = new ArrayList<>();
				costCenterInvoiceLines = new ArrayList<>();
				// a new group starts its own activities
				activities = new ArrayList<>();
				billQty = 0;
			}
			DistributionPoint dip = sqLease.getDistributionPoint();
			if (dip == null && sqLease.getWearerEmployment() != null) {
				dip = sqLease.getWearerEmployment().getDistributionPoint();
			}
			custInvGen.write_debugMessage(2, "PROCESS Product=" + sqLease.getProduct().getCode() + ", SizeDef="
					+ sqLease.getSizeDefinition().getCode() + ", LeasePrice=" + sqLease.getPrice() + ", QTY=" + sqLease.getQuantity());
			if (sqLease.getQuantity() != 0 && dip != null) {
				int year = sqLease.getStatusQuoHeader().getYear();
				int week = sqLease.getStatusQuoHeader().getWeek();
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, dip.getCostCenter(), year, week, sqLease.getQuantity(), 0);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, dip.getCostCenter(), sqLease.getQuantity(), 0,
						sqLease.getQuantity(), true);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, sqLease.getStatusQuoHeader().getProcessBusinessUnit(), null, year,
						week, sqLease.getQuantity(), 0);
				billQty += sqLease.getQuantity();
			} else {
				// a skipped line is not marked as invoiced
				it.remove();
			}
			previousProduct = sqLease.getProduct();
			previousSizeDefinition = sqLease.getSizeDefinition();
			previousPrice = sqLease.getPrice();
		}
		if (previousProduct != null && previousSizeDefinition != null && previousPrice != -999) {
			createLeaseInvoiceLine(invoiceHeader, previousProduct, previousSizeDefinition, costCenterReportLines, costCenterInvoiceLines,
					activities, billQty, previousPrice);
		}
		for (Object line : sqLeaseLines) {
			invoiceEntities.getProcessedInvoiceEntities().getSqLeaseItemsLines().add((SQLease) line);
		}
	}

	/**
	 * One lease line, with the code and description of the customer's lease product list entry
	 * (billing method 5), else of the product; processed on the business unit of the customer's
	 * activity for the product, else on the session's business unit.
	 */
	private void createLeaseInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			ArrayList<InvoiceLineActivity> activities, int billQty, double price) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		ProductListPerCustomer plpc = null;
		try {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(), customer.getID(), product.getID(),
					sizeDefinition.getID(), -1, 5);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		if (plpc == null) {
			custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": LEASE Product list per customer not found for : Product "
					+ product.getCode() + ", Size " + sizeDefinition.getCode());
			plpc = new ProductListPerCustomer();
			plpc.setProcessBU_ID(session.getCurrentBusinessUnit().getID());
		} else {
			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));
		}
		String code = plpc.getCustomCode() == null || plpc.getCustomCode().trim().isEmpty() ? product.getCode() : plpc.getCustomCode();
		String description = plpc.getCustomDescription();
		if (description == null || description.trim().isEmpty()) {
			DescriptionObject d = product.getDescription(customer.getLanguage());
			if (d == null) {
				d = product.getDescription(invoiceEntities.getPlantLanguage());
			}
			description = d != null ? d.getDescription() : product.getStrDescription();
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(22), invoiceHeader, product,
				sizeDefinition, null, code, description, 5, 0, price, 0.0, billQty, billQty, 0, 0, plpc.getProcessBU_ID(),
				invoiceEntities.getAndIncrementLastLineNumber(), null, null, 0, 0);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// activity amounts keep two decimals more than the invoice amounts
		processInvoiceLineActivitiesPerProc(activities, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}
}
