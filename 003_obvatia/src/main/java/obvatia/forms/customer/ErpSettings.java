/*
 * Holds one shared instance that caches two values read from the app server. One is whether the
 * current plant has the ERPINTEGRATION module, the other is the integer ERPCUSTOMERINTEGRATION
 * setting. Both are loaded on first use and again by reloadSettings, and isAllowingAdd combines
 * them.
 */
package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

public class ErpSettings {

	private static ErpSettings _instance;

	private boolean hasErpIntegration;
	private int erpCustomerIntegrationSysSetting;
	
	private ErpSettings() {
		reloadSettings();
	}
	
	public int getErpCustomerIntegrationSysSetting() {
		return erpCustomerIntegrationSysSetting;
	}

	public boolean hasErpIntegrationModule() {
		return hasErpIntegration;
	}
	
	/**
	 * Adding is allowed when the module is absent, or when it is present and the setting equals 1.
	 * For example, module present with setting 0 gives false.
	 */
	public boolean isAllowingAdd() {
		return  (!hasErpIntegration) ||
				(hasErpIntegration && (erpCustomerIntegrationSysSetting == 1));
	}
	
	/**
	 * Each lookup fails on its own and is only logged, which keeps the previous value: false or 0
	 * after a failed first load.
	 */
	public void reloadSettings() {
		try {
			hasErpIntegration = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		try {
			erpCustomerIntegrationSysSetting = ProxyAppServer.getInstance().getIntegerSettingValue("ERPCUSTOMERINTEGRATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public synchronized static ErpSettings getInstance() {
		if(_instance == null){
			_instance = new ErpSettings();
		}
		return _instance;
	}
		
}
