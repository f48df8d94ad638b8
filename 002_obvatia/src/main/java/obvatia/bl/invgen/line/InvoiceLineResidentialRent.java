/*
 * Builds one rent invoice line per product, size and finishing method that a client holds on the
 * invoice's end date. A single grouped query gives the held quantities, restricted to combinations
 * the customer rents out on that date. For each row, the latest price and the product's code and
 * description are read separately, then the line is created. Line numbers come from the shared
 * invoiceEntities counter, and temporary ids come from the client generator when there is one.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Residential rent lines (type 1): per product, size and finishing method that the customer rents to its residents
 * (RESIDENTIALRENT, active on the invoice's end date), the quantity that the client holds on the end date (the sum of its
 * rent adjustments, CLIENTRENTADJUSTMENT, up to that date) at the customer's residential rent price of the end date
 * (CUSTOMERRESIDENTIALRENTPRICE, -999 without one). Without a client, on the customer's own invoice, those of all its clients.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialRent extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineResidentialRent() {
		super(1, 0);
	}

	public void doGeneratePeriodicalLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// With line type 1 not set up for this invoice, no query runs and nothing is added.
		if (!isInvoiceLineTypeDefined(1)) {
			return;
		}
		long customerID = invoiceHeader.getCustomer().getID();
		// -1 stands for "no client", and the query's (? = -1 or ...) test then takes every client
		// of the customer.
		long clientID = clientInvoiceGenerator == null ? -1 : clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient().getID();
		java.sql.Date endDate = invoiceHeader.getEndDate();
		// nvl(..., -1) groups and matches null sizes and finishing methods as one value; having
		// sum > 0 drops combinations whose adjustments net to zero or less (e.g. +5, -5). Rows
		// come out by product, size, finishing method.
		for (Object[] row : SqlHelper.rows("select A.PRODUCT_ID, nvl(A.SIZEDEFINITION_ID, -1), nvl(A.FINISHINGMETHOD_ID, -1), sum(A.QUANTITY) "
				+ "from CLIENTRENTADJUSTMENT A, CLIENT C where C.CLIENT_ID = A.CLIENT_ID and C.CUSTOMER_ID = ? and (? = -1 or A.CLIENT_ID = ?) "
				+ "and A.ADJUSTMENTDATE <= trunc(cast(? as date)) and exists (select 1 from RESIDENTIALRENT R where R.CUSTOMER_ID = C.CUSTOMER_ID "
				+ "and R.PRODUCT_ID = A.PRODUCT_ID and nvl(R.SIZEDEFINITION_ID, -1) = nvl(A.SIZEDEFINITION_ID, -1) and nvl(R.FINISHINGMETHOD_ID, -1) = "
				+ "nvl(A.FINISHINGMETHOD_ID, -1) and R.STARTDATE <= trunc(cast(? as date)) and (R.ENDDATE is null or R.ENDDATE >= trunc(cast(? as date)))) "
				+ "group by A.PRODUCT_ID, nvl(A.SIZEDEFINITION_ID, -1), nvl(A.FINISHINGMETHOD_ID, -1) having sum(A.QUANTITY) > 0 "
				+ "order by A.PRODUCT_ID, 2, 3", customerID, clientID, clientID, endDate, endDate, endDate)) {
			long productID = ((Number) row[0]).longValue();
			long sizeID = ((Number) row[1]).longValue();
			long fmID = ((Number) row[2]).longValue();
			double quantity = ((Number) row[3]).doubleValue();
			// Ordered newest start date first, so the price in force on the end date leads; no row
			// gives null.
			Object price = SqlHelper.value("select PRICE from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and "
					+ "nvl(SIZEDEFINITION_ID, -1) = ? and nvl(FINISHINGMETHOD_ID, -1) = ? and STARTDATE <= trunc(cast(? as date)) order by STARTDATE desc",
					customerID, productID, sizeID, fmID, endDate);
			// max picks a single description when a product has several.
			Object[] product = SqlHelper.row("select P.CODE, (select max(D.DESCRIPTION) from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID) "
					+ "from PRODUCT P where P.PRODUCT_ID = ?", productID);
			String code = product == null ? "" : (String) product[0];
			// -1 ids from the query turn back into null size and finishing method; the description
			// falls back to the code, and the price to -999.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, new Product(productID),
					sizeID == -1 ? null : new SizeDefinition(sizeID), fmID == -1 ? null : new FinishingMethod(fmID), code,
					product == null || product[1] == null ? code : (String) product[1], 1, 0, price == null ? -999 : ((Number) price).doubleValue(), 0,
					quantity, 0, quantity, 0, session.getCurrentBusinessUnit().getID(), invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0);
			// Client invoices number temporary ids through the client generator's counter; the
			// customer's invoice reuses the line number.
			invLine.setTemporarDummyID(clientInvoiceGenerator != null ? clientInvoiceGenerator.incrementCrtTemporarDummyID() : invLine.getLineNumber());
		}
	}
}
