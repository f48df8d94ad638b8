/*
 * Dialog that asks for an employee and, in print mode, a cart before it prints a cleanroom batch
 * card, closes the batch, or both. actionOk validates the fields, then in print mode stores the
 * print data and queues the report on a background thread, then closes the batch when the parent
 * dialog is a CloseCleanroomBatchDialog. The batch DTO is shared with the caller and with the
 * print job, and the print step writes the print timestamp and cart ID into it.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.Employee;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.newprintingengine.JReportPreviewFrameNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PrintCleanroomBatchDialog extends ABSSelectionDialog
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	  
	private JLabel lblEmployee;
	private JABSEmployeeSearchField srfEmployee;
	
	private JLabel lblCart;
	private CartComboBox cmbCart;
	
	/**
	 * Read from the SECRETEMPLOYEENUMBER server setting, and false when that read fails; when
	 * true, the employee number is kept as the editor's saved secret value.
	 */
	private boolean allowSecretEmployeeNumber;
	
	private DTOCleanroomBatch cleanroomBatchDto;
	
	/**
	 * OK closes the batch and disposes this parent only when it is a CloseCleanroomBatchDialog.
	 */
	private JDialog parentDialog;
	
	/**
	 * True adds the cart row and enables printing; false asks for an employee only.
	 */
	private boolean isPrint;
	
	private JCleanroomBatch parentPresentationObject;
	
	/**
	 * Dummy constructor
	 */
	public PrintCleanroomBatchDialog(Frame parentFrame)
	{
		// With a null DTO and isPrint false, intializeCart only sets the title and never reads the
		// DTO.
		this(parentFrame, null, false, null, null, false);
	}

	/**
	 * Constructor
	 * @param parentFrame
	 */
	public PrintCleanroomBatchDialog(Frame parentFrame, 
			                         DTOCleanroomBatch cleanroomBatchDto,
			                         boolean modal, 
			                         JDialog parentDialog,
			                         JCleanroomBatch parentPresentationObject,
			                         boolean isPrint)
	{
		super(parentFrame, false, modal, "");
		this.parentDialog = parentDialog;
		this.cleanroomBatchDto = cleanroomBatchDto;
		this.parentPresentationObject = parentPresentationObject;
		this.isPrint = isPrint;
		// intializeCart adds the cart row to mainPanel, so mainPanel must already exist at this
		// point.
		intializeCart();
		// The dialog shows itself at the end of construction, so callers do not call setVisible.
		setVisible(true);
	}
	
	/**
	 * Prints and/or closes the batch after the fields are validated
	 * @return true if the fields were valid
	 */
	public boolean actionOk()
	{
		if (validateFields())
		{
			if (isPrint)
			{
				// The printed date and cart are stored before the card is queued on another thread,
				// so the report reads them.
				updateDataForPrintedBatch();
				printCleanroomBatch();
			}
			// instanceof is false for a null parent, so with no parent dialog the batch is not
			// closed here.
			if (parentDialog instanceof CloseCleanroomBatchDialog)
			{
				closeBatchAction();
				parentDialog.dispose();
			}
			if (parentPresentationObject != null)
			{
				parentPresentationObject.clearFieldsAfterClosingChildDialog();
			}
			
			JReportPreviewFrameNew.getInstance().requestFocus();
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.ABSGridBagDialog#initializeMainPanel()
	 */
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
		  
		mainPanel = new ABSGridBagPanel();
		
		try
		{
			// A failed read falls back to false, which disallows the asterisk in the employee
			// field.
			allowSecretEmployeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
		}
		catch(Exception e)
		{
			allowSecretEmployeeNumber = false;
			ExceptionHandler.handle(e);
		}
		
		// This is null when the user profile lookup fails, and then the field stays editable and
		// empty.
		Employee systemUserEmployee = getSystemUserEmployee();
		
			//employee 
			lblEmployee = new JLabel(res.getString("lblEmployee"));
			srfEmployee = new JABSEmployeeSearchField("CleanroomBatchStatusControl");
			srfEmployee.setNotNull(true);
			srfEmployee.setFilterForActivePlantAndDialog(true);
			srfEmployee.setFilterForCurrentPlantOnly(true);
			srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblEmployee.setLabelFor(srfEmployee);
		    if (allowSecretEmployeeNumber)
		    {
		       srfEmployee.setAllowAsterix(true);
		    }
		    else
		    {
		       srfEmployee.setAllowAsterix(false);
		    }
		    srfEmployee
			    .addPropertyChangeListener(new java.beans.PropertyChangeListener()
			    {
			    	
				    public void propertyChange(java.beans.PropertyChangeEvent evt)
				    {
					    // Reacts only to selectedItem changes from this field, so other property
					    // events leave the saved secret value unchanged.
					    if (evt.getPropertyName().equalsIgnoreCase("selectedItem")
						    && evt.getSource() == srfEmployee)
					    {
                           if (allowSecretEmployeeNumber)
                           {
                              ((JABSStringTextField) srfEmployee.getEditor()
							    .getEditorComponent()).setSavedSecretValue(String
							    .valueOf(((Employee) srfEmployee
								    .getPersistentObject()).getEmployeeNumber()));
                           }
					    }
				    }
			    });
			// The logged-in user's employee is filled in and locked only when the field's own
			// lookup finds that employee number; for example, if employee 1234 is not in the
			// current plant, "1234" finds nothing and the user must choose.
			if (systemUserEmployee != null
					&& srfEmployee.getPersistentObjectForCode(String
							.valueOf(systemUserEmployee.getEmployeeNumber()), false) != null)
			{
				srfEmployee.setPersistentObject(systemUserEmployee);
				srfEmployee.setEnabled(false);
				if (allowSecretEmployeeNumber)
				{
					((JABSStringTextField) srfEmployee.getEditor()
							.getEditorComponent())
							.setSavedSecretValue(String.valueOf(systemUserEmployee
									.getEmployeeNumber()));
				}
			}
			// The employee goes on row 1; in print mode intializeCart adds the cart on row 2.
			mainPanel.addComponent(lblEmployee, 1, 1);
			mainPanel.addComponent(srfEmployee, 1, 2);
	}
	
	private void intializeCart()
	{
		if (isPrint)
		{
			cmbCart = CartComboBox.createComboBox();
			cmbCart.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbCart.refreshModify(cleanroomBatchDto.getID());
			// Clears any selection, so the user must pick a cart unless the batch already has one.
			cmbCart.setSelectedItem(null);
			// A stored cart ID above 0 is preselected and locked; 0 or below leaves the choice
			// open, and validateFields then demands a cart.
			if (cleanroomBatchDto.getInternalBatchCardID() > 0)
			{
				cmbCart.refreshExtraObjectAndSelect(new Cart(cleanroomBatchDto.getInternalBatchCardID()));
				cmbCart.setEnabled(false);
			}
			
			lblCart = new JLabel(res.getString("lblCart"));
			lblCart.setLabelFor(cmbCart);
			mainPanel.addComponent(lblCart, 2, 1);
			mainPanel.addComponent(cmbCart, 2, 2);
			
			setTitle(res.getString("titlePrintBatchCard"));
			// Packs only here, because only this branch adds a row after the layout was built.
			pack();
		}
		else
		{
			setTitle(res.getString("titleEmployee"));
		}
	}
	
	private Employee getSystemUserEmployee()
	{
		Employee systemUserEmployee = null;
		try
		{
			systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee(); 
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		return systemUserEmployee;
	}
	
	private Cart getSelectedCart()
	{
		// Returns null when nothing is selected, which validateFields rejects before the cart's ID
		// is read.
		return (Cart) cmbCart.getSelectedItem();
	}
	
	/*
	 * Methods for batch printing
	 */
	private void updateDataForPrintedBatch()
    {
        try
        {
        	// A CleanroomBatch is built from the ID alone, then given the printing employee and
        	// cart, and sent to the server.
        	CleanroomBatch cleanroomBatch = new CleanroomBatch(cleanroomBatchDto.getID());
        	// The shared DTO gets the timestamp and cart ID in place, so the print job and the
        	// caller see the same values.
        	cleanroomBatchDto.setBatchCardPrintedDate(new Timestamp(System.currentTimeMillis()));
        	cleanroomBatchDto.setInternalBatchCardID(getSelectedCart().getID());
        	cleanroomBatch.setBatchCardPrintedEmployee(srfEmployee.getSelectedEmployee());
        	cleanroomBatch.setInternalCart(getSelectedCart());
        	ProxyAppServer.getInstance().getOrsMgr().updatePrintedCleanroomBatch(cleanroomBatch);
        } catch (ServerArchipelException e)
        {
            // A server error is reported but not rethrown, so actionOk still goes on to print.
            ExceptionHandler.handle(e);
        }
      
    }
    
    private boolean validateFields()
    {
    	// An employee is always required; a cart is required only in print mode. Each failure
    	// shows an error and returns false.
    	if(srfEmployee.getSelectedEmployee() == null)
    	{
    		JOptionPane.showMessageDialog(this, res.getString("errorEmployeeShouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	if(isPrint)
    	{
    		if(getSelectedCart() == null)
    		{
    			JOptionPane.showMessageDialog(this, res.getString("errorCartShouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        		return false;
    		}
    	}
    	return true;
    }
    
    private void printCleanroomBatch()
	{
		ExecutorService service = null;
		try
		{
			// A new single-thread executor is used for each print; shutdown in the finally block
			// still lets the submitted job run but accepts no more jobs.
			service = Executors.newSingleThreadExecutor();
			service.submit(new PrintCleanroomBatch(cleanroomBatchDto));
		}
		catch (Exception e)
		{
			// Only errors raised while submitting land here; errors during the report are handled
			// inside PrintCleanroomBatch.run.
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		finally
		{
			if(service != null)
			{
				service.shutdown();
			}
		}
	}
    
	/*
	 * Methods for batch closing
	 */
    public void closeBatchAction()
    {
    	try
    	{
    		CleanroomBatch cleanroomBatch = new CleanroomBatch(cleanroomBatchDto.getID());
    		cleanroomBatch.setClosingEmployee(srfEmployee.getSelectedEmployee());
    		// In print mode the cart comes from the combo box; otherwise it comes from the cart ID
    		// already stored in the DTO.
    		if(isPrint)
    		{
    			cleanroomBatch.setInternalCart(getSelectedCart());
    		}
    		else
    		{
    			cleanroomBatch.setInternalCart(new Cart(cleanroomBatchDto.getInternalBatchCardID()));
    		}
    		cleanroomBatch.setRepairBatch(cleanroomBatchDto.isRepairBatch());
    		ProxyAppServer.getInstance().getOrsMgr().closeCleanroomBatch(cleanroomBatch, 1);
    	} 
    	catch (ServerArchipelException e)
        {
            ExceptionHandler.handle(e);
        }
    	// Disposes this dialog even when closing the batch failed.
    	this.dispose();
    }
}
