package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Rent Sdl of the rent domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentSdl() {
	}

	public ArrayList getDummyPLPCLinesFromSDL_NeglectPricesAndDates(InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList) {
		return null; // GENERATED: needs its rule
	}

	public void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList, ArrayList arrayList2, boolean flag, HashMap hashMap, int number, int number2, int number3, int number4, ArrayList arrayList3) {
		// GENERATED: needs its rule
	}

	public void fillDeliveryWeeksPerYear(ArrayList arrayList, Date date, Date date2) {
		// GENERATED: needs its rule
	}
}
