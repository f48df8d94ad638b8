/*
 * Swing table panel that lists credit card transactions fetched with an "inProgress" condition and
 * lets a user with full access resend the remit batch of the selected transaction. getCollection
 * queries the billing manager, and valueChanged and refreshToolbar enable the View and resend
 * buttons from the current selection. The resend action collects the IDs of every loaded row in
 * the same batch and shows ResendBatchDialog. Its OK button starts ResendBatchThread, which runs
 * the server resend with a progress dialog and, once the listener reports the process finished,
 * refreshes the parent through refreshAfterResend.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.models.billing.CreditCardTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CreditCardTransactionsInProgressTable 
	extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Transient, so it is null after deserialization; getButtonsToolBarSpecial reloads it when
	 * null before reading button text.
	 */
	private transient ABSResourceBundle res
		=ABSResourceBundle.getBundle("CreditCardTransaction_Res");
	/**
	 * Rebuilt on every selection change from the selected model objects; refreshToolbar resets it
	 * to an empty list.
	 */
	ArrayList selectedRows;
	private JABSButton btnResendBatch;
	private ResendBatchDialog resendBatchDlg;
	
	protected AbstractAction actionResendBatch=null;
	
	//***************************************
	//			constructor	 
	//***************************************
	public CreditCardTransactionsInProgressTable(JABSPresentationObject parent) {
		super(false,114);
		setTitle(res.getString("titleInProgress_CreditCardTrans"));
		setParentPresentationObject(parent);
		// turn the Modify button into a View button
		if(btnModify!=null) {
			ABSResourceBundle resButtons = 
				ABSResourceBundle.getBundle("Buttons_Res");
			btnModify.setIcon(
				ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif")
			);
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			if(ABSSettings.isShowToolbarText()){
				btnModify.setABSText();
			}
		}
	}//end constructor
	
	
	 protected void configureTable(){
		//configure table properties and listeners.
		 table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		 // Registering this panel as listener is what drives valueChanged and so the enabling of
		 // View and resend.
		 table.getSelectionModel().addListSelectionListener(this);
		 table.addSortCriteria(0,false,false);
	}//end configureTable
	
	 /**
	  * Event that allows the enabling of proper buttons for a selected row.
	  */
	 public void valueChanged(ListSelectionEvent e) {
		 //access level 0 means full access
		 boolean fullAccess = getAccessLevel()==0;
		 
		 // A new list each time, so rows from an earlier selection never linger; rows whose model
		 // object is null are skipped.
		 selectedRows = new ArrayList();
		 int[] selected = table.getSelectedRows();
		 for (int i = 0; i < selected.length; i++) {
		 	// The view row is converted to a model row because sorting can order the view
		 	// differently from the model.
		 	CreditCardTransaction obj = (CreditCardTransaction)tableModel.
		 			getObjectAt(table.convertViewRowToModelRow(selected[i]));
		 	if(obj != null){
		 		selectedRows.add(obj);
		 	}
		 }
		 
		 // With single selection mode the array holds zero or one index, so View is enabled
		 // exactly when one row is selected.
		 btnModify.setEnabled(selected.length == 1);
		 // The resend button is created in getButtonsToolBarSpecial, so it may still be null here.
		 if(btnResendBatch != null)
		 	btnResendBatch.setEnabled(selected.length == 1 && fullAccess);
		}
	 
	 /**
	  * Recomputes button state after the superclass refresh using the same rules as valueChanged,
	  * so a refresh cannot leave resend enabled without full access.
	  */
	 protected void refreshToolbar() {
	        super.refreshToolbar();
			//access level 0 means full access
			boolean fullAccess = getAccessLevel()==0;
			 
			 selectedRows = new ArrayList();
			 int[] selected = table.getSelectedRows();
			 		 	
			 btnModify.setEnabled(selected.length == 1);
			 if(btnResendBatch != null)
			 	btnResendBatch.setEnabled(selected.length == 1 && fullAccess);
	 }
	 
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm=new DefaultTableColumnModel();
		
		// Each column is built from a model index and a preferred width, so the view order here
		// differs from the model order.
		tcm.addColumn(new TableColumn(24, 100));
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(22,100));
		tcm.addColumn(new TableColumn(23,120));
		tcm.addColumn(new TableColumn(20,100));
		tcm.addColumn(new TableColumn(21, 80));
		tcm.addColumn(new TableColumn(3, 80));
		
		return tcm;
	}//end initTableColumnModel
	
	/**
	 * Returns list with special toolbar buttons.
	 * @return ArrayList
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		if (res==null)
			res =ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		
		ArrayList listToolBar = new ArrayList();
		
		// A new button and action are created on each call, and the F10 keystroke is bound to the
		// action.
		this.btnResendBatch = new JABSButton(true);
		this.btnResendBatch.setText(res.getString("btnResendBatch"));
		this.btnResendBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		actionResendBatch =new ResendBatchAction();
		linkActionToButton(actionResendBatch,
							btnResendBatch,
							KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));
		listToolBar.add(this.btnResendBatch);
		
		// Starts disabled; valueChanged enables it only for one selected row with access level 0.
		btnResendBatch.setEnabled(false);
		return listToolBar;
	}//end getButtonsToolBarSpecial
	
		 
	
	/**
	 * Creates the data entry dialog for the selected record.
	 *
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		// The dialog is given the table model, which it shares with this table, and opens with
		// this panel's access level.
		return new CreditCardTransactionsDialog(
				getAccessLevel(),tableModel);
	} //end createDataEntryDialog
	
	/**
	 * Method used to initialize table model.
	 * Column 28 is not shown in this table.
	 */
	protected IABSTableModel initTableModel(){
		//instantiate the table model
		return new CreditCardTransactionsTableModel(){
    		// Hides model column 28 only; every other model column stays available.
    		public boolean isColumnSuposeToShow(int columnIndex){
    			return columnIndex!= 28;
    		}
    	};
	}//end initTableModel
	
	/**
     * Deletion is not done from this table.
     *
     * @param id long
     */
    public void deleteRecord(long id){
    }//end deleteRecord
	
    /**
     * Any exception from the resend flow is reported in a dialog owned by the parent frame instead
     * of propagating out of the event handler.
     */
    protected class ResendBatchAction extends AbstractAction{
		public void actionPerformed(ActionEvent e) {
			try{
				actionResendBatch();
				
		    }catch(Exception ex){
				ExceptionHandler.handleWithDialog(ex,ex.toString(),getParentFrame());
			}
		}
	}

    
	/**
	 * Return the collection of in-progress credit card transactions to be used in table.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// A null criteria is replaced by an empty one; otherwise the condition is added to the
		// caller's own object.
		if (sc==null)
			sc=new SelectionCriteria();
		sc.addCondition("inProgress", 1, "", 9);
		
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,CreditCardTransaction.class);
	}//end getCollection
	
	 /**
	  * Sets the wait cursor first; each exit path, including both early returns, restores the
	  * default cursor.
	  */
	 private void actionResendBatch() {
	        //refresh the cursor
		    getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    // Reads the selected row through the model, since the view may be sorted.
		    CreditCardTransaction obj = (CreditCardTransaction)tableModel
			.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
	        if (obj==null) {
	            getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	            return;
	        }
	      
	        RemitBatch remitBatch;
	    	// Dereferences getArtransaction() directly, so a selected transaction is expected to
	    	// have one; without a remit batch nothing happens.
	    	remitBatch = obj.getArtransaction().getRemitBatch();
	    	if(remitBatch == null) {
	    		getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    		return;
	    	}
	    	
	    	// The total shown in the dialog comes from the batch itself, not from summing the
	    	// table rows.
	    	double batchTotalAmount = remitBatch.getTotalAmount();

	        try {
	            // Swaps in a fully loaded business unit; if the load fails the error is handled
	            // and the original unit is kept.
	            if (remitBatch.getBusinessUnit()!=null)
	                remitBatch.setBusinessUnit(
	                        (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().
	                        genericLoad(remitBatch.getBusinessUnit().getID(),BusinessUnit.class));
	        } catch (Exception e) {
	            ExceptionHandler.handle(e);
	        }
	       
	        // Only rows currently loaded in the table are scanned. For example, with two rows in
	        // batch 5 and one in batch 7, selecting a batch-5 row yields the two batch-5 IDs.
	        ArrayList allCCT = tableModel.getDataArray();
	        ArrayList transactions = new ArrayList();
	        if(allCCT != null && allCCT.size() >= 1){
	        	Iterator it = allCCT.iterator();
	        	while(it.hasNext()){
	        		CreditCardTransaction cct = (CreditCardTransaction)it.next();
	        		//remit batch may be null
	        		if(cct.getArtransaction().getRemitBatch() != null &&
	        		   cct.getArtransaction().getRemitBatch().getBatchNumber() 
	        			== remitBatch.getBatchNumber()){
	        			transactions.add(Long.valueOf(cct.getID()));
	        		}
	        	}
	        }
	        
	        // The list is never null here; when it is empty no dialog opens and only the cursor is
	        // restored.
	        if(transactions != null && transactions.size() > 0){
	            try {
	                if(this.resendBatchDlg != null)
	                	resendBatchDlg = null;
						// A throwaway CreditCardTransactionsTable is created only to obtain the
						// business unit that checkAccountSettingPerBU returns for this batch.
						resendBatchDlg = new ResendBatchDialog(getParentFrame(),transactions,
																				batchTotalAmount,
																				remitBatch,
																				(new CreditCardTransactionsTable(
																						this.getParentPresentationObject())).
																						checkAccountSettingPerBU(
																						remitBatch.getBusinessUnit()));
						
						//set title and show the resend batch dialog
						resendBatchDlg.setTitle(res.getString("titleResendBatch"));
						resendBatchDlg.setVisible(true);
						
						//reload the table
						populate();
						
	            } catch (Exception e) {
	                ExceptionHandler.handle(e);
	            }
	        }
	        //restore cursor
	        getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }//end actionResendBatch
	 
	 /**
	     * Dialog showing the batch number and total amount of the batch to resend.
	     *
	     */
	    class ResendBatchDialog  extends ABSSelectionDialog{
	       
	    	ABSResourceBundle res;
	    	private JLabel lblTotalAmount;
	    	private JABSRedisplayField txtTotalAmount;
	    	
	    	private JLabel lblBatchNumber;
	    	private JABSRedisplayField txtBatchNumber;
	    	
			ArrayList creditCardTransactions;
			RemitBatch remitBatch;
			BusinessUnit bu;
			
			NumberFormat format;

	        public ResendBatchDialog(){
	            // With a null batch and zero total, the dialog shows an empty batch number and
	            // "0.00".
	            this(MainFrame.getInstance(),null,0,null,null);
	        }

	        public ResendBatchDialog(
	            Frame frame
			,ArrayList creditCardTransactions
			,double batchTotalAmount 
			,RemitBatch remitBatch
			,BusinessUnit bu
	        ){
	            // The two text fields are created only in initializeMainPanel and have no
	            // initializers, so the setText calls below rely on the superclass constructor
	            // having already run it.
	            super(frame,false,true,"");
	            this.creditCardTransactions = creditCardTransactions;
	            this.remitBatch = remitBatch;
	            this.bu = bu;
	            
	            this.txtBatchNumber.setText(remitBatch == null ? "" :
	            							String.valueOf(remitBatch.getBatchNumber()));

    			// Always two decimals: 1234.5 is shown as 1,234.50 in a locale that groups with
    			// commas.
    			format = NumberFormat.getInstance();
	            format.setMinimumFractionDigits(2);
	            format.setMaximumFractionDigits(2);
	            this.txtTotalAmount.setText(format.format(batchTotalAmount));
	        }

	        public boolean actionOk() {
	            try {
	            	(new ResendBatchThread(creditCardTransactions,
	            							remitBatch,bu)).start();
	                
	            } catch (Exception e) {
	                ExceptionHandler.handle(e);
	            }
	            return true;// always returns true
	        }//end actionOk
	           
	        public void initializeMainPanel() {
	        	res =ABSResourceBundle.getBundle("CreditCardTransaction_Res");
	            // batchNumber  
	            lblBatchNumber = new JLabel();
	            lblBatchNumber.setText(res.getString("lblBatchNumber_Text"));
	            txtBatchNumber = new JABSRedisplayField();
	            txtBatchNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	            
	        	// total amount
	            lblTotalAmount = new JLabel();
	            lblTotalAmount.setText(res.getString("lblTotalAmount_Text"));
	            txtTotalAmount = new JABSRedisplayField();
	            txtTotalAmount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	       
	            // mainPanel
				mainPanel = new ABSGridBagPanel();
	            // idx is the grid row: batch number goes in row 1, then idx++ puts total amount in
	            // row 2, with labels in column 1 and fields in column 2.
	            int idx=1;  
	          
	            mainPanel.addComponent(lblBatchNumber,idx,1,1,1);
	            mainPanel.addFilledComponent(txtBatchNumber,idx++,2,1,1,GridBagConstraints.HORIZONTAL);

	            mainPanel.addComponent(lblTotalAmount,idx,1,1,1);
	            mainPanel.addFilledComponent(txtTotalAmount,idx,2,1,1,GridBagConstraints.HORIZONTAL);
	        }//end initializeMainPanel

	    }//end ResendBatchDialog
		 
	    
	    /**
		 * Thread that resends the batch
		 */
		private class ResendBatchThread extends Thread 
										implements ABSProcessListener {
			
			ArrayList transactions = new ArrayList();
			RemitBatch remitBatch;
			
			JGenerationProgress progressDlg;
			BusinessUnit bu;

			ResendBatchThread(ArrayList trans, RemitBatch remitBatch, BusinessUnit bu)
							throws RemoteException {
				super();
				// As a daemon thread it does not keep the JVM alive if the application exits
				// during a resend.
				this.setDaemon(true);
				this.transactions = trans;
				this.remitBatch = remitBatch;
				this.bu = bu;
				
				// This runs on the thread that builds the object, so the progress dialog appears
				// before run starts.
				progressDlg = new JGenerationProgress(
						res.getString("titleResendBatch"),false,true,true);
				progressDlg.setSize(600,300);
				progressDlg.setVisible(true);
				// Registering as listener is what routes processFinished back to
				// refreshAfterResend.
				progressDlg.addABSProcessListener(this);
				// callback object for progress updates
				CallbackObject callbackObj = new CallbackObject(this.hashCode()+"");
				progressDlg.setCallbackObject(callbackObj);
				// init callback thread
				CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
				callbackThread.start();
			}//end constructor ResendBatchThread

			/**
			 * Resends the batch on the server.
			 */
			public void run(){
				try{
					// bu.getID() is dereferenced, so a non-null business unit is required whenever
					// transactions are present.
					if(transactions != null && transactions.size() > 0)
						ProxyAppServer.getInstance().getBillingMgr().resendBatch(
																progressDlg.getCallbackObject(),
																transactions,
																bu.getID(),
																remitBatch,
																"CreditCardTransaction");
				}catch(Exception ex){
					// On failure the progress dialog is closed before the error message is shown.
					progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex,res.getString("msgFailed_to_settle"));
				}
			}//end run
			
			/**
			 * Refreshes the parent when the process ends.
			 */
			public void processFinished() {
				refreshAfterResend();
			}//end processFinished

			/**
			 * Nothing to do when the process starts.
			 */
			public void processStarted() {
				//empty
			}//end processStarted
			
		}
		
		/**
		 * Method to refresh the parent after the batch was resent.
		 */
		public void refreshAfterResend(){
			// When a parent is set it is cast to JCreditCardTransactions, so this table must be
			// hosted by that form.
			if (this.getParentPresentationObject()!=null){
				( (JCreditCardTransactions) this.getParentPresentationObject()).
						refreshAfterActionPerformed();
			}
		}//end refreshAfterResend

	
}//end class CreditCardTransactionsInProgressTable
