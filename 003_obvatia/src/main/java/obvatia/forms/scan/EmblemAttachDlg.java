/*
 * Shows a modal grid with one row per UniqueItemEmblem in the given list. In each row the user
 * sets how many emblems to attach now, whether they come from stock and, when per-location storage
 * is on, which stock room and row location supply them. The constructor builds per-line control
 * arrays indexed like the list, then either shows the dialog or, with showDialog false, runs the
 * OK handler at once. On OK, actionPerformed validates the input and writes quantity, stock flag,
 * stock room and location into the same emblem objects, which callers read through isOkPressed and
 * the getters.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.scan.UniqueItemEmblem;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own listener for OK/Cancel, spinner and stock-box changes, radio and flag
 * items, and row-location property events, so each handler first tells its event sources apart by
 * identity or by property name.
 */
public class EmblemAttachDlg extends JDialog implements ActionListener, ChangeListener, ItemListener, PropertyChangeListener {
  private transient ABSResourceBundle res = null;

  //actions
  public static final int DIRECT_ISSUE_UNIQUE = 1;
  public static final int DIRECT_ISSUE_NON_UNIQUE = 2;
  public static final int STOCK_ISSUE_UNIQUE = 3;
  public static final int STOCK_ISSUE_NON_UNIQUE = 4;
  public static final int WO_DIRECT_ISSUE_UNIQUE = 5;
  public static final int WO_ISSUE_NON_UNIQUE = 6;
  public static final int WO_STOCK_ISSUE_UNIQUE = 7;
  /**
   * Highest action code. The constructor rejects any action outside the range from
   * DIRECT_ISSUE_UNIQUE to this value. Only this action lays out the reason combo, requires a
   * reason on OK and closes on Cancel without asking for confirmation.
   */
  public static final int UNIQUE_ITEM_ADD_EMBLEM = 8;

  private JABSFaddingLabel titleLabel; //table title
  private JLabel lblRequested, lblAttachedBefore, lblAttachedNow, lblFromStock, lblType, lblProductCode, lblSizeCode, lblDescription, lblBefore, lblNow, lblStock, lblCode1, lblCode2;
  /**
   * Every per-line array has one slot per emblem line, at the same index as the list. Slots in
   * cbFromStock and in the stock room arrays stay null for lines that have no such control.
   */
  private JABSRedisplayField[] txtRequested, txtAttachedBefore;
  private JABSSpinField[] spAttachedNow;
  private JABSCheckBox[] cbFromStock;
  private JABSRedisplayField[] txtType, txtProductCode, txtSizeCode, txtDescription;
  private JShowEmblemsButton[] btnInfo;
  private JABSRadioButton rbNotAllDone, rbAllDone;
  private JABSCheckBox cbPutMissingFlag;
  private JLabel lblStartDate;
  private JABSDateField dfStartDate;
  private JLabel lblRemark;
  private JABSStringTextField txtRemark;
  private JLabel lblReason;
  private ReasonCodeComboBox cmbReasonCode;
  private JABSOKButton btnOk;
  private JABSCancelButton btnCancel;
  //model
  private ArrayList emblemTemplateLines;
  /**
   * Decides whether the missing-flag checkbox, start date and remark are laid out, and whether
   * selecting "not all done" enables the flag.
   */
  private boolean putMissingFlagAllowed;
  private int action;
  /**
   * When set and quantity is above one, OK rejects any line whose attach-now count is neither zero
   * nor its full remaining maximum.
   */
  private boolean attachAll; //work with JABSSpinField maximum values
  /**
   * Multiplier applied to each line's requested quantity to get the total needed.
   */
  private int quantity;
  /**
   * When false, OK skips the attach-all, stock room and stock availability checks, which are all
   * guarded by this flag.
   */
  private boolean showDialog = true;
  /**
   * Becomes true only after OK passes every check. Cancel sets it to false.
   */
  private boolean bOk = false;

  JLabel lblRowLocation, lblStockRoom;
  JABSRedisplayField[] txtRow, txtLocation;
  RowLocationButton[] btnRowLocation;
  StockRoomComboBox[] cmbStockRoom;
  /**
   * Read once from the STORENONUNIQUEPERLOCATION setting; it falls back to false when the read
   * throws.
   */
  boolean storeNonUnique; // per stock room and row location
  StockRoom processingStockRoom; //preset stock room, null when the user chooses one
  /**
   * The current locations per line, where null means none is chosen; only the first element is
   * ever used. The prev array keeps the last locations chosen or defaulted, so they can be
   * restored after the stock box is unticked and ticked again with a preset stock room.
   */
  ArrayList<StockRoomLocation>[] stockRoomLocationsL;
  ArrayList<StockRoomLocation>[] prevStockRoomLocationsL;
  int emblemTemplateLine; // line whose row location was displayed last

