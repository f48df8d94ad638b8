package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ITableRowHelper;

/**
 * The cells of a weighing ticket in the weighing ticket grid: ID, number, customer, date (as a
 * long, the form the grid's model reads back), status, processing and internal business unit,
 * then the hidden status, customer, origin, soil ticket flag, the processing business unit (a
 * slot the model skips) and the processing, internal and invoice business units it reads.
 */
public class WeighingTicketSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	private final Language language;

	public WeighingTicketSRCTableRowHelper(Language language) {
		this.language = language;
	}

	public ArrayList mapObjectToRow(Object object) {
		WeighingTicket wt = (WeighingTicket) object;
		ArrayList row = new ArrayList(15);
		row.add(Long.valueOf(wt.getID()));
		row.add(Long.valueOf(wt.getTicketNumber()));
		row.add(wt.getCustomer() != null ? wt.getCustomer().getNumber() + " " + wt.getCustomer().getName() : null);
		row.add(wt.getWeighingDate() != null ? Long.valueOf(wt.getWeighingDate().getTime()) : null);
		DescriptionObject status = wt.getStatus() != null ? wt.getStatus().getDescription(language) : null;
		row.add(status != null ? status.getDescription() : null);
		row.add(code(wt.getProcessBU()));
		row.add(code(wt.getInternalProcessingBu()));
		row.add(wt.getStatus());
		row.add(wt.getCustomer());
		row.add(Integer.valueOf(wt.getOrigin()));
		row.add(Boolean.valueOf(wt.isSoilTicket()));
		row.add(wt.getProcessBU());
		row.add(wt.getProcessBU());
		row.add(wt.getInternalProcessingBu());
		row.add(wt.getInvoiceBU());
		return row;
	}

	private static String code(BusinessUnit bu) {
		return bu != null ? bu.getCode() : null;
	}
}
