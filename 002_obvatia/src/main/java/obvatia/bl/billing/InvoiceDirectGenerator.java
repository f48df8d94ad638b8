package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The direct (US) invoice generator of the old mechanism. Its runs are the jobs of the redesigned
 * generators of obvatia.bl.invgen: each run hands its parameters to that generator, the way
 * BillingMgr does on its redesigned path, so both paths make the same invoices.
 */
@Service
@Scope("prototype")
public class InvoiceDirectGenerator implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceDirectGenerator() {
	}

	/**
	 * Saves the invoice header with its lines, as a route stop's direct invoice is saved; the two
	 * other arguments (the old mechanism's log files) are not read.
	 */
	public void createInvoiceHeaderAndLines(InvoiceHeader invoiceHeader, Object value, Object value2) throws ServerArchipelException {
		Main.getBean(InvoiceHeaderCreator.class).createInvoiceUS(invoiceHeader, new InvoiceEntities());
	}

	/** the direct invoices of the route controls, made by the direct US generator */
	public ArrayList<InvoiceHeader> generateRCInvoices(CallbackObject pl, int sortingType, ArrayList<RouteControl> routeControls, boolean invoices,
			boolean soilTickets, boolean routeList, boolean exportSoilTickets, String dialogCode) throws ServerArchipelException {
		InvoiceParametersForDirectDTO dto = new InvoiceParametersForDirectDTO();
		dto.setCallbackobject(pl);
		dto.setSorttype(sortingType);
		dto.setInvoices(invoices);
		dto.setSoiltickets(soilTickets);
		dto.setRoutelist(routeList);
		dto.setExportsoilticket(exportSoilTickets);
		dto.setDialogcode(dialogCode);
		dto.setProcessingFileName("GenerateTestInvoices");
		return Main.getBean(InvoiceGeneratorDirectUS.class).doGenerate(routeControls, dto);
	}

	/** the invoices of the sales notes (work orders), made by the sales note generator */
	public ArrayList generateSalesNotesDirectUSInvoices(CallbackObject callbackObject, ArrayList workOrders, Date date, String calledFromDialog)
			throws ServerArchipelException {
		InvoiceParametersForDirectInvoiceEUDTO dto = new InvoiceParametersForDirectInvoiceEUDTO();
		dto.setCallbackobject(callbackObject);
		dto.setInvoiceDate(date);
		dto.setDialogcode(calledFromDialog);
		dto.setProcessingFileName("GenerateSalesNotesInvoices");
		return Main.getBean(InvoiceGeneratorSalesNoteUS.class).doGenerate(workOrders, dto);
	}
}
