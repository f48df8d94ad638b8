/*
 * Shows a field that summarises a customer product list's budget protection and opens a non-modal
 * dialog to edit it. The constructor checks the merchandise buyout module once, then builds the
 * toolbar and the BudgetProtectionPLPCControls panel. openDialog creates the dialog only once,
 * refreshes the field text with setValue and loads the panel with setScreenFields. OK validates
 * the panel, copies it into the PLPCBudgetProtection with an insert or update flag, and pushes
 * that object to the parent form. Cancel only restores the Specific checkbox and its percentage
 * from the snapshot fields. plpc, cbp and that snapshot are the state these steps share.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Implements the field for Product List Per Customer budget protection attributes
 *         
 */
public class PLPCBudgetProtectionField extends JABSExternalField {
	public JABSPresentationObject parentPresentation;
	public JPanel panel;
	public JABSSaveAndExitButton btnOk;
	public JABSCancelButton btnCancel;
	public ProductListPerCustomer plpc;
	public CustomerBudgetProtection cbp;
	/**
	 * Snapshot of the Specific checkbox, taken when the screen is loaded or saved, so actionCancel
	 * can undo unsaved changes to it.
	 */
	public boolean prevSpecificDefined;
	public double prevSpecificPercentageDefined;
	public JABSFaddingLabel title;
	public ABSResourceBundle res;
	/**
	 * Cached module check. It gates the merchandise buyout price field, the summary entry, the
	 * saved percentage and the validation.
	 */
	public boolean hasMERCHANDISEBUYOUTCHARGE;
	public static final String SAVE_ACTION = "saveAction";
	public static final String CANCEL_ACTION = "cancelAction";

	
	/**
	 * Create the button
	 *
	 * @param parentPresentation
	 */
	public PLPCBudgetProtectionField(JABSPresentationObject parentPresentation) {
		this.parentPresentation = parentPresentation;
		// Evaluated once here, so a module change only takes effect in a new instance. A failed
		// check yields false.
		hasMERCHANDISEBUYOUTCHARGE = hasMERCHANDISEBUYOUTCHARGE();
		jbInit();
	}

	
	/**
	 * Field initialisers run before the constructor body, so the panel already exists when jbInit
	 * adds it to the layout.
	 */
	private BudgetProtectionPLPCControls budgetProtectionPanel = new BudgetProtectionPLPCControls();
	
	protected void setScreenFields(ProductListPerCustomer o, CustomerBudgetProtection cbpl) {
		PLPCBudgetProtection plpcBp = o.getPlpcBudgetProtection();
		this.cbp = cbpl;
		this.plpc=o;
		// The panel gets the same plpc and cbp before any of its setup methods run.
		budgetProtectionPanel.plpc = o;
		budgetProtectionPanel.cbp = cbpl;
		
		//set up currency related fields
		setupPriceFields();
		budgetProtectionPanel.setCbMaterialMaintenanceProtection();
		budgetProtectionPanel.actionMaterialMaintenance();
		
		//render MERCHANDISEBUYOUTCHARGE module
		budgetProtectionPanel.setCbForMerchandiseBuyoutProtection();
		// The snapshot is taken after the material maintenance and buyout setup, so Cancel
		// restores the state the dialog opened with.
		prevSpecificDefined = budgetProtectionPanel.cbSpecific.isSelected();
		prevSpecificPercentageDefined = budgetProtectionPanel.txtMaintenancePercentage.getValue();
		
		budgetProtectionPanel.enablePriceFields();
		budgetProtectionPanel.setPrices(plpcBp);
		
		budgetProtectionPanel.setCbForGarmentProtection();
	}
	
