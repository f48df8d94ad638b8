package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * A reason code: its code and its descriptions in every language.
 */
public class JReasoncode extends JPOCodeMLDescription {

	public JReasoncode() {
		setCurrentObject(new ReasonCode());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ReasonCode.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), ReasonCode.class);
	}
}
