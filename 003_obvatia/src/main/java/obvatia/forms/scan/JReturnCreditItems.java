/*
 * Swing screen for returning the items on a credit note: the user picks a credit note, selects one
 * of its lines, and either puts items back into a stockroom location or rags them, by a typed
 * quantity or by scanning a unique item's ID code. mapObjectToScreen fills the header fields and
 * the lines table from the work order, and the table's selection listener sets the current line
 * and enables the inputs that suit its product. Each input change re-runs actionActivateReturn,
 * which decides whether the return button may be pressed. Pressing it, or a successful scan, sends
 * the return to the scan manager's returnCreditItems and then updates the line's returned
 * quantity, the order's status and the table locally. The fields wo, wol, creditSalesNote,
 * customer, uniqueItem and scanSuccess carry this state between handlers, and a unique item with
 * emblems goes through a DetachEmblemDialog first.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.forms.garment.JWorkOrder;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JReturnCreditItems extends JABSPresentationObject {
  /**
   * Resource bundle for every label and message; the two radio group models read it, so it must be
   * loaded before they are built.
   */
  ABSResourceBundle res;

  JLabel lblCreditNote;
  JABSWorkOrderSearchField srfCreditNote;

  JLabel lblDate;
  JABSRedisplayDate txtDate;

  JLabel lblCustomer;
  JABSRedisplayField txtCustomer;

  JLabel lblDepartment;
  JABSRedisplayField txtDepartment;

  JLabel lblDistrPoint;
  JABSRedisplayField txtDistrPoint;

  /**
   * Lines of the current credit note; its selection decides which line wol points to.
   */
  CreditNoteLinesTable linesTable;

  // return to stock options
  JABSFaddingLabel titleReturnToStockRag;
  /**
   * Chooses between return to stock and rag, using the values ACTION_RETURN_TO_STOCK and
   * ACTION_RAG.
   */
  ABSRBBtnGroup btnAction;

  JLabel lblGrade;
  QualityGradeComboBox cmbGrade;

  JLabel lblSize;
  SizeDefinitionComboBox cmbSize;

  JABSCheckBox cbCustomerRelated;

  JLabel lblStockroom;
  StockRoomComboBox cmbStockroom;

  JLabel lblRowLocation;
  JABSRedisplayField txtRow;
  JABSRedisplayField txtLocation;
  JABSRedisplayField txtArea;
  RowLocationButton btnRowLocation;

  JLabel lblRagReason;
  RagReasonComboBox cmbRagReason;

  // unique nonunique radio button group
  JABSFaddingLabel titleUniqueNonUnique;
  /**
   * Chooses the quantity mode: value 1 uses the typed quantity in txtQuantity, value 2 returns one
   * scanned unique item.
   */
  ABSRBBtnGroup rbQuantity;

  JABSSpinField txtQuantity;
  JIDCodeField txtPrimaryID;

  JPanel panelIDCode;
  JABSOKButton btnReturn;

  /**
   * wo is the credit note shown on screen; creditSalesNote is the order returned by its
   * getCreditWorkOrder and is used for the bill-to flag and the unique item lookup.
   */
  WorkOrder wo, creditSalesNote;
  /**
   * Currently selected credit note line, or null when no row is selected; most handlers read it
   * without a null check.
   */
  WorkOrderLine wol;
  Customer customer;
  /**
   * True only between a successful lookup of a scanned ID code and the next return, mode switch or
   * scan; when true, a return counts exactly one item.
   */
  boolean scanSuccess;
  /**
   * Unique item found by the last successful scan; it is cleared after a successful return.
   */
  UniqueItem uniqueItem;

  /**
   * Statuses are looked up by their codes so that the completed code can be compared and both can
   * be set on the order locally after a return.
   */
  Status statusInProgress, statusCompleted;
  JInfoButton btnInfo;
  /**
   * When the TRADE module is present, the processing stockroom is preselected, line instructions
   * are shown and the form is not closed automatically.
   */
  boolean hasTradeModule;
  DetachEmblemDialog detachEmblemDlg;
  /**
   * Setting value 1 adds an area code to the row and location fields; txtArea is only created in
   * that case.
   */
  private int useStockRoomLocationArea;
  boolean hasEasyCare;

  private static int ACTION_RETURN_TO_STOCK = 1;
  private static int ACTION_RAG = 2;

  /**
   * Sets the initial enabled state through selectAction and actionRBQuantity, which use components
   * built in initialize, so those must exist by this point.
   */
  public JReturnCreditItems() {
    super();

    try {
      this.statusInProgress = new Status(ProxyAppServer.getInstance().getAppServerMgr().getStatusID("WO",
          "20", Locale.getDefault()));
      this.statusInProgress.setCode("20");
      this.statusCompleted = new Status(ProxyAppServer.getInstance().getAppServerMgr().getStatusID("WO", "30",
          Locale.getDefault()));
      this.statusCompleted.setCode("30");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    this.hasTradeModule = false;
    // A failed module check is not reported and leaves the trade features off.
    try {
      this.hasTradeModule = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
    } catch (Exception ex) {
      this.hasTradeModule = false;
    }
    selectAction();
    actionRBQuantity();
  }

  protected void mapObjectToScreen(PersistentObject po) {
    // Showing an order with the same ID as the current one does nothing, so its lines, selection
    // and inputs are kept.
    if (po == null || this.wo != null && this.wo.getID() == po.getID()) {
      return;
    }

    this.wo = (WorkOrder) po;

    // For access level 0 and mode 2 only, the order is passed to
    // JWorkOrder.updateIssueAtWorkstation with false.
    if (getAccessLevel() == 0 && getMode() == 2) {
      JWorkOrder.updateIssueAtWorkstation(this.wo, false);
    }

    this.creditSalesNote = this.wo.getCreditWorkOrder();
    this.customer = this.wo.getCustomer();

    this.txtDate.setDate(this.wo.getRequestDate());
    this.txtCustomer.setText(this.wo.getCustomer().getNumber() + "", this.wo.getCustomer().getName());
    this.txtDepartment.setText(this.wo.getDistributionPoint().getDepartment().getNumber() + "", this.wo
        .getDistributionPoint().getDepartment().getDescription());
    this.txtDistrPoint.setText(this.wo.getDistributionPoint().getDistributionPointNumber() + "", this.wo
        .getDistributionPoint().getDescription());

    // Drops the previous note's line, scan result and typed ID code so they cannot be applied to
    // the new note.
    this.wol = null;
    this.scanSuccess = false;
    this.txtPrimaryID.setText("");

    // The table is filled first so that selectAction and actionRBQuantity work against the new
    // lines.
    this.linesTable.populate(this.wo);
    selectAction();
    actionRBQuantity();

    // With the trade module, an order that is not yet completed gets its processing stockroom
    // preselected, and the stockroom handler then loads matching row locations.
    if (this.hasTradeModule && this.wo != null && this.wo.getStatus() != null
        && !this.wo.getStatus().getCode().equals(this.statusCompleted.getCode())) {
      this.cmbStockroom.setSelectedItem(this.wo.getProcessingStockRoom());
      actionStockroomSelected();
    }

  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  /**
   * Always returns null, whatever the ID.
   */
  public PersistentObject load(long oID) throws Exception {
    return null;
  }

  public void store() throws Exception {
  }

  public void create() throws Exception {
  }

  public void remove() throws Exception {
  }

  protected void initialize() {
    this.res = ABSResourceBundle.getBundle("ReturnCreditItems_Res");

    // A failed EASYCARE check is only logged and leaves the EasyCare rag reason refresh turned
    // off.
    this.hasEasyCare = false;
    try {
      this.hasEasyCare = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
    }

    try {
      this.useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue(
          "USESTOCKROOMLOCATIONAREA");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
      // On a failed read the screen falls back to the row and location layout without an area.
      this.useStockRoomLocationArea = 0;
    }

    this.lblCreditNote = new JLabel();
    this.lblCreditNote.setText(this.res.getString("lblCreditNote_Text"));
    this.srfCreditNote = new JABSWorkOrderSearchField();
    this.srfCreditNote.setFilterForBusinessUnit(true);
    this.srfCreditNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    this.srfCreditNote.setEnableCheckBoxes(false);
    // Adds a fixed condition on the origin attribute to every search in the credit note field.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("origin", 1, Integer.valueOf(7), 9);
    this.srfCreditNote.setAdditionalSelectionCriteria(sc);
    this.lblCreditNote.setLabelFor(this.srfCreditNote);

    this.lblDate = new JLabel();
    this.lblDate.setText(this.res.getString("lblDate_Text"));
    this.txtDate = new JABSRedisplayDate(4);
    this.txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    this.lblCustomer = new JLabel();
    this.lblCustomer.setText(this.res.getString("lblCustomer_Text"));
    this.txtCustomer = new JABSRedisplayField();
    this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    this.lblDepartment = new JLabel();
    this.lblDepartment.setText(this.res.getString("lblDepartment_Text"));
    this.txtDepartment = new JABSRedisplayField();
    this.txtDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    this.lblDistrPoint = new JLabel();
    this.lblDistrPoint.setText(this.res.getString("lblDistrPoint_Text"));
    this.txtDistrPoint = new JABSRedisplayField();
    this.txtDistrPoint.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    this.linesTable = new CreditNoteLinesTable(this);
    this.linesTable.setPreferredSize(new Dimension(400, 200));
    // Every change of the selected row re-evaluates the current line and the inputs.
    this.linesTable.getTable().getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            actionSelectionChanged();
          }
        });

    this.titleReturnToStockRag = new JABSFaddingLabel();
    this.titleReturnToStockRag.setText(this.res.getString("titleReturnToStockRag_Text"));

    this.btnAction = new ActionModel().createABSRBBtnGroup();
    this.btnAction.setSelectedValue(ACTION_RETURN_TO_STOCK);
    // Switching between return and rag resets the mode-specific inputs and then checks again
    // whether returning is allowed.
    this.btnAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectAction();
        actionActivateReturn();
      }
    });

    this.lblGrade = new JLabel();
    this.lblGrade.setText(this.res.getString("lblGrade_Text"));
    this.cmbGrade = QualityGradeComboBox.createComboBox();
    this.cmbGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.lblGrade.setLabelFor(this.cmbGrade);

    this.lblSize = new JLabel();
    this.lblSize.setText(this.res.getString("lblSize_Text"));
    this.cmbSize = SizeDefinitionComboBox.createComboBox();
    this.cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.lblSize.setLabelFor(this.cmbSize);

    this.cbCustomerRelated = new JABSCheckBox();
    this.cbCustomerRelated.setText(this.res.getString("cbCustomerRelated_Text"));

    this.lblStockroom = new JLabel();
    this.lblStockroom.setText(this.res.getString("lblStockroom_Text"));
    this.cmbStockroom = StockRoomComboBox.createComboBox();
    this.cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.cmbStockroom.refreshCurrentBU();
    // A new stockroom clears the chosen location and loads locations for it.
    this.cmbStockroom.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionStockroomSelected();
      }
    });
    this.lblStockroom.setLabelFor(this.cmbStockroom);

    // Any value other than 0 selects the label that includes the area.
    if (this.useStockRoomLocationArea == 0) {
      this.lblRowLocation = new JLabel(this.res.getString("Row_Location"));
    } else {
      this.lblRowLocation = new JLabel(this.res.getString("Area_Row_Location"));
    }
    this.txtRow = new JABSRedisplayField();
    this.txtRow.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    this.txtLocation = new JABSRedisplayField();
    this.txtLocation.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    if (this.useStockRoomLocationArea == 1) {
      this.txtArea = new JABSRedisplayField();
      this.txtArea.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    }
    this.btnRowLocation = new RowLocationButton(this, MainFrame.getInstance());
    // Only one location can be picked, and the return always uses the first selected location.
    this.btnRowLocation.setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.btnRowLocation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionRowLocationSelected();
        actionActivateReturn();
      }
    });

    this.lblRagReason = new JLabel();
    this.lblRagReason.setText(this.res.getString("lblRagReason_Text"));
    this.cmbRagReason = RagReasonComboBox.createComboBox(true, "ReturnCreditItems");
    this.cmbRagReason.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    this.lblRagReason.setLabelFor(this.cmbRagReason);
    this.cmbRagReason.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionActivateReturn();
      }
    });

    this.titleUniqueNonUnique = new JABSFaddingLabel();
    this.titleUniqueNonUnique.setText(this.res.getString("titleUniqueNonUnique_Text"));

    // Starts in typed quantity mode, so the ID code field is disabled until the scan option is
    // chosen.
    this.rbQuantity = new QuantityRBBTnGroup().createABSRBBtnGroup();
    this.rbQuantity.setSelectedValue(1);
    this.rbQuantity.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionRBQuantity();
        actionActivateReturn();
      }
    });

    this.txtQuantity = new JABSSpinField();

    this.txtPrimaryID = new JIDCodeField();
    this.txtPrimaryID.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION_1);
    // Scan errors are shown by actionScanPerformed as a dialog, so the field does not show its own
    // message.
    this.txtPrimaryID.setShowErrorMsg(false);
    this.txtPrimaryID.setUniqueIdConfigurations(getUniqueIdConfigurations());
    this.txtPrimaryID.setEditable(true);
    this.txtPrimaryID.addScanListener(new IScanListener() {
      public void scanPerformed(ScanEvent event) {
        actionScanPerformed(event);
      }
    });

    this.btnReturn = new JABSOKButton();
    // The button text switches between the return text and the rag text; if the rag text is
    // longer, say 12 characters against 6, the button gets a fixed 200 by 35 size so the longer
    // text still fits.
    int sizeRag = this.res.getString("Rag").length();
    int sizeReturn = this.res.getString("btnReturn_Text").length();
    if (sizeRag > sizeReturn) {
      this.btnReturn.setPreferredSize(new Dimension(200, 35));
    }

    this.btnReturn.setText(this.res.getString("btnReturn_Text"));
    this.btnReturn.setFont(ABSScanSettings.IDCODE_FONT);
    this.btnReturn.addActionListener(new ActionListener() {
      // A unique item with emblems opens the emblem dialog instead of returning at once; focus
      // then goes back to the ID code field if it can be typed in.
      public void actionPerformed(ActionEvent e) {
        if (uniqueItem != null
            && hasUniqueItemEmblems()) {
          actionDetachEmblems();
        } else {
          actionReturnToStockOrRag();
        }
        if (txtPrimaryID.isEditable()) {
          txtPrimaryID.requestFocus();
        }
      }
    });
    // Stays hidden until a trade module line with instructions is selected.
    this.btnInfo = new JInfoButton(this);
    this.btnInfo.setVisible(false);
  }

  protected void jbInit() {
    // All components are built first, as the layout below places them directly.
    initialize();
    ABSGridBagPanel northPanel = new ABSGridBagPanel();
    northPanel.addComponent(this.lblCreditNote, 1, 1);
    northPanel.addComponent(this.srfCreditNote, 1, 2);

    northPanel.addComponent(this.lblDate, 1, 3);
    northPanel.addComponent(this.txtDate, 1, 4);

    northPanel.addComponent(this.lblDepartment, 1, 5);
    northPanel.addComponent(this.txtDepartment, 1, 6);

    northPanel.addComponent(this.lblCustomer, 2, 1);
    northPanel.addFilledComponent(this.txtCustomer, 2, 2, 3, 1,
        GridBagConstraints.HORIZONTAL);
    northPanel.addComponent(this.lblDistrPoint, 2, 5);
    northPanel.addComponent(this.txtDistrPoint, 2, 6);

    ABSGridBagPanel southPanel = new ABSGridBagPanel();

    // Two layouts: without areas the location has row and location fields, while with areas every
    // column from the grade row onward shifts right by one, with the area field placed before the
    // row field.
    if (this.useStockRoomLocationArea == 0) {
      southPanel.addFilledComponent(this.titleReturnToStockRag, 1, 1, 7, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.btnAction.getRBButton(ACTION_RETURN_TO_STOCK), 2, 2, 3, 1);
      southPanel.addComponent(this.btnAction.getRBButton(ACTION_RAG), 2, 6, 2, 1);
      southPanel.addComponent(this.lblGrade, 3, 1);
      southPanel.addComponent(this.cmbGrade, 3, 2, 3, 1);
      southPanel.addComponent(this.lblRagReason, 3, 5);
      southPanel.addFilledComponent(this.cmbRagReason, 3, 6, 2, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.lblSize, 4, 1);
      southPanel.addComponent(this.cmbSize, 4, 2, 3, 1);
      southPanel.addComponent(this.cbCustomerRelated, 5, 2, 3, 1);
      southPanel.addComponent(this.lblStockroom, 6, 1);
      southPanel.addComponent(this.cmbStockroom, 6, 2, 3, 1);
      southPanel.addComponent(this.lblRowLocation, 7, 1);
      southPanel.addComponent(this.txtRow, 7, 2);
      southPanel.addComponent(this.txtLocation, 7, 3);
      southPanel.addFilledComponent(this.btnRowLocation, 7, 4, 1, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addFilledComponent(this.titleUniqueNonUnique, 8, 1, 7, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.rbQuantity.getRBButton(1), 9, 2);
      southPanel.addComponent(this.txtQuantity, 9, 4, 1, 1,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0));
      southPanel.addComponent(this.rbQuantity.getRBButton(2), 10, 2);
      // The ID code field and the return button share one panel, so the scan result colour is
      // shown behind both.
      this.panelIDCode = new JPanel(new FlowLayout(FlowLayout.LEFT));
      this.panelIDCode.add(this.txtPrimaryID);
      this.panelIDCode.add(this.btnReturn);
      southPanel.addAnchoredComponent(this.btnInfo, 10, 1, 1, 3, GridBagConstraints.SOUTHWEST);
      southPanel.addAnchoredComponent(this.panelIDCode, 10, 4, 3, 1,
          GridBagConstraints.EAST);
    } else {
      southPanel.addFilledComponent(this.titleReturnToStockRag, 1, 1, 8, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.btnAction.getRBButton(ACTION_RETURN_TO_STOCK), 2, 2);
      southPanel.addComponent(this.btnAction.getRBButton(ACTION_RAG), 2, 6);
      southPanel.addComponent(this.lblGrade, 3, 1);
      southPanel.addComponent(this.cmbGrade, 3, 2, 4, 1);
      southPanel.addComponent(this.lblRagReason, 3, 6);
      southPanel.addFilledComponent(this.cmbRagReason, 3, 7, 2, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.lblSize, 4, 1);
      southPanel.addComponent(this.cmbSize, 4, 2, 4, 1);
      southPanel.addComponent(this.cbCustomerRelated, 5, 2, 3, 1);
      southPanel.addComponent(this.lblStockroom, 6, 1);
      southPanel.addComponent(this.cmbStockroom, 6, 2, 4, 1);
      southPanel.addFilledComponent(this.lblRowLocation, 7, 1);
      southPanel.addFilledComponent(this.txtArea, 7, 2);
      southPanel.addFilledComponent(this.txtRow, 7, 3);
      southPanel.addFilledComponent(this.txtLocation, 7, 4);
      southPanel.addFilledComponent(this.btnRowLocation, 7, 6, 2, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addFilledComponent(this.titleUniqueNonUnique, 8, 1, 8, 1,
          GridBagConstraints.HORIZONTAL);
      southPanel.addComponent(this.rbQuantity.getRBButton(1), 9, 2);
      southPanel.addComponent(this.txtQuantity, 9, 4, 1, 1,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0));
      southPanel.addComponent(this.rbQuantity.getRBButton(2), 10, 2);
      this.panelIDCode = new JPanel(new FlowLayout(FlowLayout.LEFT));
      this.panelIDCode.add(this.txtPrimaryID);
      this.panelIDCode.add(this.btnReturn);
      southPanel.addAnchoredComponent(this.btnInfo, 10, 1, 1, 3, GridBagConstraints.SOUTHWEST);
      southPanel.addAnchoredComponent(this.panelIDCode, 10, 4, 5, 1,
          GridBagConstraints.WEST);
    }

    setLayout(new BorderLayout());

    add(northPanel, BorderLayout.NORTH);
    add(this.linesTable, BorderLayout.CENTER);
    add(southPanel, BorderLayout.SOUTH);
  }

  /**
   * Set the workorder.
   * 
   * @param newWo
   *          The workorder.
   */
  public void setWo(final WorkOrder newWo) {
    // Only replaces the field; nothing on screen is refreshed, and a later mapObjectToScreen for
    // an order with the same ID returns early.
    this.wo = newWo;
  }

  /**
   * Pairs each action value with its label; the array order sets the order of the radio buttons.
   */
  public class ActionModel extends ABSRBBtnGroupModel {

    public ActionModel() {
      this.optionValues = new int[2];
      this.optionText = new String[2];
      this.optionValues[0] = ACTION_RETURN_TO_STOCK;
      this.optionText[0] = JReturnCreditItems.this.res.getString("Return_to_Stock");
      this.optionValues[1] = ACTION_RAG;
      this.optionText[1] = JReturnCreditItems.this.res.getString("Rag");
    }
  }

  /**
   * Value 1 selects the typed quantity and value 2 selects scanning, matching the checks in
   * actionRBQuantity and actionActivateReturn.
   */
  public class QuantityRBBTnGroup extends ABSRBBtnGroupModel {

    public QuantityRBBTnGroup() {
      this.optionValues = new int[2];
      this.optionText = new String[2];
      this.optionValues[0] = 1;
      this.optionText[0] = JReturnCreditItems.this.res.getString("Quantity");
      this.optionValues[1] = 2;
      this.optionText[1] = JReturnCreditItems.this.res.getString("Scan_ID_Code");
    }
  }

  /**
   * Enables grade and size for return to stock and the rag reason for rag, and clears the inputs
   * of the other action so that their old values are not sent with the return. It then runs
   * actionSelectionChanged, which narrows the enabling again for the selected line's product.
   */
  protected void selectAction() {
    int val = this.btnAction.getSelectedValue();
    this.cmbGrade.setEnabled(val == ACTION_RETURN_TO_STOCK);
    this.cmbSize.setEnabled(val == ACTION_RETURN_TO_STOCK);
    this.cmbRagReason.setEnabled(val == ACTION_RAG);
    if (val == 1) {
      this.cmbRagReason.setSelectedItem(null);
      this.btnReturn.setText(this.res.getString("btnReturn_Text"));
    } else {
      this.cmbGrade.setSelectedItem(null);
      this.cmbSize.setSelectedItem(null);
      this.cmbStockroom.setSelectedItem(null);
      this.txtRow.setText("");
      this.txtLocation.setText("");
      if (this.useStockRoomLocationArea == 1) {
        this.txtArea.setText("");
      }
      this.btnReturn.setText(this.res.getString("Rag"));
    }
    actionSelectionChanged();
  }

  /**
   * Resetting scanSuccess means an earlier scan is not reused after the mode changes; both inputs
   * stay disabled while the quantity group is disabled because the line has nothing left to
   * credit.
   */
  protected void actionRBQuantity() {
    this.scanSuccess = false;
    int val = this.rbQuantity.getSelectedValue();
    this.txtQuantity.setEnabled(val == 1 && this.rbQuantity.isEnabled());
    this.txtPrimaryID.setEnabled(val == 2 && this.rbQuantity.isEnabled());
  }

  /**
   * Loads the unique ID configurations used to read scanned codes, filtered by a fixed package
   * type and the current business unit; on failure it shows an error dialog and returns null.
   */
  public ArrayList getUniqueIdConfigurations() {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
    sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings
        .getCurrentBusinessUnit().getID()), 9);
    try {
      ArrayList al = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(
          sc);

      return al;
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, this.res.getString("Failed_to_retrieve"));
    }
    return null;
  }

  protected void actionSelectionChanged() {
    // The view row is converted to a model row, so the right line is found when the table is
    // sorted.
    this.wol = (WorkOrderLine) this.linesTable.getTableModel().getObjectAt(
        this.linesTable.getTable().convertViewRowToModelRow(
            this.linesTable.getTable().getSelectedRow()));
    if (this.wol == null) { // no line selected
      return;
    }
    Product product = this.wol.getProduct();
    // Grade can only be chosen when returning to stock and the product's type of merchandise is 2
    // or lower.
    this.cmbGrade.setEnabled(this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK
        && product.getTypeOfMerchandise() <= 2);
    // The customer related flag and the stockroom apply only when returning a product that records
    // passive stock; the flag starts from the credit sales note's bill-to setting, so
    // creditSalesNote must be set.
    this.cbCustomerRelated.setEnabled(this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK
        && product.isRecordPassiveStock());
    this.cbCustomerRelated.setSelected(this.creditSalesNote.isBillToCustomerRelated());

    this.cmbStockroom.setEnabled(this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK
        && product.isRecordPassiveStock());
    // A disabled stockroom also clears any location shown for it, so no stale location remains on
    // screen.
    if (!this.cmbStockroom.isEnabled()) {
      this.cmbStockroom.setSelectedItem(null);
      this.txtRow.setText("");
      this.txtLocation.setText("");
      if (this.useStockRoomLocationArea == 1) {
        this.txtArea.setText("");
      }
    }
    // The quantity is limited to what is still open: with 5 to be credited and 3 already returned,
    // the spinner allows 0 to 2 and starts at 2.
    this.txtQuantity.setMinMaxValues(0, this.wol.getQuantityToBeCredited()
        - this.wol.getQuantityReturned());
    this.txtQuantity.setIntValue(this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned());
    if (this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK) {
      // The size list is reloaded for the line's product before the line's size is selected in it.
      this.cmbSize.refresh(product.getID());
      this.cmbSize.setSelectedItem(this.wol.getSizeDefinition());
      this.cmbGrade.setSelectedItem(this.wol.getRequestedGrade());
    }
    // When nothing is left to credit, both the quantity mode choice and typing an ID code are
    // blocked.
    this.rbQuantity.setEnabled(this.wol.getQuantityToBeCredited()
        - this.wol.getQuantityReturned() > 0);
    this.txtPrimaryID.setEditable(this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned() > 0);

    if (this.hasTradeModule) {
      this.btnInfo.setTextToDisplay(this.wol.getInstructions());
      this.btnInfo.setVisible((this.wol.getInstructions() != null));
    }

    actionActivateReturn();

    // EasyCare rag reasons are reloaded only when the customer and the line's product, size and
    // finishing method are all known.
    if (this.hasEasyCare && this.customer != null && this.wol.getProduct() != null && this.wol.getSizeDefinition() != null && this.wol.getFinishingMethod() != null) {
      this.cmbRagReason.refreshForEasyCare(true, this.customer.getID(), this.wol.getProduct().getID(), this.wol.getSizeDefinition().getID(), this.wol
          .getFinishingMethod().getID(), "RagItemsFromStock");
      this.cmbRagReason.refreshForEasyCare(true, this.customer.getID(), this.wol.getProduct().getID(), this.wol.getSizeDefinition().getID(), this.wol
          .getFinishingMethod().getID(), "RagItemsFromStock");
    }
  }

  /**
   * Calls super and the actionDestroy of the sub objects.
   */
  public void actionDestroy() {
    super.actionDestroy();
    // The row location button and the emblem dialog may not have been created, hence the null
    // checks.
    if (btnRowLocation != null) {
      this.btnRowLocation.actionDestroy();
    }
    if (detachEmblemDlg != null) {
      detachEmblemDlg.dispose();
    }
  }

  protected void setFieldsRowLocation() {
    // The button stays disabled when the stockroom is disabled or no line is selected.
    this.btnRowLocation.setEnabled(false);
    if (!this.cmbStockroom.isEnabled() || this.wol == null) {
      return;
    }
    StockRoom stockroom = (StockRoom) this.cmbStockroom.getSelectedItem();
    // The customer is passed only when the customer related flag is set; the quantity passed is
    // what is still open on the line.
    this.btnRowLocation
        .setFields(
            stockroom,
            this.wol.getProduct(),
            (SizeDefinition) this.cmbSize.getSelectedItem(),
            this.cbCustomerRelated.isSelected() ? this.customer : null,
            false,
            (QualityGrade) this.cmbGrade.getSelectedItem(),
            this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned());

    // If nothing is selected yet but default locations exist, the first default is selected and
    // shown in the location fields.
    if (this.btnRowLocation.getSelectedLocations() == null
        && this.btnRowLocation.getDefaultLocations() != null
        && this.btnRowLocation.getDefaultLocations().size() > 0) {
      this.btnRowLocation.selectLocation((StockRoomLocation) this.btnRowLocation
          .getDefaultLocations().get(0));
      actionRowLocationSelected();
    }
  }

  public void actionScanPerformed(ScanEvent event) {
    // A failed scan leaves scanSuccess false, so the return button stays disabled in scan mode.
    this.scanSuccess = false;
    if (event.isScanOk()) {
      String idCode = event.getIDCode();
      try {
        // Looks up the unique item that matches the scanned code, the line's product and size, and
        // the credit sales note; with no line selected, wol is null and the NullPointerException
        // is reported below as no row selected.
        this.uniqueItem = (UniqueItem) ProxyAppServer.getInstance().getScanMgr()
            .getUniqueItemForReturnCreditItems(
                idCode,
                this.wol.getProduct().getID(),
                this.wol.getSizeDefinition().getID(),
                this.creditSalesNote.getID());
        this.scanSuccess = true;
        this.panelIDCode.setBackground(ABSScanSettings.COLOR_OK);

        // A successful scan returns the item at once with a quantity of one, without waiting for
        // the return button.
        if (this.uniqueItem != null
            && hasUniqueItemEmblems()) {
          actionDetachEmblems();
        } else {
          actionReturnToStockOrRag();
        }

        if (this.txtPrimaryID.isEditable()) {
          this.txtPrimaryID.requestFocus();
        }
      } catch (Exception e) {
        // The message defaults to the exception text and is replaced for a code that was not found
        // and for a missing row.
        String text = e.getMessage();
        if (e instanceof NoDataFoundException) {
          text = this.res.getString("msgIdCodeNotFound");
        }
        if (e instanceof NullPointerException) {
          text = this.res.getString("msgNoRowSelected");
        }
        event.setScanOk(false);
        this.panelIDCode.setBackground(ABSScanSettings.COLOR_ERROR);
        JOptionPane.showMessageDialog(this, text, this.res.getString("Error"),
            JOptionPane.ERROR_MESSAGE);
      }
    } else {
      this.panelIDCode.setBackground(ABSScanSettings.COLOR_ERROR);
      JOptionPane.showMessageDialog(this, event.getErrorMessage(), this.res.getString("Error"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns true only if every line will be fully returned once qtyReturned is added to the
   * selected line; for example, 5 to be credited with 3 returned and qtyReturned 2 gives 5 > 5
   * false, so that line counts as done, while any other line needs its returned quantity to reach
   * its to-be-credited quantity. An empty table gives true.
   */
  protected boolean allLinesCompleted(int qtyReturned) {
    boolean check = true;
    ArrayList data = this.linesTable.getTableModel().getDataArray();
    for (Iterator it = data.iterator(); it.hasNext();) {
      WorkOrderLine line = (WorkOrderLine) it.next();
      if (line.getID() == this.wol.getID()) {
        if (line.getQuantityToBeCredited() > line.getQuantityReturned() + qtyReturned) {
          return false;
        }
      } else {
        if (line.getQuantityToBeCredited() > line.getQuantityReturned()) {
          return false;
        }
      }
    }
    return check;
  }

  /**
   * Checks whether any emblem row links to the current unique item; a found ID above zero means
   * yes, and any lookup failure counts as no. uniqueItem must not be null.
   */
  public boolean hasUniqueItemEmblems() {
    try {
      long id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("UNIQUEITEMEMBLEM",
          "UNIQUEITEM_LINK_ID", "UNIQUEITEMEMBLEM_ID", Long.valueOf(this.uniqueItem.getID()));
      return id > 0;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Allows the user to perform actions on the emblems of a uniqueItem.
   */
  public void actionDetachEmblems() {
    // Only one dialog is kept open; the old one is disposed before the new one is built.
    if (this.detachEmblemDlg != null) {
      this.detachEmblemDlg.dispose();
    }
    try {
      this.detachEmblemDlg = new DetachEmblemDialog(MainFrame.getInstance(), this,
          this.uniqueItem, null, 0,
          this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK ? 8 : 9);
    } catch (Exception e) {
      actionReturnToStockOrRag();
    }
  }

  protected void actionReturnToStockOrRag() {
    // A scanned return always counts one item; otherwise the spinner value is used.
    int qtyReturned = this.scanSuccess ? 1 : this.txtQuantity.getIntValue();

    boolean updateStatusToInProgress = false;
    // An order whose status code is "10" is moved to the in-progress status with this return.
    if (this.wo.getStatus().getCode().equals("10")) {
      updateStatusToInProgress = true;
    }
    // Completion is worked out before the server call, using the quantity about to be returned.
    boolean updateStatusToCompleted = allLinesCompleted(qtyReturned);
    boolean unique = this.scanSuccess;
    boolean customerRelated = false;
    if (this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK) {
      customerRelated = this.cbCustomerRelated.isSelected();
    }
    StockRoomLocation srl = null;
    // Only when the row location button is enabled: the first selected location is sent with the
    // chosen stockroom attached; with no location, return to stock stops with a message, while rag
    // goes on with no location.
    if (this.btnRowLocation.isEnabled()) {
      if (this.btnRowLocation.getSelectedLocations() != null) {
        srl = (StockRoomLocation) this.btnRowLocation.getSelectedLocations().get(0);
        srl.setStockRoom((StockRoom) this.cmbStockroom.getSelectedItem());
      } else {
        if (this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK) {
          JOptionPane.showMessageDialog(this, this.res.getString("msgRowLocationEmpty"), this.res
              .getString("Error"), JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
    }
    boolean removeForm = false;
    boolean returned = false;
    try {
      // A size ID of 0 is sent when no size is selected, which is always the case for rag because
      // selectAction clears the size.
      long sizeID = 0;
      if (this.cmbSize.getSelectedItem() != null) {
        sizeID = ((SizeDefinition) this.cmbSize.getSelectedItem()).getID();
      }
      ProxyAppServer.getInstance().getScanMgr().returnCreditItems(this.uniqueItem,
          this.wo.getID(), updateStatusToInProgress,
          updateStatusToCompleted, this.wol.getID(), qtyReturned, unique, srl, customerRelated,
          sizeID, (QualityGrade) this.cmbGrade.getSelectedItem(),
          this.btnAction.getSelectedValue() == ACTION_RAG,
          (RagReason) this.cmbRagReason.getSelectedItem());
      // Marks that the server accepted the return; the finally block uses this to decide whether
      // to close the form.
      returned = true;

      // The local order, line and table row are updated to match the server, so the open quantity
      // shown stays correct without reloading.
      if (updateStatusToInProgress) {
        this.wo.setStatus(this.statusInProgress);
      }
      this.wol.setQuantityReturned(this.wol.getQuantityReturned() + qtyReturned);
      int row = this.linesTable.getTable().convertViewRowToModelRow(
          this.linesTable.getTable().getSelectedRow());
      this.linesTable.getTableModel().updateObject(row, this.wol);
      this.scanSuccess = false;
      this.uniqueItem = null;
      this.btnReturn.setEnabled(!unique &&
          this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned() > 0);
      this.txtQuantity.setMinMaxValues(0, this.wol.getQuantityToBeCredited()
          - this.wol.getQuantityReturned());
      this.txtQuantity.setIntValue(this.wol.getQuantityToBeCredited()
          - this.wol.getQuantityReturned());
      this.rbQuantity.setEnabled(this.wol.getQuantityToBeCredited()
          - this.wol.getQuantityReturned() > 0);
      // The completion date is set to the current time as a java.sql.Date.
      if (updateStatusToCompleted) {
        this.wo.setStatus(this.statusCompleted);
        this.wo.setCompletionDate(new Date(System.currentTimeMillis()));

        JOptionPane.showMessageDialog(this, this.res.getString("Credit_Note_is"));
      }
      ((WorkOrder) this.srfCreditNote.getPersistentObject()).setStatus(this.wo.getStatus());
    } catch (ServerArchipelException | TableModelConstraintException e) {
      ExceptionHandler.handleWithDialog(e, this.res.getString("Failed_to_return"));
    } finally {
      // Runs after success and after a handled failure. Without the trade module the form closes
      // when its only line has nothing left open, or when this return completed the note;
      // otherwise the return button is disabled, and with several rows a fully returned line is
      // deselected so another line must be picked.
      if (!this.hasTradeModule && this.linesTable.getTableModel().getRowCount() == 1
          && this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned() == 0) {
        removeForm = true;
      } else if (!this.hasTradeModule && updateStatusToCompleted && returned) {
        removeForm = true;
      }

      if (removeForm) {
        ((ReturnCreditItemsForm) getParentDataEntryForm()).actionExit();
      } else {
        this.btnReturn.setEnabled(false);
        if (this.linesTable.getTableModel().getRowCount() > 1
            && this.wol.getQuantityToBeCredited() - this.wol.getQuantityReturned() == 0) {
          this.linesTable.getTable().getSelectionModel().clearSelection();
        }
      }
    }
  }

  /**
   * Gives access to the credit note search field.
   */
  public JABSWorkOrderSearchField getWorkOrderSearchField() {
    return this.srfCreditNote;
  }

  /**
   * Clears the location fields and then shows the codes of the first selected location, with the
   * area only when areas are in use.
   */
  private void actionRowLocationSelected() {
    ArrayList stockRoomLocations = this.btnRowLocation.getSelectedLocations();
    this.txtRow.setText("");
    this.txtLocation.setText("");
    if (this.useStockRoomLocationArea == 1) {
      this.txtArea.setText("");
    }
    if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
      StockRoomLocation srl = (StockRoomLocation) stockRoomLocations.get(0);
      this.txtRow.setText(srl.getRowCode());
      this.txtLocation.setText(srl.getLocationCode());
      if (this.useStockRoomLocationArea == 1) {
        this.txtArea.setText(srl.getAreaCode());
      }
    }
  }

  /**
   * Return to stock needs a grade and a size, and also a stockroom and a location when the
   * stockroom is enabled; rag needs a reason. Quantity mode needs a value above 0, scan mode needs
   * a successful scan, and the order must exist and not have the completed status code.
   */
  private void actionActivateReturn() {
    this.btnReturn.setEnabled(false);
    boolean activateReturn = (this.wol != null);
    if (this.btnAction.getSelectedValue() == ACTION_RETURN_TO_STOCK) {
      if (!this.cmbGrade.isFilled() || !this.cmbSize.isFilled()) {
        activateReturn = false;
      }
      if (this.cmbStockroom.isEnabled()
          && !this.cmbStockroom.isFilled()) {
        activateReturn = false;
      }
      if (this.cmbStockroom.isEnabled()
          && (this.btnRowLocation.getSelectedLocations() == null || this.btnRowLocation
              .getSelectedLocations().size() == 0)) {
        activateReturn = false;
      }

    } else {
      if (!this.cmbRagReason.isFilled()) {
        activateReturn = false;
      }
    }
    if (this.rbQuantity.getSelectedValue() == 1 && this.txtQuantity.getIntValue() <= 0) {
      activateReturn = false;
    }
    if (this.rbQuantity.getSelectedValue() == 2 && !this.scanSuccess) {
      activateReturn = false;
    }
    this.btnReturn.setEnabled(activateReturn
        && this.wo != null
        && this.wo.getStatus() != null
        && !this.wo.getStatus().getCode().equals(this.statusCompleted.getCode()));
  }

  private void actionStockroomSelected() {
    // The stockroom listener is attached before btnRowLocation is created in initialize, so the
    // button may still be null when it fires.
    if (this.btnRowLocation != null) {
      // Earlier preselected locations are dropped so that locations are chosen again for the new
      // stockroom.
      this.btnRowLocation.setInnitialSelectedLocations(null);
      setFieldsRowLocation();
      actionActivateReturn();
    }
  }

}
