/*
 * Lists payment transactions filtered by a date range, an optional business unit and four status
 * check boxes, and lets the user send the selected rows to the billing manager either for normal
 * processing or for open-credit processing. The header panel holds the filter controls, and its
 * load button calls populate, which reads those controls in getCollection to build the server
 * query. Each change in table selection re-evaluates the selected rows to switch the modify button
 * between view and modify and to enable the two process buttons. A process button opens a remark
 * dialog whose OK starts a background thread for the server call, and this table, as the process
 * listener, repopulates itself when told the run has finished.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.billing.PaymentTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table that displays payment transactions and lets the user process them.
 */

public class PaymentTransactionsTable extends JABSTablePanel implements ABSProcessListener,ListSelectionListener
  {
	/**
	 * Shared by the table and its inner dialogs and threads for every label, title and error
	 * message; createHeaderPanel reloads it if it is null.
	 */
	static ABSResourceBundle res=ABSResourceBundle.getBundle("PaymentTransactions_Res");
	/**
	 * Supplies the view and modify texts that valueChanged swaps onto the modify button.
	 */
	ABSResourceBundle resButtons=ABSResourceBundle.getBundle("Buttons_Res");
	private JLabel lblFromDate;	
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblIncludeStatus;
	private JABSCheckBox cbNew;
	private JABSCheckBox cbCorrected;
	private JABSCheckBox cbError;
	private JABSCheckBox cbProcessed;
	private JABSCheckBox cbBusinessUnit;
	
	/**
	 * Points back to this panel once createHeaderPanel has run, and actionClose clears it.
	 */
	private PaymentTransactionsTable paymentTransactionsTable;
	private JABSButton btnProcess;
	private JABSButton btnProcessToOpenCredit;


	/**
	 * Holds the last process dialog opened, so actionProcess can dispose of it before opening a
	 * new one.
	 */
	private ProcessPaymentDialog processPaymentDialog;
    protected JABSLoadButton btnLoad;
    

    


	
	public PaymentTransactionsTable(Frame f)
	{
		// The text of the title is set again in createHeaderPanel.
		super(true,114);
		this.setTitle(res.getString("titleViewPaymentTransactions")); 
		
		// Multiple selection lets one process action cover many transactions, and this listener
		// keeps the modify and process buttons in step with the rows chosen.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);  
	}
	

	/**
	 * 
	 * @see JABSTablePanel#actionClose()
	 */
	public boolean actionClose()
	{
		// Only the self-reference is cleared, and returning true lets the close go ahead.
		paymentTransactionsTable =null;
		return true;
	}
	
	
	/**
	 * PersistentObject collection
	 *
	 * @return 		Collection
	 * @see 		JABSTablePanel#populate()
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// A null argument gets fresh criteria, so the filter conditions below always have an
		// object to go into.
		if(sc==null)
			sc=new SelectionCriteria();

		// The business unit condition is added only when the combo has a selection, so an empty
		// combo means all units the combo offers.
		if(cmbBusinessUnit.getSelectedItem()!=null)
			sc.addCondition("businessUnit",1,Long.valueOf(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID()),9);

		// The from and to dates add separate lower- and upper-bound conditions on paymentDate, and
		// either one is skipped when its field gives no date.
		if(dfFromDate.getSQLDate() != null)
			sc.addCondition("paymentDate",4,dfFromDate.getSQLDate(),9);

		if(dfToDate.getSQLDate() != null)
			sc.addCondition("paymentDate",5,dfToDate.getSQLDate(),9);   


		// The four status check boxes are passed as flags beside the criteria, so the server
		// decides which statuses to include from them.
		return ProxyAppServer.getInstance().getBillingMgr().getAllPaymentTransactions(sc,cbNew.isSelected(),cbCorrected.isSelected(),cbError.isSelected(),cbProcessed.isSelected());
	}
	
    /**
     * Left empty, so a delete request from the base panel removes nothing from the server.
     */
    public void deleteRecord(long persistentObjectID) throws Exception 
    {
    }
	

	/**
	 * Create and return the dialog to edit the selected row.
	 * 
	 * @return dialog
	 */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
    	// The dialog shares the table model so it can look up the object for the row being viewed.
    	return new PaymentTransactionsDialog(getAccessLevel(),tableModel);
    }
    
    protected IABSTableModel initTableModel() 
    {
    	return new PaymentTransactionsTableModel();
    }
    protected TableColumnModel initTableColumnModel()
    {
    	// Nine columns are defined, mapping model indices 0 to 8 in order with fixed preferred
    	// widths of 75 or 85 pixels.
    	TableColumnModel tcm =new DefaultTableColumnModel();
    	tcm.addColumn(new TableColumn(0, 75));
     	tcm.addColumn(new TableColumn(1, 75));
     	tcm.addColumn(new TableColumn(2, 85));
     	tcm.addColumn(new TableColumn(3, 75));
     	tcm.addColumn(new TableColumn(4, 85));
     	tcm.addColumn(new TableColumn(5, 75));
     	tcm.addColumn(new TableColumn(6, 85));
     	tcm.addColumn(new TableColumn(7, 85));
     	tcm.addColumn(new TableColumn(8, 85));
    	
    	return tcm;
    }

	
	/**
	 * Builds the header panel GUI components
	 *
	 * Note: the method should instantiate the field headerPanel
	 */
	protected void createHeaderPanel()
	{
	    // Make sure res has a value
	    if(res == null)
	        res = ABSResourceBundle.getBundle("PaymentTransactions_Res");
	    
	    this.setTitle(res.getString("titleViewPaymentTransactions"));
	      
		// Called by the base panel to build the filters, so the self-reference is set here rather
		// than in the constructor.
		paymentTransactionsTable=this;
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gridBagPanel,BorderLayout.WEST);
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblToDate"));
		
		dfFromDate=new JABSDateField();
		// Both date fields are marked not-null, so neither filter date can be left blank.
		dfFromDate.setNotNull(true);
		dfToDate=new JABSDateField();
		dfToDate.setNotNull(true);
		
		// The from date starts seven days before whatever the to-date field holds now, giving a
		// one-week default range.
		dfFromDate.setDate(ABSUtil.getDatePlusDays(dfToDate.getSQLDate(),-7));
		Dimension prefDim = ABSGridBagPanel.MEDIUM_2_FIELD;		
		
		cbBusinessUnit = new JABSCheckBox();
		cbBusinessUnit.setText(res.getString("lblBusinessUnit"));
		// Checking the box makes the business unit combo require a value, and unchecking it clears
		// the selection, so getCollection then adds no business unit condition. The listener
		// refers to cmbBusinessUnit, which is created just below, but it only runs after a click.
		cbBusinessUnit.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) 
            {
                cmbBusinessUnit.setNotNull(cbBusinessUnit.isSelected());
                if(!cbBusinessUnit.isSelected())
                    cmbBusinessUnit.setSelectedNullItem();  
            } 
		});
		
		
		cmbBusinessUnit = new BusinessUnitComboBox();
		// Only the business units tied to the current system user are offered.
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbBusinessUnit.setPreferredSize(prefDim);
		
		lblIncludeStatus = new JLabel();
		lblIncludeStatus.setText(res.getString("lblIncludeStatus"));
		cbNew = new JABSCheckBox();
		cbNew.setText(res.getString("cbNew"));
		cbNew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		});
		
		cbCorrected = new JABSCheckBox();
		cbCorrected.setText(res.getString("cbCorrected"));
		cbCorrected.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		});
		cbError = new JABSCheckBox();
		cbError.setText(res.getString("cbError"));
		cbError.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		});
		cbProcessed = new JABSCheckBox();
		cbProcessed.setText(res.getString("cbProcessed"));
		cbProcessed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		});
        
        // Loading runs only on demand, so changing a filter has no effect until this button is
        // pressed. Any error from populate is shown to the user in a dialog.
        btnLoad=new JABSLoadButton();
        btnLoad.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    populate();                    
                } catch (Exception ex)
                {
                	ExceptionHandler.handleWithDialog(ex,res.getString("Error1"));
                }
            }
        });               
		
		
		// Row 1 holds the dates and the business unit filter, and row 2 holds the status check
		// boxes and the load button. Column 4 of row 2 is left empty between Corrected and Error.
		gridBagPanel.addComponent(lblFromDate,1,1);
		gridBagPanel.addComponent(dfFromDate,1,2);
		
		gridBagPanel.addComponent(lblToDate,1,3);
		gridBagPanel.addComponent(dfToDate,1,4);
		
		
		gridBagPanel.addComponent(cbBusinessUnit,1,5);
		gridBagPanel.addComponent(cmbBusinessUnit,1,6);
		
		
		gridBagPanel.addComponent(lblIncludeStatus,2,1);
		gridBagPanel.addComponent(cbNew,2,2);
		gridBagPanel.addComponent(cbCorrected,2,3);
		
		gridBagPanel.addComponent(cbError,2,5);
		gridBagPanel.addComponent(cbProcessed,2,6);
		
		gridBagPanel.addFilledComponent(btnLoad,2,7);
	}
    
    

    /** Dialog showing the details of a payment transaction
     * @see JDataEntryDialog
     */
    private class PaymentTransactionsDialog extends JDataEntryDialog
    {
        /**
         * Constructor
         * 
         */
        public PaymentTransactionsDialog(int accessLevel,IABSTableModel myModel) throws Exception
        {
            super(accessLevel,myModel,true);
            setTitleForm(res.getString("lblPaymentTransactions"));
        }

        /**
         * @see JDataEntryDialog#updatePresentationObject(int)
         */
        protected void updatePresentationObject(int modelIndex) throws Exception
        {
            absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex));
        }


        /**
         * @see JDataEntryDialog#createPresentationObject()
         */
        protected JABSPresentationObject createPresentationObject()
        {
            return new JPaymentTransaction();
        }
    }


    
	/**
	 * Adds two toolbar buttons that share actionProcess and differ only in the toOpenCredit flag
	 * they pass. Their enabled state is set in valueChanged.
	 */
	protected ArrayList getButtonsToolBarSpecial() 
	{
		ArrayList listToolBar = new ArrayList();	
		//Buttons toolbar
		btnProcess = new JABSButton(true);
		btnProcess.setText(res.getString("lblProcess"));
		btnProcess.setToolTipText(res.getString("lblProcess"));
		btnProcess.setTABTraverseable(false);	
		btnProcess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnProcess.addActionListener(new ActionListener()
		{
             public void actionPerformed(ActionEvent e)
             {
                 actionProcess(false);
             }
		});
		listToolBar.add(btnProcess);		
		
		//Buttons toolbar
		btnProcessToOpenCredit = new JABSButton(true);
		btnProcessToOpenCredit.setText(res.getString("lblProcessToOpenCredit"));
		btnProcessToOpenCredit.setToolTipText(res.getString("lblProcessToOpenCredit"));
		btnProcessToOpenCredit.setTABTraverseable(false);	
		btnProcessToOpenCredit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnProcessToOpenCredit.addActionListener(new ActionListener()
		{
             public void actionPerformed(ActionEvent e)
             {
                 actionProcess(true);
             }
		});
		listToolBar.add(btnProcessToOpenCredit);		
		
		return listToolBar;
	}


    public void valueChanged(ListSelectionEvent e) 
    {
    	// The bundle is reloaded if it is null, since valueChanged can fire as soon as the
    	// selection listener is registered.
    	if(resButtons==null)resButtons=ABSResourceBundle.getBundle("Buttons_Res");
    	// When the selection cannot be modified, the modify button keeps its action but looks like
    	// a view button, with the find icon and the view text.
    	if(!areRowsSelectedForModify())
			{
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
				btnModify.setText(resButtons.getString("btnView"));
				btnModify.setToolTipText( resButtons.getString("btnView_ToolTipText"));
				if(ABSSettings.isShowToolbarText())
					btnModify.setABSText();
			}
		else
			{
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
				btnModify.setText(resButtons.getString("btnModify"));
				btnModify.setToolTipText( resButtons.getString("btnModify_ToolTipText"));
				if(ABSSettings.isShowToolbarText())
					btnModify.setABSText();
			}
			// Each process button is enabled separately, because open-credit processing accepts a
			// different set of statuses than normal processing.
			btnProcess.setEnabled(areRowsSelectedForProcess(false));
		    btnProcessToOpenCredit.setEnabled(areRowsSelectedForProcess(true));
    }

    /**
     * Besides giving its answer, this method enables or disables btnModify as a side effect, but
     * only after the access-level and empty-selection checks pass. Exactly one selected row can be
     * modified, and not if its status is 3. If that row's object is null, the loop ends and the
     * result is true.
     */
    public boolean areRowsSelectedForModify()
	{
		if( getAccessLevel()==1)
			return false;
		
		int[] selected = table.getSelectedRows();
		if(selected.length == 0)				
				return false;

		// A multi-row selection disables the modify button outright, not just switching it to
		// view.
		if(selected.length>1)
		{
			btnModify.setEnabled(false);
			return false;
		}
		btnModify.setEnabled(true);
		for(int i=0;i<selected.length;i++)
			{
				// View rows are converted to model rows so that a sorted or filtered table still
				// finds the right object.
				PaymentTransaction pt=(PaymentTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
				
				if(pt==null)continue;

				if(pt.getStatus()== 3)
					return false;
				else return true;
			}
		
		return true;

	}

	/**
	 * Every selected row must qualify, and null objects are skipped. For normal processing, any
	 * row with status 2 or higher blocks the action. For open credit, any row with status 3 or
	 * higher, or with no customer link, blocks it. Example: statuses 0 and 2, both linked to a
	 * customer, disable Process but enable Process to Open Credit.
	 */
	public boolean areRowsSelectedForProcess(boolean toOpenCredit)
	 {
		if( getAccessLevel()==1)
			return false;
    	int[] selected = table.getSelectedRows();
		if(selected.length == 0)				
				return false;
		
		for(int i=0;i<selected.length;i++)
			{
				PaymentTransaction pt=(PaymentTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));


				if(pt==null)continue;

				if(toOpenCredit)
				{
					if(pt.getStatus()>=3||pt.getCustomerLink()==null)
						return false;
				}
				else
					if(pt.getStatus()>=2)
						return false;

			}
		
		return true;
	 }
	
	/**
	 * Collects the selected transactions in view order, converting each view row to a model row
	 * and leaving out rows whose object is null.
	 */
	private ArrayList getSelectedpaymentTransactions()
	{
		int[] selected = table.getSelectedRows();
		
    	ArrayList paymentTransactions=new ArrayList();
    	
    	for(int i=0;i<selected.length;i++)
			{
				PaymentTransaction pt=(PaymentTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
				if(pt!=null)
					paymentTransactions.add(pt);
			}
		return paymentTransactions;
	}
	/**
	 * Opens the dialog to process the selected payment transactions
	 */	
	public void actionProcess(boolean toOpenCredit)
	{
    	// Only one process dialog is kept open at a time, and a dialog still showing is disposed
    	// before the new one is built.
    	if(processPaymentDialog!=null)
    		processPaymentDialog.dispose();
    	
    	ArrayList paymentTransactions=getSelectedpaymentTransactions();
  
    	// This table is passed in as the process listener, so it can repopulate when the run
    	// finishes.
    	processPaymentDialog=new ProcessPaymentDialog(getParentFrame(),this,paymentTransactions,toOpenCredit);
		processPaymentDialog.setVisible(true);
	}
	
	
    /**
     * Modal-style selection dialog that asks for a remark and then starts ProcessPaymentThread
     * with the chosen transactions and mode. The title tells the two modes apart.
     */
    private class ProcessPaymentDialog extends ABSSelectionDialog
    {

        private JLabel lblRemark; 
        private JABSTextField txtRemark;
        
        
        private ArrayList  paymentTransactions;
        private ABSProcessListener processListener;
        private boolean toOpenCredit;
        
        public ProcessPaymentDialog(Frame f,ABSProcessListener processListener,ArrayList paymentTransactions,boolean toOpenCredit)
        {
            super(f);
            this.paymentTransactions=paymentTransactions;
            this.processListener=processListener;
            this.toOpenCredit=toOpenCredit;
            
            if(!toOpenCredit)
            	setTitle(res.getString("titleProcessPaymentTransactions"));
            else
                setTitle(res.getString("titleProcessToOpenCredit"));

            init();
            pack();
        }


        private void init()
        {

        }
        


        /**
         * Builds the main panel with a single remark text field, whose text actionOk passes to the
         * server call.
         */
        public void initializeMainPanel() throws Exception
        {        
            
            txtRemark=new JABSTextField();
            txtRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            lblRemark=new JLabel();
            lblRemark.setText(res.getString("lblRemark"));
            lblRemark.setLabelFor(txtRemark);

            mainPanel = new ABSGridBagPanel();            
            mainPanel.addComponent(lblRemark,1,1);
            mainPanel.addComponent(txtRemark,1,2);

        }
        
    
        /**
         * @see obvatia.forms.ABSSelectionDialog#actionOk()
         */
        public boolean actionOk()
        {
            // Returns true once the thread has been started, without waiting for the server. It
            // returns false only if building the thread throws, for example a RemoteException from
            // its constructor, after an error dialog has been shown.
            boolean fRet = true;
            
            try
            { 
                new ProcessPaymentThread(this.processListener,this.paymentTransactions,toOpenCredit,txtRemark.getText()).start();
            }
            catch(Exception e)
            {
            	ExceptionHandler.handleWithDialog(e,res.getString("Error1"));
                fRet = false;
            }
            return fRet;
        }
        
        /**
         * Runs the billing manager call off the event thread. It also acts as a process listener,
         * forwarding start and finish to the table and disposing its progress dialog on finish.
         */
        private class ProcessPaymentThread extends Thread implements ABSProcessListener
        {
            private JGenerationProgress progressDlg;
            private ArrayList  paymentTransactions;
            private boolean toOpenCredit;
        	private String remark;
            ABSProcessListener processListener;
            
            ProcessPaymentThread(ABSProcessListener processListener,ArrayList paymentTransactions,boolean toOpenCredit,String remark) throws RemoteException
            {
                this.paymentTransactions=paymentTransactions;
                this.toOpenCredit=toOpenCredit;
                this.remark=remark;
                this.processListener=processListener;
                
                // A progress dialog, callback object and callback thread are set up only for
                // normal processing. In open-credit mode progressDlg stays null, and run passes a
                // null callback object to processOpenCredit.
                if(!toOpenCredit)
                {
	        
	                progressDlg = new JGenerationProgress(res.getString("msgManualProcess"),false,true,true);            
	                
	                progressDlg.setSize(600,300);                   
	                progressDlg.setVisible(true);
	                
	                // Both this thread and the table are registered with the progress dialog, so
	                // its start and finish notices reach processStarted and processFinished here
	                // and in the table.
	                progressDlg.addABSProcessListener(this);
	                progressDlg.setCreateFinishedThread(true);

                    if(processListener!=null)
                    	progressDlg.addABSProcessListener(processListener);
	                
	                // The callback object is named after this thread's hash code, and the same
	                // object goes to the dialog, the callback thread and the server call, which
	                // links server progress to this dialog.
	                CallbackObject co = new CallbackObject(hashCode()+"");
	                progressDlg.setCallbackObject(co);
	                
	                CallbackThread ct = new CallbackThread(progressDlg,co);
	                ct.start();
                }
            }

            /**
             * Tells the table first, so it repopulates, and then closes the progress dialog. The
             * null check covers open-credit mode, where no dialog exists.
             */
            public void processFinished()
            {
                if(processListener!=null)
                	processListener.processFinished();
                if(progressDlg!=null)
                	progressDlg.dispose();
            }
            
            public void processStarted()
            {
                if(processListener!=null)
                	processListener.processStarted();
            }
            

            public void run()
            {
                try
                {      
                	// Each server call has its own catch that only logs. A failure in either mode
                	// is therefore written to the log rather than shown to the user, and the
                	// progress dialog is not closed by these catches.
                	if(!toOpenCredit)
                		try
                		{
                			ProxyAppServer.getInstance().getBillingMgr().processPaymentTransaction(progressDlg.getCallbackObject(),this.paymentTransactions,remark);					
                		}
                		catch(Exception ex)
                		{
                			ExceptionHandler.handleWithLogOnly(ex,"");
                		}
                	else
                		try
                		{
                			ProxyAppServer.getInstance().getBillingMgr().processOpenCredit(null,this.paymentTransactions,remark);					
                		}
                		catch(Exception ex)
                		{
                			ExceptionHandler.handleWithLogOnly(ex,"");
                		}
                }
                catch(ProcessCancelledException e)
                {                
                }
                catch(Exception e)
                {
                    // An exception that reaches this catch closes the progress dialog, if any,
                    // before the error dialog is shown.
                    if(progressDlg!=null)
                    	progressDlg.dispose();
                    
                    ExceptionHandler.handleWithDialog(e,res.getString("Error1"));
                }
            }
        }
        

    }
    
    /**
     *@see obvatia.util.ABSProcessListener#processFinished()
     */
    public void processFinished()
    {
        // Reloads the rows with the current header filters, so processed transactions show their
        // new status and the button states are checked again on the next selection change.
        this.populate();
    }


    /**
     * @see obvatia.util.ABSProcessListener#processStarted()
     */
    public void processStarted()
    {
        
    }

  }
