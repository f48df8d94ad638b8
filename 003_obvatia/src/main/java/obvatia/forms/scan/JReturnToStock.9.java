package obvatia.forms.scan;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Scan panel for returning non-unique garments to stock or recording them as rag. It also receives
 * property changes from the return size combo.
 */
public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {

	// properties
	private transient ABSResourceBundle res;

	JLabel lblSize;

	JLabel lblCustomer;
	JABSCustomerSearchField srfCustomer;

	JLabel lblWearer;
	JABSWearerEmploymentSearchField srfWearer;

	JLabel lblProduct;
	ProductComboBox cmbProduct;

	JLabel lblSizeDefinition;
	SizeDefinitionComboBox cmbSizeDefinition;

    JABSRedisplayField txtModificationNU1;
    JABSRedisplayField txtModificationNU2;
    JABSRedisplayField txtModificationNU3;

	// Section - Action ---------------------------------------
	JABSFaddingLabel titleActionsNU;

	NonUniqueItemsTable garmentsTable;

	// Section - Reason ---------------------------------------
	JABSFaddingLabel titleReasonNU;
	JABSFaddingLabel titleValueNU;

    JLabel lblReasonNU;
    JABSButton btnReasonNU;
	ReasonCodeComboBox cmbReasonNU;

	JLabel lblResidualValueNU;
	JABSRealTextField txtResidualValueNU;

	JLabel lblCalculatedValueNU;
	JABSRealTextField txtCalculatedValueNU;

	// Section - Action ---------------------------------------
	JLabel lblActionNU;
	ABSRBBtnGroup btnActionNU;

	// Section - Return ---------------------------------------
	JABSFaddingLabel titleReturnNU;

	// Section - Rag ------------------------------------------
	JABSFaddingLabel titleRagNU;

	ABSRBBtnGroup btnReturnToStockNU;

	JABSCheckBox cbRelatedToCustomerNU;

	JLabel lblGradeNU;
	QualityGradeComboBox cmbStockGradeNU;

	JLabel lblSizeNU;
	SizeDefinitionComboBox cmbSizeNU;

	JLabel lblWaistNU;
	JABSComboBox cmbWaistNU;

	JLabel lblLengthNU;
	JABSComboBox cmbLengthNU;

    JLabel lblRagReasonNU;
    JABSButton btnRagReasonNU;
    RagReasonComboBox cmbRagReasonNU;

    JLabel lblStockGradeNU;

    JLabel lblRowLocationNU;
    JABSRedisplayField txtRowNU;
    JABSRedisplayField txtLocationNU;
    JABSRedisplayField txtAreaNU;
    RowLocationButton btnRowLocationNU;

    WearerEmployment wearerEmployment;

	JABSOKButton btnReturnNU;

    JABSCancelButton btnCancelNU;

    JLabel lblReplacePriceNU;
    JABSRealTextField txtReplacePriceNU;
    JABSRedisplayField txtCurrencyNU;

    JLabel lblDateInactive;
	JABSDateField txtDateInactive;

    JLabel lblActualStockNU;
	JABSRedisplayField txtActualStockNU;

    JLabel lblQtyOrderedNU;
    JABSRedisplayField txtQtyOrderedNU;

    private JLabel lblEasyCareResidualValueNU;
    // just for checks
	private OOSRestriction oosRestriction;
    /**
     * Settings are read once when the class loads and are shared by every instance.
     */
    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();


    /**
     * Two option model for the return or rag choice. Option value 1 means return to stock and
     * option value 2 means record as rag. The listener code compares against these numbers, so
     * they must not be reordered.
     */
    public static class ActionReturnToStockModel extends ABSRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

        public ActionReturnToStockModel() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblReturn_To_Stock");

            optionValues[1] = 2;
            optionText[1] = res.getString("lblRecord_as_Rag");
        }
    }

	protected void initializeNonUnique() {

        // Without a parent data entry form no field is created. Every component field then stays
        // null, so any later code that touches them depends on this method having run with a
        // parent present.
        if (getParentDataEntryForm() == null) {
			return;
		}

		// Create the Fields
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		// Calls to disable this field are ignored. Once it is enabled, setEnabled(false) leaves it
		// enabled, so code that wants it locked has to use another way.
		srfCustomer = new JABSCustomerSearchField() {
			public void setEnabled(boolean b) {
				if (b) {
					super.setEnabled(b);
				}
			}
		};
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setFilterForProcessedOrDefaultBU(false);
		srfCustomer.setFilterForProcessedOrDefaultBUviaSR(true);
		srfCustomer.setFilterForActive(false);
        srfCustomer.setCustomerRagReason(true);
		lblCustomer.setLabelFor(srfCustomer);

		srfCustomer.addActionListener(e -> customerSelected());

        lblEasyCareResidualValueNU = new JLabel();
        lblEasyCareResidualValueNU.setText("");

        // Create the Fields
		lblWearer = new JLabel();
		lblWearer.setText(res.getString("lblWearer_Text"));

		srfWearer = new JABSWearerEmploymentSearchField();
		srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfWearer.setNotNull(true);
		srfWearer.setFilterForActive(false);
		srfWearer.addActionListener(e -> wearerSelected());
        lblWearer.setLabelFor(srfWearer);

		lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("lblEndDate"));

		txtDateInactive = new JABSDateField();

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));

		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProduct.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// refresh size combo
				if (cmbProduct.getSelectedItem() != null) {
					// Sizes are filtered with the current wearerEmployment field. A wearer chosen
					// after the product is not reflected until the product is selected again.
					cmbSizeDefinition.refreshForWearerEmployment(((Product) cmbProduct
							.getSelectedItem()).getID(), wearerEmployment);
					// The size combo is only editable when more than one size exists. With a
					// single size, the first entry is selected and locked.
					if (((ABSPOTableModel) cmbSizeDefinition.getModel())
							.getDataArray() != null
							&& ((ABSPOTableModel) cmbSizeDefinition.getModel())
									.getDataArray().size() > 1) {
						cmbSizeDefinition.setEnabled(true);
					} else {
						cmbSizeDefinition.setEnabled(false);
					}
					// Selecting index 0 fires the size listener, which reloads wearer inventory.
					// The explicit calls below then run as well.
					cmbSizeDefinition.setSelectedIndex(0);
					actionWearerInventorySelected();
					checkOOSForNU();
				} else {
					((ABSPOTableModel) cmbSizeDefinition.getModel())
							.removeAllRows();
					cmbSizeDefinition.setSelectedItem(null);
					cmbSizeDefinition.setEnabled(false);
					garmentsTable.getTableModel().removeAllRows();
                    lblEasyCareResidualValueNU.setText("");
				}
			}
		});
		lblProduct.setLabelFor(cmbProduct);

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSize_Text"));

		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbSizeDefinition.addActionListener(e -> actionWearerInventorySelected());
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);

		txtModificationNU1 = new JABSRedisplayField();
		txtModificationNU1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		txtModificationNU2 = new JABSRedisplayField();
		txtModificationNU2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		txtModificationNU3 = new JABSRedisplayField();
		txtModificationNU3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        //--------- Actions ------------------------------------------------------------------
        titleActionsNU = new JABSFaddingLabel();
        titleActionsNU.setText(res.getString("titleActions_Text"));

        // show list of NU garments issued
        garmentsTable = new NonUniqueItemsTable(this);
        // The fixed size keeps the table from collapsing inside the grid bag layout.
        garmentsTable.setPreferredSize(new Dimension(600, 200));
        // Any model change, including removeAllRows when the product is cleared, re-runs the
        // non-unique selection handling.
        garmentsTable.getTableModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				actionSelectNonUnique();
			}
        });

        titleReasonNU = new JABSFaddingLabel();
        titleReasonNU.setText(res.getString("titleReason_Text"));

        titleValueNU = new JABSFaddingLabel();
        titleValueNU.setText(res.getString("titleValue_Text"));

        lblReasonNU = new JLabel();
        lblReasonNU.setText(res.getString("lblReason_Text"));

        // Reasons are loaded for the ReturnToStock context. The combo refuses an empty selection.
        cmbReasonNU = ReasonCodeComboBox.createComboBox(true, "ReturnToStock");
        cmbReasonNU.setNotNull(true);
        cmbReasonNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        btnReasonNU = new JABSButton(res.getString("lblReason_Text"));
        btnReasonNU.setEnabled(false);
        btnReasonNU.setPreferredSize(new Dimension(120, 40));
        // Argument 2 opens the pane for the return reason. The rag reason button passes 3.
        btnReasonNU.addActionListener(e -> openReasonPane(2));

        // On touch-screen workstations a large button replaces the label, because the combo is
        // hard to use by touch. Exactly one of the two is visible.
        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
            lblReasonNU.setVisible(false);
            btnReasonNU.setVisible(true);
        } else {
            lblReasonNU.setVisible(true);
            btnReasonNU.setVisible(false);
        }

        // The reason list is limited by these conditions. The field inventoryTrigger is added
        // three times with the values 4, 7 and 8, and SelectionCriteria decides how repeated
        // conditions combine.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("garmentReason", 1, "Y", 9);
        sc.addCondition("invoiceAdjustment", 2, Integer.valueOf(1), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(4), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(7), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(8), 9);
        cmbReasonNU.refresh(sc);

        cmbReasonNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbReasonNU.getSelectedItem() != null) {
					// This needs getIssueDateNU to return at least two elements, with element 1
					// being a java.sql.Date. Otherwise get(1) or the cast throws.
					ArrayList al = getIssueDateNU();
					double resVal = determineResidualValueNU((Date) al.get(1));
					
					// The calculated value is reset to the residual value each time a reason is
					// chosen, so any earlier manual edit is overwritten.
					txtResidualValueNU.setValue(resVal);
					txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());
                    // display the replacement price
                    displayReplacementPriceNU();
                }
            }
        });

		lblResidualValueNU = new JLabel();
		lblResidualValueNU.setText(res.getString("lblResidualValue_Text"));

		txtResidualValueNU = new JABSRealTextField(7, 3);
		txtResidualValueNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Values above 100 are rejected by the field.
		txtResidualValueNU.setMaxValue(100);
		lblResidualValueNU.setLabelFor(txtResidualValueNU);

		lblCalculatedValueNU = new JLabel();
		lblCalculatedValueNU.setText(res.getString("lblCalculatedValue_Text"));

		txtCalculatedValueNU = new JABSRealTextField(7, 3);
		txtCalculatedValueNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblCalculatedValueNU.setLabelFor(txtCalculatedValueNU);

		lblActionNU = new JLabel();
		lblActionNU.setText(res.getString("lblAction_Text"));

		btnActionNU = new ReturnToStockHelper.ActionModel().createABSRBBtnGroup();

		// Return ------------------------------------------------------------------------------

		titleReturnNU = new JABSFaddingLabel();
		titleReturnNU.setText(res.getString("titleReturn_Text"));

		// Rag ----------------------------------------------------------------------------------

		titleRagNU = new JABSFaddingLabel();
		titleRagNU.setText(res.getString("titleRag_Text"));

		btnReturnToStockNU = new ActionReturnToStockModel().createABSRBBtnGroup();
        // Switching between return and rag is handled by ActionChangeListenerNU through property
        // change events, not action events.
        btnReturnToStockNU.addPropertyChangeListener(new ActionChangeListenerNU());

		cbRelatedToCustomerNU = new JABSCheckBox();
		cbRelatedToCustomerNU.setText(res.getString("cbRelatedToCustomer_Text"));
		// The related-to-customer state is applied first. The default location and the available
		// stock are then recalculated from it, in that order.
		cbRelatedToCustomerNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCheckRelatedToCustomerNU();
				reselectDefaultLocation(false);
				calculateAvailableStockNU();
			}
		});

		// grade
		lblGradeNU = new JLabel();
		lblGradeNU.setText(res.getString("lblReturnGrade"));

		cmbStockGradeNU = QualityGradeComboBox.createComboBox();
		cmbStockGradeNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockGradeNU.setNotNull(true);
		cmbStockGradeNU.addActionListener(e -> actionStockGradeNUSelected());

        lblGradeNU.setLabelFor(cmbStockGradeNU);

		// waist
		lblWaistNU = new JLabel();
		lblWaistNU.setText(res.getString("lblWaist_Text"));

		// The boolean argument marks this model as the waist list. The length combo below uses
		// false.
		cmbWaistNU = new JABSComboBox(new WaistLengthComboModel(true));
		cmbWaistNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		cmbWaistNU.setNotNull(true);
		// Length choices depend on the chosen waist width, taken from the size list of cmbSizeNU.
		// Clearing the waist empties the length list, so the waist has to be chosen before the
		// length.
		cmbWaistNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbWaistNU.getSelectedItem() != null) {
					// waist has been chosen, refresh length data
					((WaistLengthComboModel) cmbLengthNU.getModel())
							.refresh(((SizeDefinition) cmbWaistNU
									.getSelectedItem()).getWidth(),
									((ABSPOTableModel) cmbSizeNU
											.getModel()).getDataArray());
				}else{
					((WaistLengthComboModel) cmbLengthNU.getModel()).setDataArray(null);
				}
			}
		});
        lblWaistNU.setLabelFor(cmbWaistNU);

		// length
		lblLengthNU = new JLabel();
		lblLengthNU.setText(res.getString("lblLength_Text"));

		cmbLengthNU = new JABSComboBox(new WaistLengthComboModel(false));
		cmbLengthNU.setNotNull(true);
		cmbLengthNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// A new length can change the default stock location.
		cmbLengthNU.addActionListener(e -> reselectDefaultLocation(false));
		lblLengthNU.setLabelFor(cmbLengthNU);

		// size
		lblSizeNU = new JLabel();
		lblSizeNU.setText(res.getString("lblSize_Text"));

		cmbSizeNU = SizeDefinitionComboBox.createComboBox();
		cmbSizeNU.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbSizeNU.setNotNull(true);
		// This object listens for property changes here in addition to the action listener below.
		cmbSizeNU.addPropertyChangeListener(this);
		// A size change re-picks the default location and re-checks OOS. The check can change
		// oosRestriction, which gates the return button.
		cmbSizeNU.addActionListener(e -> {
            reselectDefaultLocation(false);
            checkOOSForNU();
        });

		lblSizeNU.setLabelFor(cmbSizeNU);

		// rag reason
		lblRagReasonNU = new JLabel();
		lblRagReasonNU.setText(res.getString("lblRagReason_Text"));
		
		cmbRagReasonNU = RagReasonComboBox.createComboBox(true);
		cmbRagReasonNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbRagReasonNU.setNotNull(true);

        lblRagReasonNU.setLabelFor(cmbRagReasonNU);

        btnRagReasonNU = new JABSButton(res.getString("lblRagReason_Text"));
        btnRagReasonNU.setEnabled(false);
        btnRagReasonNU.setPreferredSize(new Dimension(120, 40));
        btnRagReasonNU.addActionListener(e -> openReasonPane(3));

        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
            lblRagReasonNU.setVisible(false);
            btnRagReasonNU.setVisible(true);
        } else {
            lblRagReasonNU.setVisible(true);
            btnRagReasonNU.setVisible(false);
        }

        lblReplacePriceNU = new JLabel();
        lblReplacePriceNU.setText(res.getString("lblReplacePrice"));

        txtReplacePriceNU = new JABSRealTextField();
        txtReplacePriceNU.setNoOfChars(10);

        txtCurrencyNU = new JABSRedisplayField();
        txtCurrencyNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        // just display
		lblStockGradeNU = new JLabel();
		Font font = lblStockGradeNU.getFont();
		lblStockGradeNU.setFont(font.deriveFont(Font.BOLD));
		lblStockGradeNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // button

        btnReturnNU = new JABSOKButton() {
            public void setEnabled(boolean b) {
                // The requested state is overridden whenever an OOS restriction with ID 2 is set.
                // Changing oosRestriction does not update the button by itself, so setEnabled has
                // to be called again afterwards.
                super.setEnabled(b && (oosRestriction == null || oosRestriction.getID() != 2L));
            }
        };
        btnReturnNU.setText(res.getString("btnReturn_Text"));
		btnReturnNU.setFont(ABSScanSettings.IDCODE_FONT);
		btnReturnNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // Items that carry emblems go through emblem detaching first. Only items without
                // emblems go straight to the return or rag action, with null as the argument.
                if (hasNonUniqueItemEmblems()) {
                    actionDetachEmblemsNU();
                } else {
                    actionReturnToStockOrRagReasonNU(null);
                }
            }
		});

        btnCancelNU = new JABSCancelButton();
		btnCancelNU.setFont(ABSScanSettings.IDCODE_FONT);
		btnCancelNU.addActionListener(e -> actionBtnCancelOnEDT());

        // The area-row-location label is used only when the stock room area setting is 1.
        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
            lblRowLocationNU = new JLabel(res.getString("lblArea_Row_Location"));
        } else {
            lblRowLocationNU = new JLabel(res.getString("lblRow_Location"));
        }

        // txtAreaNU is created only in that case and stays null otherwise, so code that uses it
        // must apply the same check.
        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
            txtAreaNU = new JABSRedisplayField();
            txtAreaNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        }

        txtRowNU = new JABSRedisplayField();
        txtRowNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtLocationNU = new JABSRedisplayField();
        txtLocationNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        // The stock room combo inside the row/location picker uses the criteria from
        // ReturnToStockHelper instead of the default.
        btnRowLocationNU = new RowLocationButton(this, MainFrame.getInstance()) {
            public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
                return ReturnToStockHelper.getSelectionCriteriaForStockRoomCombo();
            }
        };
        // Picked locations come back as a property change named rowLocationNU. A listener relying
        // on that name must match it.
        btnRowLocationNU.setFirePropertyName("rowLocationNU");
        // Several rows can be selected in the location table.
        btnRowLocationNU.setTableSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        lblActualStockNU = new JLabel();
        lblActualStockNU.setText(res.getString("lblActualStock"));

        txtActualStockNU = new JABSRedisplayField();
        txtActualStockNU.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

        lblQtyOrderedNU = new JLabel();
        lblQtyOrderedNU.setText(res.getString("lblQtyOrdered"));

        txtQtyOrderedNU = new JABSRedisplayField();
        txtQtyOrderedNU.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}
}
