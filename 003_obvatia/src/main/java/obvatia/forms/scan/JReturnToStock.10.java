package obvatia.forms.scan;

import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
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
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Screen for returning scanned items to stock, laid out as two tabs. Tab 0 handles a single
 * uniquely identified item and tab 1 handles non-unique items. The change listener below depends
 * on this tab order.
 */
public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {
  private transient ABSResourceBundle res;

  @Override
  protected void jbInit() {
    // Settings are reloaded first because every layout branch below reads them. Building the
    // components before reload would lay the screen out from stale flags.
    returnToStockSettings.reload();
    // Both initialise calls must run before any panel is filled, since the add calls below use the
    // fields they create.
    initializeUnique();
    initializeNonUnique();

    FlowLayout northLayout = new FlowLayout(FlowLayout.LEFT);
    northPanel = new JPanel(northLayout);
    northPanel.add(lblPrimaryID);
    northPanel.add(txtPrimaryID);

    ABSGridBagPanel pRoute;
    ABSGridBagPanel pCalcValue;
    uniquePanel = new ABSGridBagPanel();
    pRoute = new ABSGridBagPanel();
    uniquePanel.addFilledComponent(titleItemDetails, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
    pRoute.addComponent(lblRoute, 4, 7, 1, 1);
    pRoute.addFilledComponent(txtRoute, 4, 8, 1, 1, GridBagConstraints.HORIZONTAL);
    pCalcValue = new ABSGridBagPanel();
    pCalcValue.addComponent(lblResidualValue, 1, 1);
    pCalcValue.addComponent(txtResidualValue, 1, 2);
    pCalcValue.addComponent(new JLabel("%       "), 1, 3);
    pCalcValue.addComponent(lblCalculatedValue, 1, 4);
    pCalcValue.addFilledComponent(txtCalculatedValue, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);
    pCalcValue.addComponent(new JLabel("%"), 1, 6);


    uniquePanel.addComponent(lblProductSize, 2, 1);
    // With EASYCARE the product field narrows from 5 to 3 columns, freeing column 6 for the
    // easy-care residual value label.
    if (!returnToStockSettings.hasEASYCARE()) {
      uniquePanel.addFilledComponent(txtProduct, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    } else {
      uniquePanel.addFilledComponent(txtProduct, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
      uniquePanel.addComponent(lblEasyCareResidualValueU, 2, 6);
    }
    uniquePanel.addFilledComponent(txtSize, 2, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblSupplier, 3, 1);
    uniquePanel.addFilledComponent(txtSupplier, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblCustomerU, 4, 1);
    uniquePanel.addFilledComponent(txtCustomerU, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblWearerU, 5, 1);
    uniquePanel.addFilledComponent(txtWearerU, 5, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblLastScanDate, 6, 1);
    uniquePanel.addFilledComponent(txtLastScanDate, 6, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtCustomerOwned, 3, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    // Route details share row 4, column 7 with nothing else, so the cell stays empty when scanning
    // by route is off.
    if (returnToStockSettings.isSsSCANBYROUTE()) {
      uniquePanel.addFilledComponent(pRoute, 4, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    }
    uniquePanel.addComponent(lblAgeInWeeks, 5, 5, 1, 1);
    uniquePanel.addFilledComponent(txtAgeInWeeks, 5, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblNoWashes, 6, 5, 1, 1);
    uniquePanel.addFilledComponent(txtNoWashes, 6, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleModifications, 1, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification1, 2, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification2, 3, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification3, 4, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblThereticalGrade1, 5, 7, 1, 1);
    uniquePanel.addFilledComponent(txtQualityGrade1, 5, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblThereticalGrade2, 6, 7, 1, 1);
    uniquePanel.addFilledComponent(txtQualityGrade2, 6, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    // Rows 10 to 22 are spaced apart from the item details rows 1 to 6. Grid rows that are not
    // used take no height, so the gaps cost nothing.
    uniquePanel.addFilledComponent(titleReason, 18, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleValue, 18, 7, 4, 1, GridBagConstraints.HORIZONTAL);
    // The label and button share one grid cell, so only one of them is meant to be visible at a
    // time.
    uniquePanel.addComponent(lblReason, 19, 1);
    uniquePanel.addComponent(btnReason, 19, 1);
    uniquePanel.addFilledComponent(cmbReason, 19, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(pCalcValue, 19, 7, 6, 1);
    uniquePanel.addComponent(lblAction, 20, 1);
    ABSGridBagPanel actionPanel = new ABSGridBagPanel();
    actionPanel.addComponent(rbAction.getRBButton(1), 1, 1);
    actionPanel.addComponent(rbAction.getRBButton(2), 1, 2);
    actionPanel.addComponent(rbAction.getRBButton(3), 1, 3);
    uniquePanel.addComponent(actionPanel, 20, 2, 10, 1);
    // The actual stock field exists only with the stockroom module. Row 21 is otherwise empty.
    if (returnToStockSettings.hasSTOCKROOMMODULE()) {
      uniquePanel.addComponent(lblActualStock, 21, 9);
      uniquePanel.addComponent(txtActualStock, 21, 10);
    }
    // Quantity ordered sits on row 17, to the right of the row/location block, and is shown only
    // when the LST flag is set.
    if (returnToStockSettings.isLST()) {
      uniquePanel.addComponent(lblQtyOrdered, 17, 7);
      uniquePanel.addComponent(txtQtyOrdered, 17, 8, 2, 1);
    }
    uniquePanel.addFilledComponent(titleReturn, 10, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleRag, 10, 7, 4, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(btnReturnToStock.getRBButton(1), 11, 2, 5, 1);
    uniquePanel.addComponent(btnReturnToStock.getRBButton(2), 11, 8, 4, 1);
    uniquePanel.addComponent(lblCurrentGrade, 12, 1);
    uniquePanel.addFilledComponent(txtCurrentGrade, 12, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblGrade, 13, 1);
    uniquePanel.addFilledComponent(cmbStockGrade, 13, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblStockGrade, 14, 2, 5, 1);
    // Waist/length and the size combo both sit on row 15, starting at column 1, so the two layouts
    // overlap. Which one shows is decided by visibility, not by position.
    uniquePanel.addComponent(lblWaist, 15, 1);
    uniquePanel.addComponent(cmbWaist, 15, 2, 1, 1);
    uniquePanel.addComponent(lblLength, 15, 3, 1, 1);
    uniquePanel.addFilledComponent(cmbLength, 15, 4, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblSize, 15, 1);
    uniquePanel.addFilledComponent(cmbSize, 15, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(btnClearModifications, 15, 5, 2, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(cbRelatedToCustomer, 16, 2, 5, 1);
    if (returnToStockSettings.hasSTOCKROOMMODULE()) {
      // A value of 0 lays out row and location only. Any other value adds an area field in front,
      // and the button shifts one column right.
      if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0) {
        uniquePanel.addComponent(lblRowLocation, 17, 1);
        ABSGridBagPanel pRowLocation = new ABSGridBagPanel();
        pRowLocation.addComponent(txtRow, 1, 2, 1, 1);
        pRowLocation.addComponent(txtLocation, 1, 3, 1, 1);
        pRowLocation.addFilledComponent(btnRowLocation, 1, 5, 3, 1, GridBagConstraints.HORIZONTAL);
        uniquePanel.addFilledComponent(pRowLocation, 17, 2, 5, 1, GridBagConstraints.HORIZONTAL);
      } else {
        uniquePanel.addComponent(lblRowLocation, 17, 1);
        ABSGridBagPanel pRowLocation = new ABSGridBagPanel();
        pRowLocation.addComponent(txtArea, 1, 2, 1, 1);
        pRowLocation.addComponent(txtRow, 1, 3, 1, 1);
        pRowLocation.addComponent(txtLocation, 1, 4, 1, 1);
        pRowLocation.addFilledComponent(btnRowLocation, 1, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        uniquePanel.addFilledComponent(pRowLocation, 17, 2, 5, 1, GridBagConstraints.HORIZONTAL);

      }
    }
    // The rag reason label and button share row 12, column 7 in the same way as the reason pair.
    uniquePanel.addComponent(lblRagReason, 12, 7);
    uniquePanel.addComponent(btnRagReason, 12, 7);
    uniquePanel.addFilledComponent(cmbRagReason, 12, 8, 3, 1, GridBagConstraints.HORIZONTAL);

    if (returnToStockSettings.isVEN()) {
      uniquePanel.addComponent(cbLinearDepreciation, 13, 8, 5, 1);
    }
    // && binds tighter than ||, so the replacement price is shown whenever ssITEMVALUE is 1, but
    // when it is 2 only for an admin user. Any other value hides it. The same condition guards the
    // non-unique panel below and must be kept in step with this one.
    if (returnToStockSettings.getSsITEMVALUE() == 1
        || (returnToStockSettings
            .getSsITEMVALUE() == 2)
            && returnToStockSettings.isCurrentUserAdmin()) {
      uniquePanel.addComponent(lblReplacePrice, 14, 7);
      uniquePanel.addComponent(txtReplacePrice, 14, 8, 2, 1);
      uniquePanel.addComponent(txtCurrency, 14, 10);
    }
    uniquePanel.addFilledComponent(btnWorkOrder, 20, 10, 1, 1, GridBagConstraints.HORIZONTAL);
    // The return button is anchored east without fill so that it sits next to the cancel button in
    // column 7.
    uniquePanel.addComponent(btnReturn, 22, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
    uniquePanel.addComponent(btnCancel, 22, 7, 2, 1);
    nonuniquePanel = new ABSGridBagPanel();
    // The non-unique panel is only filled when there is a parent data entry form. Otherwise its
    // tab is still added, but empty.
    if (getParentDataEntryForm() != null) {
      nonuniquePanel.addComponent(lblCustomer, 1, 1);
      nonuniquePanel.addComponent(srfCustomer, 1, 2, 4, 1);
      nonuniquePanel.addComponent(lblWearer, 2, 1);
      nonuniquePanel.addComponent(srfWearer, 2, 2, 4, 1);
      nonuniquePanel.addComponent(lblDateInactive, 2, 6, 1, 1);
      nonuniquePanel.addComponent(txtDateInactive, 2, 7, 2, 1);
      nonuniquePanel.addComponent(lblProduct, 3, 1);
      nonuniquePanel.addComponent(cmbProduct, 3, 2, 2, 1);
      if (returnToStockSettings.hasEASYCARE()) {
        nonuniquePanel.addComponent(lblEasyCareResidualValueNU, 3, 4, 1, 1);
      }
      nonuniquePanel.addComponent(lblSizeDefinition, 3, 6, 1, 1);
      nonuniquePanel.addComponent(cmbSizeDefinition, 3, 7, 2, 1);

      nonuniquePanel.addFilledComponent(txtModificationNU1, 1, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(txtModificationNU2, 2, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(txtModificationNU3, 3, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(garmentsTable, 4, 1, 12, 3, GridBagConstraints.BOTH);
      nonuniquePanel.addFilledComponent(titleReasonNU, 18, 1, 5, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(titleValueNU, 18, 6, 7, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblReasonNU, 19, 1);
      nonuniquePanel.addComponent(btnReasonNU, 19, 1);
      nonuniquePanel.addFilledComponent(cmbReasonNU, 19, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblResidualValueNU, 19, 6);
      nonuniquePanel.addFilledComponent(txtResidualValueNU, 19, 7, 1, 1, GridBagConstraints.HORIZONTAL);
      JLabel lblPercent3 = new JLabel("%");
      nonuniquePanel.addComponent(lblPercent3, 19, 8, 1, 1);
      nonuniquePanel.addComponent(lblCalculatedValueNU, 19, 9, 2, 1);
      nonuniquePanel.addFilledComponent(txtCalculatedValueNU, 19, 11, 1, 1,
          GridBagConstraints.HORIZONTAL);
      JLabel lblPercent4 = new JLabel("%");
      nonuniquePanel.addComponent(lblPercent4, 19, 12, 1, 1);
      nonuniquePanel.addComponent(lblActionNU, 20, 1);
      ABSGridBagPanel actionPanelNU = new ABSGridBagPanel();
      actionPanelNU.addComponent(btnActionNU.getRBButton(1), 1, 1);
      actionPanelNU.addComponent(btnActionNU.getRBButton(2), 1, 2);
      actionPanelNU.addComponent(btnActionNU.getRBButton(3), 1, 3);
      nonuniquePanel.addComponent(actionPanelNU, 20, 2, 10, 1);
      if (returnToStockSettings.hasSTOCKROOMMODULE()) {
        nonuniquePanel.addComponent(lblActualStockNU, 20, 10);
        nonuniquePanel.addComponent(txtActualStockNU, 20, 11, 2, 1);
      }
      if (returnToStockSettings.isLST()) {
        nonuniquePanel.addComponent(lblQtyOrderedNU, 17, 7);
        nonuniquePanel.addComponent(txtQtyOrderedNU, 17, 8, 1, 1);
      }
      nonuniquePanel.addFilledComponent(titleReturnNU, 11, 1, 5, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(titleRagNU, 11, 6, 7, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(btnReturnToStockNU.getRBButton(1), 12, 2, 4,
          1);
      nonuniquePanel.addComponent(btnReturnToStockNU.getRBButton(2), 12, 7, 4, 1);
      nonuniquePanel.addComponent(lblGradeNU, 13, 1);
      nonuniquePanel.addFilledComponent(cmbStockGradeNU, 13, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblStockGradeNU, 14, 2, 4, 1);
      nonuniquePanel.addComponent(lblWaistNU, 15, 1);
      nonuniquePanel.addComponent(cmbWaistNU, 15, 2, 1, 1);
      nonuniquePanel.addComponent(lblLengthNU, 15, 3, 1, 1);
      nonuniquePanel.addFilledComponent(cmbLengthNU, 15, 4, 1, 1, GridBagConstraints.HORIZONTAL);
      // Size shares row 15 with waist and length. The waist and length controls are hidden at the
      // end of this block, so by default size is the one shown.
      nonuniquePanel.addComponent(lblSizeNU, 15, 1);
      nonuniquePanel.addFilledComponent(cmbSizeNU, 15, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(cbRelatedToCustomerNU, 16, 2, 4, 1);
      if (returnToStockSettings.hasSTOCKROOMMODULE()) {
        // Same rule as on the unique panel: 0 means row and location only, anything else adds the
        // area field first.
        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0) {
          nonuniquePanel.addComponent(lblRowLocationNU, 17, 1);
          nonuniquePanel.addComponent(txtRowNU, 17, 2, 1, 1);
          nonuniquePanel.addFilledComponent(txtLocationNU, 17, 3, 1, 1, GridBagConstraints.HORIZONTAL);
          nonuniquePanel.addFilledComponent(btnRowLocationNU, 17, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        } else {
          nonuniquePanel.addComponent(lblRowLocationNU, 17, 1);
          nonuniquePanel.addComponent(txtAreaNU, 17, 2, 1, 1);
          nonuniquePanel.addComponent(txtRowNU, 17, 3, 1, 1);
          nonuniquePanel.addFilledComponent(txtLocationNU, 17, 4, 1, 1, GridBagConstraints.HORIZONTAL);
          nonuniquePanel.addFilledComponent(btnRowLocationNU, 17, 5, 2, 1, GridBagConstraints.HORIZONTAL);
        }
      }
      nonuniquePanel.addComponent(lblRagReasonNU, 13, 6, 1, 1);
      nonuniquePanel.addComponent(btnRagReasonNU, 13, 6, 1, 1);
      nonuniquePanel.addFilledComponent(cmbRagReasonNU, 13, 7, 6, 1, GridBagConstraints.HORIZONTAL);
      // Same precedence as on the unique panel: ssITEMVALUE 1 always shows the price, and 2 shows
      // it only to an admin. Keep both conditions identical.
      if (returnToStockSettings.getSsITEMVALUE() == 1
          || (returnToStockSettings
              .getSsITEMVALUE() == 2)
              && returnToStockSettings.isCurrentUserAdmin()) {
        nonuniquePanel.addComponent(lblReplacePriceNU, 14, 6);
        nonuniquePanel.addFilledComponent(txtReplacePriceNU, 14, 7, 2, 1, GridBagConstraints.HORIZONTAL);
        nonuniquePanel.addComponent(txtCurrencyNU, 14, 9);
      }
      nonuniquePanel.addComponent(btnReturnNU, 21, 4, 1, 1);
      nonuniquePanel.addComponent(btnCancelNU, 21, 6, 2, 1);
      // Waist and length start hidden on the non-unique panel, so the size combo in the same cells
      // is the one shown initially.
      lblWaistNU.setVisible(false);
      cmbWaistNU.setVisible(false);
      lblLengthNU.setVisible(false);
      cmbLengthNU.setVisible(false);
    }
    setLayout(new BorderLayout());
    tabbedPanel = new JTabbedPane();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(northPanel, BorderLayout.NORTH);
    panel.add(uniquePanel, BorderLayout.CENTER);
    tabbedPanel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Index 1 is the non-unique tab because it is added second, below. Reordering the addTab
        // calls would show the customer instructions on the wrong tab.
        if (tabbedPanel.getSelectedIndex() == 1) {
          srfCustomer.setShowInstructions(true, "ReturnToStock");
        }
        // Clearing the previous reason code and prevWI on every tab switch keeps state from one
        // tab from leaking into the other.
        prevReasonCode = null;
        prevWI = -1;
      }
    });
    // The tab titles come from the resource bundle, so res must be set before jbInit runs.
    tabbedPanel.addTab(res.getString("tabUnique"), panel);
    tabbedPanel.addTab(res.getString("tabNot_Unique"), nonuniquePanel);
    this.add(tabbedPanel, BorderLayout.CENTER);
  }

  JIDCodeLabel lblPrimaryID;
  public JIDCodeFieldNew txtPrimaryID;
  public JPanel northPanel;
  JABSFaddingLabel titleItemDetails;
  JABSFaddingLabel titleModifications;
  JLabel lblProductSize;
  JABSRedisplayField txtProduct;
  JABSRedisplayField txtSize;
  JLabel lblSupplier;
  JABSRedisplayField txtSupplier;
  JLabel lblCustomerU;
  JABSRedisplayCustomer txtCustomerU;
  JLabel lblWearerU;
  JABSRedisplayField txtWearerU;
  JLabel lblLastScanDate;
  JABSDateField txtLastScanDate;
  JTextField txtCustomerOwned;
  JLabel lblAgeInWeeks;
  JABSRedisplayField txtAgeInWeeks;
  JLabel lblNoWashes;
  JABSRedisplayField txtNoWashes;
  JABSRedisplayField txtModification1;
  JABSRedisplayField txtModification2;
  JABSRedisplayField txtModification3;
  JLabel lblThereticalGrade1;
  JLabel lblThereticalGrade2;
  JABSRedisplayField txtQualityGrade1;
  JABSRedisplayField txtQualityGrade2;
  JABSFaddingLabel titleReason;
  JABSFaddingLabel titleValue;
  JLabel lblReason;
  JABSButton btnReason;

  ReasonCodeComboBox cmbReason;
  JLabel lblResidualValue;
  JABSRealTextField txtResidualValue;
  JLabel lblCalculatedValue;
  JABSRealTextField txtCalculatedValue;
  JLabel lblAction;
  ABSRBBtnGroup rbAction;
  JABSFaddingLabel titleReturn;
  JABSFaddingLabel titleRag;
  ABSRBBtnGroup btnReturnToStock;

  JLabel lblGrade;
  JABSCheckBox cbRelatedToCustomer;
  QualityGradeComboBox cmbStockGrade;
  JLabel lblStockGrade;
  JLabel lblSize;
  SizeDefinitionComboBox cmbSize;
  JLabel lblWaist;
  JABSComboBox cmbWaist;
  JLabel lblLength;
  JABSComboBox cmbLength;
  JLabel lblRagReason;
  JABSButton btnRagReason;
  RagReasonComboBox cmbRagReason;
  JABSCheckBox cbLinearDepreciation;
  JABSOKButton btnReturn;
  JABSCancelButton btnCancel;
  JABSButton btnClearModifications;
  JABSButton btnWorkOrder;
  JLabel lblRowLocation;
  JABSRedisplayField txtRow;
  JABSRedisplayField txtLocation;
  JABSRedisplayField txtArea;
  RowLocationButton btnRowLocation;
  ABSGridBagPanel uniquePanel;

  JLabel lblReplacePrice;
  JABSRealTextField txtReplacePrice;
  JABSRedisplayField txtCurrency;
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
  NonUniqueItemsTable garmentsTable;
  JABSFaddingLabel titleReasonNU;
  JABSFaddingLabel titleValueNU;
  JLabel lblReasonNU;
  JABSButton btnReasonNU;
  ReasonCodeComboBox cmbReasonNU;
  JLabel lblResidualValueNU;
  JABSRealTextField txtResidualValueNU;
  JLabel lblCalculatedValueNU;
  JABSRealTextField txtCalculatedValueNU;
  JLabel lblActionNU;
  ABSRBBtnGroup btnActionNU;
  JABSFaddingLabel titleReturnNU;
  JABSFaddingLabel titleRagNU;
  ABSRBBtnGroup btnReturnToStockNU;
  JLabel lblGradeNU;
  JABSCheckBox cbRelatedToCustomerNU;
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
  ABSGridBagPanel nonuniquePanel;
}
