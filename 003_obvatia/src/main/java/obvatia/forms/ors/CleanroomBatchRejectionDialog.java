/*
 * Collects the employee and reason code for rejecting a cleanroom batch and then takes one of two
 * paths chosen by rejectAndClone. The plain path sends the rejection to the server with
 * updateAfterBatchRejection and, only once that succeeds, closes itself and the parent dialog and
 * clears the parent's fields. The clone path sends nothing itself: it builds a new CleanroomBatch
 * carrying the rejection data and the old batch's cart, washing process, compartment and batch
 * number, and opens CleanroomBatchDialog with it. The employee field is preset to the logged-in
 * user's employee and locked when the lookup finds them.
 */
package obvatia.forms.ors;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.WashingProcess;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CleanroomBatchRejectionDialog  extends ABSSelectionDialog{


	private ABSResourceBundle res;
	private Frame parentFrame;
	
    private JLabel lblEmployee;
    private JABSEmployeeSearchField srfEmployee;
    
    private JLabel lblReasonCode;
    private ReasonCodeComboBox cmbRejectReasonCode;
    
    /**
     * Server setting SECRETEMPLOYEENUMBER; when true, the employee number is stored as a secret
     * value in the field editor and asterisks are allowed.
     */
    private boolean allowSecretEmployeeNumber;
    
    private String calledFromDialog;
    
    private JDialog parentDialog;
    
    private DTOCleanroomBatch cleanroomBatchDto;
    
    private JCleanroomBatch parentPresentationObject;
    
    /**
     * Chooses the branch taken in actionOk.
     */
    private boolean rejectAndClone;
    
    /**
     * Set by rejectBatch; actionOk closes the dialogs only when it is true after the call.
     */
    private boolean rejectionSaved;
    
    public CleanroomBatchRejectionDialog(Frame parentFrame) {
    	this(parentFrame,null,null, false, null, null, false);
	}
	
	/**
	 * res and cmbRejectReasonCode are used here and must already have been created by
	 * initializeMainPanel when this code runs. rejectAndClone is assigned before setVisible, so it
	 * is set when the dialog appears.
	 */
	public CleanroomBatchRejectionDialog(Frame parentFrame,DTOCleanroomBatch cleanroomBatchDto,String calledFromDialog, 
			boolean modal, JDialog parentDialog, 
			JCleanroomBatch parentPresentationObject, boolean rejectAndClone) {
		
		super(parentFrame,false,modal,"");
		this.parentFrame = parentFrame;
		this.cleanroomBatchDto = cleanroomBatchDto;
		this.calledFromDialog = calledFromDialog;
		this.parentDialog = parentDialog;
		this.parentPresentationObject = parentPresentationObject;
		
		setTitle(res.getString("titleBatchRejection"));
		
		refreshReasonCodeCombo();
		
		this.rejectAndClone = rejectAndClone;
		
		setVisible(true);
		
	}
	
	
	@Override
	public void initializeMainPanel() throws Exception {
		// Builds the form. Failing to read the secret-number setting falls back to false, and
		// failing to read the system user leaves the employee unset; both are reported but do not
		// stop the dialog from opening.
		res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
		
		mainPanel = new ABSGridBagPanel();
		
		try {
			allowSecretEmployeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
		} catch (Exception e) {
			allowSecretEmployeeNumber = false;
			ExceptionHandler.handle(e);
		}
        
		Employee systemUserEmployee = null;

        try {
            systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        lblEmployee = new JLabel(res.getString("lblEmployee"));
        
        srfEmployee = new JABSEmployeeSearchField(calledFromDialog);
        srfEmployee.setNotNull(true);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        srfEmployee.setFilterForCurrentPlantOnly(true);
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEmployee.setLabelFor(srfEmployee);
        
        if (allowSecretEmployeeNumber) {
            srfEmployee.setAllowAsterix(true);
        } else {
            srfEmployee.setAllowAsterix(false);
        }
        
        srfEmployee.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Keeps the saved secret value in step with each new employee selection, but only
                // while secret numbers are allowed.
                if (evt.getPropertyName().equalsIgnoreCase("selectedItem")) {
                    if (evt.getSource() == srfEmployee) {
                        if (allowSecretEmployeeNumber) {
                            ((JABSStringTextField) srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(((Employee) srfEmployee.getPersistentObject()).getEmployeeNumber()));
                        }
                    }
                }
            }
        });
        
        
        // The logged-in user's employee is preselected and the field locked only if looking up
        // their number through the field returns a result, meaning they pass its plant and dialog
        // filters; otherwise the field stays open for choice.
        if (systemUserEmployee != null
                && srfEmployee.getPersistentObjectForCode(String.valueOf(systemUserEmployee.getEmployeeNumber()), false) != null) {
            srfEmployee.setPersistentObject(systemUserEmployee);
            srfEmployee.setEnabled(false);
            if (allowSecretEmployeeNumber) {
                ((JABSStringTextField) srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(systemUserEmployee.getEmployeeNumber()));
            }
        }
        
        // Combo box for the reason of the rejection, filled on refresh
        cmbRejectReasonCode = ReasonCodeComboBox.createComboBoxEmpty(null);
        cmbRejectReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        
        lblReasonCode = new JLabel(res.getString("lblReasonCodeForRejection"));
        
        lblReasonCode.setLabelFor(cmbRejectReasonCode);
        
        // row++ after the first pair puts the employee on row 1 and the reason code on row 2.
        int row = 1;
        mainPanel.addComponent(lblEmployee, row, 1);
        mainPanel.addComponent(srfEmployee, row++, 2);
        
        // After the employee add a combo box for the reason code for rejection
        mainPanel.addComponent(lblReasonCode, row, 1);
        mainPanel.addComponent(cmbRejectReasonCode,row++, 2);
        
	}
	
	private ReasonCode getSelectedReasonCode() {
		return (ReasonCode) cmbRejectReasonCode.getSelectedItem();
		
	}
	
	/**
	 * Loads reason codes for the dialog code given to the constructor.
	 */
	private void refreshReasonCodeCombo() {
        cmbRejectReasonCode.setDialogCode(calledFromDialog);
        cmbRejectReasonCode.refresh(null);
    }
	
	
	@Override
	public boolean actionOk() {

		//Let us check if an Employee and a Rejection Reason were entered
		if(validateFields()) {
	       
	       	if(!rejectAndClone) {
	       		
		       	//Let us update the database that this batch is rejected
				rejectBatch();
				// A failed save keeps this dialog and its parent open so the user can retry.
				if (!rejectionSaved) {
					return false;
				}
				
	       		dispose();
	       		
	       		if(parentDialog != null) {
    	   			parentDialog.dispose();
    	   		}
    	   		
    	   		if(parentPresentationObject != null) {
    	   			parentPresentationObject.clearFieldsAfterClosingChildDialog();
    	   		}
    	   		
    	   		return true;
			}else {
								
				// Nothing is saved on this path; every value is copied from the DTO onto a new
				// batch object that is passed on to CleanroomBatchDialog.
				CleanroomBatch rejectedCleanroomBatch = new CleanroomBatch(cleanroomBatchDto.getID()); 
					
				// Let us set the selected Rejection Reason Code
				rejectedCleanroomBatch.setRejectionReasonCode(getSelectedReasonCode());
				
				// Let us set the Employee that rejected the batch
				rejectedCleanroomBatch.setRejectedEmployee(srfEmployee.getSelectedEmployee());
				
				// Let us set the internal cart that this cleanroom batch was using
				rejectedCleanroomBatch.setInternalCart(new Cart(cleanroomBatchDto.getInternalBatchCardID()));
				
				// Let us set the washing process that this cleanroom batch was using
				rejectedCleanroomBatch.setWashingProcess(new WashingProcess(cleanroomBatchDto.getWashingProcessID()));
				
				// Let us set the Machine Compartment that this cleanroom batch was using
				rejectedCleanroomBatch.setMachineCompartment(new MachineCompartment(cleanroomBatchDto.getMachineCompartmentID()));
				
				// Let us set the Batch Number of this cleanroom batch
				rejectedCleanroomBatch.setCleanRoomBatchNumber(cleanroomBatchDto.getBatchNumber());
				
				try {
					// Modality is dropped before the batch dialog is opened from this one.
					setModal(false);
					new CleanroomBatchDialog(parentFrame, new CleanroomBatch(cleanroomBatchDto.getID()), rejectedCleanroomBatch);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return false;
				}
				
				
				return true;
			}
		}
		
		
		
		
		return false;
	}
	
	
	/**
	 * Copies the reason, employee, the DTO's current batch status and its internal cart onto a
	 * batch object with the same ID, then calls the server. rejectionSaved becomes true only if
	 * that call returns; a ServerArchipelException sets it false and is reported.
	 */
	private void rejectBatch() {
		
		try {
			
			CleanroomBatch cleanroomBatch = new CleanroomBatch(cleanroomBatchDto.getID());
			//Let us set the rejection reason
			cleanroomBatch.setRejectionReasonCode(getSelectedReasonCode());
			
			//Let us set the employee
			cleanroomBatch.setRejectedEmployee(srfEmployee.getSelectedEmployee());
			
			cleanroomBatch.setBatchStatus(cleanroomBatchDto.getBatchStatus());
		
			cleanroomBatch.setInternalCart(new Cart(cleanroomBatchDto.getInternalBatchCardID()));
			
			//Let us call the update Service at the Server Side
			ProxyAppServer.getInstance().getOrsMgr().updateAfterBatchRejection(cleanroomBatch, cleanroomBatchDto.getInternalBatchCardID());
			rejectionSaved = true;
		
		} catch (ServerArchipelException e) {
			rejectionSaved = false;
			ExceptionHandler.handle(e);
		
		}
		
        
	}

	/**
	 * Checks the employee before the reason code and reports only the first missing one, returning
	 * false at once.
	 */
	private boolean validateFields() {
		if(srfEmployee.getSelectedEmployee() == null) {
			JOptionPane.showMessageDialog(this, res.getString("errorEmployeeShouldBeFilled"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		
		if(getSelectedReasonCode() == null) {
			JOptionPane.showMessageDialog(this, res.getString("errorRejectionReasonShouldBeFilled"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			
            
			return false;
		}
		
		return true;
	}

}
