package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Export Automatic Collection File Clieop03 of the billing domain, as its callers use it.
 */
public class ExportAutomaticCollectionFileClieop03 implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportAutomaticCollectionFileClieop03() {
	}

	public void initialize(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger) {
		// GENERATED: needs its rule
	}

	public void startExport(ArrayList arrayList, Date date, Date date2, long id, long id2, Date date3, boolean flag) {
		// GENERATED: needs its rule
	}
}