  /**
   * Shorthand for no preset stock room and a dialog that is shown.
   */
  public EmblemAttachDlg(Frame parent, ArrayList emblemTemplateLines, int quantity, boolean putMissingFlagAllowed, int action, ReasonCode reasonCode, boolean attachAll) {
    this(parent, emblemTemplateLines, quantity, putMissingFlagAllowed, action, reasonCode, attachAll, null);
  }

  /**
   * Shows the dialog. A non-null processingStockRoom fixes the stock room of every line that has
   * stock room controls.
   */
  public EmblemAttachDlg(Frame parent, ArrayList emblemTemplateLines, int quantity, boolean putMissingFlagAllowed, int action, ReasonCode reasonCode, boolean attachAll, StockRoom processingStockRoom) {
    this(parent, emblemTemplateLines, quantity, putMissingFlagAllowed, action, reasonCode, attachAll, processingStockRoom, true);
  }

  /**
   * Every list element must be a UniqueItemEmblem with a non-null size definition, because each
   * one is cast and its size code is read unconditionally. With showDialog true this call blocks
   * until the modal dialog closes; with false it returns after the OK handler has run.
   */
  public EmblemAttachDlg(Frame parent, ArrayList emblemTemplateLines, int quantity, boolean putMissingFlagAllowed, int action, ReasonCode reasonCode, boolean attachAll, StockRoom processingStockRoom, boolean showDialog) {
    super(parent);
    res = ABSResourceBundle.getBundle("EmblemAttachDlg_Res");
    this.quantity = quantity;
    this.emblemTemplateLines = emblemTemplateLines;
    this.putMissingFlagAllowed = putMissingFlagAllowed;
    // The check relies on the action codes running contiguously from 1 to 8.
    if (action < DIRECT_ISSUE_UNIQUE || action > UNIQUE_ITEM_ADD_EMBLEM) {
      throw new IllegalArgumentException(res.getString("Wrong_action_"));
    }
    this.action = action;
    this.attachAll = attachAll;
    this.processingStockRoom = processingStockRoom;
    this.showDialog = showDialog;

    QualityGrade qualityGrade = null;
    // Looks up the quality grade with priority 1 for the row-location buttons. If the lookup
    // fails, the user sees an error and null is passed to the buttons instead.
    try {
      qualityGrade = new QualityGrade(
      ProxyAppServer.getInstance().getHelperMgr().getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", Integer.valueOf(1)));
    } catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorQualityGrade"));
      qualityGrade = null;
    }
    try {
      storeNonUnique = ProxyAppServer.getInstance().getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
    } catch (Exception ex) {
      storeNonUnique = false;
      ExceptionHandler.handle(ex);
    }
    titleLabel = new JABSFaddingLabel();
    titleLabel.setText(res.getString("titleLabel_Text"));
    titleLabel.setFont(UIManager.getFont(res.getString("titleLabel_Font")));

    lblRequested = new JLabel();
    lblRequested.setText(res.getString("lblRequested_Text"));
    lblAttachedBefore = new JLabel();
    lblAttachedBefore.setText(res.getString("lblAttachedBefore_Text"));
    lblAttachedNow = new JLabel();
    lblAttachedNow.setText(res.getString("lblAttachedBefore_Text")); //"Attached now" = "Attached before"!!!
    lblFromStock = new JLabel();
    lblFromStock.setText(res.getString("lblFromStock_Text"));
    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    lblProductCode = new JLabel();
    lblProductCode.setText(res.getString("lblProductCode_Text"));
    lblSizeCode = new JLabel();
    lblSizeCode.setText(res.getString("lblSizeCode_Text"));
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    lblBefore = new JLabel();
    lblBefore.setText(res.getString("lblBefore_Text"));
    lblNow = new JLabel();
    lblNow.setText(res.getString("lblNow_Text"));
    lblStock = new JLabel();
    lblStock.setText(res.getString("lblStock_Text"));
    lblCode1 = new JLabel();
    lblCode1.setText(res.getString("lblCode1_Text"));
    lblCode2 = new JLabel();
    lblCode2.setText(res.getString("lblCode1_Text"));

    txtRequested = new JABSRedisplayField[emblemTemplateLines.size()];
    txtAttachedBefore = new JABSRedisplayField[emblemTemplateLines.size()];
    spAttachedNow = new JABSSpinField[emblemTemplateLines.size()];
    cbFromStock = new JABSCheckBox[emblemTemplateLines.size()];
    txtType = new JABSRedisplayField[emblemTemplateLines.size()];
    txtProductCode = new JABSRedisplayField[emblemTemplateLines.size()];
    txtSizeCode = new JABSRedisplayField[emblemTemplateLines.size()];
    txtDescription = new JABSRedisplayField[emblemTemplateLines.size()];
    btnInfo = new JShowEmblemsButton[emblemTemplateLines.size()];
    lblStockRoom = new JLabel();
    lblStockRoom.setText(res.getString("lblStockRoom_Text"));
    lblRowLocation = new JLabel();
    lblRowLocation.setText(res.getString("lblRowLocation_Text"));
    cmbStockRoom = new StockRoomComboBox[emblemTemplateLines.size()];
    btnRowLocation = new RowLocationButton[emblemTemplateLines.size()];
    txtRow = new JABSRedisplayField[emblemTemplateLines.size()];
    txtLocation = new JABSRedisplayField[emblemTemplateLines.size()];
    stockRoomLocationsL = new ArrayList[emblemTemplateLines.size()];
    prevStockRoomLocationsL = new ArrayList[emblemTemplateLines.size()];

    // Builds every control for line i. Each control is stored at index i so that the layout, the
    // listeners and the OK handler can match it to the emblem at the same position.
    for (int i = 0; i < emblemTemplateLines.size(); i++) {
      final UniqueItemEmblem uie = (UniqueItemEmblem)emblemTemplateLines.get(i);
      txtRequested[i] = new JABSRedisplayField();
      txtRequested[i].setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
      txtRequested[i].setHorizontalAlignment(SwingConstants.RIGHT);
      // Shows the total requested for all items, e.g. 2 per item with quantity 3 shows 6.
      txtRequested[i].setText(uie.getRequestedQty() * quantity + "");
      txtAttachedBefore[i] = new JABSRedisplayField();
      txtAttachedBefore[i].setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
      txtAttachedBefore[i].setHorizontalAlignment(SwingConstants.RIGHT);
      txtAttachedBefore[i].setText(uie.getAttachedBeforeQty() + "");
      spAttachedNow[i] = new JABSSpinField();
      spAttachedNow[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);

      // Remaining count to attach, e.g. quantity 3, requested 2 and 4 attached before gives 3*2-4
      // = 2. A negative result, as with 7 attached before, is clamped to 0 so the spinner range
      // stays valid.
      int maxValue = (int)(quantity * uie.getRequestedQty() - uie.getAttachedBeforeQty());
      if (maxValue < 0) {
        maxValue = 0;
      }
      // The spinner starts at its maximum, so by default every remaining emblem is attached and
      // the "all done" radio matches the initial state.
      spAttachedNow[i].setIntValue(maxValue);
      spAttachedNow[i].setMinMaxValues(0, maxValue);
      // Only products that record passive stock get a stock checkbox, and it starts ticked. Its
      // change listener is wired here, while the spinner listeners are added only after every line
      // exists.
      if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock()) {
        cbFromStock[i] = new JABSCheckBox();
        cbFromStock[i].setSelected(true);
        cbFromStock[i].addChangeListener(this);
      }
      else {
        cbFromStock[i] = null;
      }
      txtType[i] = new JABSRedisplayField();
      txtType[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      // Emblem types 1 to 3 map to resource texts; any other value leaves the type field blank.
      switch (uie.getEmblemType()) {
        case 1:
          txtType[i].setText(res.getString("]_Text"));
          break;
        case 2:
          txtType[i].setText(res.getString("]_Text1"));
          break;
        case 3:
          txtType[i].setText(res.getString("]_Text2"));
          break;
      }
      txtProductCode[i] = new JABSRedisplayField();
      txtProductCode[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      // A line without a product shows an empty product code.
      txtProductCode[i].setText(uie.getProduct() != null ? uie.getProduct().getCode() : null);
      txtSizeCode[i] = new JABSRedisplayField();
      txtSizeCode[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtSizeCode[i].setText(uie.getSizeDefinition().getCode());
      txtDescription[i] = new JABSRedisplayField();
      txtDescription[i].setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
      txtDescription[i].setText(uie.getDescription());
      btnInfo[i] = new JShowEmblemsButton(this);
      btnInfo[i].setText("");
      btnInfo[i].setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif"));
      // The info button gets either a one-element list with the line's template line, or null when
      // the line has none.
      if (uie.getEmblemTemplateLine() != null) {
        ArrayList<EmblemTemplateLine> list = new ArrayList<EmblemTemplateLine>();
        list.add(uie.getEmblemTemplateLine());
        btnInfo[i].setEmblemTemplateLines(list);
      }
      else {
        btnInfo[i].setEmblemTemplateLines(null);
      }

      // This is the checkbox condition plus the setting, so a line has stock room controls exactly
      // when it has a stock checkbox and storeNonUnique is true. stateChanged and actionPerformed
      // rely on this when they touch cmbStockRoom after checking only cbFromStock and
      // storeNonUnique.
      if (!storeNonUnique || uie.getProduct() == null || !(uie.getProduct().isRecordPassiveStock())) {
        cmbStockRoom[i] = null;
        txtRow[i] = null;
        txtLocation[i] = null;
        btnRowLocation[i] = null;
        stockRoomLocationsL[i] = null;
      }
      else {
        cmbStockRoom[i] = StockRoomComboBox.createComboBox();
        // filter combo according to current business unit and put initial value from processingStockRoom
        if (processingStockRoom != null) {
          // With a preset stock room the combo shows it and stays locked, so no selection listener
          // is needed.
          cmbStockRoom[i].refreshExtraObject(processingStockRoom);
          cmbStockRoom[i].setSelectedItem(processingStockRoom);
          cmbStockRoom[i].setEnabled(false);
        }
        else {
          // Copies into final locals so that the anonymous listener below can capture them.
          final int index = i;
          final int quantityTemp = quantity;
          final QualityGrade qualityPriority = qualityGrade;
          final UniqueItemEmblem uieTemp = uie;
          cmbStockRoom[i].refreshServicedByBU(ABSSettings.getCurrentBusinessUnit(), true);
          cmbStockRoom[i].setEnabled(true);
          // On a new stock room the button's search fields are reset to that room and the chosen
          // locations are cleared and blanked until the user picks again. btnRowLocation[index] is
          // assigned further down in this same pass; the listener reads the array when it fires,
          // not now.
          cmbStockRoom[i].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
              btnRowLocation[index].setFields( (StockRoom)cmbStockRoom[index].getSelectedItem(), uieTemp.getProduct(), uieTemp.getSizeDefinition(), null, false, qualityPriority, quantityTemp);
              stockRoomLocationsL[index] = null;
              displayRowLocationInfo(null, index);
            }
          });
        }
        txtRow[i] = new JABSRedisplayField();
        txtRow[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        txtLocation[i] = new JABSRedisplayField();
        txtLocation[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // The location picker limits stock rooms to those managed or serviced by the current
        // business unit, and it loads default locations before its dialog opens.
        btnRowLocation[i] = new RowLocationButton(this, MainFrame.getInstance(), false) {
          @Override
          public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
            SelectionCriteria sc = new SelectionCriteria();
            // managed or serviced by the current business unit
            sc.addCondition("MANAGEDBYBUorSERVICINGBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
            return sc;
          }

          @Override
          protected void actionsBeforeOpenDlg() {
            getDefaultLocations();
          }
        };
        btnRowLocation[i].setFirePropertyName("rowLocation" + i);
        // Single selection matches the OK handler, which stores only the first location.
        btnRowLocation[i].setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        btnRowLocation[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        btnRowLocation[i].setReceiveItems(false);
        // If no stock room is selected yet, this empty list stays in place, and OK rejects it the
        // same way it rejects null.
        stockRoomLocationsL[i] = new ArrayList<StockRoomLocation>(2);
        // When a stock room is already selected, as with a preset room, default locations are
        // fetched and shown at once. They are also saved as the previous choice so that re-ticking
        // the stock box can restore them.
        if (cmbStockRoom[i].getSelectedItem() != null) {
          btnRowLocation[i].setFields((StockRoom)cmbStockRoom[i].getSelectedItem(), uie.getProduct(), uie.getSizeDefinition(), null, false, qualityGrade, quantity);
          stockRoomLocationsL[i] = btnRowLocation[i].getDefaultLocations(false);
          prevStockRoomLocationsL[i] = stockRoomLocationsL[i];
          emblemTemplateLine = i;
          displayRowLocationInfo(stockRoomLocationsL[i], i);
        }
      } // if (storeNonUnique)
    }
    // Both radio buttons are disabled because the user never clicks them. stateChanged selects one
    // from the spinner values, and "all done" starts selected because every spinner starts at its
    // maximum.
    rbNotAllDone = new JABSRadioButton();
    rbNotAllDone.setText(res.getString("rbNotAllDone_Text"));
    rbNotAllDone.setEnabled(false);
    rbAllDone = new JABSRadioButton();
    rbAllDone.setText(res.getString("rbAllDone_Text"));
    rbAllDone.setEnabled(false);
    ButtonGroup bg = new ButtonGroup();
    bg.add(rbNotAllDone);
    bg.add(rbAllDone);
    rbAllDone.setSelected(true);

    // Stays disabled until "not all done" is selected and putMissingFlagAllowed is true.
    cbPutMissingFlag = new JABSCheckBox();
    cbPutMissingFlag.setText(res.getString("cbPutMissingFlag_Text"));
    cbPutMissingFlag.setEnabled(false);


    lblStartDate = new JLabel();
    lblStartDate.setText(res.getString("lblStartDate_Text"));
    // Enabled only while the missing flag is ticked; OK validates the date only while the field is
    // enabled.
    dfStartDate = new JABSDateField();
    dfStartDate.setEnabled(false);
    lblStartDate.setLabelFor(dfStartDate);

    lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark_Text"));
    txtRemark = new JABSStringTextField();
    txtRemark.setNoOfChars(80);
    txtRemark.setEnabled(false);
    lblRemark.setLabelFor(txtRemark);

    lblReason = new JLabel();
    lblReason.setText(res.getString("lblReason_Text"));
    // The reason combo is always created, and the given reason, if any, is preselected.
    cmbReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
    if (reasonCode != null) {
      cmbReasonCode.setSelectedItem(reasonCode);
    }

    btnOk = new JABSOKButton();
    btnCancel = new JABSCancelButton();

    lblRowLocation = new JLabel(res.getString("lblRowLocation_Text"));
    //layout
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Rows 1 and 2 hold the two-line column headers, and line i of the list is placed in grid row
    // i+3.
    gridBagPanel.addComponent(lblRequested, 1, 1);
    gridBagPanel.addComponent(lblAttachedBefore, 1, 2);
    gridBagPanel.addComponent(lblAttachedNow, 1, 3);
    gridBagPanel.addComponent(lblFromStock, 1, 4);
    gridBagPanel.addComponent(lblType, 1, 5);
    gridBagPanel.addComponent(lblProductCode, 1, 6);
    gridBagPanel.addComponent(lblSizeCode, 1, 7);
    gridBagPanel.addComponent(lblDescription, 1, 8);
    gridBagPanel.addComponent(lblStockRoom, 1, 9);
    gridBagPanel.addComponent(lblRowLocation, 1, 10);
    gridBagPanel.addComponent(lblBefore, 2, 2);
    gridBagPanel.addComponent(lblNow, 2, 3);
    gridBagPanel.addComponent(lblStock, 2, 4);
    gridBagPanel.addComponent(lblCode1, 2, 6);
    gridBagPanel.addComponent(lblCode2, 2, 7);

    for (int i = 0; i < emblemTemplateLines.size(); i++) {
      gridBagPanel.addAnchoredComponent(txtRequested[i], (i + 3), 1, GridBagConstraints.EAST);
      gridBagPanel.addAnchoredComponent(txtAttachedBefore[i], (i + 3), 2, GridBagConstraints.EAST);
      gridBagPanel.addAnchoredComponent(spAttachedNow[i], (i + 3), 3, GridBagConstraints.EAST);
      if (cbFromStock[i] != null) {
        gridBagPanel.addComponent(cbFromStock[i], (i + 3), 4);
      }
      gridBagPanel.addComponent(txtType[i], (i + 3), 5);
      gridBagPanel.addComponent(txtProductCode[i], (i + 3), 6);
      gridBagPanel.addComponent(txtSizeCode[i], (i + 3), 7);
      gridBagPanel.addComponent(txtDescription[i], (i + 3), 8);
      gridBagPanel.addComponent(btnInfo[i], (i + 3), 9);
      if (cmbStockRoom[i] != null) {
        gridBagPanel.addComponent(cmbStockRoom[i], (i + 3), 10);
        gridBagPanel.addComponent(txtRow[i], (i + 3), 11);
        gridBagPanel.addComponent(txtLocation[i], (i + 3), 12);
        gridBagPanel.addComponent(btnRowLocation[i], (i + 3), 13);
      }
    }
    // Places the trailing rows below the grid. With 2 lines, the flag allowed and a unique action,
    // "not all done" goes to row 5, the flag to 6, the date to 7, the remark to 8 and "all done"
    // to 9.
    int row = 3 + emblemTemplateLines.size();
    gridBagPanel.addComponent(rbNotAllDone, row, 1, 2, 1);

    if (putMissingFlagAllowed) {
      row++;
      gridBagPanel.addComponent(cbPutMissingFlag, row, 3, 3, 1);
      row++;
      gridBagPanel.addComponent(lblStartDate, row, 3, 2, 1);
      gridBagPanel.addComponent(dfStartDate, row, 5, 2, 1);
      // Remark entry is offered only for the unique-item actions.
      if (action == DIRECT_ISSUE_UNIQUE || action == STOCK_ISSUE_UNIQUE || action == WO_DIRECT_ISSUE_UNIQUE
          || action == WO_STOCK_ISSUE_UNIQUE || action == UNIQUE_ITEM_ADD_EMBLEM) {
        row++;
        gridBagPanel.addComponent(lblRemark, row, 3, 2, 1);
        gridBagPanel.addFilledComponent(txtRemark, row, 5, 4, 1, GridBagConstraints.HORIZONTAL);
      }
    }
    row++;
    gridBagPanel.addComponent(rbAllDone, row, 1, 2, 1);
    if (action == UNIQUE_ITEM_ADD_EMBLEM) {
      row++;
      gridBagPanel.addComponent(lblReason, row, 3, 2, 1);
      gridBagPanel.addFilledComponent(cmbReasonCode, row, 5, 4, 1, GridBagConstraints.HORIZONTAL);
    }

    JPanel panelButton = new JPanel();
    panelButton.add(btnOk);
    if (btnCancel != null) {
      panelButton.add(btnCancel);
    }
    getContentPane().add(titleLabel, BorderLayout.NORTH);
    getContentPane().add(gridBagPanel, BorderLayout.CENTER);
    getContentPane().add(panelButton, BorderLayout.SOUTH);

    // Listeners are added only after every line exists. stateChanged loops over all spinners and
    // would meet null entries if it fired while later lines were still being built, and the
    // spinner values set during setup do not trigger it.
    for (int i = 0; i < emblemTemplateLines.size(); i++) {
      spAttachedNow[i].addChangeListener(this);
    }
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    rbAllDone.addItemListener(this);
    rbNotAllDone.addItemListener(this);
    cbPutMissingFlag.addItemListener(this);

    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(btnOk); //make the OK button default!!!
    this.setTitle(res.getString("titleLabel_Text"));
    // The window close button does nothing, so only OK or Cancel can close the dialog and set bOk.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.pack();
    this.setResizable(false);
    this.setLocationRelativeTo(parent);
    this.setModal(true);
    if (showDialog) {
      // Because the dialog is modal, this call blocks until OK or Cancel disposes it.
      this.setVisible(true);
      btnOk.requestFocus();
    }
    else {
      // Headless mode sends a synthetic OK event. Checks guarded by showDialog are skipped, but
      // the reason code check still runs, and callers learn the outcome from isOkPressed.
      ActionEvent e = new ActionEvent(btnOk, 0, "");
      this.actionPerformed(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Cancel asks for confirmation except in UNIQUE_ITEM_ADD_EMBLEM. Answering No keeps the dialog
    // open with nothing changed.
    if (e.getSource() == btnCancel) {
      if (action != EmblemAttachDlg.UNIQUE_ITEM_ADD_EMBLEM) {
        int option = JOptionPane.showConfirmDialog(this, res.getString("Assing_will_be_canceled") + " " + res.getString("msgContinue"),
        res.getString("Question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
          return;
        }
      }
      bOk = false;
      this.dispose();
    }
    if (e.getSource() == btnOk) {
      if (showDialog) {
        // we should be sure there are no cheking errors
        if (attachAll && quantity > 1) {
          int i = 0;
          for (Iterator it = emblemTemplateLines.iterator(); it.hasNext();) {
            UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
            if (spAttachedNow[i].getIntValue() != 0 && spAttachedNow[i].getIntValue() <
            (quantity * uie.getRequestedQty() - uie.getAttachedBeforeQty())) {
              JOptionPane.showMessageDialog(this, res.getString("You_should_attach_all"),
              res.getString("Error"), JOptionPane.ERROR_MESSAGE);
              return;
            }
            i++;
          }
        }
      }
      // The add-emblem action cannot finish without a reason code.
      if (action == EmblemAttachDlg.UNIQUE_ITEM_ADD_EMBLEM && cmbReasonCode != null && !cmbReasonCode.isFilled()) {
        JOptionPane.showMessageDialog(this, res.getString("You_should_select_a"),
        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The start date is checked only while the missing flag has enabled its field. It must be
      // filled and strictly later than today, because a comparison result of 0 (today) is rejected
      // too.
      if (dfStartDate.isEnabled()) {
        if (dfStartDate.getSQLDate() == null) {
          JOptionPane.showMessageDialog(this, res.getString("Start_Date_must_be"),
          res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return;
        }
        if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), new Date(System.currentTimeMillis())) <= 0) {
          JOptionPane.showMessageDialog(this, res.getString("Start_Date_must_be_in"),
          res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      // check data OK
      int i = 0;
      for (Iterator it = emblemTemplateLines.iterator(); it.hasNext();) {
        UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
        uie.setQuantity(spAttachedNow[i].getIntValue());
        uie.setFromStock(cbFromStock[i] != null && cbFromStock[i].isSelected());
        // In per-location mode, a ticked line must have a stock room and at least one location.
        // Only the first location is stored on the emblem.
        if (showDialog && storeNonUnique && cbFromStock[i] != null && cbFromStock[i].isSelected()) {
          // put stock room and row location
          if (cmbStockRoom[i].getSelectedItem() == null || stockRoomLocationsL[i] == null || stockRoomLocationsL[i].size() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectStockRowLocation"),
            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          uie.setReturnStockroom((StockRoom)cmbStockRoom[i].getSelectedItem());
          uie.setStockRoomLocation(stockRoomLocationsL[i].get(0));
        }
        // Available stock is checked only for shown dialogs and only for lines taking a positive
        // quantity from stock.
        if (showDialog && uie.isFromStock() && uie.getQuantity() > 0) {
          // check enough available emblems in stock
          try {
            long availableEmblems = 0;
            // Without per-location storage the query covers all stock for the product and size.
            // Otherwise it is limited to the line's chosen stock room and location.
            if (!storeNonUnique) {
              availableEmblems = ProxyAppServer.getInstance().getScanMgr().
              getNoOfAvailableEmblemsOnStock(uie.getProduct().getID(), uie.getSizeDefinition().getID(), uie.getQuantity());
            }
            else {
              availableEmblems = ProxyAppServer.getInstance().getScanMgr().
              getNoOfAvailableEmblemsOnStockroomLocation(uie.getProduct().getID(), uie.getSizeDefinition().getID(),
              uie.getReturnStockRoom().getID(), uie.getStockRoomLocation().getID());
            }
            String msg = null;
            // Builds the text for no stock at all or for too little stock. The error shows, and
            // the dialog stays open, whenever availability is below the quantity.
            if (availableEmblems == 0) {
              msg = res.getString("msgThereAreNo") + " " + res.getString("msgOfType") + " " + uie.getProduct().getCode() + " " +
              (storeNonUnique ? res.getString("msgInStockLocation") : res.getString("msgInStock")); //there are no emblems type <> in stock
            }
            else if (availableEmblems < uie.getQuantity()) {
              msg = res.getString("msgThereAreOnly") + " " + availableEmblems + " " +
              res.getString("msgOfType") + " " + uie.getProduct().getCode() + " " +
              (storeNonUnique ? res.getString("msgInStockLocation") : res.getString("msgInStock")); //"there are only %1 emblems type <> in stock"
            }
            if (availableEmblems < uie.getQuantity()) {
              JOptionPane.showMessageDialog(this, msg, res.getString("Error"),
              JOptionPane.ERROR_MESSAGE);
              return;
            }
          }
          catch (Exception ex) {
            // A failed lookup shows an error and keeps the dialog open, with bOk still false.
            ExceptionHandler.handleWithDialog(ex, "Error");
            return;
          }
        }
        i++;
      }
      // Reached only when every line has passed, so the caller sees bOk true and the updated
      // emblems.
      bOk = true;
      this.dispose();
    }
  }

//static method to check available stock emblems
  public static boolean checkAvailableStockEmblems(JComponent parent, int issueQty, ArrayList emblemTemplateLines) {
    // Checks each passive-stock line without opening the dialog. The need is
    // issueQty*(requested-attachedBefore), e.g. 2*(3-1) = 4. When stock holds fewer, the user is
    // asked whether to continue; No or a lookup failure returns false, and otherwise the method
    // returns true.
    ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemAttachDlg_Res");
    for (Iterator it = emblemTemplateLines.iterator(); it.hasNext();) {
      UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
      if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock()) {
        try {
          long emblemQty = issueQty * (uie.getRequestedQty() - uie.getAttachedBeforeQty());
          long availableEmblems = ProxyAppServer.getInstance().getScanMgr().
          getNoOfAvailableEmblemsOnStock(uie.getProduct().getID(), uie.getSizeDefinition().getID(), emblemQty);
          String msg = null;
          if (availableEmblems == 0) {
            msg = res.getString("msgThereAreNo") + " " + res.getString("msgOfType") + " " + uie.getProduct().getCode() + " " +
            res.getString("msgInStock"); //there are no emblems type <> in stock
          }
          else if (availableEmblems < emblemQty) {
            msg = res.getString("msgEmblem") + " " + uie.getProduct().getCode() + " " +
            res.getString("msgNotEnough") + " " + emblemQty + " " +
            res.getString("msgAvailable") + " " + availableEmblems;
          }
          msg += ". " + res.getString("msgContinue");
          if (availableEmblems < emblemQty) {
            int option = JOptionPane.showConfirmDialog(parent, msg, res.getString("Question"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
              return false;
            }
          }
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, "Error");
          return false;
        }
      }
    }
    return true;

  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // The missing flag is enabled only while "not all done" is selected and flags are allowed.
    // Once disabled, it is also unticked so that no stale flag reaches the caller.
    if (e.getSource() == rbNotAllDone) {
      cbPutMissingFlag.setEnabled(e.getStateChange() == ItemEvent.SELECTED && putMissingFlagAllowed);
      if (!cbPutMissingFlag.isEnabled()) {
        cbPutMissingFlag.setSelected(false);
      }
    }
    if (e.getSource() == cbPutMissingFlag) {
      // Ticking the flag defaults the start date to today plus five days, which passes the
      // future-date check on OK. Unticking clears the date and the remark.
      dfStartDate.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
      if (dfStartDate.isEnabled()) {
        dfStartDate.setDate(ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 5));
      }
      else {
        dfStartDate.setDate(null);
      }
      txtRemark.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
      if (!txtRemark.isEnabled()) {
        txtRemark.setText("");
      }
    }
  }

  @Override
  public void stateChanged(ChangeEvent event) {
    // adapt other controls
    for (int i = 0; i < emblemTemplateLines.size(); i++) {
      // Stock-box events are handled only in per-location mode, where the line is known to have
      // stock room controls.
      if (event.getSource() == cbFromStock[i] && storeNonUnique) {
        // control stockroom
        cmbStockRoom[i].setEnabled(cbFromStock[i].isSelected());
        btnRowLocation[i].setEnabled(cbFromStock[i].isSelected());
        // Unticking clears the stock room, the shown location and the current locations. The
        // previous locations are kept for a later restore.
        if (!cbFromStock[i].isSelected()) {
          cmbStockRoom[i].setSelectedNullItem();
          txtRow[i].setText("");
          txtLocation[i].setText("");
          stockRoomLocationsL[i] = null;
        }
        else if (processingStockRoom != null) {
          //set the latest specified
          emblemTemplateLine = i;
          // With a preset stock room, re-ticking restores the line's last locations and stock room
          // and keeps the combo locked. Without a preset, the current locations stay null until
          // the user picks again.
          stockRoomLocationsL[i] = prevStockRoomLocationsL[emblemTemplateLine];
          displayRowLocationInfo(prevStockRoomLocationsL[emblemTemplateLine], emblemTemplateLine);
          cmbStockRoom[i].setSelectedItem(processingStockRoom);
          cmbStockRoom[i].setEnabled(false);
        }
        // Returns here, so a stock-box event never updates the radio buttons.
        return;
      }
      if (event.getSource() == spAttachedNow[i]) {
        int val = spAttachedNow[i].getIntValue();

        // A zero count unticks and hides the line's stock box, since nothing is taken from stock.
        // A positive count shows the box and enables it again.
        if (val == 0 && cbFromStock[i] != null) {
          cbFromStock[i].setSelected(false);
          cbFromStock[i].setEnabled(cbFromStock[i].isSelected());
          cbFromStock[i].setVisible(false);
        }
        else if (cbFromStock[i] != null) {
          cbFromStock[i].setEnabled(true);
          cbFromStock[i].setVisible(true);
          // enable the stockroom controls too
          if (cmbStockRoom[i] != null) {
            // The stock room combo re-enables only when the box is ticked and no preset stock room
            // exists.
            cmbStockRoom[i].setEnabled(cbFromStock[i].isSelected() && processingStockRoom == null); // if processingStockRoom control will stay disabled
            btnRowLocation[i].setEnabled(cbFromStock[i].isSelected());
          }
        }
      }
    }
    // process radio buttons
    for (int i = 0; i < emblemTemplateLines.size(); i++) {
      // any line not fully attached selects "not all done"
      if (spAttachedNow[i].getIntValue() != spAttachedNow[i].getMaxValue()) {
        // The first line below its maximum selects "not all done". For example, maxima 5 and 4
        // with values 5 and 2 stop here at the second line.
        rbNotAllDone.setSelected(true);
        return;
      }
      else {
        // "All done" stays selected only if every line equals its maximum.
        rbAllDone.setSelected(true);
      }
    } //for
  }

  public void valueChanging(ChangeEvent event) {
  }

  /**
   * Returns the same list given to the constructor; its emblems hold the values written by a
   * successful OK.
   */
  public ArrayList getUIEmblems() {
    return emblemTemplateLines;
  }

  public boolean isPutMissingFlag() {
    return cbPutMissingFlag.isSelected();
  }

  public String getRemark() {
    return txtRemark.getText();
  }

  /**
   * Null unless the missing flag was ticked.
   */
  public java.sql.Date getDate() {
    return dfStartDate.getSQLDate();
  }

  public ReasonCode getReasonCode() {
    if (cmbReasonCode == null) {
      return null;
    }
    return (ReasonCode)cmbReasonCode.getSelectedItem();
  }

  /**
   * True only when OK passed every check before the dialog closed.
   */
  public boolean isOkPressed() {
    return bOk;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Handles only events named "rowLocation" plus a line index, which come from the row-location
    // buttons.
    if (evt != null) { // locationbutton fires
      if (evt.getPropertyName().contains("rowLocation")) {
        int locationNr = Integer.parseInt(evt.getPropertyName().substring(11));
        // The chosen locations become both the current and the previous choice for the line, and
        // the row and location fields are refreshed.
        stockRoomLocationsL[locationNr] = btnRowLocation[locationNr].getSelectedLocations();
        prevStockRoomLocationsL[locationNr] = stockRoomLocationsL[locationNr];
        emblemTemplateLine = locationNr;
        displayRowLocationInfo(stockRoomLocationsL[locationNr], locationNr);
      }
    }
  }

  /**
   * The line must have row and location fields, so it must be a line with stock room controls.
   * Both fields are cleared first, so a null or empty list leaves them blank.
   */
  protected void displayRowLocationInfo(ArrayList<StockRoomLocation> stockRoomLocations, int locationNr) {
    txtRow[locationNr].setText("");
    txtLocation[locationNr].setText("");
    if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
      StockRoomLocation srl = stockRoomLocations.get(0);
      txtRow[locationNr].setText(srl.getRowCode());
      txtLocation[locationNr].setText(srl.getLocationCode());
    }
  }

}
