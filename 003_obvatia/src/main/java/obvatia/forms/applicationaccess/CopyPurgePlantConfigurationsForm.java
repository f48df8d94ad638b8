package obvatia.forms.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Title: CopyPurgePlantConfigurationsForm</p>
 *
 * <p>Description: Dialog to select source plant from which your configuration will be copied . 
 * Destination plant is passed as constructor parameter.
 * </p>
 *
 */
@SuppressWarnings("serial")
public class CopyPurgePlantConfigurationsForm extends ABSSelectionDialog {	
	
	/**
	 * Resource for translations
	 */
	private ABSResourceBundle res;		
	
	/**
	 * Table panel which holds list of this dialogs
	 */
	private JABSTablePanel tablePanel;	
			
	/**
	 * Destination Plant to format configuration into
	 */
	private Plant destinationPlant;	
	
	
	
	/**
	 * Component for source plant
	 */
	private JLabel lblSourcePlant;
	private PlantComboBox cmbSourcePlant;	
	
	/**
	 * Component for destination plant
	 */
	private JLabel lblDestinationPlant;
	private JABSRedisplayField txtDestinationPlant;
	
	
	
	/**
	 * Components for action
	 */
	private JLabel lblAction;
	private ABSRBBtnGroup btnAction;	
	
	
	/**
	 * Custom form which shows progress bar while execution on server is active
	 */
	private JGenerationProgress progressDlg;
		
		
	
