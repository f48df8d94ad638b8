package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POSplitCriterionType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;

/**
 * A criterion by which purchase orders are split: a code with its description in each language.
 */
public class JPOSplitCriterionType extends JPOCodeMLDescription {

	public JPOSplitCriterionType() {
		// the criterion has ID -1 until create() sets the ID the server gives it
		setCurrentObject(new POSplitCriterionType(-1L));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, POSplitCriterionType.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), POSplitCriterionType.class);
	}
}
