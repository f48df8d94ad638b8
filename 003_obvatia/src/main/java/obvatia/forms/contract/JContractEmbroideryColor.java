package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbroideryColor;
import obvatia.forms.garment.JEmbroideryColor;
import obvatia.proxy.ProxyAppServer;

/**
 * Screen for an embroidery colour of a contract emblem template line: the colour screen of the
 * garment area, kept through the contract manager.
 */
public class JContractEmbroideryColor extends JEmbroideryColor {

	private static final long serialVersionUID = 1L;

	public JContractEmbroideryColor() {
		super();
		setCurrentObject(new ContractEmbroideryColor());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(oID, ContractEmbroideryColor.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), ContractEmbroideryColor.class);
	}
}
