package obvatia.bl.ors;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Cancels the OR packs chosen in the pack status control: each entry is a pair of the pack's
 * unique item id and its charge (batch) number. Every pack is cancelled with the reason and the
 * employee given and its result reported; the job reports success unless the user cancelled it
 * or it failed, in which case the caller rolls back.
 */
@Service
@Scope("prototype")
public class CancelPacksJob {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	private final Session session = AppServer.getCurrentSession();

	private IPDUniqueORPack pdUniqueORPack;

	private CallbackObject co;
	private List<List<Object>> ids;
	private long reasonCodeID;
	private long employeeID;
	private int action;

	public void initialize(CallbackObject co, List<List<Object>> ids, long reasonCodeID, long employeeID, int action) {
		this.co = co;
		this.ids = ids;
		this.reasonCodeID = reasonCodeID;
		this.employeeID = employeeID;
		this.action = action;
	}

	public boolean cancelPacks() throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		try {
			proxyPL.startProcess();
			proxyPL.setMessage(res.getString("msgProcessStarted"));
			proxyPL.setNoOfUnitsBar(ids == null ? 0 : ids.size());
			if (ids != null) {
				for (List<Object> pair : ids) {
					if (proxyPL.isProcessCancelled()) {
						proxyPL.setMessage(res.getString("msgProcessCancelled"));
						return false;
					}
					long uniqueItemID = ((Number) pair.get(0)).longValue();
					String chargeNumber = pair.size() > 1 && pair.get(1) != null ? String.valueOf(pair.get(1)) : null;
					int result = pdUniqueORPack.cancelPack(uniqueItemID, reasonCodeID, employeeID, chargeNumber, action);
					showMessage(proxyPL, result, String.valueOf(uniqueItemID));
					proxyPL.incrementBar();
				}
			}
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			proxyPL.setErrorMessage(e.getMessage());
			return false;
		} finally {
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
	}

	private void showMessage(ProxyCallbackProgressListener proxyPL, int result, String pack) {
		if (result >= 0 && result <= 4) {
			proxyPL.setMessage(pack + " " + res.getString("msgCancelResult" + result));
		}
	}
}
