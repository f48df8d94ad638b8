/*
 * Dialog that collects a delivery date and options for generating packing notes, then passes them
 * to the owning DeliveryVariationsChildTable. initializeMainPanel reads plant modules and server
 * settings, creates only the widgets those flags call for and lays them out row by row; it runs
 * inside super(frame), before the constructor assigns tablePanel and showAllDepCheckBox. The
 * constructor then presets the date from the next delivery date of the parent distribution point
 * when the table is a DeliveryVariationsChildTable. actionOk checks the reference, the
 * packing-note remark and the route status in that order, calls generatePackingNotes and disposes
 * the dialog only when that call succeeds.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRemarkExternalField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class GenerationDeliveryDateDialog extends ABSSelectionDialog {

  JLabel lblDate;
  JABSDateFieldDelivery dfDate;
  JLabel lblDay;
  JABSRedisplayDate txtDay;
  JABSCheckBox cbAllDepartments;
  ABSResourceBundle res;
  JABSTablePanel tablePanel;
  protected JABSSelectDeliveryDateField dfPanel;
  private JLabel lblInclude;
  private ABSRBBtnGroup rbDeliveriesType;
  private JABSCheckBox cbOnlyWithReference;
  private JABSCheckBox cbPrintTransportLabels;
  private JABSCheckBox cbGeneratePrePackingNotes;
  private JABSStringTextField txtReference;
  /**
   * Maximum number of characters txtReference accepts, applied through setNoOfChars.
   */
  private final static int REFERENCE_LENGTH_LIMIT = 15;
  /**
   * Plant module flags read once in initializeMainPanel; each stays false when its lookup throws,
   * and a false flag means the matching widget is never created and stays null.
   */
  private boolean hasPrintTransportLabelsInAdv, hasLinenSmoothener, hasRelatedLoanBilling;
  private boolean showCbGeneratePrePackingNotes;
  private boolean hasStackLabel;
  /**
   * Value of the ROUTESTATUSRESTRICTIONS setting; only 1 makes validateRouteStatusControl query
   * the routes, and a failed read leaves 0.
   */
  private int routeStatusRestrictionsSetting;
  private JABSCheckBox cbSpecificPNRemark;
  /**
   * Value of the EXTENDEDREMARK setting: 0 selects the plain 80-character text fields txtPNRemark
   * and txtDNRemark, any other value selects efPNRemark and efDNRemark, and only the chosen pair
   * is ever created.
   */
  private int isExtendedRemark;
  private JABSStringTextField txtPNRemark;
  private JABSExternalField efPNRemark;
  private JABSCheckBox cbSpecificDNRemark;
  private JABSStringTextField txtDNRemark;
  private JABSExternalField efDNRemark;
  /**
   * True when the company short name equals the PED customer code, ignoring case; it preselects
   * delivery variations and switches the remark error message key.
   */
  private boolean isPED;
  private boolean hasPackingNoteByReference;
  private JABSCheckBox cbSplitByReference;
  private JLabel lblGenerateNotes;
  private boolean showAllDepCheckBox;
  /**
   * PNSPLITBYDVREFERENCE setting value and whether it is used as the default; both are read only
   * when hasPackingNoteByReference is set and otherwise stay 0 and false.
   */
  private int ssSplitByReference;
  private boolean isSsSplitByReferenceDefault;

  private JLabel lblNrOfContainers;
  /**
   * Number of containers, limited to 1..99; added to the layout and read in actionOk only when the
   * STACKLABEL module is present.
   */
  private JABSSpinField spNrOfContainers;



  public GenerationDeliveryDateDialog() {
    // Main frame as owner, no table and a visible all-departments box; without a table no date is
    // preset.
    this(MainFrame.getInstance(), null, true);
  }

  public GenerationDeliveryDateDialog(Frame frame, JABSTablePanel tablePanel, boolean showAllDepCheckBox) {
    super(frame);
    this.tablePanel = tablePanel;
    this.showAllDepCheckBox = showAllDepCheckBox;
    // cbAllDepartments already exists here because initializeMainPanel ran inside super(frame);
    // only now is showAllDepCheckBox known, so the box is shown here when asked.
    cbAllDepartments.setVisible(showAllDepCheckBox);
    // Fallback date is today; it stays today when the next-delivery-date lookup throws.
    java.sql.Date defaultDate = new java.sql.Date(System.currentTimeMillis());

    DistributionPoint dp = null;
    if (tablePanel != null) {
      // Exact class comparison, so a subclass of DeliveryVariationsChildTable gets no preset date
      // and no customer IDs.
      if (tablePanel.getClass() == DeliveryVariationsChildTable.class) {
        dp = (DistributionPoint) tablePanel.getParentObject();
      }
    }
    if (dp != null) {
      try {
          // Asks the contract manager for the next delivery date of the point's department,
          // starting from today, converting to and from the long form through ABSUtil.
          defaultDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDate(ABSUtil.fromDateToLong(defaultDate), dp.getDepartment().getCustomer().getID(), dp.getDepartment().getID(), 1, true, false, 0L, -2L));
      }
      catch ( Exception e ) {
        ExceptionHandler.handle( e );
      }
      // These IDs scope the date field, which initializeMainPanel set to department days only;
      // validateRouteStatusControl later reads the customer ID back from it.
      dfDate.setCustomerID(dp.getDepartment().getCustomer().getID());
      dfDate.setDepartmentID(dp.getDepartment().getID());
      dfDate.setDistributionPointID(dp.getID());
      boolean isRouteObligated = false;
      try {
          // A failure reading ROUTEOBLIGATED is only logged and treated as false, so stop checking
          // stays off.
          isRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
      } catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, e.getMessage());
          isRouteObligated = false;
      }
      dfDate.setCheckStops(isRouteObligated);
      dfDate.setDate(defaultDate);
    }
    // Focus starts on OK so the preset date can be accepted directly.
    btnOk.requestFocus();
  }

  @Override
  public void initializeMainPanel() {

    // Checked before building any widget because it decides the preselected delivery type and the
    // enabled state of cbOnlyWithReference.
    isPED = CustomerCode.PED.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
    this.hasPrintTransportLabelsInAdv = false;
    try {
      // The module and setting lookups below share one pattern: the flag keeps false or 0 when the
      // server call throws, and the error is reported instead of aborting the dialog.
      this.hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e, "");
    }
    //Check ROUTESTATUSRESTRICTION settings
    routeStatusRestrictionsSetting = 0;
    try
    {
      routeStatusRestrictionsSetting = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTESTATUSRESTRICTIONS");
    }
    catch (Exception e)
    {
      routeStatusRestrictionsSetting = 0;
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    this.isExtendedRemark = 0;
    try
    {
      // On failure isExtendedRemark stays 0, so the plain text remark fields are used.
      isExtendedRemark = ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDREMARK");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle( e );
    }

    this.hasLinenSmoothener = false;
    try {
      this.hasLinenSmoothener = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LINENSMOOTHENER");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    this.hasRelatedLoanBilling = false;
    try {
      this.hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    try {
      this.hasPackingNoteByReference = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PACKINGNOTEBYREFERENCE");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    try {
      this.hasStackLabel = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"STACKLABEL");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // The pre-packing notes box exists only with the linen smoothener module and without related
    // loan billing.
    showCbGeneratePrePackingNotes = hasLinenSmoothener && !hasRelatedLoanBilling;

    res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");
    setTitle(res.getString("titleChooseDeliveryDate"));
    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate_Text"));

    // Overridden so that left and right keys stop shifting the date while txtReference has focus;
    // txtReference is read only when a key is handled, by which time it has been created.
    dfPanel = new JABSSelectDeliveryDateField(4) {
      @Override
      public boolean changeDateOnLeftOrRight() {
        return !txtReference.hasFocus();
      }
    };
    // The panel's date field is used as the delivery variant so it can take customer, department
    // and distribution point IDs in the constructor.
    dfDate = (JABSDateFieldDelivery)dfPanel.getDateField();
    dfDate.setOnlyDepartmentDays(true);

    lblDay = new JLabel();
    lblDay.setText(res.getString("lblDay_Text"));
    txtDay = new JABSRedisplayDate(0);
    txtDay.setRedisplayFor(dfDate);

    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbGenerateALLDep"));
    // Hidden here, because showAllDepCheckBox is not yet assigned when this method runs; the
    // constructor shows it when asked.
    if (!showAllDepCheckBox) {
      cbAllDepartments.setVisible(false);
    }

    lblInclude = new JLabel();
    lblInclude.setText(res.getString("lblInclude"));

    lblNrOfContainers = new JLabel(res.getString("lblNrOfContainers"));
    spNrOfContainers = new JABSSpinField();
    spNrOfContainers.setMinMaxValues(1,99);
    spNrOfContainers.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    rbDeliveriesType = new DeliveryTypeBtnGroup().createABSRBBtnGroup();
    // The preset happens before the listener below is registered, so none of its enabling logic
    // runs; cbOnlyWithReference instead gets a matching enabled state when it is created.
    rbDeliveriesType.setSelectedValue(isPED ? 2 : 1);

    // Choosing DELIVERIES (1) unchecks, disables and clears the reference filter and, when split
    // by reference is editable, re-enables the split box. Choosing DELIVERY_VARIATIONS (2) enables
    // the filter unless split by reference is checked; the || keeps cbSplitByReference, null
    // without the module, from being read.
    rbDeliveriesType.addPropertyChangeListener(ev -> {
      switch (rbDeliveriesType.getSelectedValue()) {
      case 1:
        cbOnlyWithReference.setEnabled(false);
        cbOnlyWithReference.setSelected(false);
        txtReference.setEnabled(false);
        txtReference.setText(null);
        if (hasPackingNoteByReference && isSsSplitByReferenceDefault){
          cbSplitByReference.setEnabled(!cbOnlyWithReference.isSelected());
        }
        break;
      case 2:
        cbOnlyWithReference.setEnabled(!hasPackingNoteByReference || !cbSplitByReference.isSelected());
        break;
      }
    });

    cbOnlyWithReference = new JABSCheckBox();
    cbOnlyWithReference.setText(res.getString("cbReference"));
    // Enabled at start only for PED, whose preselected type is delivery variations.
    cbOnlyWithReference.setEnabled(isPED);
    // The reference text follows the box. When split by reference is editable the two exclude each
    // other: a click disables the split box while the filter is checked and always unchecks it.
    // Unchecking clears the text; checking moves focus there so it can be typed at once.
    cbOnlyWithReference.addActionListener(ev -> {
      txtReference.setEnabled(cbOnlyWithReference.isSelected());
      if (hasPackingNoteByReference && isSsSplitByReferenceDefault){
        cbSplitByReference.setEnabled(!cbOnlyWithReference.isSelected());
        cbSplitByReference.setSelected(false);
      }
      if (!cbOnlyWithReference.isSelected()) {
        txtReference.setText(null);
      }
      else {
        txtReference.requestFocus();
      }
    });

    txtReference = new JABSStringTextField();
    txtReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtReference.setNoOfChars(REFERENCE_LENGTH_LIMIT);
    txtReference.setEnabled(false);

    if (hasPrintTransportLabelsInAdv) {
      cbPrintTransportLabels = new JABSCheckBox();
      cbPrintTransportLabels.setText(res.getString("cbPrintTransportLabels"));
      // Transport labels are preselected whenever the module offers them.
      cbPrintTransportLabels.setSelected(true);
    }

    if (showCbGeneratePrePackingNotes) {
      cbGeneratePrePackingNotes = new JABSCheckBox();
      cbGeneratePrePackingNotes.setText(res.getString("cbGeneratePrePackingNotes_Text"));
      // Any click unchecks transport labels, and they stay disabled while pre-packing notes are
      // checked; the guard matters because cbPrintTransportLabels exists only under
      // hasPrintTransportLabelsInAdv.
      cbGeneratePrePackingNotes.addActionListener(ev -> {
        if (hasPrintTransportLabelsInAdv) {
          cbPrintTransportLabels.setSelected(false);
          cbPrintTransportLabels.setEnabled(!cbGeneratePrePackingNotes.isSelected());
        }
      });
    }

    //Cb for Specific PN Remark
    cbSpecificPNRemark = new JABSCheckBox();
    cbSpecificPNRemark.setText(res.getString("cbSpecificPNRemark"));
    // Enables whichever PN remark widget exists, chosen by isExtendedRemark, and clears it on
    // uncheck so actionOk and getPNRemark never see stale text.
    cbSpecificPNRemark.addItemListener(ev -> {
        boolean sel = cbSpecificPNRemark.isSelected();
        if (isExtendedRemark == 0) {
          txtPNRemark.setEnabled(sel);
          if(!sel) {
            txtPNRemark.setText(null);
          }
        }
        else {
          efPNRemark.setEnabled(sel);
          if(!sel) {
            efPNRemark.setText(null);
          }
        }
    });

    //txtfield for PN Remark
    if (isExtendedRemark == 0) {
      txtPNRemark = new JABSStringTextField();
      // Limited to 80 characters, with the caret and selection placed at the start.
      txtPNRemark.setNoOfChars(80);
      txtPNRemark.moveCaretPosition(0);
      txtPNRemark.setSelectionEnd(0);
      txtPNRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      txtPNRemark.setEnabled(false);
    }
    else {
      // The external remark field needs the dialog's owner, cast to Frame.
      efPNRemark = new JABSRemarkExternalField((Frame)getOwner());
      efPNRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      efPNRemark.setEnabled(false);
    }

    //Cb for Specific DN Remark
    cbSpecificDNRemark = new JABSCheckBox();
    cbSpecificDNRemark.setText(res.getString("cbSpecificDNRemark"));
    // Same handling as the PN remark, for the DN remark widget that exists.
    cbSpecificDNRemark.addItemListener(ev -> {
        boolean sel = cbSpecificDNRemark.isSelected();
        if (isExtendedRemark == 0) {
          txtDNRemark.setEnabled(sel);
          if(!sel) {
            txtDNRemark.setText(null);
          }
        }
        else {
          efDNRemark.setEnabled(sel);
          if(!sel) {
            efDNRemark.setText(null);
          }
        }
    });

    //txtfield for DN Remark
    if (isExtendedRemark == 0) {
      txtDNRemark = new JABSStringTextField();
      txtDNRemark.setNoOfChars(80);
      txtDNRemark.moveCaretPosition(0);
      txtDNRemark.setSelectionEnd(0);
      txtDNRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      txtDNRemark.setEnabled(false);
    }
    else {
      efDNRemark = new JABSRemarkExternalField((Frame)getOwner());
      efDNRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      efDNRemark.setEnabled(false);
    }

    if (hasPackingNoteByReference) {
      // Unlike the module lookups this is not wrapped in try, so a failure here propagates out of
      // initializeMainPanel.
      ssSplitByReference = ProxyAppServer.getInstance().getIntegerSettingValue("PNSPLITBYDVREFERENCE");
      isSsSplitByReferenceDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("PNSPLITBYDVREFERENCE");
      cbSplitByReference = new JABSCheckBox(res.getString("cbSplitByReference"));
      lblGenerateNotes = new JLabel(res.getString("lblGenerateNotes"));
      cbSplitByReference.setVisible(true);
      // Editable only when the setting is used as its default; checked at start when the setting
      // value is 1.
      cbSplitByReference.setEnabled(isSsSplitByReferenceDefault);
      cbSplitByReference.setSelected(ssSplitByReference == 1);
      // Each click re-evaluates the reference filter, which also clears its selection.
      cbSplitByReference.addActionListener(ev -> enableDisableOnlyDVWithReference());
    }

    mainPanel = new ABSGridBagPanel();
    // Row counter: a label and its input share a row and only the second call increments it, so
    // optional rows leave no gaps. Labels sit in column 2, inputs in column 3, the reference text
    // in column 4; full-width checkboxes span 2 columns and remark fields 4.
    int line = 1;
    mainPanel.addComponent(lblDate, line, 2, 1, 1);
    mainPanel.addComponent(dfPanel, line++, 3, 1, 1);
    mainPanel.addComponent(lblDay, line, 2, 1, 1);
    mainPanel.addComponent(txtDay, line++, 3, 1, 1);
    if (hasPackingNoteByReference) {
      mainPanel.addComponent(lblGenerateNotes, line, 2, 1, 1);
      mainPanel.addComponent(cbSplitByReference, line++, 3, 1, 1);
    }
    mainPanel.addComponent(cbAllDepartments, line++, 2, 2, 1);
    mainPanel.addComponent(lblInclude, line, 2, 1, 1);
    mainPanel.addComponent(rbDeliveriesType.getRBButton(DeliveryTypeBtnGroup.DELIVERIES), line++, 3, 1, 1);
    mainPanel.addComponent(rbDeliveriesType.getRBButton(DeliveryTypeBtnGroup.DELIVERY_VARIATIONS), line++, 3, 1, 1);
    // Anchored east in column 3 so the checkbox sits against its text field in column 4.
    mainPanel.addAnchoredComponent(cbOnlyWithReference, line, 3, GridBagConstraints.EAST);
    mainPanel.addComponent(txtReference, line++, 4, 1, 1);

    if (hasPrintTransportLabelsInAdv) {
      mainPanel.addComponent(cbPrintTransportLabels, line++, 3, 1, 1);
    }
    if (showCbGeneratePrePackingNotes) {
      mainPanel.addComponent(cbGeneratePrePackingNotes, line++, 3, 1, 1);
    }
    if (hasStackLabel) {
      mainPanel.addComponent(lblNrOfContainers, line, 2, 1, 1);
      mainPanel.addComponent(spNrOfContainers, line++, 3, 1, 1);
    }
    mainPanel.addComponent(cbSpecificPNRemark, line++, 2, 2, 1);
    if (isExtendedRemark == 0) {
      mainPanel.addComponent(txtPNRemark, line++, 2, 4, 1);
    }
    else {
      mainPanel.addComponent(efPNRemark, line++, 2, 4, 1);
    }
    mainPanel.addComponent(cbSpecificDNRemark, line++, 2, 2, 1);
    if (isExtendedRemark == 0) {
      mainPanel.addComponent(txtDNRemark, line++, 2, 4, 1);
    }
    else {
      mainPanel.addComponent(efDNRemark, line++, 2, 4, 1);
    }
  }

  /**
   * The reference filter is available only for delivery variations with splitting off; its
   * selection is cleared on every split click either way.
   */
  private void enableDisableOnlyDVWithReference() {
    cbOnlyWithReference.setEnabled(rbDeliveriesType.getSelectedValue() == DeliveryTypeBtnGroup.DELIVERY_VARIATIONS && !cbSplitByReference.isSelected());
    cbOnlyWithReference.setSelected(false);
  }

  @Override
  public boolean actionOk() {

    // The reference is mandatory whenever its field is enabled; the emptiness check does not trim,
    // so only null or zero length fails.
    if (txtReference.isEnabled()  && (txtReference.getText() == null || txtReference.getText().length() ==0)) {
      JOptionPane.showMessageDialog(this, res.getString("msgReferenceMandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The remark check trims, so a remark of only spaces fails; PED users get a different message
    // key.
    if (cbSpecificPNRemark.isSelected() && ((isExtendedRemark == 0 && (txtPNRemark.getText() == null  || txtPNRemark.getText().trim().isEmpty())) || (isExtendedRemark != 0 && (efPNRemark.getText() == null || efPNRemark.getText().trim().isEmpty())))) {
      JOptionPane.showMessageDialog(this,isPED?res.getString("msgContainersNoMandatory"): res.getString("msgSpecificPNRemarkMandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Route checks come last because they may open confirmation dialogs, which should appear only
    // after the field checks pass.
    if (!validateRouteStatusControl())
    {
      return false;
    }

    try {
      // Options whose widgets were never created fall back to false, and the containers count to
      // -1; the transport-label argument below likewise short-circuits on its module flag before
      // touching the null checkbox.
      boolean generatePrePackingNotes = showCbGeneratePrePackingNotes ? cbGeneratePrePackingNotes.isSelected() : false;
      boolean isSplitByReference = false;
      if (hasPackingNoteByReference) {
        isSplitByReference = cbSplitByReference.isSelected();
      }
      long nrOfContainers = -1;
      if (hasStackLabel) {
        // The spinner value is read as an Integer and widened to long.
        nrOfContainers = ((Integer)spNrOfContainers.getValue()).longValue();
      }
      ((DeliveryVariationsChildTable) tablePanel).generatePackingNotes(dfDate.getSQLDate(), cbAllDepartments.isSelected(), rbDeliveriesType.getSelectedValue(), txtReference.getText(),
              hasPrintTransportLabelsInAdv && cbPrintTransportLabels.isSelected(), getPNRemark(), getDNRemark(),generatePrePackingNotes, isSplitByReference, nrOfContainers);
      // Reached only when generatePackingNotes returns normally; any exception, including from the
      // cast to DeliveryVariationsChildTable, is reported and leaves the dialog open with false.
      tablePanel.getParentPresentationObject().setSomethingChanged(false);
      tablePanel = null;
      dispose();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

    return true;
  }

  /**
   * Inner, not static, because the option texts come from the outer dialog's res, which is loaded
   * before this group is built; values 1 and 2 are the cases the delivery-type listener switches
   * on.
   */
  public class DeliveryTypeBtnGroup extends ABSRBBtnGroupModel {
    public static final int DELIVERIES = 1;
    public static final int DELIVERY_VARIATIONS = 2;

    DeliveryTypeBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = DELIVERIES;
      optionText[0] = res.getString("lblAllDeliveries");
      optionValues[1] = DELIVERY_VARIATIONS;
      optionText[1] = res.getString("lblDeliveryVariationsOnly");
    }
  }

  /**
   * Runs only when routeStatusRestrictionsSetting is 1 and checks the routes of the date field's
   * customer on the chosen date; if that lookup throws, the error is reported and the check passes
   * as if no routes existed.
   */
  public boolean validateRouteStatusControl()
  {
    if(routeStatusRestrictionsSetting == 1)
    {
      ArrayList routeControls = null;
      ArrayList arCustomers = new ArrayList<Object>();
      arCustomers.add(dfDate.getCustomerID());
      try {
        routeControls = ProxyAppServer.getInstance().getDeliveryMgr().getRouteControlForSelectedDeliveryDate(ABSUtil.fromDateToLong(dfDate.getSQLDate()), arCustomers);
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
        routeControls = null;
      }

      if (routeControls!= null && routeControls.size() >0)
      {
        RouteControl rc;
        java.util.Iterator itRouteControls = routeControls.iterator();
        while (itRouteControls.hasNext())
        {
          rc = (RouteControl)itRouteControls.next();
          if (rc != null)
          {
            // Pocket PC status 2 or soil count status 3 blocks generation outright, naming the
            // route number.
            if(rc.getPocketPCStatus() == 2 || rc.getSoilcountstatus() == 3)
            {
              JOptionPane.showMessageDialog(this, res.getString("msg_No_packing_note_can_be_generated") + " " + rc.getRoute().getRouteNumber(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
            // Pocket PC status 1 or 3, packing status other than 1, or soil count status 2 only
            // warns; any answer but Yes cancels, Yes moves to the next route, and a later blocking
            // route can still cancel.
            if(rc.getPocketPCStatus() == 1 || rc.getPocketPCStatus() == 3 || rc.getPackingstatus() != 1 || rc.getSoilcountstatus() == 2)
            {
              int option = JOptionPane.showConfirmDialog(this,
              res.getString("msg_Route") + " " + rc.getRoute().getRouteNumber() + " " + res.getString("msg_Route_already_in_progress"),
              res.getString("msgWarning"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE);

              if (option != JOptionPane.YES_OPTION)
                return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Null when no specific PN remark was requested; the plain field's text is returned as is, while
   * a null from the external field becomes an empty string.
   */
  private String getPNRemark()
  {
    if(cbSpecificPNRemark != null && cbSpecificPNRemark.isSelected())
    {
      if (isExtendedRemark == 0) {
        return txtPNRemark.getText();
      }
      else {
        return efPNRemark.getText()==null?"":efPNRemark.getText();
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Same rules as getPNRemark, for the DN remark.
   */
  private String getDNRemark()
  {
    if(cbSpecificDNRemark != null && cbSpecificDNRemark.isSelected())
    {
      if (isExtendedRemark == 0) {
        return txtDNRemark.getText();
      }
      else {
        return efDNRemark.getText()==null?"":efDNRemark.getText();
      }
    }
    else
    {
      return null;
    }
  }

}
