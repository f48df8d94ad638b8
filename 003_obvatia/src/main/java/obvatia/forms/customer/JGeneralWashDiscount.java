/*
 * Form for one wash discount whose create, load, store and remove call the contract manager's
 * generic methods directly with GeneralWashDiscount, with no check on the parent form. The
 * constructor sets a fresh record and allows merchandise types 2, 1 and 5 in the product search.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.proxy.ProxyAppServer;

public class JGeneralWashDiscount extends JGeneralPFMDiscount {

	public JGeneralWashDiscount() {
		setCurrentObject(new GeneralWashDiscount());
		srfProduct.setAllowedTypesOfMerchandize(2, 1, 5);
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server create is written back onto the current object.
		po.setID(ProxyAppServer.getInstance().getContractMgr()
				.genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance()
                .getContractMgr().genericLoad(id, GeneralWashDiscount.class);
        return po;
	}

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(
                getCurrentObject().getID(), GeneralWashDiscount.class);
    }	

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(
				getCurrentObject());
	}

}
