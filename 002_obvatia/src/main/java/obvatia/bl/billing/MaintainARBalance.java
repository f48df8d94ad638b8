package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDARBalance;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The financial periods of the session's business unit (its AR balances): a period is closed up to
 * today, booking on it the AR transactions of the business unit and the route controls of its
 * plant's routes up to that day that belong to no period yet; the last period can be opened again.
 */
@Service
@Scope(value = "prototype")
public class MaintainARBalance extends GenericService implements Serializable {

	private static final long serialVersionUID = 1L;

	private IPDARBalance pdARBalance;
	private IPDARTransaction pdARTransaction;
	private IPDRouteControl pdRouteControl;

	private BusinessUnit businessUnit;
	/** the last closed period of the business unit (the latest end date), null when none is closed */
	private ARBalance lastARBalance;

	public MaintainARBalance() {
	}

	/** the session's business unit and its last closed period */
	public void initialize() throws ServerArchipelException {
		businessUnit = getSession().getCurrentBusinessUnit();
		lastARBalance = null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("businessUnit", 1, Long.valueOf(businessUnit.getID()), 9);
		ArrayList balances = pdARBalance.getCollection(sc);
		if (balances != null) {
			for (Iterator it = balances.iterator(); it.hasNext();) {
				ARBalance balance = (ARBalance) it.next();
				if (lastARBalance == null || balance.getEndDate().after(lastARBalance.getEndDate())) {
					lastARBalance = balance;
				}
			}
		}
	}

	/** closes the period up to today; a period that already ends today cannot be closed again */
	public void closeFinancialPeriod(CallbackObject callbackObject) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		try {
			Date today = new Date(System.currentTimeMillis());
			if (lastARBalance != null && lastARBalance.getEndDate().toString().equals(today.toString())) {
				throw new ServerArchipelException("The financial period up to " + today + " is already closed");
			}
			ARBalance arBalance = new ARBalance(0);
			arBalance.setEndDate(today);
			arBalance.setBusinessUnit(businessUnit);
			arBalance.setID(pdARBalance.create(arBalance));
			int transactions = pdARTransaction.updateARBalance(businessUnit.getID(), arBalance.getID(), today);
			int routeControls = pdRouteControl.updateARBalance(businessUnit.getPlant().getID(), arBalance.getID(), today);
			proxyPL.setMessage("Financial period closed up to " + today + ": " + transactions + " AR transactions, " + routeControls
					+ " route controls");
			lastARBalance = arBalance;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	/** the last closed period opened again: its AR transactions and route controls belong to no period and it is removed */
	public void reopenFinancialPeriod(CallbackObject callbackObject, long id) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		try {
			if (lastARBalance == null || lastARBalance.getID() != id) {
				throw new ServerArchipelException("Only the last closed financial period can be opened again");
			}
			pdARTransaction.removeARBalance(id);
			pdRouteControl.removeARBalance(id);
			pdARBalance.remove(id);
			proxyPL.setMessage("Financial period up to " + lastARBalance.getEndDate() + " opened again");
			lastARBalance = null;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
}
