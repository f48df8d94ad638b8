package obvatia.forms.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>Title: CopySystemSettingsForm</p>
 *
 * <p>Description: Dialog to select source plant from which system settings will be copied . 
 * Destination plant is passed as constructor parameter.
 * </p>
 *
 */
@SuppressWarnings("serial")
public class CopySystemSettingsForm extends ABSSelectionDialog {	
	
	/**
	 * Resource for translations
	 */
	ABSResourceBundle res;		
	
	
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
	 * Component for excluding/ including path
	 */
	private JABSCheckBox cbExcludePathSettings;
	
	
	/**
	 * Destination Plant to format configuration into
	 */
	private Plant destinationPlant;
	
	
	/**
	 * Table panel which holds list of configurations
	 */
	private JABSTablePanel tablePanel;	
	
	
	/**
	 * Default constructor
	 */
	public CopySystemSettingsForm() {
		// The default constructor passes a placeholder plant with ID -1, because the constructor
		// below dereferences the destination plant without a null check.
		this(MainFrame.getInstance(), null, new Plant(-1L)); 
	}	
	
	
	/**
	 * Constructor which accepts Panel with list of configurations and 
	 * destination plant
	 */
	public CopySystemSettingsForm(JFrame dialog, JABSTablePanel tablePanel, Plant destinationPlant){
		super(dialog, true, false, ""); 
		// res is already set here because the base constructor runs initializeMainPanel first.
		setTitle(res.getString("titleCopySS"));
		this.tablePanel = tablePanel;
		this.destinationPlant = destinationPlant;		
		
		txtDestinationPlant.setText(destinationPlant.getCode(), destinationPlant.getName());
		// The listener is added before the refresh so that refilling the combo updates the OK
		// state.
		cmbSourcePlant.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnOk.setEnabled(cmbSourcePlant.getSelectedItem() != null);				
			}
		});
		cmbSourcePlant.refreshForOtherPlants(destinationPlant.getID()); //excluding destination plant
		// Clears the automatic first selection so the user must choose a source plant explicitly,
		// which keeps OK disabled until then.
		cmbSourcePlant.setSelectedIndex(-1);
		btnOk.setEnabled(false);
	}
	
	
	
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("SystemSetting_Res");	
		
		//label for source plant
		lblSourcePlant = new JLabel();
		lblSourcePlant.setText(res.getString("cmbFromPlant"));
		
		cmbSourcePlant = PlantComboBox.createEmptyComboBox();
		cmbSourcePlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSourcePlant.setLabelFor(cmbSourcePlant);
		
		
		//label for destination plant
		lblDestinationPlant = new JLabel();
		lblDestinationPlant.setText(res.getString("txtToPlant"));
		
		txtDestinationPlant = new JABSRedisplayField();
		txtDestinationPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblDestinationPlant.setLabelFor(txtDestinationPlant);
		
		
		//label for excluding/ including path
		cbExcludePathSettings = new JABSCheckBox();
		cbExcludePathSettings.setText(res.getString("cbExcludePath"));				
		
		//layout of components
        int line = 1;
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblSourcePlant, line, 1);
        // The post-increment places the combo on the current line and then moves on to the next
        // line.
        mainPanel.addComponent(cmbSourcePlant, line++, 2);
        
        mainPanel.addComponent(lblDestinationPlant, line, 1);
        mainPanel.addComponent(txtDestinationPlant, line++, 2);
        
        mainPanel.addComponent(cbExcludePathSettings, line, 2);
        		
	} 

	
	@Override
	public void actionCancel() {//override method which is otherwise called x-clicked		
		super.actionCancel();		
		if (tablePanel != null) {	//this dialog may be called from context menu, so table may not be passed 
			tablePanel.dialogClosed();
		}		
	} 
	

	@Override
	public boolean actionOk() {
		
		// nothing to copy without a source plant
		if (cmbSourcePlant.getSelectedItem() == null) {
			// Returns without a message because OK is disabled while nothing is selected.
			return false;
		}
		
		Plant sourcePlant = (Plant)cmbSourcePlant.getSelectedItem();
		
		String msg = res.getString("msgSSOfPlant") + " " + 
					 sourcePlant.getCode() + " " + sourcePlant.getName() + " " +
					 res.getString("msgWillBeCopiedToPl") + " " +
					 destinationPlant.getCode() + " " + destinationPlant.getName() + ".\n" +
					 res.getString("msgPath") + " " + (cbExcludePathSettings.isSelected() ? res.getString("excluded") : res.getString("included")) + ". " +
					 res.getString("msgAreyousure") + "?";
		
		// Only Yes continues; No, Cancel and closing the dialog all leave it open without copying.
		if (JOptionPane.showConfirmDialog(this, msg, res.getString("titleCopySS"), 
				JOptionPane.YES_NO_CANCEL_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		
		try {
			ProxyAppServer.getInstance().getConfigurationMgr().copySystemSettings(sourcePlant, destinationPlant, 
					cbExcludePathSettings.isSelected());			
			// As in actionCancel, tablePanel may be absent when the dialog comes from a context menu.
			if (tablePanel != null) {
				tablePanel.dialogClosed();
				tablePanel.populate();
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,"");
			return false;
		}
		
		return true;
	}
	
  
}
