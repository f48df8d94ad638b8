package obvatia.bl.customer;

import java.sql.Timestamp;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDPriceListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Passes a price list per customer of a master account (MA) on to the customer accounts linked to
 * it, after the price list priorities dialog stored it: a new one is added to them, a changed one
 * is updated and a removed one is deleted, through the MA procedures of the price list per
 * customer delegate. Their messages go to the caller's progress dialog and to the log
 * InheritPriceListMA.
 */
@Service
@Scope("prototype")
public class InheritPriceListFromMAInterface implements MethodObject {

	/** the MA procedures are members of the delegate class only */
	private PDPriceListPerCustomer pdPriceListPerCustomer;

	/**
	 * @param plpcOld the MA's price list before the change (used by update), null otherwise
	 * @param plpc the MA's price list as stored
	 */
	@AbsTransactional(doCommit = true)
	public void inheritPriceListMA(boolean add, boolean update, boolean delete, CallbackObject pl,
			PriceListPerCustomer plpcOld, PriceListPerCustomer plpc) throws ServerArchipelException {
		Session session = AppServer.getCurrentSession();
		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res", session == null ? null : session.getLocale());
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("InheritPriceListMA",
				ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), null, 0,
				session == null ? -1 : ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));
		try {
			proxyPL.startProcess();
			if (add) {
				pdPriceListPerCustomer.addPriceListOfMA(res, log, proxyPL, plpc);
			}
			if (update) {
				pdPriceListPerCustomer.updatePriceListOfMA(res, log, proxyPL, plpcOld, plpc);
			}
			if (delete) {
				pdPriceListPerCustomer.deletePriceListOfMA(res, log, proxyPL, plpc);
			}
		} finally {
			log.end();
			proxyPL.endProcess(session);
		}
	}
}