	/**
	 * Default constructor
	 */
	public CopyPurgePlantConfigurationsForm() {
		// The default constructor passes a placeholder plant with ID -1 so the destination is
		// never null; the source list is then refreshed relative to that ID.
		this(MainFrame.getInstance(), null, new Plant(-1L));
	}
	
	
	/**
	 * Constructor which accepts Panel with list of pallets and destination plant
	 * Parameters tablePanel can be null. destinationPlant should be passed
	 */
	public CopyPurgePlantConfigurationsForm(JFrame dialog, JABSTablePanel tablePanel, Plant destinationPlant) {
		// The base constructor calls initializeMainPanel, so res and the components exist before
		// the lines below use them.
		super(dialog, true, false, ""); 		
		this.tablePanel = tablePanel;
		this.destinationPlant = destinationPlant;
				
		setTitle(res.getString("titleDlgCopyFromPlant"));		
				
		
		// Without a destination plant the source combo stays empty, so OK remains disabled.
		if (destinationPlant != null) {
			txtDestinationPlant.setText(destinationPlant.getCode(), destinationPlant.getName());
			cmbSourcePlant.refreshForCopyPurgePlantConfiguration(destinationPlant.getID());	//excluding source & destination plants			
		}
		
		// Sets the initial OK state, because the listeners only react to later selection changes.
		btnOk.setEnabled(cmbSourcePlant.getSelectedItem()!=null); //enable ok button only if combobox is selected	
	}	
	
	
	@Override
	public void initializeMainPanel() throws Exception{
		res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
		
		lblSourcePlant = new JLabel();
		lblSourcePlant.setText(res.getString("lblCopyFromPlant_Text"));
		
		cmbSourcePlant = PlantComboBox.createEmptyComboBox();
		cmbSourcePlant.setNotNull(true);
		cmbSourcePlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbSourcePlant.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// DESELECTED is also fired when one item is replaced by another, just before the
				// SELECTED event, so the button ends enabled after a switch.
				if (e.getStateChange() == ItemEvent.DESELECTED) {	//if combo item is being unselected, then diasble button
					btnOk.setEnabled(false);
				}else if (e.getStateChange() == ItemEvent.SELECTED) { //if combo item is being selected, then enable button
					btnOk.setEnabled(true);
				} 
			}
		});		
		// Reselecting the same item fires no item event, so this action listener restores the OK
		// state from the current selection.
		cmbSourcePlant.addActionListener(new ActionListener() { //used for situation while same item is reselected but btnOkay was set disabled
			@Override
			public void actionPerformed(ActionEvent e) {
				btnOk.setEnabled(cmbSourcePlant.getSelectedItem()!=null);				
			}
		});		
		lblSourcePlant.setLabelFor(cmbSourcePlant);		

		
		lblDestinationPlant = new JLabel();
		lblDestinationPlant.setText(res.getString("lblToPlant_Text"));
		
		txtDestinationPlant = new JABSRedisplayField();
		txtDestinationPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDestinationPlant.setLabelFor(txtDestinationPlant);
				
		
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		btnAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		// Preselects value 1, the keep-existing option, so an action is always chosen.
		btnAction.setSelectedValue(1);		
				
		
		
		//layout of components
        int line = 1;
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblSourcePlant, line, 1);
        mainPanel.addComponent(cmbSourcePlant, line, 2);
        ++line;
        
        mainPanel.addComponent(lblDestinationPlant, line, 1);
        mainPanel.addComponent(txtDestinationPlant, line, 2);        
        ++line;
        
        mainPanel.addComponent(lblAction, line, 1);
        // The three radio buttons share the action label row and stack in column 2, one per line.
        mainPanel.addComponent(btnAction.getRBButton(1), line, 2);
        ++line;
        mainPanel.addComponent(btnAction.getRBButton(2), line, 2);
        ++line;
        mainPanel.addComponent(btnAction.getRBButton(3), line, 2);
        ++line;		
	} 
	
	
	@Override
	public void actionCancel() {//override method which is otherwise called x-clicked		
		super.actionCancel();		
		if (tablePanel != null) {	//this dialog may be called from context menu, so table may not be passed 
			tablePanel.dialogClosed();
		}		
	} 
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean actionOk() {		
		Plant sourcePlant = (Plant)cmbSourcePlant.getSelectedItem();
		if (sourcePlant==null) {
			JOptionPane.showMessageDialog(this, res.getString("msgPlantShouldBeFilled"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// An inactive source plant is rejected before any server call.
		if (!sourcePlant.isActive()){ //source pant must not be disabled
			String msg = res.getString("msgNoConfigForSourcePlant1") + " " + sourcePlant.getCode() + ". " +
						 res.getString("msgNoConfigForSourcePlant2");
			JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		long destinationPlantId = destinationPlant.getID();
		// Sends 1, 2 or 3 as defined in ActionRBBtnGroup, so the server must use the same meaning
		// for each value.
		int actionType = btnAction.getSelectedValue();		
		
		boolean ret = true;		
		try {						
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int noOfRowsUpdated = ProxyAppServer.getInstance().getApplicationAccessMgr()
				.copyPurgeTableConfigurationPerPlant(sourcePlant.getID(), destinationPlantId, actionType);			
			// The cursor is reset here before the message box and again in finally, so it also
			// returns to normal when the call throws.
			setCursor(Cursor.getDefaultCursor());
			
			String msg = "";
			// A count of zero is not an error; the dialog still returns true with a no-rows
			// message.
			if (noOfRowsUpdated > 0) {
				msg = res.getString("msgSuccesfullyCopied1") + " " + noOfRowsUpdated + " " + res.getString("msgSuccesfullyCopied2");				
			}
			else {
				msg = res.getString("msgNoRowsCopied");
			}
			
			//success of the operation is visible also by reloading of the table, but it would display the 
			//message too quickly even if it is already reloaded
			JOptionPane.showMessageDialog(this, msg, res.getString("msgMessage"), JOptionPane.INFORMATION_MESSAGE); 
						
		}catch(Exception e) {
			ExceptionHandler.handleWithDialog(e,"");
			ret = false;
		}finally {	
			setCursor(Cursor.getDefaultCursor());
			// The table is repopulated and told the dialog closed on success and on failure alike.
			if (tablePanel != null) {	  //this dialog may be called from context menu, so table may not be passed					
				tablePanel.populate();				  //refresh table panel with list of pallets
				tablePanel.dialogClosed();
			}
		}
		
		
		return ret;
	}
		
	
	/**
	 * Option values 1 to 3 map to keep existing, overwrite existing and erase current, in that
	 * order of the buttons.
	 */
	static public class ActionRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");
        public ActionRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1; 
            optionText[0] = res.getString("rbActionKeepExisting");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("rbActionOverwriteExisting");
                        
            optionValues[2] = 3;
            optionText[2] = res.getString("rbActionEraseCurrent");
        }
    }
	
	
  
}
