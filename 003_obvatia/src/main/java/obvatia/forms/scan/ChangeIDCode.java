/*
 * Dialog that replaces the primary ID code of one record, or its secondary code when a secondary
 * configuration exists. The record can be a unique item, a container or a residential item. Each
 * constructor stores its record, sets packageType (3 for a container, 5 for a residential item,
 * otherwise the inherited value) and works out isSecondaryConfigDefined before the dialog is
 * shown. On OK, processForIDCode picks a change method by packageType. That method calls the
 * matching server manager, updates the local record, may print a new code label and reports
 * success. A successful change sets isCodeValid, which makes the window-close handler tell the
 * process listener to refresh.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Container;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.delivery.JContainerReg;
import obvatia.forms.pwb.JUniqueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ChangeIDCode extends IDCodesSelectionDialog
{
    ABSResourceBundle res;
    private ABSRBBtnGroup rbCurrentIDCode;
    private JLabel lblPrimaryIDCode;
    private JLabel lblChange;
    private JLabel lblPrimaryID;
    private JLabel lblSecondaryID;
    /**
     * When true, the form offers a choice between primary and secondary, and the change methods
     * may target the secondary code.
     */
    private boolean isSecondaryConfigDefined;
    private UniqueItem currentUniqueItem;
    private Container currentContainer;
    private UniqueResidentialItem currentUniqueResidentialItem;
    private ArrayList secondaryConfigurations;
    /**
     * Set only after a change method returns normally. It is cleared again once the close event
     * has triggered the listener refresh.
     */
    private boolean isCodeValid = false;
    private Frame parentFrame;
    
    public ChangeIDCode() throws Exception {
    	// Passes no listener, configurations, item or printer, asks for a separate thread and does
    	// not show the dialog.
    	this(MainFrame.getInstance(),null,null,null,null,null,true,false);
    }

    public ChangeIDCode(Frame f,ABSProcessListener processListener,ArrayList configurations,UniqueItem currentUniqueItem,LabelPrinter labelPrinter, boolean separateThread) throws Exception{
        // The primary configurations are also passed as the secondary ones, and the dialog is
        // shown at once.
        this(f, processListener,configurations,currentUniqueItem,labelPrinter,configurations,separateThread,true);
    }

    public ChangeIDCode(Frame f,ABSProcessListener processListener,ArrayList configurations,UniqueItem currentUniqueItem,LabelPrinter labelPrinter,
    		ArrayList secondaryConfigurations, boolean separateThread, boolean showDialog) throws Exception{
        super(f,processListener,configurations,labelPrinter,separateThread);
        this.currentUniqueItem = currentUniqueItem;
        this.secondaryConfigurations = secondaryConfigurations;
        parentFrame = f;
		isSecondaryConfigDefined = false;
		// Only a non-empty list is checked. For null or empty, the primary/secondary choice stays
		// off.
		if(secondaryConfigurations != null && secondaryConfigurations.size() >= 1)
			isSecondaryConfigDefined = ABSScanSettings.isSecondaryConfigurationDefined(secondaryConfigurations);
        setTitle(res.getString("titleChange_ID_Code"));//change ID Code
        if(showDialog) showDialog();
    }
    //Change Container ID
    public ChangeIDCode(Frame f, ABSProcessListener processListener,ArrayList configurations,Container currentContainer,ArrayList secondaryConfigurations) throws Exception{
        // Containers get no label printer and no separate thread. They use packageType 3, and the
        // print-label checkbox is unchecked and hidden.
        super(f, processListener, configurations, null, false);
        this.currentContainer = currentContainer;
        parentFrame = f;
        setTitle(res.getString("titleChange_ID_Code"));//change ID Code
        packageType = 3;
        cbPrintNewCodeLabel.setSelected(false);
        cbPrintNewCodeLabel.setVisible(false);
		this.secondaryConfigurations = secondaryConfigurations;
		isSecondaryConfigDefined = ABSScanSettings.isSecondaryConfigurationDefined(secondaryConfigurations);        
        showDialog();
	            
    }
    //Change ID Code for residential item
    public ChangeIDCode(Frame f, ABSProcessListener processListener,ArrayList configurations,UniqueResidentialItem currentUniqueResidentialItem,
    		LabelPrinter labelPrinter, ArrayList secondaryConfigurations) throws Exception{
        // Residential items always use a separate thread and packageType 5.
        super(f, processListener, configurations, labelPrinter, true);
        this.currentUniqueResidentialItem = currentUniqueResidentialItem;
        this.secondaryConfigurations = secondaryConfigurations;
        parentFrame = f;
        packageType = 5;
        isSecondaryConfigDefined = false;
		if(secondaryConfigurations != null && secondaryConfigurations.size() >= 1)
			isSecondaryConfigDefined = ABSScanSettings.isSecondaryConfigurationDefined(secondaryConfigurations);
        setTitle(res.getString("titleChange_ID_Code"));//change ID Code
        showDialog();
        
    }

	public void showDialog() throws Exception{
    	// The hook runs before the superclass shows the dialog.
    	showOnlyScanOption();
		super.showDialog();
	}
	
	/**
	 * Hook called before the dialog is shown; does nothing by default.
	 * @throws Exception
	 */
	public void showOnlyScanOption() throws Exception{
	
	}

	public boolean actionOk() {
		// With the scan option (value 1), the typed code must pass isIDCodeValid first. With
		// generate (value 2), the field is not checked here.
		if(rbScanOrGenerate.getSelectedValue() == 1) {// scan option selected
			if(!isIDCodeValid(txtIDCode.getText())) return false;
		}
		try {
			String newIDCode = txtIDCode.getText();
			// The change methods report their own failures and then rethrow them, so the catch
			// below keeps the dialog open.
			processForIDCode(newIDCode);

			// Reached only when processForIDCode did not throw.
			closed = true;
		}catch (Exception ex) {
			// Only logged here, since the change method already showed its error. Returning false
			// reports that OK failed.
			ExceptionHandler.handleWithLogOnly(ex, "Error"); 
			return false;
		}
		return true;
	}

	protected void processForIDCode(String newIDCode){
		// Value 3 selects the container path and 5 the residential-item path. Any other value,
		// such as 1, goes to the unique-item path.
		switch(packageType){
		case 3:{
			changeContainerIDCode(newIDCode);
			break;
		}
		case 5:{
        	changeUniqueResidentialItemIDCode(newIDCode);
        	break; 
		}
		default: {
			changeUniqueItemIDCode(newIDCode);
		}
		}
		// Reached only if the chosen change method returned without throwing, so the close handler
		// refreshes the listener only after a change that went through.
		isCodeValid = true;
	}
	
    protected void changeUniqueItemIDCode(String newIDCode)
    {
        boolean isPrimary = true;
		// Generate applies only when a generation configuration exists and option 2 is selected.
		if(genConfig != null && rbScanOrGenerate.getSelectedValue() == 2) isGenerate = true;//generate option selected 
		// The secondary code is targeted only when secondary configurations are defined and button
		// 2 is selected. Otherwise the primary code changes.
		if(isSecondaryConfigDefined && rbCurrentIDCode.getSelectedValue() == 2) isPrimary = false;
        try
        {
            // newIDCode is replaced by the server's returned value, and that returned value is
            // what gets stored on the item.
            newIDCode = ProxyAppServer.getInstance().getScanMgr().changeIDCode(currentUniqueItem, newIDCode,isPrimary,isGenerate);
            currentUniqueItem.setPrimaryID(newIDCode);
            // A label preview opens when the box is checked and either the item has no customer or
            // it has a code label layout.
            if(cbPrintNewCodeLabel.isSelected() && (currentUniqueItem.getCustomer()==null || 
            		(currentUniqueItem.getCustomer()!=null && currentUniqueItem.getCodeLabelLayout()!=null)))
            {
            	new PrintLabelPreviewDialog(MainFrame.getInstance(),currentUniqueItem,1,labelPrinter, currentUniqueItem.getCodeLabelLayout(),1);
            }
            JOptionPane.showMessageDialog(this, res.getString("msgSuccessChange"), "", JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
        	// The failure is shown to the user and then rethrown unchecked, so processForIDCode
        	// stops before it sets isCodeValid.
        	ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_change_the"));
        	throw new RuntimeException(e);
        }
    }// changeUniqueItemIDCode()

    protected void changeUniqueResidentialItemIDCode(String newIDCode)
    {
        boolean isPrimary = true;
		if(genConfig != null && rbScanOrGenerate.getSelectedValue() == 2) isGenerate = true;//generate option selected 
		if(isSecondaryConfigDefined && rbCurrentIDCode.getSelectedValue() == 2) isPrimary = false;
        try
        {
            newIDCode = ProxyAppServer.getInstance().getPWBMgr().changeIDCode(currentUniqueResidentialItem, newIDCode,isPrimary,isGenerate);
            currentUniqueResidentialItem.setPrimaryid(newIDCode);
            // Residential labels need a client. The layout is then fetched from the server, and a
            // failure there is reported but does not undo or stop the change.
            if(cbPrintNewCodeLabel.isSelected() && currentUniqueResidentialItem.getClient()!=null)
            {
            	// get the code label layout for the residential item
            	LabelLayout codeLabelLayout = null;
            	try {
            		codeLabelLayout = ProxyAppServer.getInstance().getPWBMgr().getCodeLabelLayoutForResidentialItem(
            			currentUniqueResidentialItem.getID(), false);
            	} catch (Exception ex) {
            		ExceptionHandler.handle(ex);
            		codeLabelLayout = null;
            	}
            	// Without a layout no preview opens, but the success message still appears.
            	if (codeLabelLayout != null)
	            	new PrintLabelPreviewDialog(parentFrame, currentUniqueResidentialItem, 
            			3, labelPrinter, codeLabelLayout,1);
            }
            JOptionPane.showMessageDialog(parentFrame, res.getString("msgSuccessChange"), "", JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
        	ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_change_the"));
        	throw new RuntimeException(e);
        }
    }// changeUniqueResidentialItemIDCode

    protected void changeContainerIDCode(String newIDCode)
    {
        boolean isPrimary = true;
		isGenerate = true;//enforce generate option selected always for Container
		if(isSecondaryConfigDefined && rbCurrentIDCode.getSelectedValue() == 2) isPrimary = false;
        try
        {
            // This server call returns nothing, so the typed code itself is stored as the
            // container's primary ID.
            ProxyAppServer.getInstance().getDeliveryMgr().changeContainerIDCode(currentContainer, newIDCode,isPrimary);
            currentContainer.setPrimaryID(newIDCode);
            JOptionPane.showMessageDialog(this, res.getString("msgSuccessChange"), "", JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
        	ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_change_the"));
        	throw new RuntimeException(e);
        }
    }// changeContainerIDCode()
    
    @Override
	public void initializeMainPanel() throws Exception{
		super.initializeMainPanel();
        // The bundle is loaded after the superclass has built its panel. The radio-button texts
        // come from the same bundle.
        res = ABSResourceBundle.getBundle("MaintainUnique_Res");
        lblChange = new JLabel(res.getString("lblChange"));//Change:
        lblPrimaryIDCode = new JLabel(res.getString("lblPrimary_ID_Code1"));
		// The buttons carry value 1 for primary and 2 for secondary, the values the change methods
		// and the listener test.
		rbCurrentIDCode = new PrimaryOrSecondaryRBBtnGroup().createABSRBBtnGroup();
		rbCurrentIDCode.getRBButton(1).setOpaque(true);
		rbCurrentIDCode.getRBButton(2).setOpaque(true);
		// Switching the selection re-binds the input field's configurations, as done in
		// PrimaryOrSecondaryChangeListener.
		rbCurrentIDCode.addPropertyChangeListener(new PrimaryOrSecondaryChangeListener());
        lblPrimaryID = new JLabel();
        lblSecondaryID = new JLabel();
	}
    
    public void fillFields()
    {
        // Type 1 is the unique-item form and type 5 the residential form. Any other value is
        // treated as the container form.
        if(packageType == 1)
        {
            if(currentUniqueItem!=null)
                lblPrimaryID.setText(currentUniqueItem.getPrimaryID());
            if(currentUniqueItem!=null)
                lblSecondaryID.setText(currentUniqueItem.getSecondaryID());
        }
        else if (packageType == 5){
        	lblPrimaryID.setText(currentUniqueResidentialItem.getPrimaryid());
            lblSecondaryID.setText(currentUniqueResidentialItem.getSecondaryid());	
        }
        else
        {
            //we are in "Change Container ID" form
            lblPrimaryID.setText(currentContainer.getPrimaryID());
            lblSecondaryID.setText(currentContainer.getSecondaryID());
        }
    }//fillFields();
    
	protected void afterInitializeMainPanel() {
    	int lineNo = 1;
		mainPanel.addComponent(lblChange,lineNo,1);//Change:
    	// With secondary configurations defined, two rows show a radio button and the current
    	// code, and primary is preselected. Without them, a plain label row shows only the primary
    	// code.
    	if(isSecondaryConfigDefined){
	    	mainPanel.addComponent(rbCurrentIDCode.getRBButton(1),lineNo,2);//Primary ID Code
	    	mainPanel.addComponent(lblPrimaryID,lineNo,3);
	    	lineNo++;
	    	mainPanel.addComponent(rbCurrentIDCode.getRBButton(2),lineNo,2);//Secondary ID Code
	    	mainPanel.addComponent(lblSecondaryID,lineNo,3);
	    	rbCurrentIDCode.setSelectedValue(1);
    	}
    	else{
	      	mainPanel.addComponent(lblPrimaryIDCode,lineNo,2);//Primary ID Code:
	     	mainPanel.addComponent(lblPrimaryID,lineNo,3);
    	}
    	lineNo++;
    	// Without a generation configuration, only the scan label, field and print checkbox are
    	// added. With one, the scan and generate radio buttons sit in column 1 around them.
    	// Example with secondary defined and a configuration present: rows 1 and 2 hold primary
    	// and secondary, row 3 the scan button and field, row 4 the checkbox, row 5 the generate
    	// button.
    	if(genConfig == null){
			mainPanel.addComponent(lblScanIDCode,lineNo,1);//Scan ID Code
        	mainPanel.addFilledComponent(txtIDCode,lineNo,2,2,1,1);
			lineNo++;
			mainPanel.addComponent(cbPrintNewCodeLabel, lineNo, 2, 2, 1);
    	}
    	else{
			mainPanel.addComponent(rbScanOrGenerate.getRBButton(1),lineNo,1);
	    	mainPanel.addFilledComponent(txtIDCode,lineNo,2,2,1,1);
			lineNo++;
			mainPanel.addComponent(cbPrintNewCodeLabel, lineNo, 2, 2, 1);
			lineNo++;
			mainPanel.addComponent(rbScanOrGenerate.getRBButton(2),lineNo,1);
    	}
    	boolean disableSecondary = false;
    	// If the record has no secondary code yet, both primary/secondary buttons are disabled.
    	// This leaves the primary selection made above locked in.
    	if(packageType == 1) disableSecondary = isSecondaryConfigDefined && currentUniqueItem.getSecondaryID() == null; 
    	else if (packageType == 5){
    		disableSecondary = isSecondaryConfigDefined && currentUniqueResidentialItem.getSecondaryid() == null; 
    	}
    	else disableSecondary = isSecondaryConfigDefined && currentContainer.getSecondaryID() == null; 
    	if(disableSecondary){
    		rbCurrentIDCode.getRBButton(1).setEnabled(false);
    		rbCurrentIDCode.getRBButton(2).setEnabled(false);
    	}
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}//afterInitializeMainPanel()
    	    
	public boolean isOpenComportsOnCurrentForm() {		
		return false;
	}
	
	/**
	 * This method is called when the frame is opened/closed/iconified...
	 * */
	protected void processWindowEvent(WindowEvent e){  
		// Refresh happens only on the closed event after a change that went through. Each of the
		// three listener types shown refreshes both ID codes.
		if(e.getID() == WindowEvent.WINDOW_CLOSED && isCodeValid){
			if(processListener instanceof JUniqueItem){
				((JUniqueItem)processListener).refreshAfterChangingIDCode();
				((JUniqueItem)processListener).refreshAfterAddingSecondaryID();
			}
			else if(processListener instanceof JContainerReg){
				((JContainerReg)processListener).refreshAfterChangingIDCode();
				((JContainerReg)processListener).refreshAfterAddingSecondaryID();
			}
			else if (processListener instanceof JUniqueResidentialItem){
				((JUniqueResidentialItem)processListener).refreshAfterChangingIDCode();
				((JUniqueResidentialItem)processListener).refreshAfterAddingSecondaryID();
			}
			// Cleared so that a later close event does not refresh again.
			isCodeValid = false;
		}
		super.processWindowEvent(e);
	}	

	private class PrimaryOrSecondaryChangeListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getSource() == rbCurrentIDCode) {
				// OK is disabled on every switch between primary and secondary.
				btnOk.setEnabled(false);
				if(genConfig != null){
					// Scan/generate stays usable only when the generation configuration targets
					// the selected code: primary with a primary-ID configuration, secondary with a
					// non-primary one. Example: secondary selected while isPrimaryID() is true
					// gives false, so scan (1) is forced and both buttons are disabled.
					boolean enableScanAndGenerateButtons = (rbCurrentIDCode.getSelectedValue() == 1 && genConfig.isPrimaryID() )
					|| (rbCurrentIDCode.getSelectedValue() == 2 && genConfig.isPrimaryID() == false);
					if(!enableScanAndGenerateButtons) rbScanOrGenerate.setSelectedValue(1);
					rbScanOrGenerate.getRBButton(1).setEnabled(enableScanAndGenerateButtons);
					rbScanOrGenerate.getRBButton(2).setEnabled(enableScanAndGenerateButtons);
					if(!enableScanAndGenerateButtons) 
						rbScanOrGenerate.setSelectedValue(1);
				}
				// The filter is cleared, and the field is bound to the primary or secondary
				// configurations to match the selection.
				txtIDCode.clearFilter();
				if(rbCurrentIDCode.getSelectedValue() == 1) txtIDCode.setUniqueIdConfigurations(configurations);
				else txtIDCode.setUniqueIdConfigurations(secondaryConfigurations);
			}
		}
	}// PrimaryOrSecondaryChangeListener
	
	private class PrimaryOrSecondaryRBBtnGroup extends ABSRBBtnGroupModel{
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		PrimaryOrSecondaryRBBtnGroup(){
			// There are two options: value 1 with the primary ID code text, value 2 with the
			// secondary.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblPrimary_ID_Code1");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblSecondary_ID_Code");
		}//PrimaryOrSecondaryRBBtnGroup() 
		
	}//PrimaryOrSecondaryRBBtnGroup
	
	public void updateIDCodesLabels(String primaryID, String secondaryID){
		lblPrimaryID.setText(primaryID);
		lblSecondaryID.setText(secondaryID);
	}
	public void stopReading(){
		// Does nothing when the input field has not been created.
		if(txtIDCode != null) txtIDCode.stopReading();
	}
}
