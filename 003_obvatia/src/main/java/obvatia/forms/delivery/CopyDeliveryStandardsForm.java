/*
 * Dialog that copies a customer's standard deliveries for one distribution point into delivery
 * variations through the application server. initializeMainPanel reads plant settings and builds
 * the fields. The constructors then load the sequence list and, when a department is given, tie
 * the start date to that department and to the end date and weekday fields. Choosing a reason code
 * calls enableEndDate, which shows an end date only for inventory trigger 3. actionOk checks the
 * input, runs the server copy under a progress window, stamps the returned variations with the
 * reason code and end date, and leaves them in returnData for the caller.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.SequenceComboBox;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyDeliveryStandardsForm extends ABSSelectionDialog {

  ABSResourceBundle res;

  JLabel lblSequences;
  SequenceComboBox cmbSequences;

  JLabel lblDay;
  DayComboBox cmbDay;

  JLabel lblMultiply;
  JABSNumberTextField txtMultiply;

  JLabel lblDate;
  JABSDateFieldDelivery dfDate;
  /**
   * reference
   */
  JLabel lblReference;
  JABSStringTextField txtReference;

  /**
   * reason code
   */
  JLabel lblReasonCode;
  ReasonCodeComboBox cmbReasonCode;

  JABSCheckBox cbFixedAmount;

  JABSOKButton btnOk;
  JABSCancelButton btnCancel;

  /**
   * Values read from the fields in actionOk just before the server copy; they are not filled until
   * every check has passed.
   */
  int sequence;
  int day;
  int multiply;
  Date date;
  String reference;
  boolean fixedAmount;

  /**
   * Set to true once all checks in actionOk pass, just before the server call.
   */
  public boolean okPressed = false;

  long distributionpoint_id;
  long customer_id;

  /**
   * Set when the sequence list is empty, in which case the constructor cancels the dialog at once.
   */
  public boolean error;

  /**
   * Delivery variations returned by the server copy, each already given the chosen reason code and
   * end date; stays null until actionOk reaches the server call.
   */
  public ArrayList returnData = null;

  protected JABSSelectDeliveryDateField dfPanel;

  private Department department;

  /**
   * Loaded from settings in initializeMainPanel. A deliveryVarReasonCode of 0 hides the reason
   * code and end date rows, and 2 also makes a reason code mandatory.
   */
  private boolean delVariationFixedQty;
  private boolean isDefaultDelVariationFixedQty;
  private int deliveryVarReasonCode;
  private boolean fromDeliveryVariations;

  JABSDateField dfEndDate;
  /**
   * When the loan-days setting is at its default, the computed end date stays editable; otherwise
   * it is filled in and locked.
   */
  private boolean isDefaultSSDefaultDaysForLoan;
  private int ssDefaultDaysForLoan;

  private JLabel lblEndDate;

  /**
   * Passes -1 ids, so no sequences are loaded, and no error message is shown if the list is empty.
   */
  public CopyDeliveryStandardsForm() {
    this(-1, -1);
  }

  public CopyDeliveryStandardsForm(long customer_id, long distributionpoint_id, java.awt.Frame parentFrame) {
    super(parentFrame);

    this.distributionpoint_id = distributionpoint_id;
    this.customer_id = customer_id;

    // res and cmbSequences must already exist here; they are created in initializeMainPanel, not
    // in this constructor.
    setTitle(res.getString("Title2"));

    // the combo lists the standard-delivery sequences of the distribution point
    if (distributionpoint_id >= 0) {
      cmbSequences.refresh(distributionpoint_id);
    }

    // An empty list leaves nothing to copy, so the dialog flags error and cancels. The message
    // appears only for a real distribution point id.
    if (cmbSequences.getItemCount() == 0) {
      if (distributionpoint_id >= 0) {

        JOptionPane.showMessageDialog(this, res.getString("msgThere_are_no_standard"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      }
      error = true;
      actionCancel();
    }

  }

  public CopyDeliveryStandardsForm(long customer_id, long distributionpoint_id) {
    this(customer_id, distributionpoint_id, MainFrame.getInstance());
  }

  public CopyDeliveryStandardsForm(long distributionpoint_id, Department department, Frame parentFrame) {
    this (distributionpoint_id, department, parentFrame, false);
  }

  public CopyDeliveryStandardsForm(long distributionpoint_id, Department department, Frame parentFrame, boolean fromDeliveryVariations) {
    // The customer id comes from the department. The start-date field is then scoped to that
    // customer, department and distribution point before its first date is set.
    this(department.getCustomer().getID(), distributionpoint_id, parentFrame);

    this.department = department;
    this.dfDate.setCustomerID(customer_id);
    this.dfDate.setDepartmentID(this.department.getID());
    this.dfDate.setDistributionPointID(this.distributionpoint_id);
    this.dfDate.addDateChangeListener(new DateChangeListener(){
      @Override
      public void dateChanged(DateChangeEvent e) {
        // Keeps the end date at start date plus the loan days while the end date is shown and is
        // either editable or driven by a non-default setting. It also keeps the weekday combo on
        // the start date's weekday; weekday number 1 selects index 0, and 3 selects index 2.
        if (dfDate.getSQLDate() != null && dfEndDate.isVisible() &&
            (dfEndDate.isEnabled() || !isDefaultSSDefaultDaysForLoan)) {
          dfEndDate.setDate(obvatia.util.ABSUtil.getDatePlusDays(dfDate.getSQLDate(), ssDefaultDaysForLoan));
        }
        cmbDay.setSelectedIndex(obvatia.util.ABSUtil.getABSDayOfWeek(dfDate.getSQLDate()) - 1);
      }
    });
    // Starts on the first delivery, visit or moved-in date the field works out for the scope set
    // above, which is why the scope is set first.
    this.dfDate.setDate(this.dfDate.getFirstDeliveryAndVisitOrMovedInDate());
    this.fromDeliveryVariations = fromDeliveryVariations;
  }

  public void initializeMainPanel() {

    try {
      // All five settings are read in one try. If any read throws, fixed quantity is off but
      // editable and reason codes are hidden, while reads that succeeded before the failure keep
      // their values.
      boolean flagValue = ((Boolean) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "DELIVERYVARIATIONFIXEDQTY"));
      this.delVariationFixedQty = flagValue;
      this.isDefaultDelVariationFixedQty = ProxyAppServer.getInstance().isSettingUsedAsDefault("DELIVERYVARIATIONFIXEDQTY");
      this.deliveryVarReasonCode = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYVARREASONCODE");
      this.ssDefaultDaysForLoan = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTDAYSFORLOAN");
      this.isDefaultSSDefaultDaysForLoan = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTDAYSFORLOAN");
    }catch (Exception ex) {
     this.delVariationFixedQty = false;
     this.isDefaultDelVariationFixedQty = true;
     this.deliveryVarReasonCode = 0;
    }

    res = ABSResourceBundle.getBundle("DeliveryVariations_Res");

    //Sequence
    lblSequences = new JLabel();
    lblSequences.setText(res.getString("lblSequences_Text"));

    cmbSequences = SequenceComboBox.createComboBox();
    cmbSequences.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    lblSequences.setLabelFor(cmbSequences);

    //Day
    lblDay = new JLabel();
    lblDay.setText(res.getString("lblDay_Text"));

    cmbDay = DayComboBox.createComboBox();
    cmbDay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblDay.setLabelFor(cmbDay);

    //multiply
    lblMultiply = new JLabel();
    lblMultiply.setText(res.getString("lblMultiply_Text"));

    txtMultiply = new JABSNumberTextField();
    txtMultiply.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtMultiply.setNoOfChars(5);
    // Multiply starts at 100, and its value is passed unchanged to the server copy.
    txtMultiply.setValue(100L);

    lblMultiply.setLabelFor(txtMultiply);

    //date of start of generation
    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate_Text"));

    dfDate = new JABSDateFieldDelivery();
    dfPanel = new JABSSelectDeliveryDateField(4);
    // dfDate is rebound to the date field held by dfPanel, so the field checked in actionOk is the
    // one shown in the layout.
    dfDate = dfPanel.getDateField();

    boolean isRouteObligated=false;
    try {
        // If the route setting cannot be read, stop checking is turned off and the error is only
        // logged.
        isRouteObligated=ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
    } catch (Exception e){
        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        isRouteObligated = false;
    }
    dfDate.setCheckStops(isRouteObligated);
    dfDate.setNotNull(true);
    dfDate.setOnlyDepartmentDays(true);

    lblDate.setLabelFor(dfDate);

    lblEndDate = new JLabel();
    lblEndDate.setText(res.getString("lblEndDate"));

    // The end date starts hidden and optional; enableEndDate shows it and makes it mandatory when
    // needed.
    dfEndDate = new JABSDateField();
    dfEndDate.setNotNull(false);
    dfEndDate.setVisible(false);

    lblEndDate.setLabelFor(dfEndDate);
    lblEndDate.setVisible(false);

    lblReference = new JLabel();
    lblReference.setText(res.getString("lblReference_Text"));

    txtReference = new JABSStringTextField();
    txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtReference.setNoOfChars(15);

    // The reason code label and combo exist only when the reason-code setting is non-zero, so
    // cmbReasonCode stays null otherwise and code using it must check this.
    if (this.deliveryVarReasonCode != 0){
      //reason code
      lblReasonCode = new JLabel();
      lblReasonCode.setText(res.getString("ReasonCode"));

      cmbReasonCode = ReasonCodeComboBox.createComboBox(false, "DeliveryVariations");
      cmbReasonCode.refreshForDeliveryVariationsRC( -1, false );
      cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbReasonCode.addActionListener(new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e) {
          enableEndDate();
        }
      });

      lblReasonCode.setLabelFor(cmbReasonCode);
    }

    //fixed amount
    cbFixedAmount = new JABSCheckBox();
    cbFixedAmount.setText(res.getString("cbFixedAmount_Text"));
    cbFixedAmount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbFixedAmount.setSelected(this.delVariationFixedQty);
    cbFixedAmount.setEnabled(this.isDefaultDelVariationFixedQty);

    //main panel
    mainPanel = new ABSGridBagPanel();

    // row advances only after the field column, so each label shares a row with its field:
    // sequence on row 1, day 2, multiply 3, date 4, reference 5.
    int row = 1;

    mainPanel.addComponent(lblSequences, row, 1);
    mainPanel.addComponent(cmbSequences, row++, 2);
    mainPanel.addComponent(lblDay, row, 1);
    mainPanel.addComponent(cmbDay, row++, 2);
    mainPanel.addComponent(lblMultiply, row, 1);
    mainPanel.addComponent(txtMultiply, row++, 2);
    mainPanel.addComponent(lblDate, row, 1);
    mainPanel.addComponent(dfPanel, row++, 2);
    mainPanel.addComponent(lblReference, row, 1);
    mainPanel.addComponent(txtReference, row++, 2);
    if (this.deliveryVarReasonCode != 0){
      mainPanel.addComponent(lblReasonCode, row, 1);
      mainPanel.addComponent(cmbReasonCode, row++, 2);
      mainPanel.addComponent(lblEndDate, row, 1);
      mainPanel.addComponent(dfEndDate, row++, 2);
    }
    mainPanel.addFilledComponent(cbFixedAmount, row++, 2, 4, 1, 2);
  }

  /**
   * Shows, requires and prefills the end date when the selected reason code has inventory trigger
   * 3, and otherwise clears and hides it. Example: a start date with 30 loan days gives an end
   * date 30 days later, editable only when the loan-days setting is at its default.
   */
  protected void enableEndDate() {
    boolean prevEndDateVisible = this.dfEndDate.isVisible();

    boolean enable = true;

    // the end date only applies to reason codes with inventory trigger 3
    if (this.cmbReasonCode.getSelectedItem() == null
        || ( (ReasonCode) this.cmbReasonCode.getSelectedItem()).getInventoryTrigger() != 3)
    {
      enable = false;
    }

    if (enable) {
      this.dfEndDate.setEnabled(true);
      this.dfEndDate.setNotNull(true);
      this.lblEndDate.setVisible(true);
      this.dfEndDate.setVisible(true);

      if (this.dfDate.getSQLDate() != null) {
        this.dfEndDate.setDate(obvatia.util.ABSUtil.getDatePlusDays(this.dfDate.getSQLDate(),
            this.ssDefaultDaysForLoan));
        this.dfEndDate.setEnabled(this.isDefaultSSDefaultDaysForLoan);
      }
    }
    else {
      this.dfEndDate.setEnabled(false);
      this.dfEndDate.setNotNull(false);
      this.dfEndDate.setDate(null);
      this.lblEndDate.setVisible(false);
      this.dfEndDate.setVisible(false);
    }

    // The dialog is repacked only when the end date's visibility actually changed, so switching
    // between codes of the same kind does not resize it.
    if (prevEndDateVisible && !this.dfEndDate.isVisible() || !prevEndDateVisible && this.dfEndDate.isVisible()) {
      revalidate();
      pack();
    }
  }

  /**
   * Runs the checks in this order: start date filled; end date filled when shown and editable; end
   * date after start; end date at most 84 days from start; day, multiply and date filled; weekday
   * among the department's delivery days; reference; mandatory reason code. Any failed check shows
   * a message and returns false, keeping the dialog open.
   */
  public boolean actionOk()
  {
    if (dfDate.isFilled()) {
      if (!dfEndDate.isVisible() || !dfEndDate.isEnabled() || dfEndDate.isFilled()) {
        // Equal dates count as too small, so the end date must be at least one day after the
        // start.
        if (dfEndDate.isVisible() && obvatia.util.ABSUtil.compareSQLDates(dfDate.getSQLDate(), dfEndDate.getSQLDate()) >= 0) {
          JOptionPane.showMessageDialog(this, res.getString("msgEndDateToSmall"));
          return false;
        }
        // Example: a start on day 0 and an end on day 90 gives 90 > 84 and is refused, while an
        // end on day 84 is still accepted.
        if (dfEndDate.isVisible()
            && java.lang.Math.abs(obvatia.util.ABSUtil.getDaysBetween(dfEndDate.getSQLDate(), dfDate.getSQLDate())) > 84) {
          JOptionPane.showMessageDialog(this, res.getString("msgEndDateDeliveryDate"));
          return false;
        }
        if (cmbDay.isFilled() && txtMultiply.isFilled() && dfDate.isFilled()) {

          // Skipped when the form has no department. A start weekday outside the department's
          // delivery days needs an explicit Yes to go on.
          if (department != null && department.getAllDeliveryDays() != null) {
            boolean dayFound = false;
            for (int i = 0; i < department.getAllDeliveryDays().size(); i++) {
              Day day = (Day) department.getAllDeliveryDays().get(i);
              if (day.getDayNumber() == obvatia.util.ABSUtil.getABSDayOfWeek(dfDate.getSQLDate())) {
                dayFound = true;
              }
            }

            if (!dayFound) {
              int answer = JOptionPane.showConfirmDialog(this, res.getString("departmentDeliveryDaysWarning"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
              if(answer != JOptionPane.YES_OPTION) {
                return false;
              }
            }
          }

          if (txtReference.isNotNull() && !txtReference.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("msgReferenceMandatory"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
          }
          // A setting value of 2 makes a reason code mandatory; cmbReasonCode exists here because
          // it is built for any non-zero value.
          if (this.deliveryVarReasonCode == 2 && cmbReasonCode.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgReasonCodeNotFilled"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
          }
          okPressed = true;
          // These casts rely on the sequence combo holding Byte items and the day combo holding
          // Day items.
          sequence = ((Byte) cmbSequences.getSelectedItem()).intValue();
          day = ( (Day) cmbDay.getSelectedItem()).getDayNumber();
          multiply = (int) txtMultiply.getValue();
          date = dfDate.getSQLDate();
          reference = txtReference.getText();
          fixedAmount = cbFixedAmount.isSelected();
          ReasonCode reasonCode = this.cmbReasonCode != null && this.cmbReasonCode.getSelectedItem() != null ?
              (ReasonCode) this.cmbReasonCode.getSelectedItem() : null;

          JGenerationProgress progressBar = new JGenerationProgress(res.
              getString("titleprogressBar1"), false, true, true);
          progressBar.setSize(600, 300);
          progressBar.setVisible(true);

          try {

            // The callback object, named after this dialog's hash code, is given both to the
            // progress window and to a thread started with it.
            CallbackObject callbackObj = new CallbackObject(String.valueOf(this.
                hashCode()));
              progressBar.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressBar, callbackObj);
                callbackThread.start();

            // Example: with reason codes on and a chosen code of trigger 3, excludeTM3 is true and
            // plpcToBeSkipped is 0. With trigger 9 they are false and 1, and with no code they
            // stay false and 0.
            boolean excludeTM3 = this.deliveryVarReasonCode != 0 && reasonCode != null &&
                reasonCode.getInventoryTrigger() != 9;
            int plpcToBeSkipped = 0;

            if (reasonCode != null && reasonCode.getInventoryTrigger() == 9) {
              plpcToBeSkipped = 1;
            }

          returnData =
              ProxyAppServer.getInstance().getDeliveryMgr().copyDeliveryStandard(
                  progressBar.getCallbackObject(),
                  (long)customer_id,
                  (long)distributionpoint_id,
                  sequence,
                  day,
                  multiply,
                  ABSUtil.fromDateToLong(date),
                  reference,
                  fixedAmount,
                  ABSSettings.getCurrentBusinessUnit().getID(),
                  excludeTM3,
                  plpcToBeSkipped,
                  reasonCode,
                  fromDeliveryVariations);

          // Every returned variation takes the chosen reason code and the end date, which is null
          // when the end date is hidden. Triggers 1, 2 and 3 also mark the rent quantity for
          // update, with the code as the adjustment reason.
          if (returnData != null && returnData.size() > 0) {
            Iterator it = returnData.iterator();
            DeliveryVariations dv = null;
            while (it.hasNext()) {
              dv = (DeliveryVariations)it.next();
              if (reasonCode != null) {
                dv.setReasonCode(reasonCode);
                dv.setEndDate(this.dfEndDate.getSQLDate());

                if (reasonCode.getInventoryTrigger() == 1 ||
                  reasonCode.getInventoryTrigger() == 2 ||
                  reasonCode.getInventoryTrigger() == 3) {
                  dv.setUpdateRentQty(true);
                  dv.setAdjustmentReason(reasonCode);
                }
              }
            }
          }

          }
          catch (Exception e) {
            // A failed copy is reported and false is returned, leaving the dialog open.
            e.printStackTrace();
            obvatia.util.ExceptionHandler.handle(e);
            return false;
          }
          // On success the dialog closes, and the caller reads okPressed and returnData.
          this.dispose();
          return true;
        }
        else {
          JOptionPane.showMessageDialog(this, res.
                                        getString("msgDay_multiply_and_date"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      else {
        JOptionPane.showMessageDialog(this, res.
                                      getString("msgDate_should_be_filled"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Reached when the start date is empty; the branch for a missing end date above reuses the
      // same message.
      JOptionPane.showMessageDialog(this, res.
                                    getString("msgDate_should_be_filled"), res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }


}
