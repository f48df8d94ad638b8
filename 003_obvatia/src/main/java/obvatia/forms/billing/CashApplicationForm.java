/*
 * Hosts the cash application screen as a data entry panel around a JCashApplication presentation
 * and opens it straight in modify mode. The form has no key fields, so its Enter and focus hooks
 * do nothing, and the table to export follows the presentation's selected tab.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class CashApplicationForm extends JDataEntryPanel{
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
	JCashApplication presentation;
	
	/**
	 * Falls back to access type 0 when none is given.
	 */
	public CashApplicationForm(Frame f) {
		this(0, f);
	}
	
	public CashApplicationForm(int accessType, Frame f){
        super(accessType, f, "", false);
        setTitle(res.getString("Title"));
        // Switches the panel into modify mode during construction.
        actionModify();
    }

	@Override
	protected JABSPresentationObject createPresentationObject() {
		// Kept in a field because getTableToExport reads its tab pane and tables.
		presentation = new JCashApplication();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	/**
	 * Left empty: Enter triggers nothing here, and the three overrides below are empty too, since
	 * there are no key fields to focus or enable.
	 */
	@Override
	protected void actionEnterPressed() {
		
	}

	@Override
	public void firstKeyFieldGetFocus() {
		
	}

	@Override
	public void enableKeyFields() {
		
	}

	@Override
	public void firstModifiableFieldGetFocus() {
		
	}
	
	@Override
	public JABSTablePanel getTableToExport(){
		// Tabs 0 to 3 map, in order, to remitBatchesTable, openCreditsCashFormTable,
		// appliedPaymentsCashFormTable and miscTransactionsTable; any other index returns null.
		if (presentation.mainPanel.getSelectedIndex() == 0) {
			return presentation.remitBatchesTable;
		}else if (presentation.mainPanel.getSelectedIndex() == 1) {
			return presentation.openCreditsCashFormTable;
		}else if (presentation.mainPanel.getSelectedIndex() == 2){
			return presentation.appliedPaymentsCashFormTable;
		}else if (presentation.mainPanel.getSelectedIndex() == 3){
			return presentation.miscTransactionsTable;
		}
		return null;
	}
	
}
