package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the invoices of the delivery notes of sales orders: the same job as the direct invoices
 * of delivery notes (one invoice for all the notes of a customer, or one for each note, with the
 * sales order lines of the notes).
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesOrderFromDelNote implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorSalesOrderFromDelNote() {
	}

	public ArrayList<InvoiceHeader> doGenerate(ArrayList deliveryNotes, InvoiceParametersForDirectInvoiceEUDTO param) throws ServerArchipelException {
		return Main.getBean(InvoiceGeneratorDeliveryNoteEU.class).doGenerate(deliveryNotes, param);
	}
}
