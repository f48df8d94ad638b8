package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * EDIFakt System of the billing domain, as its callers use it.
 */
public class EDIFaktSystem implements Serializable {

	private static final long serialVersionUID = 1L;


	public EDIFaktSystem() {
	}

	public ArrayList exportInvoicesToEDI(ProxyCallbackProgressListener proxyCallbackProgressListener, long id, long id2, long id3, long id4, long id5, long id6, Date date, Date date2, boolean flag, boolean flag2) {
		return null; // GENERATED: needs its rule
	}

	public void exportInvoicesToEDIFakt(ProxyCallbackProgressListener proxyCallbackProgressListener, long id, Date date, Date date2) {
		// GENERATED: needs its rule
	}

	public void exportInvoicesToEDIFaktOIO(ProxyCallbackProgressListener proxyCallbackProgressListener, PlantProcess plantProcess, int number, Date date, Date date2, long id, long id2, long id3, long id4, long id5, long id6, String text, String text2, long id7) {
		// GENERATED: needs its rule
	}
}
