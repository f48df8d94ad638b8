/*
 * Swing form for one special charge attached to a client invoice category. It shows the category's
 * customer and currency, lets the user pick a special charge, overrule its amount from a start
 * date, set a price on the delivery note, and choose whether the charge is invoiced to the
 * customer or the client. mapObjectToScreen fills the widgets from a record and its parent
 * category, mapScreenToObject writes them back, and load, create and store go through the PWB
 * manager on ProxyAppServer. actionSpecialCharge, actionCheckOverrulled and setRbInvoiceTo keep
 * dependent widgets in step, sharing prevAmount as state. jbInit must call initialize first,
 * because every widget it lays out is created there.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.forms.billing.SpecialChargeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JClientInvoiceCategoryCharge extends JABSPresentationObject {

  /**
   * The three bundles supply label and message text: res for this screen, res2 for frequency texts
   * and the invoice-to error, res3 for the delivery-note frequency text.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
  ABSResourceBundle res2 = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
  ABSResourceBundle res3 = ABSResourceBundle.getBundle("SpecialCharge_Res");
  private JLabel lblCustomer;
  private JABSRedisplayField txtCustomer;
  private JLabel lblClientInvoiceCategory;
  private JABSRedisplayField txtClientInvoiceCategory;
  private JLabel lblSpecialCharge;
  private SpecialChargeComboBox cmbSpecialCharge;
  private JLabel lblType;
  private JABSRedisplayField txtType;
  private JLabel lblFrequency;
  private JABSRedisplayField txtFrequency;
  private JLabel lblDefaultValue;
  private JABSRealTextField txtDefaultValue;
  private JABSCheckBox cbOverruled;
  private JLabel lblOldAmount;
  private JABSRealTextField txtOldAmount;
  private JLabel lblNewAmount;
  private JABSRealTextField txtNewAmount;
  private JLabel lblStartdate; 
  private JABSDateField dfStartdate;
  private JABSRedisplayField txtCurrency;
  private JLabel lblPriceondelnote;
  private JABSRealTextField txtPriceondelnote;
  /**
   * New amount of the special charge last passed to actionSpecialCharge; the focus listener and
   * mapScreenToObject compare the entered new amount against it to decide what the old amount
   * becomes.
   */
  double prevAmount;

  private JLabel					lblinvoiceTo;
  private ABSRBBtnGroup	rbInvoiceTo;
  

  /**
   * Starts with an empty record so the form has a current object before any load.
   */
  public JClientInvoiceCategoryCharge() {
    setCurrentObject(new ClientInvoiceCategoryCharge());
  }

  /**
   * Order matters here: actionSpecialCharge resets fields and may clear the overruled box, so the
   * record's own overruled flag, date and amounts are applied only after it.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    ClientInvoiceCategoryCharge clientinvoicecategorycharge = (ClientInvoiceCategoryCharge)po;
    // The parent category supplies the customer, and through it the currency whose decimals set
    // the precision of every amount field.
    ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
    Customer cust = null;
    if (cic!=null) {
      cust = cic.getCustomer();
      txtClientInvoiceCategory.setText(cic.getCode(),cic.getDescription());
      if (cust!= null && cust.getCurrency()!=null) {
        // set the maximum number of decimals 
        txtOldAmount.setFractionDigits(cust.getCurrency().getDecimals() );
        txtNewAmount.setFractionDigits(cust.getCurrency().getDecimals() );
        txtDefaultValue.setFractionDigits(cust.getCurrency().getDecimals());
        // The delivery-note field is widened with the decimals, for example 2 decimals give 6
        // characters.
        txtPriceondelnote.setNoOfChars(cust.getCurrency().getDecimals()+4);
        txtPriceondelnote.setFractionDigits(cust.getCurrency().getDecimals());
      } 
    } else {
      txtClientInvoiceCategory.setText("");
    }
    boolean crsPriceOnDelNote = false;
    if (cust!=null && cust.getCustomerResidentialSettings()!=null) {
      // Only print settings 2 or 3 enable the price-on-delivery-note field; otherwise it is
      // disabled and cleared below.
      crsPriceOnDelNote = (cust.getCustomerResidentialSettings().getPrintPriceOnDelNote()==2 || 
                           cust.getCustomerResidentialSettings().getPrintPriceOnDelNote()==3);
    }
    if (cust!=null) {
      txtCustomer.setText(String.valueOf(cust.getNumber()),cust.getName());
      // A customer without a currency shows an empty currency code.
      txtCurrency.setText(cust.getCurrency()!=null ? cust.getCurrency().getCode() : "");
    } else {
      txtCustomer.setText("");
      txtCurrency.setText("");
    }
    // Default value and old amount are always display-only; only the new amount can become
    // editable, and only when overruled.
    txtDefaultValue.setEnabled(false);
    txtOldAmount.setEnabled(false);
    cmbSpecialCharge.removeAllItems();
    // A category invoicing the customer (0) gets the charges with frequencies 6 and 5.
    if (cic!=null && cic.getInvoiceTo()==0) {
      cmbSpecialCharge.refreshForPwbFreq(6, 5);
    } else {
      // No special charges are loaded in this case
      cmbSpecialCharge.refreshForPwbFreq(-1,-1);
    }
    // Passing the record itself works because a ClientInvoiceCategoryCharge is a SpecialCharge;
    // this also sets prevAmount to the record's new amount.
    this.actionSpecialCharge(clientinvoicecategorycharge);
    
    // Selecting the item may fire the combo's listener and reload fields from the matching list
    // entry; the lines below put the record's stored values back.
    cmbSpecialCharge.setSelectedItem(clientinvoicecategorycharge);
    // Restored after actionSpecialCharge because that method unticks the box when the record has
    // no positive ID.
    cbOverruled.setSelected(clientinvoicecategorycharge.isOverruled());
    dfStartdate.setDate(clientinvoicecategorycharge.getStartDate());
    txtOldAmount.setValue(clientinvoicecategorycharge.getOldAmount());
    txtNewAmount.setValue(clientinvoicecategorycharge.getNewAmount());
    txtPriceondelnote.setValue(clientinvoicecategorycharge.getPriceondelnote());
    txtPriceondelnote.setEnabled(crsPriceOnDelNote);
    // Clearing keeps a stale price from showing in a disabled field; mapScreenToObject still reads
    // whatever value the field reports.
    if (!txtPriceondelnote.isEnabled())
    	txtPriceondelnote.clearField();
    // Now we handle the de/activation of peices on the screen
    if (cbOverruled.isSelected()) {
      // When the overrulled checkbox is selected we make the startdate and the 
      // newAmount writeable
      if (getAccessLevel()!=1) {
        txtNewAmount.setEnabled(true);
        dfStartdate.setEnabled(true);
      }else {
        txtNewAmount.setEnabled(false);
        dfStartdate.setEnabled(false);
      }
    }else {
      txtNewAmount.setEnabled(false);
      dfStartdate.setEnabled(false);
      dfStartdate.clearField();
   }
    // Mode 2 locks the charge choice; in other modes access level 1 (read-only) also locks it.
    if (getMode()==2)
      cmbSpecialCharge.setEnabled(false);
    else {
      if (getAccessLevel()!=1) {
        cmbSpecialCharge.setEnabled(true);
      }else {
        cmbSpecialCharge.setEnabled(false);
      }
    }
    //===== If we have only one elements in the specialcharge we load it by default!
    if (getMode()==1 &&
        getAccessLevel()==0 &&
        cmbSpecialCharge.getModel().getSize()==1) {
      // When exactly one charge is offered, it is picked and its values loaded, so the user need
      // not choose it.
      cmbSpecialCharge.setSelectedIndex(0);
      SpecialCharge specialCharge = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
      actionSpecialCharge(specialCharge );
    }
    // Run last so the invoice-to radio reflects the record and category just displayed.
    setRbInvoiceTo();
  }
  
  /**
   * The record takes the selected special charge's ID, code, descriptions and frequency, so its
   * identity is that charge within the parent category.
   */
  protected void mapScreenToObject(PersistentObject po) {
    ClientInvoiceCategoryCharge clientinvoicecategorycharge = (ClientInvoiceCategoryCharge)po;
    ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
    clientinvoicecategorycharge.setClientInvoiceCategory(cic );
    if (cmbSpecialCharge.getSelectedItem()!=null) {
      clientinvoicecategorycharge.setID(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getID());
      clientinvoicecategorycharge.setCode(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getCode());
      clientinvoicecategorycharge.setAllDescriptions(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getAllDescriptions());
      clientinvoicecategorycharge.setFrequency(((SpecialCharge)cmbSpecialCharge.getSelectedItem()).getFrequency());
    }
    clientinvoicecategorycharge.setOverruled(cbOverruled.isSelected());
    // Overruled: dates and amounts come from the screen, otherwise from the selected special
    // charge, so unticking discards any typed amounts.
    if (cbOverruled.isSelected()) {
      clientinvoicecategorycharge.setStartDate(dfStartdate.getSQLDate());
      clientinvoicecategorycharge.setOldAmount(txtOldAmount.getValue());
      clientinvoicecategorycharge.setNewAmount(txtNewAmount.getValue());
      // Example: a charge loaded at 10.00 sets prevAmount to 10.00; if the user enters 12.00, the
      // stored old amount becomes 10.00 and the new amount 12.00; if unchanged, the screen's old
      // amount is kept.
      if (prevAmount != clientinvoicecategorycharge.getNewAmount()) {
        clientinvoicecategorycharge.setOldAmount(prevAmount);
      }
    }else {
      if (cmbSpecialCharge.getSelectedItem()!=null) {
        SpecialCharge sc = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
        clientinvoicecategorycharge.setNewAmount(sc.getNewAmount());
        clientinvoicecategorycharge.setOldAmount(sc.getOldAmount());
        clientinvoicecategorycharge.setStartDate(sc.getStartDate());
      } 
    }
    // The price on the delivery note and invoice-to are written whether or not the charge is
    // overruled.
    clientinvoicecategorycharge.setPriceondelnote(txtPriceondelnote.getValue());

    clientinvoicecategorycharge.setInvoiceTo(rbInvoiceTo.getSelectedValue());
  }

  /**
   * The parent category must already be set, because its ID together with the charge ID identifies
   * the record.
   */
  public PersistentObject load(long id) throws Exception {
    ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
    PersistentObject po = ProxyAppServer.getInstance().getPWBMgr().
        getClientInvoiceCategoryCharge(cic.getID(),id);  
    return po;
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().
        updateClientInvoiceCategoryCharge((ClientInvoiceCategoryCharge)getCurrentObject());
  }

  /**
   * The ID returned by the manager replaces the special-charge ID copied in mapScreenToObject.
   */
  public void create() throws Exception {
    ClientInvoiceCategoryCharge po = (ClientInvoiceCategoryCharge)getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getPWBMgr().
          addClientInvoiceCategoryCharge(po));
  }

  public void remove() {
    // not implemented yet!
  }

  /**
   * Runs when the checkbox is clicked; unlike mapObjectToScreen, it only changes the new amount
   * and start date fields.
   */
  protected void actionCheckOverrulled() {
    boolean notReadOnly = (getAccessLevel()!=1);
    SpecialCharge sc = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
    if (cbOverruled.isSelected()) {
      // When the overrulled checkbox is selected we make the startdate and the 
      // newAmount writeable
      txtNewAmount.setEnabled(notReadOnly);
      dfStartdate.setEnabled(notReadOnly);
      // Ticking always proposes today's date, replacing any date shown, even when the fields stay
      // read-only.
      dfStartdate.setDate(new Date(System.currentTimeMillis()));
    }else {
      txtNewAmount.setEnabled(false);
      dfStartdate.setEnabled(false);
      dfStartdate.clearField();
    }
  }

  /**
   * Used both when the combo selection changes and when a record is displayed; it fills type,
   * amounts, default value and frequency from the given charge.
   */
  protected void actionSpecialCharge(SpecialCharge specialCharge) {
    // No charge, or one without a positive ID, blanks the descriptive fields, zeroes the amounts
    // and unticks overruled.
    if (specialCharge==null || specialCharge.getID()<=0) {
      txtType.setText("");
      txtDefaultValue.setText("");
      txtFrequency.setText("");
      txtOldAmount.setValue(0.0);
      txtNewAmount.setValue(0.0);
      cbOverruled.setSelected(false);
    } else {
      txtType.setText(res.getString("txtType_FixedAmount"));
      // Two decimals are the fallback when the customer or its currency is unknown; a known
      // currency overrides them just below.
      txtOldAmount.setFractionDigits(2);
      txtNewAmount.setFractionDigits(2);
      txtDefaultValue.setFractionDigits(2);
      ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
      Customer customer = null;
      if (cic!= null) {
        customer = cic.getCustomer();
      }
      if (customer!= null && customer.getCurrency()!=null) {
         txtOldAmount.setFractionDigits(customer.getCurrency().getDecimals());
         txtNewAmount.setFractionDigits(customer.getCurrency().getDecimals());
         txtDefaultValue.setFractionDigits(customer.getCurrency().getDecimals());
         if (txtPriceondelnote.isEnabled())
        	 txtPriceondelnote.setFractionDigits(customer.getCurrency().getDecimals());
         else
        	 txtPriceondelnote.clearField();
      } 
      
      txtOldAmount.setValue(specialCharge.getOldAmount());
      txtNewAmount.setValue(specialCharge.getNewAmount());
      txtDefaultValue.setValue(specialCharge.getNewAmount());
      // Remembered so a later edit of the new amount can move this value into the old amount.
      prevAmount = specialCharge.getNewAmount();
      // Frequency codes 1 to 6 map to display texts; any other code leaves the previous frequency
      // text on screen.
      switch (specialCharge.getFrequency()) {
      case 1:
        txtFrequency.setText(res2.getString("txtFrequency_Text"));
        break;
      case 2:
        txtFrequency.setText(res2.getString("txtFrequency_Text1"));
        break;
      case 3:
        txtFrequency.setText(res2.getString("txtFrequency_Text2"));
        break;
      case 4:
        txtFrequency.setText(res2.getString("txtFrequency_Text4"));
        break;
      case 5:
        txtFrequency.setText(res2.getString("txtFrequency_Text3"));
        break;
      case 6:
        txtFrequency.setText(res3.getString("EveryPrintedDeliveryNote"));
        break;
      }
      // The invoice-to choice depends on frequency, so it is recomputed after each charge change.
      setRbInvoiceTo();
    }
  }
  
  /**
   * Invoice-to rules: a category whose invoiceTo is not 2 fixes the choice to its own value;
   * otherwise a known frequency other than 5, 6 or 11 fixes it to client (1); otherwise the user
   * chooses, starting from the record's value or client.
   */
  private void setRbInvoiceTo() {
      ClientInvoiceCategory cic = (ClientInvoiceCategory)getParentObject();
      // Frequency is read from the form's record, not from the combo selection, so choosing a
      // different charge does not change these rules until the record's frequency is set.
      ClientInvoiceCategoryCharge cicc = ((ClientInvoiceCategoryCharge)getObject() != null ? (ClientInvoiceCategoryCharge)getObject() : null);
      int specialChargeFrequency = -1;
      if(cicc != null) specialChargeFrequency = cicc.getFrequency();
      
      // Client categories have a way to let the invoiceTo be set 'manualy' 
      // Client categories that have one of the following frequencies CAN have invoices that are for both the customer and the client
      if(cic != null && cic.getInvoiceTo() != 2){
	      rbInvoiceTo.setSelectedValue((cic != null? cic.getInvoiceTo():0));
	      rbInvoiceTo.setEnabled(false);
      }
      // if there is a charge with a known frequency that does not allow both customer and client, invoice to the client
      else if (cicc != null &&
	      		                 specialChargeFrequency != -1 &&
	      		                 specialChargeFrequency != 5  &&
		                           specialChargeFrequency != 6 &&
		                           specialChargeFrequency != 11){

        	// Example: category invoiceTo 2 with a record of frequency 3 locks the radio on
        	// client; with frequency 5 the user may pick either.
        	rbInvoiceTo.setSelectedValue(1);
        	rbInvoiceTo.setEnabled(false);
      } else {
        // Without a record the free choice defaults to client (1).
        rbInvoiceTo.setSelectedValue((cicc != null? cicc.getInvoiceTo():1));
        rbInvoiceTo.setEnabled(true);
      }
  }

  /**
   * The null checks cover initialize running before the field initializers have set the bundles,
   * as happens if it is reached from a superclass constructor.
   */
  protected void initialize() {
    if (res==null) {
      res = ABSResourceBundle.getBundle("ClientCategories_Res");
    }
    if (res2==null) {
      res2 = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
    }
    if (res3==null) {
      res3 = ABSResourceBundle.getBundle("SpecialCharge_Res");
    }
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(txtCustomer);
    lblClientInvoiceCategory = new JLabel();
    lblClientInvoiceCategory.setText(res.getString("lblSPClientInvoiceCategory_Text"));
    txtClientInvoiceCategory = new JABSRedisplayField();
    txtClientInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblClientInvoiceCategory.setLabelFor(txtClientInvoiceCategory);
    lblSpecialCharge = new JLabel();
    lblSpecialCharge.setText(res.getString("lblSpecialCharge_Text"));
    // Marked not-null, and every selection change refreshes the dependent fields through
    // actionSpecialCharge.
    cmbSpecialCharge = SpecialChargeComboBox.createComboBoxForClientInvoiceCategory();
    cmbSpecialCharge.setNotNull(true);
    cmbSpecialCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblSpecialCharge.setLabelFor(cmbSpecialCharge);
    cmbSpecialCharge.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SpecialCharge specialCharge = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
        actionSpecialCharge(specialCharge);
      }
    });
    lblType = new JLabel();
    lblType.setText(res.getString("lblSPType_Text"));
    txtType = new JABSRedisplayField();
    txtType.setText(res.getString("txtType_FixedAmount"));
    txtType.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblFrequency = new JLabel();
    lblFrequency.setText(res.getString("lblSPFrequency_Text"));
    txtFrequency = new JABSRedisplayField();
    txtFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblDefaultValue = new JLabel();
    lblDefaultValue.setText(res.getString("lblSPDefaultValue_Text"));
    txtDefaultValue = new JABSRealTextField();
    txtDefaultValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    cbOverruled = new JABSCheckBox();
    cbOverruled.setText(res.getString("cbOverruled"));
    // Clicking the box enables or clears the new amount and start date at once, without waiting
    // for the next display.
    cbOverruled.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionCheckOverrulled();
      }
    });
    lblOldAmount = new JLabel();
    lblOldAmount.setText(res.getString("lblSPOldAmount"));
    txtOldAmount = new JABSRealTextField();
    txtOldAmount.setNoOfChars(9);
    txtOldAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblOldAmount.setLabelFor(txtOldAmount);
    lblNewAmount = new JLabel();
    lblNewAmount.setText(res.getString("lblSPNewAmount"));
    txtNewAmount = new JABSRealTextField();
    txtNewAmount.setNoOfChars(9);
    txtNewAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblNewAmount.setLabelFor(txtNewAmount);
    // The listener sits on txtNewAmount and moves prevAmount into the old
    // amount when the new amount differs.
    txtNewAmount.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
        // Only the displayed old amount changes here; mapScreenToObject applies the same rule to
        // the stored value when saving.
        if (txtNewAmount.getValue()!=prevAmount)
          txtOldAmount.setValue(prevAmount);
      }
    });
    txtCurrency = new JABSRedisplayField();
    txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblStartdate = new JLabel();
    lblStartdate.setText(res.getString("lblSPStartdate"));
    dfStartdate = new JABSDateField();
    lblStartdate.setLabelFor(dfStartdate);
    lblPriceondelnote = new JLabel();
    lblPriceondelnote.setText(res.getString("lblSPPriceondelnote"));
    txtPriceondelnote = new JABSRealTextField();
    txtPriceondelnote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtPriceondelnote.setNoOfChars(40);
    lblPriceondelnote.setLabelFor(txtPriceondelnote);
    lblinvoiceTo = new JLabel(res.getString("lblInvoiceTo"));
    // The model is an inner class that reads res, so res must be loaded before this line.
    rbInvoiceTo = (new JClientInvoiceCategoryCharge.InvoiceToRBModel()).createABSRBBtnGroup();
    lblinvoiceTo.setLabelFor(rbInvoiceTo);
  }

  /**
   * Components go on a grid whose row index idx advances after the last component of each row:
   * customer 1, category 2, charge 3, type and frequency 4, default value 5, overruled 6, old
   * amount 7, new amount with currency 8, start date 9, delivery-note price 10, invoice-to buttons
   * 11 and 12.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel mainPanel = new ABSGridBagPanel();
    int idx = 1;
    mainPanel.addComponent(lblCustomer,idx,1,1,1);
    mainPanel.addComponent(txtCustomer,idx++,2,5,1,17,2,0.5,1.0);
    mainPanel.addComponent(lblClientInvoiceCategory,idx,1,1,1);
    mainPanel.addComponent(txtClientInvoiceCategory,idx++,2,5,1,17,2,0.5,1.0);
    mainPanel.addComponent(lblSpecialCharge,idx,1,1,1);
    mainPanel.addComponent(cmbSpecialCharge,idx++,2,5,1,17,2,0.5,1.0);
    mainPanel.addComponent(lblType,idx,1,1,1);
    mainPanel.addComponent(txtType,idx,2,1,1,17,2,0.25,1.0);
    mainPanel.addComponent(lblFrequency,idx,3,1,1);
    mainPanel.addComponent(txtFrequency,idx++,4,3,1,17,2,0.75,1.0);
    mainPanel.addComponent(lblDefaultValue,idx,1,1,1);
    mainPanel.addComponent(txtDefaultValue,idx++,2,1,1);
    mainPanel.addComponent(cbOverruled,idx++,2,3,1);
    mainPanel.addComponent(lblOldAmount,idx,2,1,1);
    mainPanel.addFilledComponent(txtOldAmount,idx++,3,1,1,13);
    mainPanel.addComponent(lblNewAmount,idx,2,1,1);
    // The currency code sits on the same row as the new amount, which is why idx only advances
    // after it.
    mainPanel.addFilledComponent(txtNewAmount,idx,3,1,1,13);
    mainPanel.addFilledComponent(txtCurrency,idx++,5,1,1,17);
    mainPanel.addComponent(lblStartdate,idx,2,1,1);
    mainPanel.addComponent(dfStartdate,idx++,3,2,1);
    mainPanel.addComponent(lblPriceondelnote,idx,1,1,1);
    mainPanel.addComponent(txtPriceondelnote,idx++,2,1,1);

    mainPanel.addComponent(lblinvoiceTo,idx,1,1,1);
    // Each invoice-to option gets its own row, both in the column beside the single label.
    mainPanel.addComponent(rbInvoiceTo.getRBButton(0),idx++,2,1,1);
    mainPanel.addComponent(rbInvoiceTo.getRBButton(1),idx++,2,1,1);

    setLayout(new BorderLayout());
    add(mainPanel,BorderLayout.CENTER);
  }

  /**
   * Start-date check first, then invoice-to check; the base validation runs only if both pass.
   */
  protected boolean validateObject() {
    // Overruled CHECKER
    if ((cbOverruled.isSelected())&&(dfStartdate.getSQLDate()==null)) {
      JOptionPane.showMessageDialog(this,
                    res.getString("msgStart_date_not_empty"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // invoiceTo 'Customer' is only allowed for special charges with frequency 5 or 6
    SpecialCharge selectedCharge = (SpecialCharge)cmbSpecialCharge.getSelectedItem();
    if (selectedCharge != null) {
      // Example: invoice-to customer (0) with a charge of frequency 3 is rejected; frequency 5 or
      // 6 passes. Client (1) is accepted for any frequency.
      int frequency = selectedCharge.getFrequency();
      if (rbInvoiceTo.getSelectedValue() == 0 && 
          frequency != 5
          && frequency != 6) {
        JOptionPane.showMessageDialog(this, res2.getString("msgInvoiceToCustomerNotAllowed"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    // Returning false after a dialog stops the save before the base checks run.
    return super.validateObject();
  }
  
  /**
   * Inner (non-static) so it can read the outer form's res bundle; its option values 0 and 1 are
   * the invoice-to codes compared in setRbInvoiceTo and validateObject.
   */
  public class InvoiceToRBModel extends ABSRBBtnGroupModel {
      public InvoiceToRBModel(){
          optionValues = new int[2];
          optionText =  new String[2];

          optionValues[0] = 0; // Customer
          optionText[0] = res.getString("toCustomer");

          optionValues[1] = 1; // Client		 
          optionText[1] = res.getString("toClient");
      }
  }
  
  

}
