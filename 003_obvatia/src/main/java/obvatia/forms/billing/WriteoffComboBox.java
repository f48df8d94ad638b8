/*
 * Combo box of AR transaction types usable for write-offs. refresh(boolean) keeps separate credit
 * and debit lists, fetches each from the billing manager on first use and caches it for later
 * calls. refresh() empties the model without clearing that cache.
 */
package obvatia.forms.billing;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class WriteoffComboBox extends JABSComboBox {

	private WriteoffComboModel sdTableModel;
	
	/**
	 * Two slots, indexed by CREDIT and DEBIT, created on the first refresh(boolean).
	 */
	Object[] data = null;
	
	private static final int CREDIT = 0;
	private static final int DEBIT = 1;
	
	public WriteoffComboBox(WriteoffComboModel sdTableModel) {
		super(sdTableModel);
		this.sdTableModel = sdTableModel;
	}
	
	public static WriteoffComboBox createComboBox () {
		WriteoffComboModel sdTableModel = new WriteoffComboModel ();		
		
		return new WriteoffComboBox (sdTableModel);
	}
	
	public void refresh(boolean credit) {
		if (data == null) {
			data = new Object[2];
		}
		// A fetch happens only for an empty slot. If the fetch fails the slot stays null, so the
		// next call retries, and the finally block still pushes the slot's value (possibly null)
		// to the model.
		if (data[credit?CREDIT:DEBIT] == null) {
			try {
				data[credit?CREDIT:DEBIT] = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypesForWriteOff(credit);
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			finally {
				sdTableModel.setDataArray((ArrayList)data[credit?CREDIT:DEBIT]);
			}
		}
		else {
			sdTableModel.setDataArray((ArrayList)data[credit?CREDIT:DEBIT]);
		}
	}
	
	public Object getDefaultItem(boolean credit) {
		// Returns null for both credit and debit.
		return null;
	}
	
	public void refresh () {
		// Only the model is emptied; cached lists stay in data and are reused by the next
		// refresh(boolean).
		sdTableModel.setDataArray(null);
	}
}
