/*
 * Builds a field whose dialog lets the user switch a budget protection on and pick its
 * sub-protections, with required 0–100 percentages for material maintenance and, when the
 * constructor flag allows, merchandise buyout. The constructor runs jbInit, which calls initialize
 * to create the components and listeners and then lays them out under a toolbar in panel.
 * openDialog builds the JDialog once and reloads its fields on every open. Checkbox listeners keep
 * the sub-protections and percentage fields enabled, selected and zeroed in step with the budget
 * checkbox. On OK, validateFields checks the choices, and the subclass hooks
 * actionBudgetProtection and setValue apply them before the dialog closes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.BudgetProtectionDescription;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class BudgetProtectionField extends JABSExternalField {

	// Components
	protected ABSResourceBundle res;

	/**
	 * Owning presentation: it supplies the dialog's parent frame and is marked as changed when OK
	 * succeeds.
	 */
	protected JABSPresentationObjectGeneric<?> parentPresentation;

	// Panel and toolbar
	protected JPanel panel;
	
	/**
	 * Placed at the top of the dialog's content pane, above the toolbar and the grid.
	 */
	protected JABSFaddingLabel title;

	// Buttons and labels
	protected JABSSaveAndExitButton btnOk;
	protected JABSCancelButton btnCancel;
	
	// CheckBoxes
	protected JABSCheckBox cbBudgetProtection;
	protected JABSCheckBox cbMaterialMaintenanceProtection;
	protected JABSRealTextField txtMaintenancePercentage;
	protected JLabel lblPercentage;
	/**
	 * Created only when hasMERCHANDISEBUYOUTCHARGE is true and null otherwise, so every use of
	 * this and the other buyout fields is guarded by that flag.
	 */
	protected JABSCheckBox cbMerchandiseBuyoutProtection;
	protected JABSRealTextField txtMerchandiseBuyoutPercentage;
	protected JLabel lblPercentage2;
	protected JABSCheckBox cbGarmentSetupProtection;
	protected JABSCheckBox cbGarmentMaintenanceProtection;
	protected JABSCheckBox cbGarmentLossProtection;
	protected JABSCheckBox cbGarmentRepairProtection;
	
	/**
	 * Fixed for the life of the field; it decides whether the buyout checkbox, its percentage and
	 * its label are created, laid out, enabled, selected and validated.
	 */
	protected boolean hasMERCHANDISEBUYOUTCHARGE;

	public BudgetProtectionField(JABSPresentationObjectGeneric<?> jabsPresentationObject, boolean isMBYO) {
		parentPresentation = jabsPresentationObject;
		// Must be assigned before jbInit, because initialize reads this flag to decide whether to
		// create the buyout components.
		this.hasMERCHANDISEBUYOUTCHARGE = isMBYO;
		jbInit();
	}
	
	/**
	 * Called only when the budget checkbox becomes selected, so the subclass can refill the
	 * sub-protection fields.
	 */
	protected abstract void setScreenFields();
	
	protected void initialize(){
		// Loaded first because every label and message text, including those used later by
		// resetValue and validateFields, is read from this bundle.
		res = ABSResourceBundle.getBundle("BudgetProtection_Res");

		title = new JABSFaddingLabel();
		title.setText(res.getString("titleBudgetProtection"));
		
		btnOk = new JABSSaveAndExitButton(true);
		btnOk.addActionListener(e-> actionOk());
		// Registered in the action map under its NAME "save", which is the same key the F10 entry
		// in the input map points to.
		AbstractAction saveAction = new AbstractAction("save") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		};		
		btnOk.setTABTraverseable(false);
		// WHEN_IN_FOCUSED_WINDOW makes F10 trigger actionOk from anywhere in the dialog's window,
		// and the true argument fires it on key release.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true),
				"save");
		btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

		btnCancel = new JABSCancelButton(true);
		AbstractAction cancelAction = new AbstractAction("cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		};
		btnCancel.setTABTraverseable(false);
		// Escape, on key release and from anywhere in the window, runs actionClose through the
		// "cancel" action, just as a click on the button does.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				"cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
		btnCancel.addActionListener(e -> actionClose());
		
		cbBudgetProtection = new JABSCheckBox();
		cbBudgetProtection.setText(res.getString("cbBudgetProtection"));
		cbBudgetProtection.addActionListener(e -> actionBudgetSelection());
		
		cbMaterialMaintenanceProtection = new JABSCheckBox();
		cbMaterialMaintenanceProtection.setText(res.getString("cbMaterialMaintenanceProtection"));
		cbMaterialMaintenanceProtection.addActionListener(e -> actionMaterialMaintenanceSelection());
		
		txtMaintenancePercentage = new JABSRealTextField(5, 1);
		txtMaintenancePercentage.setNotNull(true);
		txtMaintenancePercentage.setPositive(true);
		txtMaintenancePercentage.setMinValue(0.0);
		txtMaintenancePercentage.setMaxValue(100.0);
		txtMaintenancePercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblPercentage = new JLabel();
		lblPercentage.setText("%");
		lblPercentage.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		
		// Without the flag these components stay null, and jbInit leaves them out of the layout.
		if (hasMERCHANDISEBUYOUTCHARGE){
			cbMerchandiseBuyoutProtection = new JABSCheckBox();
			cbMerchandiseBuyoutProtection.setText(res.getString("cbMerchandiseBuyoutProtection"));
			cbMerchandiseBuyoutProtection.setName("cbMerchandiseBuyoutProtection");
			cbMerchandiseBuyoutProtection.addActionListener(e -> actionMerchandiseBuyoutSelection());
			
			txtMerchandiseBuyoutPercentage = new JABSRealTextField(5, 1);
			txtMerchandiseBuyoutPercentage.setNotNull(true);
			txtMerchandiseBuyoutPercentage.setPositive(true);
			txtMerchandiseBuyoutPercentage.setMinValue(0.0);
			txtMerchandiseBuyoutPercentage.setMaxValue(100.0);
			txtMerchandiseBuyoutPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			
			lblPercentage2 = new JLabel();
			lblPercentage2.setText("%");
			lblPercentage2.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		}
			
		cbGarmentSetupProtection = new JABSCheckBox();
		cbGarmentSetupProtection.setText(res.getString("cbGarmentSetupProtection"));
		
		cbGarmentMaintenanceProtection = new JABSCheckBox();
		cbGarmentMaintenanceProtection.setText(res.getString("cbGarmentMaintenanceProtection"));
		
		cbGarmentLossProtection = new JABSCheckBox();
		cbGarmentLossProtection.setText(res.getString("cbGarmentLossProtection"));
		
		cbGarmentRepairProtection = new JABSCheckBox();
		cbGarmentRepairProtection.setText(res.getString("cbGarmentRepairProtection"));
	}

	/**
	 * Initializes the components and the toolbar buttons and determines the layout
	 */
	protected void jbInit() {
		initialize();
		
		// buttons
		ArrayList<JABSButton> listToolBar = new ArrayList<>(); 
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);
		
		JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

		// panel
		panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Post-increment moves to the next row after the last component of a row. Traced: budget
		// on row 1; material maintenance, its percentage and "%" on row 2; garment setup,
		// maintenance, loss and repair on rows 3 to 6; buyout on row 7. The sub-protections sit in
		// column 2, indented under the budget checkbox in column 1.
		int line = 1;
		gridBagPanel.addComponent(cbBudgetProtection, line++, 1);
		gridBagPanel.addComponent(cbMaterialMaintenanceProtection, line, 2);
		gridBagPanel.addComponent(txtMaintenancePercentage, line, 3);
		gridBagPanel.addComponent(lblPercentage, line++, 4);
		gridBagPanel.addComponent(cbGarmentSetupProtection, line++, 2);
		gridBagPanel.addComponent(cbGarmentMaintenanceProtection, line++, 2);
		gridBagPanel.addComponent(cbGarmentLossProtection, line++, 2);
		gridBagPanel.addComponent(cbGarmentRepairProtection, line++, 2);
		if (hasMERCHANDISEBUYOUTCHARGE){
			gridBagPanel.addComponent(cbMerchandiseBuyoutProtection, line, 2);
			gridBagPanel.addComponent(txtMerchandiseBuyoutPercentage, line, 3);
			gridBagPanel.addComponent(lblPercentage2, line++, 4);
		}
			
		// WEST keeps the grid at its preferred width on the left instead of stretching it across
		// the panel.
		panel.add(gridBagPanel,BorderLayout.WEST);
	}

	/**
	 * Opens the dialog, creating it on first use
	 */
	@Override
	public void openDialog() {
		// The dialog is built only once, so its layout, position and title are set a single time,
		// while setBudgetProtectionFields runs on every open to refresh the values.
		if (dialog == null) {
			dialog = new JDialog(parentPresentation.getParentFrame());
			((JDialog) dialog).setModalExclusionType(
					Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
			((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
			((JDialog) dialog).getContentPane().add(title, BorderLayout.NORTH);
			((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
			((JDialog) dialog).setIconImage(ABSIconProvider
					.getInstance().getImage("/obvatia/icons/abslogo.png"));
			((JDialog) dialog).pack();
			((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog,
					MainFrame.getInstance()));
			setDialogTitle();
		}
		setBudgetProtectionFields();
		super.openDialog();
	}
	
	protected abstract void setDialogTitle();
	
	protected abstract void setBudgetProtectionFields();

	/**
	 * Validates the fields and closes dialog
	 */
	public void actionOk() {
		// If validation fails, the dialog stays open after the error message. Otherwise the parent
		// is marked changed, the subclass applies the choices and writes the value, and only then
		// does the dialog close.
		if(validateFields()){
			parentPresentation.setSomethingChanged(true);
			actionBudgetProtection();
			setValue();
			actionClose();
		}
		
	}

	/**
	 * Closes the dialog without applying anything, so choices made since the last OK are not
	 * written back by this path.
	 */
	public void actionClose() {
		super.closeDialog();
	}
	
	/**
	 * Reset field to the default "not applicable" text
	 */
	public void resetValue(){
		setText(res.getString("Not_applicable"));
	}
	
	protected abstract void actionBudgetProtection();

	/**
	 * Enable or disable percentage field depending on material maintenance is selected or not
	 */
	private void actionMaterialMaintenanceSelection() {
		// Unchecking zeroes the percentage, so a stale figure does not remain behind a disabled
		// field.
		txtMaintenancePercentage.setEnabled(cbMaterialMaintenanceProtection.isSelected());
		if (!cbMaterialMaintenanceProtection.isSelected()) txtMaintenancePercentage.setValue(0d);
	}

	/*
	 * Enable or disable percentage field depending on Merchandise buyout is selected or not
	 */
	protected void actionMerchandiseBuyoutSelection() {
		txtMerchandiseBuyoutPercentage.setEnabled(cbMerchandiseBuyoutProtection.isSelected());
		if (!cbMerchandiseBuyoutProtection.isSelected()) txtMerchandiseBuyoutPercentage.setValue(0d);
		
	}

	/**
	 * Enables or disables different protections based on budget selection
	 */
	private void actionBudgetSelection() {
		// enableFields(true) also enables both percentage fields, so the next lines narrow them to
		// those whose own checkbox is selected. For example, budget checked with material
		// maintenance unchecked leaves the maintenance percentage disabled.
		enableFields(cbBudgetProtection.isSelected());
		txtMaintenancePercentage.setEnabled(cbBudgetProtection.isSelected() && cbMaterialMaintenanceProtection.isSelected());
		if (hasMERCHANDISEBUYOUTCHARGE)
			txtMerchandiseBuyoutPercentage.setEnabled(cbBudgetProtection.isSelected() && cbMerchandiseBuyoutProtection.isSelected());
		if (cbBudgetProtection.isSelected()){
			setScreenFields();
		} else {
			// On deselect, every sub-protection is cleared, and the selection handlers run again
			// so they disable the percentage fields and set them to 0.
			selectFields(false);
			actionMaterialMaintenanceSelection();
			if (hasMERCHANDISEBUYOUTCHARGE)
				actionMerchandiseBuyoutSelection();
		}
	}
	
	/**
	 * Switches every sub-protection control on or off together. Callers that care about a
	 * percentage field's own checkbox must adjust that field afterwards, as actionBudgetSelection
	 * does.
	 */
	protected void enableFields(boolean enable){
		cbMaterialMaintenanceProtection.setEnabled(enable);
		txtMaintenancePercentage.setEnabled(enable);
		cbGarmentSetupProtection.setEnabled(enable);
		cbGarmentMaintenanceProtection.setEnabled(enable);
		cbGarmentLossProtection.setEnabled(enable);
		cbGarmentRepairProtection.setEnabled(enable);
		if (hasMERCHANDISEBUYOUTCHARGE) {
			cbMerchandiseBuyoutProtection.setEnabled(enable);
			txtMerchandiseBuyoutPercentage.setEnabled(enable);			
		}
		
	}
	
	/**
	 * Despite the parameter name, this sets the checked state of every sub-protection checkbox,
	 * not whether it is enabled.
	 */
	protected void selectFields(boolean enable){
		cbMaterialMaintenanceProtection.setSelected(enable);
		cbGarmentSetupProtection.setSelected(enable);
		cbGarmentMaintenanceProtection.setSelected(enable);
		cbGarmentLossProtection.setSelected(enable);
		cbGarmentRepairProtection.setSelected(enable);
		if (hasMERCHANDISEBUYOUTCHARGE)
			cbMerchandiseBuyoutProtection.setSelected(enable);
	}

	/**
	 * Validates all text fields and checkboxes.
	 * @return FALSE if any of validations fail
	 */
	protected boolean validateFields() {
		// With budget protection selected, at least one protection must be selected
		if (cbBudgetProtection.isSelected() 
				&& !cbMaterialMaintenanceProtection.isSelected() 
				&& !cbGarmentMaintenanceProtection.isSelected() 
				&& !cbGarmentSetupProtection.isSelected() 
				&& !cbGarmentLossProtection.isSelected() 
				&& !cbGarmentRepairProtection.isSelected() 
				&& (!hasMERCHANDISEBUYOUTCHARGE 
					|| !cbMerchandiseBuyoutProtection.isSelected())) {
			// Checks run in order and the first failure shows its message and returns false. With
			// the budget checkbox unchecked, this first check never fails.
			JOptionPane.showMessageDialog(this, res.getString("msgFillOneProtection"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		// Garment Maintenance Protection requires the maintenance percentage to be filled
		} else if(cbGarmentMaintenanceProtection.isSelected() && "?".equals(txtMaintenancePercentage.getText())){
			// Garment maintenance is rejected while the maintenance percentage's text is exactly
			// "?".
			JOptionPane.showMessageDialog(this, res.getString("msgFillPercentageForMMP"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		// If Merchandise Buyout is Selected, a percentage must be filled
		} else if (hasMERCHANDISEBUYOUTCHARGE && cbMerchandiseBuyoutProtection.isSelected() && (!txtMerchandiseBuyoutPercentage.isFilled() || txtMerchandiseBuyoutPercentage.getValue() == 0D)) {
			// A value of 0 counts as missing even though the field's minimum is 0.0, so buyout
			// checked with 0 fails here.
			JOptionPane.showMessageDialog(this, res.getString("msgFillPercentageForMBYO"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		// If Material Maintenance Protection is selected, a percentage must be filled
		} else if(cbMaterialMaintenanceProtection.isSelected() && (!txtMaintenancePercentage.isFilled() || txtMaintenancePercentage.getValue() == 0d)){
			// Same rule for material maintenance: unfilled or 0 fails, and 12.5 passes.
			JOptionPane.showMessageDialog(this, res.getString("msgFillMaintenancePercentage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The subclass warning is shown only after every check passes, and the method then returns
		// true regardless of the warning.
		showOverruleWarning();
		return true;
	}
	
	protected abstract void showOverruleWarning();

	/**
	 * Sets the text describing the selected protections.
	 */
	public void setTextValue(boolean isMaterialMaintenance, boolean isGarmentMaintenance, 
			boolean isGarmentSetup, boolean isGarmentLoss, boolean isGarmentRepair, boolean isMerchandiseBuyout) {
		// Writes into this field's text the description built from the six flags.
		setText(getTextValue(isMaterialMaintenance, isGarmentMaintenance, 
				isGarmentSetup, isGarmentLoss, isGarmentRepair, isMerchandiseBuyout));
	}

	/**
	 * Returns the string describing the selected protections.
	 * 
	 * @return the string describing the selected protections
	 */
	private String getTextValue(boolean isMaterialMaintenance, boolean isGarmentMaintenance, 
			boolean isGarmentSetup, boolean isGarmentLoss, boolean isGarmentRepair, boolean isMerchandiseBuyout) {
		// Passes the flags to BudgetProtectionDescription unchanged and in the same order.
		return BudgetProtectionDescription.getBudgetProtectionDescription(
				isMaterialMaintenance, isGarmentMaintenance, isGarmentSetup, 
				isGarmentLoss, isGarmentRepair, isMerchandiseBuyout);
	}

	/**
	 * Called by actionOk after actionBudgetProtection and before the dialog closes.
	 */
	public abstract void setValue();

}
