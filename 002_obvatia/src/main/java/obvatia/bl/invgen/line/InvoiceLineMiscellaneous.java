package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Miscellaneous lines (type 15): one line per miscellaneous charge of the customer that is not
 * invoiced yet, with the charge's quantity, price, discount, amount, turnover and tax group, on the
 * charge's business unit (else the invoice's), booked on the charge's cost center (else the
 * invoice's) in the week the charge was made.
 */
@Service
@Scope("prototype")
public class InvoiceLineMiscellaneous extends AbstractInvoiceLineGenerator {

	public InvoiceLineMiscellaneous() {
		super(15, 0);
	}

	/** a direct invoice charges them by the same rule */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		doGeneratePeriodicalLines(invoiceHeader);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(15)) {
			return;
		}
		ArrayList<?> miscLines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);
		if (miscLines == null) {
			return;
		}
		for (Object o : miscLines) {
			MiscellaneousCharge mc = (MiscellaneousCharge) o;
			long buID = mc.getBusinessUnit() != null ? mc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID();
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(15), invoiceHeader, "", mc.getDescription(),
					mc.getQuantity(), 0, 0, mc.getAmount(), mc.getPrice(), buID, "", 0, 0, 0, 0);
			invLine.setDiscountPercentage(mc.getDiscount());
			invLine.setTurnoverGroup(mc.getTurnoverGroup());
			if (mc.getTaxGroup() != null) {
				// the charge names its tax group by ID; the line carries its code and rate
				pdTaxGroup.load(mc.getTaxGroup());
			}
			invLine.setTaxGroup(mc.getTaxGroup());
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			createDefaultCostCenterRecords(invLine, mc.getCostCenter() == null ? invoiceHeader.getCostCenter() : mc.getCostCenter(),
					ABSUtil.getYearNumberOfWeek(mc.getCreationDate()), ABSUtil.getWeekNumber(mc.getCreationDate()));
		}
		// the charges invoiced, marked with the invoice when it is stored
		invoiceEntities.getProcessedInvoiceEntities().setMiscLines(new ArrayList<Object>(miscLines));
	}
}
