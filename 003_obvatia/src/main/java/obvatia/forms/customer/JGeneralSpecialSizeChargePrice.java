/*
 * Form for one special-size charge price, loaded, created and updated through the contract
 * manager. store and create both skip the server call when the parent form is a contract-opened
 * JGenericPriceList whose price list has db flag 'I'; in that case they only mark that parent form
 * as changed. initialize limits the product search to merchandise type 2.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;

import java.sql.Timestamp;

public class JGeneralSpecialSizeChargePrice extends JGeneralPSPrice {

	public JGeneralSpecialSizeChargePrice() {
		setCurrentObject(new GeneralSpecSizeChargePrice());
	}

	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance()
				.getContractMgr().genericLoad(id, GeneralSpecSizeChargePrice.class);
		return po;
	}

	public void store() throws Exception {
		PersistentObject po = getCurrentObject();
		boolean callProxy = true;
		// Every other parent, or a missing parent object, leaves callProxy true, so the server
		// update runs.
		if (getParentPresObj() != null
				&& getParentPresObj() instanceof JGenericPriceList
				&& ((JGenericPriceList) getParentPresObj()).isFromContract()) {
			PersistentObject ppo = getParentObject();
			if (ppo != null) {
				callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
				if (!callProxy) ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
			}
		}	
		if (callProxy) {
			ProxyAppServer.getInstance().getContractMgr().genericUpdate(po);
		}
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		boolean callProxy = true;
		if (getParentPresObj() != null
				&& getParentPresObj() instanceof JGenericPriceList
				&& ((JGenericPriceList) getParentPresObj()).isFromContract()) {
			PersistentObject ppo = getParentObject();
			if (ppo != null) {
				callProxy = ((GeneralPriceList) ppo).getDbFlag() != 'I';
				if (!callProxy) ((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
			}
		}
		// The server-assigned ID and the creation user and time are set only when the server
		// create runs. When it is skipped, the object keeps its current ID and gets no creation
		// stamps.
		if (callProxy) {
			po.setID(ProxyAppServer.getInstance()
					.getContractMgr().genericCreate(po));
			((GenericPrice) po).setCreationUserID(ProxyAppServer.getInstance()
					.getCurrentSysUserID());
			((GenericPrice) po).setCreationTimestamp(new Timestamp(System
					.currentTimeMillis()));
		}
	}

	protected void initialize() {
		super.initialize();
		// Runs after super.initialize(), so these product search settings apply on top of the
		// inherited setup.
		srfProduct.setAllowedTypesOfMerchandize(2);
		if (isAdditionalProductFilter()) {
			srfProduct.setFilterForActive(true);
		}		
	}

	/**
	 * Returns false here; a subclass can override it to make the product search filter for active
	 * products.
	 */
	protected boolean isAdditionalProductFilter() {
		return Boolean.FALSE;
	}

}
