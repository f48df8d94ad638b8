/*
 * Shows credit card transactions in a tabbed pane with one table per state: unsettled, in
 * progress, settled and cancelled. The in-progress tab and its table exist only when the
 * CREDITCARDGATEWAY setting is 0; otherwise the last tab gets the "cancelled/refunded" label. Each
 * table is loaded lazily the first time its tab is shown, both from mapObjectToScreen and from a
 * change listener on the tab pane, and boolean flags remember which tables are already loaded.
 * refreshAfterActionPerformed clears those flags so every table reloads on its next display. The
 * persistence methods do nothing, because the screen only displays data.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCreditCardTransactions  extends JABSPresentationObject{
	
	ABSResourceBundle res;
	JTabbedPane mainPanel;
	CreditCardTransactionsTable notSettledTable;
	CreditCardTransactionsSettledTable settledTable;
	CreditCardTransactionsCancelledTable cancelledTable;
	CreditCardTransactionsInProgressTable inProgressTable;
	
	/**
	 * Each flag is set once its table has been populated, so switching back to a tab only
	 * refreshes its counter. The flags are reset only by refreshAfterActionPerformed.
	 */
	boolean notSettledTabWasPopulated;
	boolean settledTabWasPopulated;
	boolean cancelledTabWasPopulated;
	boolean inProgressTabWasPopulated;
	
	private int creditcardgatewayType;

	/**
	 * Loads only the tab currently selected. It returns early when initialize has not built the
	 * tab pane, for example because an exception ended it before mainPanel was assigned.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if(mainPanel == null){
			return;
		}
		populateForTab(mainPanel.getSelectedIndex());
	}
	
	protected void populateForTab(int index) {
		// inProgressTable is created only when the gateway setting is 0; without it the tabs after
		// the first sit one index lower. The tables are null until initialize runs.
		if(notSettledTable == null){
			return;
		}
		if(inProgressTable == null && index >= 1){
			index++;
		}
		// Example with a gateway setting other than 0: the tabs are unsettled, settled and
		// cancelled. Index 1 becomes 2 and selects settled, and index 2 becomes 3 and selects
		// cancelled. Case 1 is reached only when inProgressTable exists.
		switch(index){
			case 0:
				if(!notSettledTabWasPopulated){
					((CreditCardTransactionsTable) notSettledTable).populate();
					notSettledTabWasPopulated = true;
				}
				((CreditCardTransactionsTable) notSettledTable).displayCounter();
				break;
			case 1:
				if(!inProgressTabWasPopulated){
					((CreditCardTransactionsInProgressTable) inProgressTable).populate();
					inProgressTabWasPopulated = true;
				}
				((CreditCardTransactionsInProgressTable) inProgressTable).displayCounter();
				break;
			case 2:
				if(!settledTabWasPopulated){
					((CreditCardTransactionsSettledTable) settledTable).populate();
					settledTabWasPopulated = true;
				}
				((CreditCardTransactionsSettledTable) settledTable).displayCounter();
				break;
			case 3:
				if(!cancelledTabWasPopulated){
					((CreditCardTransactionsCancelledTable) cancelledTable).populate();
					cancelledTabWasPopulated = true;
				}
				((CreditCardTransactionsCancelledTable) cancelledTable).displayCounter();
				break;
			default:
				break;
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		
	}

	@Override
	public PersistentObject load(long oID) {
		return null;
	}

	@Override
	public void store() {
		//not applicable
	}

	@Override
	public void create() {
		//not applicable
	}

	@Override
	public void remove() {
		//not applicable
	}

	@Override
	public boolean isSomethingChanged() {
		return false;
	}
	
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		// If reading the setting fails, the value falls back to 0, so the in-progress tab is shown
		// and the cancelled tab keeps its plain label.
		creditcardgatewayType=0;
		try {			
			creditcardgatewayType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITCARDGATEWAY");//return int
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,e.getMessage());
			creditcardgatewayType = 0;
		}
		
		try
		{
			notSettledTable = new CreditCardTransactionsTable(this);
			
			if(creditcardgatewayType==0)
				inProgressTable = new CreditCardTransactionsInProgressTable(this);
			
			settledTable = new CreditCardTransactionsSettledTable(this, "CreditCardTransaction");
			cancelledTable = new CreditCardTransactionsCancelledTable(this);
			
			//we can create the tabbed panel now
			mainPanel = new JTabbedPane();
			mainPanel.addTab(res.getString("tabUnsettledTransactions"),notSettledTable);
			
			if(creditcardgatewayType==0)
				mainPanel.addTab(res.getString("tabTransactions_InProgress"),inProgressTable);
			
			mainPanel.addTab(res.getString("tabSettled"),settledTable);
			// The label depends on the same setting as the in-progress tab, so the two always
			// change together.
			mainPanel.addTab(creditcardgatewayType==0?res.getString("tabCancelled"):res.getString("tabCancelledRefunded"),cancelledTable);
			
			//add a change-listener, this will populate a tab if it was not already populated
			ChangeListener changeListener = new ChangeListener() {
			      public void stateChanged(ChangeEvent change) {
			        JTabbedPane sourceTabbedPane = (JTabbedPane) change.getSource();
			        int index = sourceTabbedPane.getSelectedIndex();
			        populateForTab(index);
			      }
			    };
			// The listener is registered after all tabs are added, so the selection of the first
			// tab during addTab does not trigger a load. The first load comes from
			// mapObjectToScreen.
			mainPanel.addChangeListener(changeListener);
			
			panel.add(mainPanel, BorderLayout.CENTER);
			
			
			this.setLayout(new BorderLayout());
			
			this.add(panel, BorderLayout.CENTER);				
			
		}
		catch (Exception e)
		{
			// Exceptions are only printed and not rethrown, so the form can end up without its tab
			// pane.
			e.printStackTrace();
		}
	}
	
	protected void jbInit() {
		initialize();		
	}
	
	/**
	 * Clears every flag so each tab reloads the next time it is shown, then reloads the visible
	 * tab at once. mainPanel is used here without a null check, so this needs initialize to have
	 * completed.
	 */
	public void refreshAfterActionPerformed(){
		notSettledTabWasPopulated = false;
		settledTabWasPopulated = false;
		cancelledTabWasPopulated = false;
		inProgressTabWasPopulated = false;
		populateForTab(mainPanel.getSelectedIndex());
	}
}