	private void setupPriceFields() {
		try {
			// When the customer has no currency, curr stays null. The per-field formats are then
			// skipped, but setPriceFields still receives null.
			Currency curr = calculateCurrency();
			if (curr != null) {
				setupPriceField(budgetProtectionPanel.gspPriceField, curr);
				setupPriceField(budgetProtectionPanel.gmpPriceField, curr);
				setupPriceField(budgetProtectionPanel.glpPriceField, curr);
				setupPriceField(budgetProtectionPanel.grpPriceField, curr);
				if (hasMERCHANDISEBUYOUTCHARGE) {
					setupPriceField(budgetProtectionPanel.mbyopPriceField, curr);
				}
			}
			budgetProtectionPanel.setPriceFields(curr);
		} catch (Exception ex) {
			// Failures are only logged, so the dialog still opens with whatever price setup was
			// reached.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}

	protected Currency calculateCurrency() throws ServerArchipelException {
		Currency curr = null;
		// Reloads the full Currency by its ID through the customer manager. Returns null when the
		// customer has no currency.
		if (plpc.getCustomer().getCurrency() != null) {
			curr = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(plpc.getCustomer().getCurrency().getID(), Currency.class);
		}
		return curr;
	}

	protected void initialize() {
		// res is loaded first because the title, openDialog, setValue and every message box read
		// it.
		res = ABSResourceBundle.getBundle("BudgetProtection_Res");
		title = new JABSFaddingLabel();
		title.setText(res.getString("titleBudgetProtection"));
		btnOk = new JABSSaveAndExitButton(true);
		btnOk.addActionListener(e -> actionOk());
		btnOk.setTABTraverseable(false);
		// F10 and Escape are bound on key release for the whole focused window, so they work even
		// when neither button has focus. They call the same methods as a click.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), SAVE_ACTION);
		btnOk.getActionMap().put(SAVE_ACTION, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		});
		btnCancel = new JABSCancelButton(true);
		btnCancel.setTABTraverseable(false);
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), CANCEL_ACTION);
		btnCancel.getActionMap().put(CANCEL_ACTION, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		btnCancel.addActionListener(e -> actionCancel());
	}

	protected void jbInit() {
		initialize();

		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		listToolBar.add(btnOk);
		listToolBar.add(btnCancel);
		JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
	
		panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(budgetProtectionPanel, BorderLayout.CENTER);
	}

	@Override
	public void openDialog() {
		// The dialog is built once and reused; later openings only refresh its contents and
		// position.
		if (dialog == null) {
			dialog = new JDialog(parentPresentation.getParentFrame());
			((JDialog)dialog).setModal(false);
			((JDialog)dialog).getContentPane().setLayout(new BorderLayout());
			((JDialog)dialog).getContentPane().add(title, BorderLayout.NORTH);
			((JDialog)dialog).getContentPane().add(panel, BorderLayout.CENTER);
			((JDialog)dialog).pack();
			((JDialog)dialog).setLocation(((MainFrame.getCenterPoint(dialog, MainFrame.getInstance()))));
			((JDialog)dialog).setTitle(res.getString("titlePLPCBudgetProtection"));
		}

		// setValue runs before setScreenFields, so the summary uses the checkbox states left from
		// the previous opening or setup.
		setValue((ProductListPerCustomer) plpc);
		setScreenFields((ProductListPerCustomer) plpc, cbp);
		
		if (dialog == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgNo_dialog_defined"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;

		}

		// Repositions the dialog relative to the parent on every opening. Because it is non-modal,
		// setVisible returns at once.
		dialog.setLocationRelativeTo(parentPresentation);
		actionBeforeSettingVisible();
		dialog.setVisible(true);
	}

	@Override
	public void actionBeforeSettingVisible() {
		budgetProtectionPanel.actionMaterialMaintenance();
	}

	public void actionOk() {
		// When validation fails, an error box has already been shown and the dialog stays open
		// with its edits.
		if (validateFields()) {
			parentPresentation.setSomethingChanged(true);
			// The model is written before setValue, so the summary reflects the values just saved.
			actionBudgetProtection();
			setValue((ProductListPerCustomer) plpc);
			actionClose();
		}
	}
	
	public void actionCancel() {
		// reset "Specific" checkbox status for future openings
		budgetProtectionPanel.cbSpecific.setSelected(budgetProtectionPanel.cbMaterialMaintenanceProtection.isSelected() && prevSpecificDefined);
		// The Specific checkbox above is restored only while material maintenance is still ticked.
		// With prevSpecificDefined true but material maintenance unticked, it ends unselected. The
		// model is not touched, so the saved values stay as they were.
		budgetProtectionPanel.txtMaintenancePercentage.setValue(prevSpecificPercentageDefined);
		super.closeDialog();
	}

	public void actionClose() {
		super.closeDialog();
	}

	public void resetValue() {
		setText(res.getString("Not_applicable"));
	}


