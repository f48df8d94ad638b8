package obvatia.forms.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.models.billing.SpecialChargeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class SpecialChargeComboBox extends JABSComboBox {

	private SpecialChargeComboModel specialChargeTableModel;	
	/**
	 * Per-option cache indexed by FIXED_AMOUNT or NOT_FIXED_AMOUNT. Each slot is loaded once from
	 * the server and reused by refresh.
	 */
	private ArrayList[] dataForFixedAmount = null;
	
	private static final int NOT_FIXED_AMOUNT = 0;
	private static final int FIXED_AMOUNT = 1;
	
	private SpecialChargeComboBox(SpecialChargeComboModel specialChargeTableModel){
		super(specialChargeTableModel); 
		this.specialChargeTableModel = specialChargeTableModel;
	}
	
	public static SpecialChargeComboBox createComboBox(){
		// On failure the error is handled and the model is built with null data.
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
					null, SpecialCharge.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		SpecialChargeComboModel specialChargeTM = new SpecialChargeComboModel(data);
		
		return new SpecialChargeComboBox(specialChargeTM);
	}
	
	private void checkChacheCreated(){
		if(dataForFixedAmount == null)
			dataForFixedAmount = new ArrayList[2];
	}
	
	/**
	 * Creates the combo filled with the charges of the given charge option.
	 * @param fixedAmount true = fixed, false = rate, percentage or frequency.
	 * @return
	 */
	public static SpecialChargeComboBox createComboBox(boolean fixedAmount){
		// The model starts empty and gets only the chosen option's list. The other slot stays
		// unloaded until refresh asks for it.
		SpecialChargeComboModel specialChargeTM = new SpecialChargeComboModel(null);
		
		SpecialChargeComboBox combo = new SpecialChargeComboBox(specialChargeTM);
		combo.checkChacheCreated();
		int idx = fixedAmount ? FIXED_AMOUNT : NOT_FIXED_AMOUNT;
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("fixedAmount",
				1, fixedAmount ? "Y" : "N", 9); 
		try {
			combo.dataForFixedAmount[idx] = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
					sc, SpecialCharge.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		specialChargeTM.setDataArray(combo.dataForFixedAmount[idx]);
		
		return combo;
	}

	/**
	 * Set fixed amount available values in Charge rate field.
	 * @param fixedAmount Charge option in form: true = fixed, false = rate, percentage or frequency.
	 */
	/** Makes sure the specialCharge is in the list, so it can be selected even where the last load left it out. */
	public void refresh(SpecialCharge specialCharge) {
		if (specialCharge != null && specialChargeTableModel.getIndexOf(specialCharge.getID()) < 0) {
			try {
				specialChargeTableModel.addObject(specialCharge);
			} catch (Exception ex) {
				obvatia.util.ExceptionHandler.handle(ex);
			}
		}
	}

	public void refresh(boolean fixedAmount){
		checkChacheCreated();
		int idx = fixedAmount ? FIXED_AMOUNT : NOT_FIXED_AMOUNT;

		// Only an unloaded slot is fetched. A failed load leaves it null, so the next refresh
		// tries again.
		if(dataForFixedAmount[idx] == null){
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("fixedAmount",
					1, fixedAmount ? "Y" : "N", 9); 
			try {
				dataForFixedAmount[idx] = 
					ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,
							SpecialCharge.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
		((SpecialChargeComboModel) getModel()).setDataArray(dataForFixedAmount[idx]);
	}
	
	/*
	 * Proxy method for client invoice category
	 */
	public static SpecialChargeComboBox createComboBoxForClientInvoiceCategory(){
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getBillingMgr().getAllSpecialChargesForClientInvoiceCategory();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		SpecialChargeComboModel specialChargeTM = new SpecialChargeComboModel(data);
		
		return new SpecialChargeComboBox(specialChargeTM);
	}
	
	/*
	 * Proxy method for client invoice category
	 * keeps only charges with one of the two given frequencies
	 */
	public void refreshForPwbFreq(int freq1, int freq2){
		// Not cached: every call loads the full list from the server again.
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getBillingMgr().getAllSpecialChargesForClientInvoiceCategory();
			if(data!=null && data.size()>0){
				// Filters only when both frequencies are positive; otherwise all charges are kept.
				// Null entries are never removed.
				if( freq1>0 && freq2>0 ){
					Iterator it = data.iterator();
					SpecialCharge sc=null;
					while(it.hasNext()){
						sc = (SpecialCharge)it.next();
						if(sc!=null && sc.getFrequency() != freq1 && sc.getFrequency() != freq2) 
							it.remove();		
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		((ABSPOTableModel) getModel()).setDataArray(data);
	}
}
