/*
 * Combo box of legal entities loaded from the billing manager. The static factories fetch the list
 * with optional selection criteria and wrap it in a LegalEntityComboModel, and refresh reloads
 * that same model in place.
 */
package obvatia.models.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class LegalEntityComboBox extends JABSComboBox {
	private LegalEntityComboModel leComboModel;
	private ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	/**
	 * Private, so instances come only from createComboBox, which keeps leComboModel the same model
	 * the box displays.
	 */
	private LegalEntityComboBox(LegalEntityComboModel lecm){
		super(lecm);
		leComboModel = lecm;
	}

	public static LegalEntityComboBox createComboBox(){
		return createComboBox(null);
	}

	public static LegalEntityComboBox createComboBox(SelectionCriteria sc){
		Collection legalEntities = null;
		try {
			legalEntities = ProxyAppServer.getInstance().getBillingMgr().getAllLegalEntities(sc);
		} catch (Exception ex) {
			// On failure the error is handled and the model is built with a null list.
			ExceptionHandler.handle(ex);
		}
		LegalEntityComboModel prModel = new LegalEntityComboModel((ArrayList) legalEntities);

		return new LegalEntityComboBox(prModel);
	}

	public void refresh(SelectionCriteria sc){
		ArrayList legalEntities = null;
		try {
			legalEntities = ProxyAppServer.getInstance().getBillingMgr().getAllLegalEntities(sc);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		leComboModel.setDataArray(legalEntities);
	}
}