	/**
	 * Sets the value on the button.
	 */
	public void setValue(ProductListPerCustomer plpc) {
		// Replaces the stored plpc, so openDialog and saving work on the object last passed here.
		this.plpc = plpc;
		PLPCBudgetProtection plpcBp = plpc.getPlpcBudgetProtection();
		if (plpcBp != null) {
			String text = "";
			// MMP is listed whenever its percentage is above zero; each garment entry needs both
			// its model flag and its ticked checkbox. Example: percentage 5 and garment loss set
			// with its box ticked, all else off, gives the MMP label, ", ", then the GLP label.
			if (plpcBp.getMmpSpecificPercentage() > 0) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("MMP");
			}
			if (plpcBp.isGarmentMaintenance() && budgetProtectionPanel.cbGarmentMaintenanceProtection.isSelected()) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("GMP");
			}
			if (plpcBp.isGarmentSetup() && budgetProtectionPanel.cbGarmentSetupProtection.isSelected()) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("GSP");
			}
			if (plpcBp.isGarmentLoss() && budgetProtectionPanel.cbGarmentLossProtection.isSelected()) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("GLP");
			}
			if (plpcBp.isGarmentRepair() && budgetProtectionPanel.cbGarmentRepairProtection.isSelected()) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("GRP");
			}
			// Merchandise buyout is listed only with the module present, a positive percentage and
			// its checkbox ticked.
			if (hasMERCHANDISEBUYOUTCHARGE && plpcBp.getMBYOPercentage() > 0 && budgetProtectionPanel.cbMerchandiseBuyoutProtection.isSelected()) {
				if (!text.equals("")) {
					text += ", ";
				}
				text += res.getString("MBYOP");
			}

			// An existing protection with nothing to list shows None. A missing protection shows
			// Not_applicable through resetValue.
			if (!"".equals(text)) {
				setText(text);
			} else {
				setText(res.getString("None"));
			}
		} else {
			resetValue();
		}
	}
	
	private void actionBudgetProtection() {
		// A missing protection is created here, so saving always has an object to fill.
		if (plpc.getPlpcBudgetProtection() == null) {
			plpc.setPlpcBudgetProtection(new PLPCBudgetProtection());
		}
		PLPCBudgetProtection plpcBp = plpc.getPlpcBudgetProtection();
		plpcBp.setMmpSpecificPercentage(budgetProtectionPanel.txtMaintenancePercentage.getValue());
		plpcBp.setGarmentSetup(budgetProtectionPanel.cbGarmentSetupProtection.isSelected());
		plpcBp.setGarmentMaintenance(budgetProtectionPanel.cbGarmentMaintenanceProtection.isSelected());
		plpcBp.setGarmentLoss(budgetProtectionPanel.cbGarmentLossProtection.isSelected());
		plpcBp.setGarmentRepair(budgetProtectionPanel.cbGarmentRepairProtection.isSelected());
		// Without the module, the stored buyout percentage is left unchanged.
		if (hasMERCHANDISEBUYOUTCHARGE) {
			plpcBp.setMBYOPercentage(budgetProtectionPanel.txtMBYOPPercentage.getValue());
		}
		// keep latest values as the previous ones for next opening
		prevSpecificDefined = budgetProtectionPanel.cbSpecific.isSelected();
		prevSpecificPercentageDefined = budgetProtectionPanel.txtMaintenancePercentage.getValue();
		// mode 1 is insert mode: new records are flagged 'I', existing ones 'U'
		if (parentPresentation.getMode() != 1 && plpcBp.getID() > 0) {
			// Example: mode 2 with ID 42 gives 'U'. Mode 2 with ID 0, or any ID in mode 1, gives
			// 'I'.
			plpcBp.setDbFlag('U');
		} else {
			plpcBp.setDbFlag('I');
		}
		// The next line also stores the protection on the parent form's object. That cast assumes
		// parentPresentation is a JProductListPerCustomer; any other parent type throws
		// ClassCastException.
		plpc.setPlpcBudgetProtection(plpcBp);
		((ProductListPerCustomer)((JProductListPerCustomer)parentPresentation).getObject()).setPlpcBudgetProtection(plpcBp);
	}
	
	private boolean validateFields() {
		// A ticked material maintenance needs a percentage above zero.
		if (budgetProtectionPanel.cbMaterialMaintenanceProtection.isSelected() && budgetProtectionPanel.txtMaintenancePercentage.getValue() <= 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgFillPercentageForMMP"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A ticked buyout needs a filled, non-zero percentage. The first failing rule shows its
		// message and returns false, so only one error appears per click.
		if (hasMERCHANDISEBUYOUTCHARGE && budgetProtectionPanel.cbMerchandiseBuyoutProtection.isSelected() && 
				(!budgetProtectionPanel.txtMBYOPPercentage.isFilled() || 
				budgetProtectionPanel.txtMBYOPPercentage.getValue() == 0)) {
			JOptionPane.showMessageDialog(this, res.getString("msgFillPercentageForMBYO"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	private void setupPriceField(JBudgetProtectionPriceField field, Currency curr) throws Exception {
		NumberFormat nf = NumberFormat.getInstance();
		// Fraction digits are fixed to the currency's decimals: with 2 decimals, 12.5 shows as
		// 12.50. The format uses the default locale.
		nf.setMaximumFractionDigits(curr.getDecimals());
		nf.setMinimumFractionDigits(curr.getDecimals());
		field.setNumberFormat(nf);
		field.setAccessLevel(parentPresentation.getAccessLevel());
		field.setParentPO(this.plpc);
		field.setSpecificPriority(1);
	}
		
	private boolean hasMERCHANDISEBUYOUTCHARGE() {
		try {
			// Any exception is logged and treated as the module being absent.
			return ProxyAppServer.getInstance().hasModuleForCurrentPlant("MERCHANDISEBUYOUTCHARGE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module MERCHANDISEBUYOUTCHARGE");
		}
		return false;
	}

	// clears the protections whose checkboxes are no longer enabled
	public void refreshComponentsForAllowReturnToStock() {
		// Records whether any protection was cleared, so the flag and summary are refreshed only
		// in that case.
		boolean needsRefreshValue = false;
		// The panel re-evaluates enablement first. A checkbox it disables is then unticked, its
		// panel action is rerun, and the model value is zeroed or cleared.
		budgetProtectionPanel.enableCbMerchandiseBuyoutProtection();
		if (!budgetProtectionPanel.cbMerchandiseBuyoutProtection.isEnabled()) {
			budgetProtectionPanel.cbMerchandiseBuyoutProtection.setSelected(false);
			budgetProtectionPanel.actionCbMerchandiseBuyoutProtection();
			if (plpc.getPlpcBudgetProtection() != null) plpc.getPlpcBudgetProtection().setMBYOPercentage(0);
			needsRefreshValue = true;
		}
		budgetProtectionPanel.enableProtection();
		if (!budgetProtectionPanel.cbGarmentLossProtection.isEnabled()) {
			budgetProtectionPanel.cbGarmentLossProtection.setSelected(false);
			budgetProtectionPanel.actionGarmentLoss();
			if (plpc.getPlpcBudgetProtection() != null) plpc.getPlpcBudgetProtection().setGarmentLoss(false);
			needsRefreshValue = true;
		}
		if (!budgetProtectionPanel.cbGarmentMaintenanceProtection.isEnabled()) {
			budgetProtectionPanel.cbGarmentMaintenanceProtection.setSelected(false);
			budgetProtectionPanel.actionGarmentMaintenance();
			if (plpc.getPlpcBudgetProtection() != null) plpc.getPlpcBudgetProtection().setGarmentMaintenance(false);
			needsRefreshValue = true;
		}
		if (needsRefreshValue) {
			PLPCBudgetProtection plpcBp = plpc.getPlpcBudgetProtection();
			// Records still pending insert or delete keep their 'I' or 'D' flag. Any other flag
			// becomes 'U' so the cleared values get saved.
			if (plpcBp != null && plpcBp.getDbFlag() != 'D' && plpcBp.getDbFlag() != 'I') {
				plpcBp.setDbFlag('U');
			}
			setValue((ProductListPerCustomer) plpc);
		}
	}
	
	/**
	 * These getters report the live checkbox state, which can differ from the saved model until OK
	 * is pressed.
	 */
	public boolean getCbMerchandiseBuyoutProtectionSelected(){
		return budgetProtectionPanel.cbMerchandiseBuyoutProtection.isSelected();
	}
	
	public boolean getCbGarmentLossProtectionSelected(){
		return budgetProtectionPanel.cbGarmentLossProtection.isSelected();
	}
	
	public boolean getCbGarmentMaintenanceProtectionSelected(){
		return budgetProtectionPanel.cbGarmentMaintenanceProtection.isSelected();
	}
	
	/**
	 * 
	 * @param mode
	 */
	public void setMode(int mode){
		// Passes the mode straight to the panel. Saving reads the parent's mode instead, not this
		// value.
		budgetProtectionPanel.setMode(mode);
	}
	
	
}
