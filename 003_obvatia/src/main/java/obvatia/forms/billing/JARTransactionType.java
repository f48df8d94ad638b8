/*
 * Shows and edits one accounts-receivable transaction type: debit or credit, number, legacy code,
 * descriptions, a three-letter code and a usage option. jbInit loads the resource bundle, calls
 * initialize to build the widgets and then lays them out. mapObjectToScreen fills the widgets from
 * the object and mapScreenToObject copies them back. load, store, create and remove pass the
 * object to the billing manager through ProxyAppServer. The typeSelected field is kept by the
 * radio listener and read when mapping back, checkCreditDebit limits usage options by type, and
 * validateObject asks the server whether certain usages are already taken.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.models.billing.ARTransactionTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSDescriptionsGrid;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JARTransactionType
    extends JABSPresentationObject {
  /**
   * Loaded in jbInit before initialize runs, because every label text and dialog message is read
   * from it.
   */
  ABSResourceBundle res;
  private JLabel lblType;
  private ButtonGroup buttonGroupType;
  private JABSRadioButton rbDebitCharge;
  private JABSRadioButton rbCredit;
  /**
   * Holds "D" or "C", or "" while the listener sees neither radio selected; mapScreenToObject
   * writes this value to the object instead of reading the radios again.
   */
  private String typeSelected;
  private JLabel lblNumber;
  private JABSSpinField spNumber;
  private JLabel lblLegacyCode;
  private JABSLegacyCodeTextField txtLegacyCode;
  private JLabel lblFactoryDesc;
  private JABSRedisplayField txtFactoryDesc;
  private JLabel lblDescription;
  private JABSDescriptionField txtDescription;
  private JLabel lblShortDescription;
  private JABSStringTextField txtShortDescription;
  private JLabel lblUsage;
  private ABSRBBtnGroup rbUsage;
  private JABSDescriptionsGrid descriptionsGrid;

  private boolean existsUndoDebitTransaction;

  public JARTransactionType() {
    super();
    setCurrentObject(new ARTransactionType());
  }

  /**
   * A null object returns early and leaves the widgets as they were. In mode 1 the number comes
   * from the server's default type number, for example 10, and is kept within 6 to 99; other modes
   * show the stored number within 1 to 99.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    ARTransactionType tt = (ARTransactionType) po;

    if (tt == null) {
      return;
    }

    // Copied straight from the object so that mapping back keeps the stored type even when no
    // radio event fires.
    typeSelected = tt.getDebitCredit();

    rbDebitCharge.setSelected(tt.getDebitCredit().equals("D"));
    rbCredit.setSelected(tt.getDebitCredit().equals("C"));

    // the debit/credit type can only be chosen for a new object (mode 1)
    rbDebitCharge.setEnabled(getMode() == 1);
    rbCredit.setEnabled(getMode() == 1);

    if (getMode() == 1) {
      // New types cannot take numbers 1 to 5.
      spNumber.setMinMaxValues(6, 99);
      try {
       int defaultDebitChargeTypeNumber  = ProxyAppServer.getInstance()
           .getBillingMgr().getDefaultTypeNumber();
       spNumber.setIntValue(defaultDebitChargeTypeNumber);
      } catch (Exception e) {
       // Any failure to get the default falls back to 6, the lowest number a new type may take.
       spNumber.setIntValue(6);
      }
    }
    else {
      spNumber.setMinMaxValues(1, 99);
      spNumber.setIntValue(tt.getTypeNumber());
    }

    txtLegacyCode.setText(tt.getLegacyCode());
    // Cleared for types that are not predefined, so that text from a previously shown object does
    // not stay in the field.
    if (tt.isPredefined()) {
      txtFactoryDesc.setText(tt.getFactoryDescription());
    }
    else {
      txtFactoryDesc.setText("");
    }
    txtDescription.setDescriptionObject(tt.getDescription(ABSSettings.getCurrentLanguage()));
    txtShortDescription.setText(tt.getCode());
    // The grid exists only when more than one language is configured; see initialize.
    if (descriptionsGrid!=null) {
    	ArrayList foreignDesc = (ArrayList) tt.getForeignDescriptions(ABSSettings.getCurrentLanguage());
    	descriptionsGrid.setAllDescriptions(foreignDesc);
    }

    // Predefined types keep their number.
    spNumber.setEnabled(!tt.isPredefined());
    // The legacy code is editable only at access level 0 and outside mode 3.
    txtLegacyCode.setEnabled(getAccessLevel() == 0 && getMode() != 3);
    rbUsage.setSelectedValue(tt.getUsage());
    // This overrides the usage set just above: predefined types always show usage 0 and cannot
    // change it, so only other types go through checkCreditDebit.
    if (tt.isPredefined()) {
        rbUsage.setSelectedValue(0);
        rbUsage.setEnabled(false);
    }
    else {
        rbUsage.setEnabled(getAccessLevel() == 0 && getMode() != 3);
    	checkCreditDebit();
    }
  }

  /**
   * Reverses mapObjectToScreen. The debit/credit value comes from typeSelected, and null returns
   * without change.
   */
  protected void mapScreenToObject(PersistentObject po) {
    ARTransactionType tt = (ARTransactionType) po;

    if (tt == null) {
      return;
    }

    tt.setDebitCredit(typeSelected);
    tt.setTypeNumber(spNumber.getIntValue());
    tt.setLegacyCode(txtLegacyCode.getText());
    tt.setCode(txtShortDescription.getText());
    tt.setUsage(rbUsage.getSelectedValue());

	if (descriptionsGrid!=null) {
		// The foreign descriptions are set first, and the description typed in the field is added
		// afterwards.
		tt.setAllDescriptions(descriptionsGrid.getAllDescriptions());
	}
    tt.addDescription(txtDescription.getDescriptionObject());
  }

  /**
   * Fetches the type by id with the generic loader and casts the result.
   */
  public PersistentObject load(long id) throws Exception {
      ARTransactionType att =  (ARTransactionType)ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, ARTransactionType.class);
      return att;
  }

  public void store() throws Exception {
      ARTransactionType tt = (ARTransactionType) getCurrentObject();
      ProxyAppServer.getInstance().getBillingMgr().genericUpdate(tt);
  }

  public void create() throws Exception {
      ARTransactionType tt = (ARTransactionType) getCurrentObject();
      // The server returns the new id, which is stored on the current object so later calls refer
      // to the created record.
      tt.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(
          tt));
  }

  /**
   * Predefined types are refused with an error dialog and nothing is deleted. The check uses the
   * current object, while the delete uses the id passed in.
   */
  public void remove(long id) throws Exception {
      ARTransactionType tt = (ARTransactionType) getCurrentObject();
      if (tt.isPredefined()) {
          JOptionPane.showMessageDialog(
                  this,
                  res.getString("Predifined_AR"),
                  res.getString("Error_deleting_AR"),
                  JOptionPane.ERROR_MESSAGE);

          return;
      }

      ProxyAppServer.getInstance().getBillingMgr()
          .genericDelete(id, ARTransactionType.class);
  }

  /**
   * Builds every widget from res, so res must already be loaded. Both radios share one
   * ButtonGroup, so only one can be selected, and one listener keeps typeSelected in step. The
   * short description takes 3 uppercase characters and the description takes 30.
   */
  protected void initialize() {
    lblType = new JLabel();
    lblType.setText(res.getString("Type"));
    buttonGroupType = new ButtonGroup();
    rbDebitCharge = new JABSRadioButton();
    rbDebitCharge.setText(res.getString("Debit_Charge"));
    rbCredit = new JABSRadioButton();
    rbCredit.setText(res.getString("Credit1"));
    buttonGroupType.add(rbDebitCharge);
    buttonGroupType.add(rbCredit);
    RBItemListenerType rbItemListenerType = new RBItemListenerType();
    rbDebitCharge.addItemListener(rbItemListenerType);
    rbCredit.addItemListener(rbItemListenerType);
    lblNumber = new JLabel();
    lblNumber.setText(res.getString("Number1"));
    spNumber = new JABSSpinField();
    spNumber.setNotNull(true);
    spNumber.setMinMaxValues(1, 99);
    spNumber.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
    spNumber.getAccessibleContext().setAccessibleName(lblNumber.getText());
    lblNumber.setLabelFor(spNumber);
    lblLegacyCode = new JLabel();
    lblLegacyCode.setText(res.getString("Legacy_Code"));
    txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
    lblFactoryDesc = new JLabel();
    lblFactoryDesc.setText(res.getString("Factory_Description"));
    txtFactoryDesc = new JABSRedisplayField();
    txtFactoryDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblFactoryDesc.setLabelFor(txtFactoryDesc);
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("Description1"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setNotNull(true);
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    lblShortDescription = new JLabel();
    lblShortDescription.setText(res.getString("Short_Description1"));
    txtShortDescription = new JABSStringTextField();
    txtShortDescription.setNotNull(true);
    txtShortDescription.setNoOfChars(3);
    txtShortDescription.setUppercase(true);
    txtShortDescription.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblShortDescription.setLabelFor(txtShortDescription);
    lblUsage = new JLabel();
    lblUsage.setText(res.getString("lblUsage_Text"));
    // The usage options come from the table model's group, so the option numbers used here must
    // match it.
    rbUsage = new ARTransactionTypeTableModel.UsageRBBtnGroup().createABSRBBtnGroup();

    // The same language count test in jbInit decides whether the grid is laid out.
    if (ABSSettings.getAllConfiguredLanguages().size()>1) {
       descriptionsGrid = new JABSDescriptionsGrid();
    }
  }

  protected void jbInit() {
    // Must come before initialize, which reads labels from this bundle.
    res = ABSResourceBundle.getBundle("ARTransactionType_Res");
    boolean hasCreditCard = false;
    try {
      hasCreditCard = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "CREDITCARDINTERFACE");
    }
    catch (Exception e) {
      // Any failure to check for the module is only logged and treated as having no credit card
      // module, so those options stay hidden.
      ExceptionHandler.handleWithLogOnly(e, "");
      hasCreditCard = false;
    }

    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblType, 1, 1);
    gridBagPanel.addComponent(rbDebitCharge, 1, 2);
    gridBagPanel.addComponent(rbCredit, 2, 2);
    gridBagPanel.addComponent(lblNumber, 3, 1);
    gridBagPanel.addComponent(spNumber, 3, 2);
    gridBagPanel.addComponent(lblLegacyCode, 3, 5);
    gridBagPanel.addComponent(txtLegacyCode, 3, 6);
    gridBagPanel.addComponent(lblFactoryDesc, 4, 1);
    gridBagPanel.addFilledComponent(txtFactoryDesc, 4, 2, 5, 1,
                                    GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblDescription, 5, 1);
    gridBagPanel.addFilledComponent(txtDescription, 5, 2, 5, 1,
                                    GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(lblShortDescription, 6, 1);
    gridBagPanel.addComponent(txtShortDescription, 6, 2);

    // idx is the next free grid row, so optional rows push later ones down. Without the module,
    // options 0, 4 and 5 take rows 7 to 9 and the grid starts at row 10. With it, options take
    // rows 7 to 12 and the grid starts at row 13.
    int idx = 7;
    gridBagPanel.addComponent(lblUsage, idx, 1, 1, 1);
    gridBagPanel.addComponent(rbUsage.getRBButton(0), idx, 2, 5, 1);
    idx++;
    // usage options 1 to 3 are only offered with the credit card interface module
    if (hasCreditCard) {
      gridBagPanel.addComponent(rbUsage.getRBButton(1), idx, 2, 5, 1);
      idx++;
      gridBagPanel.addComponent(rbUsage.getRBButton(2), idx, 2, 5, 1);
      idx++;
      gridBagPanel.addComponent(rbUsage.getRBButton(3), idx, 2, 5, 1);
      idx++;
    }

    gridBagPanel.addComponent(rbUsage.getRBButton(4), idx, 2, 5, 1);
    idx++;
    gridBagPanel.addComponent(rbUsage.getRBButton(5), idx, 2, 5, 1);
    idx++;
      
    if (ABSSettings.getAllConfiguredLanguages().size()>1) {
       // The grid spans 5 rows and 6 columns and fills both ways.
       int noOfLines = 5;
       gridBagPanel.addFilledComponent(descriptionsGrid, idx, 1, 6, noOfLines,
                                    GridBagConstraints.BOTH);
        idx = idx + noOfLines;
    }

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  // credit types may not use options 2 to 5; a selected one falls back to the default usage
  private void checkCreditDebit() {
    // Only options 2 to 5 are switched here, and options 0 and 1 stay as set by the caller. A
    // credit type with usage 4, for example, is reset to 0 and options 2 to 5 are disabled. For a
    // debit type they are enabled only when the type is not predefined, the mode is not 3 and the
    // access level is 0.
    ARTransactionType tt = (ARTransactionType)getObject();
    if (tt == null) {
        return;
    }

    boolean predefined = tt.isPredefined();
    boolean enabled =  false;

    if (rbCredit.isSelected()) {
        if (rbUsage.getSelectedValue() == 2 || rbUsage.getSelectedValue() == 3 ||
            rbUsage.getSelectedValue() == 5 || rbUsage.getSelectedValue() == 4) 
            rbUsage.setSelectedValue(0);
            enabled = false;
    }
    else {
        enabled =  !predefined && getMode() != 3 &&
                              getAccessLevel() == 0;
    }

    rbUsage.setOptionEnabled(2, enabled);
    rbUsage.setOptionEnabled(3, enabled);
    rbUsage.setOptionEnabled(5, enabled);
    rbUsage.setOptionEnabled(4, enabled);
  }


  /**
   * Usages 0 and 4 need no server check. For the others, the server looks for another type with
   * the same usage and debit/credit value, passing this object's id. A server error is handled and
   * blocks the save. A conflict shows a dialog naming the other type by its description, or by its
   * code when it has none.
   */
  protected boolean validateObject() {
    if (!super.validateObject())
      return false;

    int usage = rbUsage.getSelectedValue();
    // these usages may be assigned to only one transaction type per debit/credit
    if (usage == 1 ||
    	usage == 2 ||
        usage == 3 ||
        usage == 5) {
        // Stays null if neither radio is selected, and is passed to the server as it is.
        String debitCredit = null;
        if (rbDebitCharge.isSelected()) {
            debitCredit = "D";
        }
        if (rbCredit.isSelected()) {
            debitCredit = "C";
        }

        ARTransactionType tt2 = null;
        try {
          tt2 = ProxyAppServer.getInstance().
          getBillingMgr().getARTransactionTypeForUsage(usage, debitCredit, this.getObject().getID());
        }catch (Exception ex) {
          ExceptionHandler.handle(ex);
          return false;
        }

        // The id is compared again, so a result that is this same object is not reported as a
        // conflict.
        if (tt2 != null && tt2.getID() != this.getObject().getID()) {
            String ttDesc = null;
            if (tt2.getDescription(ABSSettings.getCurrentLanguage()) != null) {
                ttDesc = tt2.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            }

            if (ttDesc == null) {
                ttDesc = tt2.getCode();
            }

            String SPACE = " ";
            String CRLF = "\r\n";
            JOptionPane.showMessageDialog(
            	this,
                res.getString("msgTransTypeSameUsage1") + SPACE + ttDesc + SPACE + res.getString("msgTransTypeSameUsage2") + CRLF +
                res.getString("msgTransTypeSameUsage3"),
                res.getString("msgError"),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    return true;
  }


  /**
   * Switching type fires DESELECTED on the old radio and SELECTED on the new one. Reacting only to
   * SELECTED updates typeSelected and reapplies the usage limits once per change.
   */
  private class RBItemListenerType
      implements ItemListener {

    public void itemStateChanged(ItemEvent ie) {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        typeSelected = "";
        if (rbDebitCharge.isSelected()) {
          typeSelected = "D";
        }
        if (rbCredit.isSelected()) {
          typeSelected = "C";
        }
        checkCreditDebit();
      }
    }
  }

}
