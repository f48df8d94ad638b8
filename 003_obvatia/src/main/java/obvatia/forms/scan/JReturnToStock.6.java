package obvatia.forms.scan;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSearchSideField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener{

	private transient ABSResourceBundle res;
	
	JIDCodeLabel lblPrimaryID;
	public JIDCodeFieldNew txtPrimaryID;
	JABSFaddingLabel titleItemDetails;
	JABSFaddingLabel titleModifications;
	JLabel lblProductSize;
	JABSRedisplayField 	txtProduct;
	JABSRedisplayField txtSize;
	JLabel 	lblSupplier;
	JABSRedisplayField txtSupplier;
	JLabel	 lblCustomerU;
	JABSRedisplayCustomer 	txtCustomerU;
	JLabel	 lblWearerU;
	JABSRedisplayField	 txtWearerU;
	JLabel 				 lblLastScanDate;
	JABSDateField	     txtLastScanDate;
	JTextField			txtCustomerOwned;
	JLabel	 lblAgeInWeeks;
	JABSRedisplayField 	txtAgeInWeeks;
	JLabel	 lblNoWashes;
	JABSRedisplayField 	txtNoWashes;
	JABSRedisplayField txtModification1;
	JABSRedisplayField txtModification2;
	JABSRedisplayField txtModification3;
	JLabel 	 lblThereticalGrade1;
	JLabel 	 lblThereticalGrade2;
	JABSRedisplayField 	txtQualityGrade1;
	JABSRedisplayField 	txtQualityGrade2;
	JABSFaddingLabel titleReason;
	JABSFaddingLabel titleValue;
	JLabel 	 lblReason;
	JABSButton btnReason;
	ReasonCodeComboBox cmbReason;
	JLabel	 lblResidualValue;
	JABSRealTextField txtResidualValue;
	JLabel 	 lblCalculatedValue;
	JABSRealTextField txtCalculatedValue;
	JLabel 	 lblAction;
	ABSRBBtnGroup rbAction;
	JABSFaddingLabel titleReturn;
	JABSFaddingLabel titleRag;
	ABSRBBtnGroup btnReturnToStock;
	
	JLabel				 lblGrade;
	JABSCheckBox cbRelatedToCustomer;
	QualityGradeComboBox cmbStockGrade;
	JLabel	 lblStockGrade;
	JLabel	 lblSize;
	SizeDefinitionComboBox cmbSize;
	JLabel	lblWaist;
	JABSComboBox	cmbWaist;
	JLabel	lblLength;
	JABSComboBox	cmbLength;
	JLabel	lblRagReason;
	JABSButton btnRagReason;
	RagReasonComboBox cmbRagReason;
	JABSCheckBox cbLinearDepreciation;
	
	JABSOKButton btnReturn; 
	JABSCancelButton	btnCancel;
	JABSButton btnClearModifications;
	JABSButton btnWorkOrder;
	JLabel	lblRowLocation;
	JABSRedisplayField txtRow;
	JABSRedisplayField txtLocation;
	JABSRedisplayField txtArea;
	RowLocationButton btnRowLocation;
	ArrayList<UniqueIdConfiguration> allConfigurations;
	JLabel	lblReplacePrice;
	JABSRealTextField txtReplacePrice;
	JABSRedisplayField txtCurrency;
	JLabel lblActualStock;
	JABSRedisplayField txtActualStock;
	JLabel lblRoute;
	JABSRedisplayField txtRoute;
	private JABSRedisplayField txtCurrentGrade;
	private JLabel lblCurrentGrade;
	JLabel lblQtyOrdered;
	JABSRedisplayField txtQtyOrdered;
	private JLabel lblEasyCareResidualValueU;
	
	private OOSRestriction oosRestriction;
	// No Out Of Service as default.
	private boolean isOutOfService = false;

	/**
	 * True while the editor of either the reason or the rag reason combo has focus. Both focus
	 * listeners write to this one flag, so focus moving between the two combos clears it and then
	 * sets it again.
	 */
	private boolean focusOnCmbReasonOrRag = false;

	/*
	 This variable reflects the settings of global parameters.  
	 */
	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings
	.getInstance();

	@SuppressWarnings("serial")
	public static class ActionReturnToStockModel extends ABSRBBtnGroupModel {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblReturn_To_Stock");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblRecord_as_Rag");
		}
		
		public ActionReturnToStockModel() {
			super();
		}
	}
		
	@Override
	protected void initializeUnique() {
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");

		lblEasyCareResidualValueU = new JLabel();
		lblEasyCareResidualValueU.setText("");

		lblPrimaryID= new JIDCodeLabel();
		lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
		
		txtPrimaryID = new JIDCodeFieldNew();
		// The ID field must not restart reading by itself after a task. It is started once here
		// and restarted elsewhere, for example on cancel through resetIDCodeFieldStatus.
		txtPrimaryID.setStartReadingAfterTaskCompleted(false);
		// The configurations are kept in allConfigurations as well as handed to the ID field, so
		// other code can reuse this list.
		allConfigurations = getUniqueIdConfigurations();
		txtPrimaryID.setUniqueIdConfigurations(allConfigurations);
		lblPrimaryID.setLabelFor(txtPrimaryID);
		txtPrimaryID.setEditable(true);
		txtPrimaryID.startReading();
		
		titleItemDetails = new JABSFaddingLabel();
		titleItemDetails.setText(res.getString("titleItemDetails_Text"));
		
		titleModifications = new JABSFaddingLabel();
		titleModifications.setText(res.getString("titleModifications_Text"));
		
		lblProductSize = new JLabel();
		lblProductSize.setText(res.getString("lblProductSize_Text"));
		
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblProductSize.setLabelFor(txtProduct);
		
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier_Text"));
		
		txtSupplier = new JABSRedisplayField();
		txtSupplier.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSupplier.setLabelFor(txtSupplier);
		
		lblCustomerU = new JLabel(res.getString("lblCustomer"));
		
		txtCustomerU = new JABSRedisplayCustomer(getParentFrame(), "ReturnToStock");
		txtCustomerU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCustomerU.setLabelFor(txtCustomerU);
		
		lblWearerU = new JLabel(res.getString("lblWearer"));
		txtWearerU = new JABSRedisplayField();
		txtWearerU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblWearerU.setLabelFor(txtWearerU);
		
		lblLastScanDate = new JLabel();
		lblLastScanDate.setText(res.getString("lblLastScanDate_Text"));
		txtLastScanDate = new JABSDateField();
		lblLastScanDate.setLabelFor(txtLastScanDate);
		
		txtCustomerOwned = new JTextField();
		txtCustomerOwned.setEditable(false);
		txtCustomerOwned.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		txtCustomerOwned.setForeground(Color.white);
		
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblRoute.setLabelFor(lblRoute);
		
		lblAgeInWeeks = new JLabel();
		lblAgeInWeeks.setText(res.getString("lblAgeInWeeks_Text"));
		txtAgeInWeeks = new JABSRedisplayField();
		txtAgeInWeeks.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblAgeInWeeks.setLabelFor(txtAgeInWeeks);
		
		lblNoWashes = new JLabel();
		lblNoWashes.setText(res.getString("lblNoWashes_Text"));
		txtNoWashes = new JABSRedisplayField();
		txtNoWashes.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblNoWashes.setLabelFor(txtNoWashes);
		
		txtModification1 = new JABSRedisplayField(){
			// Clearing the field also disables it. A caller that fills it again must enable it
			// again.
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		txtModification2 = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		txtModification3 = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblThereticalGrade1 = new JLabel();
		lblThereticalGrade1.setText(res.getString("lblThereticalGrade1_Text"));
		txtQualityGrade1 = new JABSRedisplayField();
		txtQualityGrade1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblThereticalGrade1.setLabelFor(txtQualityGrade1);
		
		lblThereticalGrade2 = new JLabel();
		lblThereticalGrade2.setText(res.getString("lblThereticalGrade1_Text"));
		
		txtQualityGrade2 = new JABSRedisplayField();
		txtQualityGrade2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblThereticalGrade2.setLabelFor(txtQualityGrade2);
		
		titleReason = new JABSFaddingLabel();
		titleReason.setText(res.getString("titleReason_Text"));
		
		titleValue = new JABSFaddingLabel();
		titleValue.setText(res.getString("titleValue_Text"));

		lblReason = new JLabel();
		lblReason.setText(res.getString("lblReason_Text"));
		
		cmbReason = ReasonCodeComboBox.createComboBox(true, "ReturnToStock");
		cmbReason.setNotNull(true);
		cmbReason.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		// If Focus is on ReasonCodeComboBox set focusOnCmbReasonOrRag to true
		cmbReason.getEditor().getEditorComponent()
				.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent focusEvent) {
						super.focusGained(focusEvent);
						focusOnCmbReasonOrRag = true;
					}

					@Override
					public void focusLost(FocusEvent focusEvent) {
						super.focusLost(focusEvent);
						focusOnCmbReasonOrRag = false;

						// The chosen reason is pushed into the form's current unique item only
						// when focus leaves the editor, not when the selection changes. A value
						// picked and then submitted without focus moving is therefore not copied
						// here.
						DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();
						if ((parentDataEntryForm != null)
								&& (parentDataEntryForm instanceof ReturnToStockForm)) {
							ReturnToStockForm returnToStockForm = (ReturnToStockForm) parentDataEntryForm;
							if (returnToStockForm.getJUniqueItem() != null) {
								returnToStockForm.getJUniqueItem()
										.setReasonCode(
												(ReasonCode) cmbReason
														.getSelectedItem());
							}
						}
						
						// Runs even when there is no parent ReturnToStockForm or no unique item,
						// so the form's filled state is rechecked on every focus loss.
						checkAllFilled();
					}
				});

		btnReason = new JABSButton(res.getString("lblReason_Text"));
		btnReason.setEnabled(false);
		btnReason.setPreferredSize(new Dimension(120, 40));
		btnReason.addActionListener(e -> openReasonPane(0));

		// On touch screens a button that opens the reason pane takes the label's place. The button
		// starts disabled, so it only works once something enables it.
		if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
			lblReason.setVisible(false);
			btnReason.setVisible(true);
		}
		else {
			lblReason.setVisible(true);
			btnReason.setVisible(false);
		}

		// Garment reasons only, excluding invoice adjustments and some inventory triggers
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("garmentReason", 1, "Y", 9);
		sc.addCondition("invoiceAdjustment", 2,
				Integer.valueOf(1), 9);

		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(4), 9);
		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(7), 9);
		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(8), 9);
		cmbReason.refresh(sc);
		
		cmbReason.addActionListener(e -> actionAfterCmbReasonChanged());

		lblResidualValue = new JLabel();
		lblResidualValue.setText(res.getString("lblResidualValue_Text"));
		
		txtResidualValue = new JABSRealTextField(7);
		txtResidualValue.setPreferredSize(new Dimension(40, 19));
		
		// Residual value holds up to 3 decimals, is positive, and is capped at 100.0, which treats
		// it as a percentage. For example 87.5 is accepted and 120 is not.
		txtResidualValue.setFractionDigits(3);
		txtResidualValue.setMaxValue(100.0);
		txtResidualValue.setPositive(true);
		lblResidualValue.setLabelFor(txtResidualValue);
		
		lblCalculatedValue = new JLabel();
		lblCalculatedValue.setText(res.getString("lblCalculatedValue_Text"));
		
		txtCalculatedValue = new JABSRealTextField(7);
		txtCalculatedValue.setFractionDigits(3);
		txtCalculatedValue.setPreferredSize(new Dimension(40, 19));
		lblCalculatedValue.setLabelFor(txtCalculatedValue);
		
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
	
		rbAction = new ReturnToStockHelper.ActionModel().createABSRBBtnGroup();
		rbAction.addPropertyChangeListener(new ActionChangeListener());
		
		titleReturn = new JABSFaddingLabel();
		titleReturn.setText(res.getString("titleReturn_Text"));
		
		titleRag = new JABSFaddingLabel();
		titleRag.setText(res.getString("titleRag_Text"));
		
		// Both radio groups share the same kind of change listener. Each group still gets its own
		// listener instance.
		btnReturnToStock = new ActionReturnToStockModel().createABSRBBtnGroup();
		btnReturnToStock.addPropertyChangeListener(new ActionChangeListener());
		
		cbRelatedToCustomer = new JABSCheckBox();
		cbRelatedToCustomer.setText(res.getString("cbRelatedToCustomer_Text"));
		cbRelatedToCustomer.addActionListener(
			new ActionListener() {
				// Order matters: the related-to-customer state is applied first, then the default
				// location is reselected, then available stock is recalculated, because stock
				// depends on the location.
				public void actionPerformed(ActionEvent e) {
					actionCheckRelatedToCustomer();
					reselectDefaultLocation(true);
					calculateAvailableStock();
				}
			}
		);

		lblGrade = new JLabel();
		lblGrade.setText(res.getString("lblReturnGrade"));

		lblCurrentGrade = new JLabel();
		lblCurrentGrade.setText(res.getString("lblCurrentGrade"));
	
		
		cmbStockGrade = QualityGradeComboBox.createComboBox();
		cmbStockGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockGrade.setNotNull(true);
		lblGrade.setLabelFor(cmbStockGrade);
		
		txtCurrentGrade = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtCurrentGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCurrentGrade.setLabelFor(txtCurrentGrade);
		
		lblWaist = new JLabel();
		lblWaist.setText(res.getString("lblWaist_Text"));
		
		cmbWaist = new JABSComboBox(new WaistLengthComboModel(true)); 
		
		cmbWaist.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		cmbWaist.setNotNull(true);
		cmbWaist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Length choices follow the chosen waist: the length model is rebuilt from the
				// waist width and the size combo's full data. With no waist selected the length
				// list is emptied. cmbSize's model must be an ABSPOTableModel, or the cast fails.
				if (cmbWaist.getSelectedItem() != null){
					((WaistLengthComboModel) cmbLength.getModel()).refresh(((SizeDefinition) cmbWaist.getSelectedItem()).getWidth(),
										((ABSPOTableModel) cmbSize.getModel()).getDataArray());
				} else{
					((WaistLengthComboModel) cmbLength.getModel()).setDataArray(null);
				}
			}
		});
		lblWaist.setLabelFor(cmbWaist);
		
		lblLength = new JLabel();
		lblLength.setText(res.getString("lblLength_Text"));
		
		cmbLength = new JABSComboBox(new WaistLengthComboModel(false)); 
		
		cmbLength.setNotNull(true);
		cmbLength.addActionListener(e->reselectDefaultLocation(true));
		cmbLength.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblLength.setLabelFor(cmbLength);

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		
		
		cmbSize = SizeDefinitionComboBox.createComboBox();
 		cmbSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
 
		cmbSize.setNotNull(true);
 		// The panel listens for property changes on the size combo as well as for its actions.
 		cmbSize.addPropertyChangeListener(this);
		// A size change first reselects the default location and then rechecks the out-of-service
		// state, in that order.
		cmbSize.addActionListener(e->{
			reselectDefaultLocation(true);
			checkOOS();
		});
		lblSize.setLabelFor(cmbSize);
		
		lblRagReason = new JLabel();
		lblRagReason.setText(res.getString("lblRagReason_Text"));
		
		cmbRagReason = RagReasonComboBox.createComboBox(true, "ReturnToStock");
		cmbRagReason.setPreferredSize(new Dimension(150,19));
		cmbRagReason.setNotNull(true);
		
		// Choosing a rag reason moves focus to the reason combo. The reason editor's focus
		// listener then sets focusOnCmbReasonOrRag again.
		cmbRagReason.addActionListener(e -> {
			cmbReason.requestFocusInWindow(); 
		});

		// If Focus is on RagReasonComboBox set focusOnCmbReasonOrRag to true
		cmbRagReason.getEditor().getEditorComponent()
				.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent focusEvent) {
						super.focusGained(focusEvent);
						focusOnCmbReasonOrRag = true;
					}

					@Override
					public void focusLost(FocusEvent focusEvent) {
						super.focusLost(focusEvent);
						focusOnCmbReasonOrRag = false;

						DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();
						if ((parentDataEntryForm != null)
								&& (parentDataEntryForm instanceof ReturnToStockForm)) {
							ReturnToStockForm returnToStockForm = (ReturnToStockForm) parentDataEntryForm;
							if (returnToStockForm.getJUniqueItem() != null) {
								returnToStockForm.getJUniqueItem()
										.setRagReason(
												(RagReason) cmbRagReason
														.getSelectedItem());
							}
						}

						checkAllFilled();

						// When focus leaves the rag reason editor for a search side field, it is
						// sent back to the reason combo. This keeps the search field from taking
						// focus straight after a rag reason is chosen.
						if (focusEvent.getOppositeComponent() instanceof JABSSearchSideField) {
							cmbReason.requestFocus();
						}
					}
				});
		
		lblRagReason.setLabelFor(cmbRagReason);

		btnRagReason = new JABSButton(res.getString("lblRagReason_Text"));
		btnRagReason.setEnabled(false);
		btnRagReason.setPreferredSize(new Dimension(120, 40));
		btnRagReason.addActionListener(e->{
			openReasonPane(1);
		});

		if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
			lblRagReason.setVisible(false);
			btnRagReason.setVisible(true);
		}
		else {
			lblRagReason.setVisible(true);
			btnRagReason.setVisible(false);
		}

		cbLinearDepreciation = new JABSCheckBox();
		cbLinearDepreciation.setText(res.getString("cbLinearDepreciation"));
		cbLinearDepreciation.addActionListener(e->{
			actionLinearDepreciation();
		});

		lblReplacePrice = new JLabel();
		lblReplacePrice.setText(res.getString("lblReplacePrice"));

		txtReplacePrice = new JABSRealTextField();
		txtReplacePrice.setNoOfChars(10);

		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblStockGrade = new JLabel();
		Font font = lblStockGrade.getFont();
		lblStockGrade.setFont(font.deriveFont(Font.BOLD));
		lblStockGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		btnReturn = new JABSOKButton() {
			@Override
			public void setEnabled(boolean b) {
				// Disabling wins over any caller: when the item is out of service and its
				// restriction has ID 2, the button stays disabled even if setEnabled(true) is
				// passed. isOutOfService and oosRestriction must be set before the next setEnabled
				// call for a change to show.
				super.setEnabled(b && !(isOutOfService && oosRestriction != null && oosRestriction.getID() == 2));
			}
		};
		btnReturn.setText(res.getString("btnReturn_Text"));
		btnReturn.setFont(ABSScanSettings.IDCODE_FONT);
		btnReturn.addActionListener(e->actionReturnButton());
		
		btnCancel = new JABSCancelButton();
		btnCancel.setFont(ABSScanSettings.IDCODE_FONT);
		// A button click cancels and also resets the ID field status, so reading starts again.
		btnCancel.addActionListener(e->{actionBtnCancelOnEDT();resetIDCodeFieldStatus();});
		// Escape is bound with the WHEN_IN_FOCUSED_WINDOW condition, so it cancels from anywhere
		// in the window. Unlike the button click, it does not reset the ID code field status.
		AbstractAction closeAction = new AbstractAction("close") {
			public void actionPerformed(ActionEvent e) {
				actionBtnCancelOnEDT();
			};
		};
		btnCancel.setTABTraverseable(false);
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
		btnCancel.getActionMap().put(closeAction.getValue(Action.NAME),
				closeAction);
		
		btnClearModifications = new JABSButton();
		// The button text depends on the setting. When edit modifications is 1 the button both
		// clears and edits, otherwise it only clears.
		btnClearModifications.setText((returnToStockSettings.getSsEDITMODIFICATIONS() == 1)?res.getString("titleClear_Edit_Modifications"):res.getString("btnClearModifications_Text"));
		btnClearModifications.addActionListener(e->actionClearModifications());
		btnClearModifications.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		btnWorkOrder = new JABSButton();
		btnWorkOrder.setText(res.getString("titleWorkOrder"));
		btnWorkOrder.addActionListener(e -> actionWorkOrder());
		// The label shows an area part only when the stockroom location area setting is 1. txtArea
		// is created only in that case and stays null otherwise, so code that uses it must check
		// this setting first.
		if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0){
			lblRowLocation = new JLabel(res.getString("lblRow_Location"));
		} else{
			lblRowLocation = new JLabel(res.getString("lblArea_Row_Location"));
		}
		txtRow = new JABSRedisplayField();
		txtRow.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtLocation = new JABSRedisplayField();
		txtLocation.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1){
			txtArea = new JABSRedisplayField();
			txtArea.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		}
		// The stockroom combo in the row and location picker is filtered by the criteria from
		// ReturnToStockHelper, not by the button's default.
		btnRowLocation = new RowLocationButton(this, MainFrame.getInstance()){
			@Override
			public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
				return ReturnToStockHelper.getSelectionCriteriaForStockRoomCombo();
			}
		};
		// Changes made with the picker are fired under the property name "rowLocation". Listeners
		// must match this name exactly.
		btnRowLocation.setFirePropertyName("rowLocation");
		btnRowLocation.setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		btnRowLocation.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		lblActualStock = new JLabel();
		lblActualStock.setText(res.getString("lblActualStock"));
		txtActualStock = new JABSRedisplayField();
		txtActualStock.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		
		lblQtyOrdered = new JLabel();
		lblQtyOrdered.setText(res.getString("lblQtyOrdered"));
		txtQtyOrdered = new JABSRedisplayField();
		txtQtyOrdered.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}
}
