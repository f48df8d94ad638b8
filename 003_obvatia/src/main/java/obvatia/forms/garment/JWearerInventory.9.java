package obvatia.forms.garment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JWearerInventory extends JABSPresentationObject {

	// Resource bundle
	private transient ABSResourceBundle res;
	// Wearer presentation
	private ProductComboBox cmbProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private SeasonComboBox cmbSeason;
	private ModificationComboBox[] cmbModification;
	private JABSRedisplayField[] txtModificationGroup;
	private JABSDateField dfTempRSStartDate;
	private JABSDateField dfTempRSEndDate;
	WearerInventory wearerinventory;
	// Garment Dispenser
	private JLabel lblCredit;
	private JABSSpinField sfCredit;
	private JLabel lblItemUsedAs;
	private ABSRBBtnGroup rbUsedAs;
	// Wizard flag
	private boolean isWizard = false;

	/**
	 * These are the two radio options for how a dispensed item is used. The stored values are 0
	 * and 1, matching the button indexes used in initializeGarmentDispenserTab.
	 */
	private class UsedAsRBtnModel extends ABSRBBtnGroupModel {
		UsedAsRBtnModel() {
			// res must already be loaded before this model is built, because its labels are read
			// here.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("Personalized_garment");
			optionValues[1] = 1;
			optionText[1] = res.getString("Not_Personalized_garment");
		}
	}

	// Conditional parts
	JPanel panelGarmentDispenser;
	ProductListPerCustomer plpc;
	ProductListPerCustomer plpc2;
	// Loss charges
	JABSFaddingLabel titleLossCharges;
	JLabel lblStatus;
	JLabel lblQuantity;
	JLabel lblPriceLossCharges;
	JLabel lblAmount;
	JLabel lblInvoice;
	JLabel lblDate;
	JABSRedisplayField txtStatus;
	JLabel lblToBeReturn;
	JLabel lblReturnedTransit;
	JABSRedisplayField txtQuantityReturn;
	JABSRedisplayField txtPriceReturn;
	JABSRedisplayField txtAmountReturn;
	JABSRedisplayField txtQtyReturnedTransit;
	JLabel lblChargeForLoss;
	JABSRedisplayField txtQuantityLoss;
	JABSRedisplayField txtPriceLoss;
	JABSRedisplayField txtAmountLoss;
	JABSRedisplayField txtInvoiceLoss;
	JABSRedisplayDate txtDateLoss;
	JLabel lblReturnCredited;
	JABSRedisplayField txtQuantityCredited;
	JABSRedisplayField txtPriceCredited;
	JABSRedisplayField txtAmountCredited;
	JLabel lblReturnCredited2;
	JABSRedisplayField txtQuantityCredited2;
	JABSRedisplayField txtPriceCredited2;
	JABSRedisplayField txtAmountCredited2;
	JABSRedisplayField txtInvoiceCredited2;
	JABSRedisplayDate txtDateCredited2;
	JButton btnDetails;
	JPanel lossChargePanel;
	JPanel garmentDispenserPanel;
	private boolean hasWearerGamentsBudget;
	// Wizard settings for finishing method and season
	private int allowSeasonWearerFunction;
	private int allowFMWearerFunction;
	private long fmID = -1L;
	private int fmChangeMode = 0;
	private long seasonID = -1L;
	private int seasonChangeMode = 0;
	private boolean hasRaAndroidModule;

	/*
	 * This method will disable the start date and the end date fields depending on the billing method used,
	 * and the modification fields when the product list does not allow modifications
	 */
	protected void checkProductListPerCustomer() {
		// With billing method 5, both temporary dates are disabled and cleared. Otherwise they are
		// editable unless the access level is 1, but dates already entered are kept.
		if (plpc != null && plpc.getBillingMethod() == 5) {
			dfTempRSStartDate.setEnabled(false);
			dfTempRSStartDate.setDate(null);
			dfTempRSEndDate.setEnabled(false);
			dfTempRSEndDate.setDate(null);
		}
		else {
			dfTempRSStartDate.setEnabled(getAccessLevel() != 1);
			dfTempRSEndDate.setEnabled(getAccessLevel() != 1);
		}
		// The modification rule applies only when the module flag and the customer's wearer-budget
		// setting are both on and a plpc is known. For automatic sales, the sales permission
		// decides; otherwise, the rent permission decides.
		if (hasWearerGamentsBudget && getCustomer().isWearerGarmentsBudget() && plpc != null) {
			boolean disable = 
				(plpc.isAutomaticSales() && !plpc.isAllowModificationsForSales()) ||
				(!plpc.isAutomaticSales() && !plpc.isAllowModificationsForRent());
			// The fixed bound of 3 assumes both cmbModification and txtModificationGroup hold at
			// least three entries.
			for (int i = 0; i < 3; i++) {
				if (disable) {
					cmbModification[i].removeAllItems();
					cmbModification[i].setSelectedItem(null);
					txtModificationGroup[i].setText(null);
				} 
				// Even when modifications are allowed, the combo stays disabled for access level 1
				// and for mode 3.
				cmbModification[i].setEnabled(!disable && getAccessLevel() != 1 && getMode() != 3);	
			}	
		}
	}

	/**
	 * Réaction à la sélection d'un article ou d'une dimension
	 */
	protected void sizeSelected() {
		Product product = (Product) cmbProduct.getSelectedItem();
		SizeDefinition size = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
		FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
		if (getCustomer() != null && product != null && size != null && fm != null) {
			// The cached plpc is reused only while it still matches the selected customer,
			// product, size and finishing method; a definition whose size code is "*" matches any
			// size, so changing only the size does not refetch it.
			if (plpc == null || 
				(plpc.getCustomer().getID() != getCustomer().getID()) || 
				(plpc.getProduct().getID() != product.getID()) ||
				(plpc.getSizeDefinition() == null) ||
				(plpc.getSizeDefinition().getID() != size.getID() && !"*".equals(plpc.getSizeDefinition().getCode())) ||
				(plpc.getFinishingMethod().getID() != fm.getID())) {
		        try {
			        // The lookup is keyed on today's date, while the plpc2 fallback below uses the
			        // inventory's active date. If the call throws, plpc keeps its previous value
			        // after the error is reported.
			        plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
			        	ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())),
				        getCustomer().getID(),
				        product.getID(),
				        size.getID(),
				        fm.getID(),
				        -1,
				        false,
				        true,
				        false,
				        false,
				        false);
		        } catch (Exception e) {
			        ExceptionHandler.handle(e);
		        }
			}
			// This runs even when plpc was reused, so the date and modification fields are
			// re-enabled or cleared on every selection, not only after a fetch.
			checkProductListPerCustomer();
			if (size.isStandardLength()) {
				cmbSizeDefinition.getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
			}
		}
		// plpc2 is what displayLossCharges reads. If the current selection gave no plpc in mode 2,
		// it falls back to the stored inventory's own product, size, finishing method and active
		// date. Otherwise plpc2 simply mirrors plpc, including a null plpc outside mode 2.
		if (plpc == null && getMode() == 2) {
			try {
		        plpc2 = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
                    ABSUtil.fromDateToLong(wearerinventory.getDateActive()),
                    getCustomer().getID(),
                    wearerinventory.getProduct().getID(),
                    wearerinventory.getSizeDefinition().getID(),
                    wearerinventory.getFinishingMethod().getID(),
                    -1,
                    false,
                    true,
                    false,
                    false,
                    false);
            } catch(NullPointerException npe) {
            		ExceptionHandler.handleWithLogOnly(npe, npe.getMessage());
            } catch (Exception e) {
            		ExceptionHandler.handle(e);
            }
		} else plpc2 = plpc;
		// In the wizard, the finishing method is forced to the wizard's fmID only when the product
		// came from the wizard. It stays editable only if fmChangeMode is 0. For any other
		// product, the combo is always editable.
		if (isWizard && allowFMWearerFunction != 0) {
			if (isProductFromWizard()) {
				cmbFinishingMethod.setEnabled(fmChangeMode == 0);
				cmbFinishingMethod.setSelectedItem(new FinishingMethod(fmID));				
			}
			else
				cmbFinishingMethod.setEnabled(true);
		}
		// This is the same rule for the season: it is forced to seasonID when the product and
		// finishing method came from the wizard, and stays editable only if seasonChangeMode is 0.
		if (isWizard && allowSeasonWearerFunction != 0) {
			if (isProductFMFromWizard()) {
				cmbSeason.setEnabled(seasonChangeMode == 0);
				cmbSeason.setSelectedItem(new Season(seasonID));				
			}
			else
				cmbSeason.setEnabled(true);
		}
		// This is called last so that it sees the finishing method the wizard may have just forced
		// above.
		finishingMethodSelected();
	}

	/**
	 * Initialize the "Garment Dispenser" tab
	 */
	private void initializeGarmentDispenserTab() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCredit, 1, 1);
		panel.addComponent(sfCredit, 1, 2);
		panel.addComponent(lblItemUsedAs, 2, 1);
		panel.addComponent(rbUsedAs.getRBButton(0), 2, 2);
		panel.addComponent(rbUsedAs.getRBButton(1), 3, 2);
		panelGarmentDispenser = new JPanel(new BorderLayout());
		panelGarmentDispenser.add(panel, BorderLayout.WEST);
		garmentDispenserPanel = new JPanel(new BorderLayout());
		garmentDispenserPanel.add(panelGarmentDispenser, BorderLayout.NORTH);
	}

	/**
	 * Initialize the "Loss Charges" tab
	 */
	private void initializeLossChargesTab() {
		// The flag is reset first, so a failed module lookup leaves the row hidden instead of
		// keeping an earlier value.
		hasRaAndroidModule = false;
		try{
			// The "returned in transit" row is added to the layout only when this module exists
			// for the current business unit's plant.
			hasRaAndroidModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		titleLossCharges = new JABSFaddingLabel();
		titleLossCharges.setText(res.getString("titleLossCharges"));
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity"));
		lblPriceLossCharges = new JLabel();
		lblPriceLossCharges.setText(res.getString("lblPriceLossCharges"));
		lblAmount = new JLabel();
		lblAmount.setText(res.getString("lblAmount"));
		lblInvoice = new JLabel();
		lblInvoice.setText(res.getString("lblInvoice"));
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		lblToBeReturn = new JLabel();
		lblToBeReturn.setText(res.getString("lblToBeReturn"));
		txtQuantityReturn = new JABSRedisplayField();
		txtQuantityReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblReturnedTransit = new JLabel();
		lblReturnedTransit.setText(res.getString("lblReturnedTransit"));
		txtQtyReturnedTransit = new JABSRedisplayField();
		txtQtyReturnedTransit.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceReturn = new JABSRedisplayField();
		txtPriceReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountReturn = new JABSRedisplayField();
		txtAmountReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblChargeForLoss = new JLabel();
		lblChargeForLoss.setText(res.getString("lblChargeForLoss"));
		txtQuantityLoss = new JABSRedisplayField();
		txtQuantityLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceLoss = new JABSRedisplayField();
		txtPriceLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountLoss = new JABSRedisplayField();
		txtAmountLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInvoiceLoss = new JABSRedisplayField();
		txtInvoiceLoss.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDateLoss = new JABSRedisplayDate(4);
		txtDateLoss.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblReturnCredited = new JLabel();
		lblReturnCredited.setText(res.getString("lblReturnCredited"));
		txtQuantityCredited = new JABSRedisplayField();
		txtQuantityCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceCredited = new JABSRedisplayField();
		txtPriceCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountCredited = new JABSRedisplayField();
		txtAmountCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblReturnCredited2 = new JLabel();
		lblReturnCredited2.setText(res.getString("lblReturnCredited2"));
		txtQuantityCredited2 = new JABSRedisplayField();
		txtQuantityCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPriceCredited2 = new JABSRedisplayField();
		txtPriceCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtAmountCredited2 = new JABSRedisplayField();
		txtAmountCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtInvoiceCredited2 = new JABSRedisplayField();
		txtInvoiceCredited2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDateCredited2 = new JABSRedisplayDate(4);
		txtDateCredited2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnDetails = new JButton();
		btnDetails.setText(res.getString("btnDetails"));
		btnDetails.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionDisplayWearerInventoryCredits();
				}
			}
		);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// idxLine moves to the next row only on the last component of each row. The optional
		// transit row therefore shifts every later row down by one, without leaving a gap when it
		// is absent.
		int idxLine = 1; 
		// The title spans all seven columns, the same width as the header row below.
		panel.addFilledComponent(titleLossCharges, idxLine++, 1, 7, 1, 2);
		panel.addComponent(lblStatus, idxLine, 1);
		panel.addComponent(txtStatus, idxLine, 2);
		panel.addComponent(lblQuantity, idxLine, 3);
		panel.addComponent(lblPriceLossCharges, idxLine, 4);
		panel.addComponent(lblAmount, idxLine, 5);
		panel.addComponent(lblInvoice, idxLine, 6);
		panel.addComponent(lblDate, idxLine++, 7);
		// Row labels span columns 1 and 2, so the quantity, price and amount fields line up in
		// columns 3 to 5 under their headers.
		panel.addComponent(lblToBeReturn, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityReturn, idxLine, 3);
		panel.addComponent(txtPriceReturn, idxLine, 4);
		panel.addComponent(txtAmountReturn, idxLine++, 5);
		if (hasRaAndroidModule) {
			panel.addComponent(lblReturnedTransit, idxLine, 1, 2, 1);
			panel.addComponent(txtQtyReturnedTransit, idxLine++, 3);
		}
		panel.addComponent(lblChargeForLoss, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityLoss, idxLine, 3);
		panel.addComponent(txtPriceLoss, idxLine, 4);
		panel.addComponent(txtAmountLoss, idxLine, 5);
		panel.addComponent(txtInvoiceLoss, idxLine, 6);
		panel.addComponent(txtDateLoss, idxLine++, 7);
		panel.addComponent(lblReturnCredited, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityCredited, idxLine, 3);
		panel.addComponent(txtPriceCredited, idxLine, 4);
		panel.addComponent(txtAmountCredited, idxLine++, 5);
		panel.addComponent(lblReturnCredited2, idxLine, 1, 2, 1);
		panel.addComponent(txtQuantityCredited2, idxLine, 3);
		panel.addComponent(txtPriceCredited2, idxLine, 4);
		panel.addComponent(txtAmountCredited2, idxLine, 5);
		panel.addComponent(txtInvoiceCredited2, idxLine, 6);
		panel.addComponent(txtDateCredited2, idxLine++, 7);
		// The details button sits alone in column 7 on a final row, below the date of the last
		// credited row.
		panel.addComponent(btnDetails, idxLine, 7);
		lossChargePanel = new JPanel(new BorderLayout());
		lossChargePanel.add(panel, BorderLayout.NORTH);
	}
	
	/*
	 * Detect if the loss chargers data has to be managed for this customer
	 */
	private boolean displayLossCharges(WearerInventory wi) {
		// Loss charges are shown only in modes 2 and 3, for a customer set to charge losses, and
		// not when plpc2 uses billing method 5. A null plpc2 does not hide them.
		if (getMode() != 2 && getMode() != 3) {
			return false;
		}
		if (getCustomer() == null) {
			return false;
		}
		if (!getCustomer().isChargeLossCharge()) {
			return false;
		}
		if (plpc2 != null && plpc2.getBillingMethod() == 5) {
			return false;	
		}
		return true;
	}
	
	/*
	 * Detect if the garment dispenser data has to be managed for this customer
	 */
	private boolean displayGarmentDispenser(WearerInventory wi) {
		// The garment dispenser tab follows the same mode and customer checks and then depends
		// only on the customer's dispenser setting. The wi argument is not read.
		if (getMode() != 2 && getMode() != 3) {
			return false;
		}
		if (getCustomer() == null) {
			return false;
		}
		return getCustomer().isUsesGarmentDispenser();
	}	

}
