package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Statement Generator of the billing domain, as its callers use it.
 */
public class StatementGenerator implements Serializable {

	private static final long serialVersionUID = 1L;


	public StatementGenerator() {
	}

	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, Date date) {
		// GENERATED: needs its rule
	}

	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, Date date, List<BusinessUnit> list) {
		// GENERATED: needs its rule
	}

	public void generateStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, int number, Date date, Date date2, long id, long id2, long id3, boolean flag, String text, String text2, long id4, long id5, int number2) {
		// GENERATED: needs its rule
	}
}
