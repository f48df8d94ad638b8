/*
 * Collects a customer, a process-or-invoice choice, a source and a target business unit and, on
 * installations with the batch-job module, a target line, then runs a customer transfer on the
 * application server in a background thread. Selecting either business unit fills its plant field
 * and, through MyItemListener, decides again whether the line combo is needed. actionOk checks the
 * inputs in a fixed order, makes that decision once more, and hands the values to MyThread.
 * MyThread opens a progress dialog wired to a callback thread and makes the remote call.
 * useBatchJob, set while the panel is built, decides whether the line combo exists at all, so code
 * that reaches it checks for null or returns early.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TransferCustomerForm extends ABSSelectionDialog {

    /**
     * Assigned only in initializeMainPanel, so every use of it relies on that method having run
     * first.
     */
    ABSResourceBundle res;

    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblAction;
    private ABSRBBtnGroup btnGroupAction;
    private JLabel lblFromBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private JLabel lblFromPlant;
    private JABSRedisplayField txtFromPlant;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JLabel lblToPlant;
    private JABSRedisplayField txtToPlant;
    private ABSProcessListener processListener;
    /**
     * Each MyThread constructor replaces this dialog, and MyThread.run reads it back through this
     * outer field.
     */
    private JGenerationProgress progressDlg;
    private JABSCheckBox cbTestRun;
    
    private JLabel                 lblToPlantDepartment;
    private PlantDepartmentComboBox cmbToPlantDepartment;
    
    /**
     * Stays false unless initializeMainPanel confirms the BATCHJOB module for the current business
     * unit's plant; while false, the line label and combo are never created and remain null.
     */
    private boolean useBatchJob;

    public TransferCustomerForm(Frame f)
    {
        super(f);
        setTitle(res.getString("titleTransferCust"));
    }

    /**
     * When a listener is given, it is attached to the progress dialog of each transfer started
     * from this form.
     */
    public TransferCustomerForm(Frame f, ABSProcessListener processListener)
    {
        super(f);
        setTitle(res.getString("titleTransferCust"));
        this.processListener = processListener;
    }

    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("TransferCustomer_Res");
        MyItemListener myItemListener = new MyItemListener();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBusinessUnit(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfCustomer.setNotNull(true);

        // Option value 1 is preselected; actionOk turns value 1 into true and value 2 into false
        // for the transfer's processOrInvoiceBU flag.
        btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
        btnGroupAction.setSelectedValue(1);


        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
        cmbFromBusinessUnit  = new BusinessUnitComboBox();
        SelectionCriteria sc=null;
        // The list is loaded before the item listener is attached, so events from this first load
        // do not reach MyItemListener.
        cmbFromBusinessUnit.refresh(sc);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.addItemListener(myItemListener);

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblPlant"));
        txtFromPlant = new JABSRedisplayField();
        txtFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblToBusinessUnit"));
        cmbToBusinessUnit  = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.addItemListener(myItemListener);

        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblPlant"));
        txtToPlant = new JABSRedisplayField();
        txtToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // filled once the target plant field that its selection sets is there
        cmbToBusinessUnit.refresh(sc);

        cbTestRun = new JABSCheckBox();
        cbTestRun.setText(res.getString("cbTestRun"));
        cbTestRun.setSelected(true);

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer, 1, 1);
        mainPanel.addComponent(srfCustomer, 1, 2, 3, 1);
        mainPanel.addComponent(btnGroupAction.getRBButton(1), 2, 1, 2, 1);
        mainPanel.addComponent(btnGroupAction.getRBButton(2), 3, 1, 2, 1);
       
        mainPanel.addComponent(lblFromBusinessUnit, 4, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 4, 2, 1, 1);
        mainPanel.addComponent(lblFromPlant, 4, 3);
        mainPanel.addComponent(txtFromPlant, 4, 4, 1, 1);
        mainPanel.addComponent(lblToBusinessUnit, 5, 1);
        mainPanel.addComponent(cmbToBusinessUnit, 5, 2, 1, 1);
        mainPanel.addComponent(lblToPlant, 5, 3);
        mainPanel.addComponent(txtToPlant, 5, 4, 1, 1);

        try
        {
            // Until this line useBatchJob is false, so any listener call from the target combo's
            // refresh above returns before it can touch the line combo, which does not exist yet.
            // If this check throws, the error is handled, useBatchJob stays false and the layout
            // without the line combo is used.
            useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                     "BATCHJOB");
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        if(useBatchJob)
        {
            lblToPlantDepartment = new JLabel();
            lblToPlantDepartment.setText(res.getString("lblLine"));
            
            cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
            cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // It starts disabled; refreshPlantDepartmentCombo enables it only when a line has to
            // be chosen.
            cmbToPlantDepartment.setEnabled(false);
            
            lblToPlantDepartment.setLabelFor(cmbToPlantDepartment);
            
            mainPanel.addComponent(lblToPlantDepartment, 6, 1);
            mainPanel.addComponent(cmbToPlantDepartment, 6, 2, 1, 1);
            
            // The test-run checkbox goes on the row after the line combo, and moves up one row
            // when that combo is absent.
            mainPanel.addComponent(cbTestRun,7,1);
        }
        else
        {
            mainPanel.addComponent(cbTestRun,6,1);
        }
    }

    @Override
    public boolean actionOk() {
        try
        {
            // The checks run in order, and the first failure shows its message and keeps the
            // dialog open by returning false.
            if( srfCustomer.getSelectedCustomer()==null)  {
               JOptionPane.showMessageDialog(this, res.getString("msgCustNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
               return false;
            }

            if( cmbFromBusinessUnit.getSelectedItem()==null)  {
               JOptionPane.showMessageDialog(this, res.getString("msgFromBUNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
               return false;
            }

            if( cmbToBusinessUnit.getSelectedItem()==null)  {
                JOptionPane.showMessageDialog(this, res.getString("msgToBUNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // A transfer whose source and target are the same business unit, as judged by
            // BusinessUnit.equals, is rejected.
            if( cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem()) )  {
                 JOptionPane.showMessageDialog(this, res.getString("msgSameBU"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                 return false;
            }
            
            // A disabled line combo may be out of date, for example when the customer was chosen
            // after both business units, so the need for a line is worked out again here. If that
            // enables the combo, it is left with nothing selected, so the check below fails and
            // the user has to pick a line.
            if(cmbToPlantDepartment != null && !cmbToPlantDepartment.isEnabled())
            {
                new MyItemListener().refreshPlantDepartmentCombo((BusinessUnit)cmbFromBusinessUnit.getSelectedItem(),
                                                                 (BusinessUnit)cmbToBusinessUnit.getSelectedItem());
            }

            if(cmbToPlantDepartment != null && cmbToPlantDepartment.isEnabled() 
            && cmbToPlantDepartment.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgPlantDepartmentNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
    
            // Building MyThread opens the progress dialog on this thread, and start then runs the
            // remote transfer in the background. Without a line combo, null is passed as the plant
            // department.
            new MyThread(srfCustomer.getSelectedCustomer(),
                         (btnGroupAction.getSelectedValue() == 1), 
                         (BusinessUnit)cmbFromBusinessUnit.getSelectedItem(),
                         (BusinessUnit)cmbToBusinessUnit.getSelectedItem(),
                         cmbToPlantDepartment != null ? (PlantDepartment) cmbToPlantDepartment.getSelectedItem() : null,
                         cbTestRun.isSelected()).start();

            return true;
        }
        catch(Exception ex)
        {
            // A failure while checking inputs or building the thread is only logged, and because
            // start is the last call, the remote transfer has not been started.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            return false;
        }
    }

	private void doGenerate() throws Exception {
	}

	/**
	 * Holds the inputs of one transfer: the constructor does the UI and callback setup on the
	 * caller's thread, and run makes the blocking server call.
	 */
	private class MyThread extends Thread
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("TransferCustomer_Res");

        private Customer customer;
        private boolean processOrInvoiceBU;
        private BusinessUnit fromBU;
        private BusinessUnit toBU;
        private boolean testRun;
        private PlantDepartment plantDepartment;

        MyThread(Customer customer, boolean processOrInvoiceBU, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep,boolean testRun)  throws RemoteException
        {
            progressDlg = new JGenerationProgress(res.getString("titleTransferCust"), false, true, true);
            progressDlg.setSize(600, 300); 
                 
            progressDlg.setVisible(true);
          
            if (processListener != null)
                progressDlg.addABSProcessListener(processListener);
            this.customer = customer;
            this.processOrInvoiceBU = processOrInvoiceBU;
            this.fromBU = fromBU;
            this.toBU = toBU;
            this.plantDepartment = plantDep;
            this.testRun = testRun; 
                
            // The callback object is named from this thread's hash code and shared by three
            // parties: the progress dialog, the CallbackThread that feeds progress into it, and
            // the server call in run, which reads it back from the dialog.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
            callbackThread.start();
        }

        @Override
        public void run() {
            try
            {
            	// testRun comes from the checkbox, which starts checked, so a transfer is a test
            	// run unless the user clears it.
            	ProxyAppServer.getInstance().getCustomerMgr().transferCustomer(progressDlg.getCallbackObject(),customer, fromBU, toBU, plantDepartment,
            			processOrInvoiceBU, testRun);
            }
            catch(ProcessCancelledException ex){
            	// Do nothing
            }
            catch(Exception ex)
            {
            	// For any other failure the progress dialog is closed and the error is reported in
            	// a dialog; a cancellation above is ignored and does not close the dialog here.
            	ex.printStackTrace();
            	progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_transfer"));
            }
            catch(Throwable thr)
            {
            	// Throwables that are not Exceptions, such as Errors, get the same handling.
            	thr.printStackTrace();
            	progressDlg.dispose();
                ExceptionHandler.handleWithDialog(thr, res.getString("msgCannot_transfer"));
            }
        }
    }

    /**
     * Supplies the two radio options as parallel arrays: value 1 with the process-BU text and
     * value 2 with the invoice-BU text.
     */
    public static class ActionRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("TransferCustomer_Res");

        ActionRBBtnGroup()
        {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbProcessBU");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbInvoiceBU");
        }
    }

    
    /**
     * Keeps each plant field in step with its business unit combo and works out again whether a
     * line is needed whenever either selection changes.
     */
    protected class MyItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if(e.getSource() == cmbFromBusinessUnit)
          {
            BusinessUnit bu = (BusinessUnit) cmbFromBusinessUnit.getSelectedItem();
            // A null selection leaves the plant field and the line combo as they were.
            if(bu != null)
            {
              txtFromPlant.setText(bu.getPlant().getCode(),bu.getPlant().getName());
              BusinessUnit toBu = (BusinessUnit)cmbToBusinessUnit.getSelectedItem();
              refreshPlantDepartmentCombo(bu,toBu);
            }
          }
          else if(e.getSource() == cmbToBusinessUnit)
          {
            BusinessUnit bu = (BusinessUnit) cmbToBusinessUnit.getSelectedItem();
            if(bu != null)
            {
              txtToPlant.setText(bu.getPlant().getCode(),bu.getPlant().getName());
              BusinessUnit fromBu = (BusinessUnit)cmbFromBusinessUnit.getSelectedItem();
              refreshPlantDepartmentCombo(fromBu,bu);
            }            
          }
        }
        
        protected void refreshPlantDepartmentCombo(BusinessUnit fromBu, BusinessUnit toBu)
        {
          // Without the batch-job module the line combo was never created, so the method stops
          // before using it.
          if(!useBatchJob)return;
          
          // -1 marks a business unit that is not selected on that side.
          long fromPlantID = (fromBu != null ? fromBu.getPlant().getID() : -1);
          long plId = toBu != null ? toBu.getPlant().getID() : -1;
          
          Customer customer = srfCustomer.getSelectedCustomer();
          
          long customerPlantID = -1;
          
          // reset and disable the line combo before deciding whether it is needed
          cmbToPlantDepartment.setNotNull(false); 
          cmbToPlantDepartment.setSelectedNullItem();
          cmbToPlantDepartment.setEnabled(false);
          
          try
          {
            // With no customer selected, customer.getID() throws inside this try; the exception is
            // only logged and customerPlantID stays -1.
            customerPlantID = ProxyAppServer.getInstance().getCustomerMgr().getCustomerPlantID(customer.getID());
          }
          catch (Exception ex)
          {
              ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
          }
          
          // Without a customer plant or a source unit the combo stays in the reset state:
          // disabled, with nothing selected, and not required.
          if(customerPlantID == -1 || fromPlantID == -1)
          {
            return;
          }
     
          // only if business units belong to different plants and customer's plant is the same as from Bu's plant
          if(!txtFromPlant.getText().equals(txtToPlant.getText()) && (customerPlantID == fromPlantID))
          {
            // Different plants are found by comparing the text of the two plant fields, not plant
            // IDs. Example: customer plant 7, source plant 7 and a different target plant enable
            // the combo, while customer plant 7 and source plant 8 leave it disabled. The combo is
            // first loaded for the customer without the source plant, and then every department of
            // the target plant is added to it.
            refreshPlantDepComboAndExcludePlant(customer.getID(), fromPlantID);
            ArrayList allPlantDep = null;
            try
            {
              allPlantDep = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartmentsForCombo(plId);
            } 
            catch(Exception ex)
            {
              // If loading the target plant's departments fails, the error is handled and the
              // combo is still enabled and required, holding only the first load.
              ExceptionHandler.handle(ex);
            }              
            if(allPlantDep != null && allPlantDep.size() > 0)
            {                
              for(Iterator plD = allPlantDep.iterator();plD.hasNext();)
              {
                cmbToPlantDepartment.refreshExtraObject(plD.next());
              }
            }              
            
            cmbToPlantDepartment.setNotNull(true); // a line must be selected manually
            cmbToPlantDepartment.setSelectedNullItem();
            cmbToPlantDepartment.setEnabled(true);
          }
        }

        protected void refreshPlantDepComboAndExcludePlant(long custID,long plantID)
        {
          if(!useBatchJob)return;
          
          if (cmbToPlantDepartment != null)
          {
              // A customer ID that is not positive falls back to the lines of the target unit's
              // plant, or to -1 when no target unit is selected.
              if (custID > 0)
              {
                  cmbToPlantDepartment.refreshForCustomersDefOrProcBUAndExcludePlant(custID, plantID);
              }
              else
              {
                  BusinessUnit bu = (BusinessUnit) cmbToBusinessUnit.getSelectedItem();
                  cmbToPlantDepartment.refresh(bu != null ? bu.getPlant().getID() : -1);
              }
          }  
        }         
    }
}
