package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the invoices of the selected sales notes where settlement is active: the same job as
 * the sales note generator (one invoice per customer with the lines of its sales notes; the taxes
 * follow the plant's settings), returning the invoices made.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesNoteUS implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorSalesNoteUS() {
	}

	public ArrayList<InvoiceHeader> doGenerate(ArrayList<WorkOrder> workOrders, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		return Main.getBean(InvoiceGeneratorSalesNoteEU.class).doGenerate(workOrders, param);
	}
}
