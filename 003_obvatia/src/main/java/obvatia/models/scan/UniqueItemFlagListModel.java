package obvatia.models.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.models.DefaultChooseListModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * List model of the flags that can be put on a unique item: every defined flag.
 */
public class UniqueItemFlagListModel extends DefaultChooseListModel {

	/**
	 * Replaces the list with all flags; on failure the error is reported and the list is empty.
	 */
	@Override
	public void populate(PersistentObject po) {
		ArrayList flags = null;
		try {
			flags = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Flag.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		myData = flags == null ? new ArrayList() : flags;
		fireContentsChanged(this, 0, Math.max(0, myData.size() - 1));
	}
}
