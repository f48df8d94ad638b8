/*
 * Shows one credit card transaction as a read-only form, with a header panel above two tabs:
 * payment details and settlement results. initialize builds and lays out every field, load fetches
 * the transaction through the billing manager, and mapObjectToScreen copies its values, and those
 * of its linked AR transaction, into the fields. The injected gateway setting steers both methods:
 * when it is 0, extra card brand, retry trace and profile status fields are built, placed and
 * filled, and the merchant ID label text differs. mapScreenToObject copies nothing back, so store
 * sends the current object as loaded.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.forms.customer.JCustomerInner;
import obvatia.models.billing.CreditCardTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JCreditCardTransaction extends JABSPresentationObject
{
  ABSResourceBundle res;

  JLabel lblCreationDate;
  JABSRedisplayDate txtCreationDate;
  JLabel lblOrigin;
  JABSRedisplayField txtOrigin;
  JLabel lblBusinessUnit;
  JABSRedisplayField txtBusinessUnit;
  JLabel lblCustomer;
  JABSRedisplayField txtCustomer;
  JLabel lblStatus;
  JABSRedisplayField txtStatus;
  JABSFaddingLabel titlePayment;
  JLabel lblReference;
  JABSRedisplayField txtReference;
  JLabel lblAmount;
  JABSRedisplayField txtAmount;
  JABSRedisplayField txtCurrency;
  JLabel lblRemitBatch;
  JABSRedisplayField txtRemitBatch;
  JLabel lblTransactionDate;
  JABSRedisplayDate txtTransactionDate;
  JABSFaddingLabel titleSettlementResult;

  private JLabel lblProfileNumber;
  private JCustomerInner.MyStringTextField txtProfileNumber;
  private JLabel lblMerchantID;
  private JABSRedisplayField txtMerchantID;
  private JLabel lblRetryTrace;
  private JABSRedisplayField txtRetryTrace;
  private JLabel lblCardBrand;
  private JABSRedisplayField txtCardBrand;
  private JLabel lblTxRefNum;
  private JABSRedisplayField txtTxRefNum;
  private JLabel lblProcStatusMessage;
  private JABSRedisplayField txtProcStatusMessage;
  private JLabel lblProfileProcStatusMessage;
  private JABSRedisplayField txtProfileProcStatusMessage;
  private JLabel lblRespCodeMessage;
  private JABSRedisplayField txtRespCodeMessage;
  private JLabel lblRespDateTime;
  private JABSRedisplayDate dfRespDateTime;
  private JLabel lblAuthorizationCode;
  private JABSRedisplayField txtAuthorizationCode;
  JLabel lblWEBUser;
  JABSRedisplayField txtWEBUser;
  @SystemSettingValue(settingCode="CREDITCARDGATEWAY")
  private int ssCREDITCARDGATEWAY;

  /**
   * Shared formatter in the default locale; mapObjectToScreen sets its fraction digits from each
   * transaction's currency before formatting, so no earlier setting carries over.
   */
  NumberFormat format = NumberFormat.getInstance();
  Currency currency;

  /**
   * Bill-to customer of the shown transaction's AR transaction, kept when mapObjectToScreen runs.
   */
  CustomerLink customer;
  /**
   * Transaction last passed to mapObjectToScreen; setWEBUserVisible reads it, so it must be set
   * before that method is called.
   */
  CreditCardTransaction cct;

  int prevYear;

  /**
   * Credit card authorisation flag of the signed-in system user, read once per form instance.
   */
  private boolean sysuserAthorised;

  public JCreditCardTransaction()
  {    
    SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();    
    sysuserAthorised = sysUser.isCreditCardAuthorised();
    // The profile number field gets the flag only if it already exists when the constructor runs;
    // the flag stays in sysuserAthorised either way.
    if (txtProfileNumber != null)
      txtProfileNumber.setUserAuthorized(sysuserAthorised);
  }

  /**
   * Fills every display field from the transaction; most values come through getArtransaction(),
   * so the transaction must have an AR transaction with a bill-to customer and a currency. The
   * card brand, retry trace and profile status fields are touched only when the gateway setting is
   * 0, matching initialize, which creates them only then.
   */
  protected void mapObjectToScreen(PersistentObject po) 
  {
	  cct = (CreditCardTransaction) po;
	  customer =cct.getArtransaction().getBillToCustomerLinK();
	  txtCreationDate.setDate(cct.getCreationDate());
	  // A new origin group is built on each call; it reads the outer res bundle, so initialize
	  // must have run first.
	  txtOrigin.setText(new OriginRBBtnGroup().getOptionText(cct.getOrigin()));
	  // Business unit comes from the current session settings, not from the transaction.
	  txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(),
	                          ABSSettings.getCurrentBusinessUnit().getDescription());
	  // Appending "" turns the customer number into the code part of the two-part text.
	  txtCustomer.setText(cct.getArtransaction().getBillToCustomerLinK().getCustomerNumber()+ 
			              "",
	                          cct.getArtransaction().getBillToCustomerLinK().getName());
	  txtStatus.setText(new CreditCardTransactionsTableModel.StatusRBBtnGroup().getOptionText(cct.getStatus())); 
	  txtReference.setText(cct.getArtransaction().getRemitIdentification());
	  currency = cct.getArtransaction().getCurrency();
	  // Minimum and maximum are both set, so the amount always shows exactly the currency's
	  // digits: with 2 decimals, 12.5 becomes 12.50, and with 0 decimals it becomes a whole
	  // number.
	  format.setMinimumFractionDigits(currency.getInvoiceAmountDecimals());
	  format.setMaximumFractionDigits(currency.getInvoiceAmountDecimals());
	  txtAmount.setText(format.format(cct.getArtransaction().getAmount()));
	  txtCurrency.setText(currency.getCode());
	  // Without a remit batch the field is cleared, which also removes text left from a previously
	  // shown transaction.
	  if (cct.getArtransaction().getRemitBatch() == null)
		  txtRemitBatch.setText("");
	  else
		  txtRemitBatch.setText(cct.getArtransaction().getRemitBatch().getBatchNumber() + " / " +
	                        cct.getArtransaction().getRemitBatch().getBatchDate() + " / " + 
	                        cct.getArtransaction().getRemitBatch().getStatus().getDescription(ABSSettings.getCurrentLanguage()));
	  txtTransactionDate.setDate(cct.getArtransaction().getArtransactionDate()); 
  
	  txtProfileNumber.setText(cct.getProfileNumber());
	  txtMerchantID.setText(String.valueOf(cct.getMerchantID()));
	  if (ssCREDITCARDGATEWAY == 0) {
		  txtCardBrand.setText(cct.getCardBrand());
		  txtRetryTrace.setText(String.valueOf(cct.getRetryTrace()));
		  // Both parts must be present: status X with message Y shows "X | Y", and if either is
		  // null the field is blank.
		  txtProfileProcStatusMessage.setText(
		  	(cct.getProfileProcStatus() != null && cct.getProfileProcStatusMsg() != null)
		  	? cct.getProfileProcStatus() + " | " + cct.getProfileProcStatusMsg()
		  	: "");
	  }
	  txtTxRefNum.setText(cct.getTxRefNum());
	  txtProcStatusMessage.setText(cct.getProcStatusMessage());
	  txtRespCodeMessage.setText(cct.getRespCodeMessage());
	  dfRespDateTime.setDate(cct.getRespDateTime());
	  txtAuthorizationCode.setText(cct.getAuthorizationCode());
  
	  // In mode 2 the profile number field is made non-editable.
	  if (getMode() == 2)
	  {
		  txtProfileNumber.setEnabled(false); 
	  }
    
	  // Runs last so the web user row reflects the transaction just mapped.
	  setWEBUserVisible();
  }

  /**
   * The web user row shows only for origin 7. Its text is set only when a web user is attached;
   * otherwise the field is cleared.
   */
  protected void setWEBUserVisible()
  {
	 boolean isWEBUserVisible = cct.getOrigin() == 7;
	 lblWEBUser.setVisible(isWEBUserVisible);
	 txtWEBUser.setVisible(isWEBUserVisible);
	 if (isWEBUserVisible && cct.getWebUser() != null)
	 {
		 txtWEBUser.setText(cct.getWebUser().getLoginName());
	 }
	 else
	 {
		 // Clearing here keeps a login from an earlier transaction from staying in the field when
		 // it is hidden or when no web user is attached.
		 txtWEBUser.setText("");
	 }
  }  
  
  /**
   * Left empty: the form is display-only, so no screen value is written into the transaction.
   */
  protected void mapScreenToObject(PersistentObject po) {}

  /**
   * Fetches by object ID through the billing manager's generic load and casts the result to
   * CreditCardTransaction.
   */
  public PersistentObject load(long oID) throws Exception 
  {
	  CreditCardTransaction obj = (CreditCardTransaction) 
		                         ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, CreditCardTransaction.class); 
	  return obj;
  }

  /**
   * Sends the current object to the billing manager's generic update; since mapScreenToObject
   * writes nothing, the object goes as it was loaded.
   */
  public void store() throws Exception
  {
	  ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  /**
   * Creating and removing transactions are no-ops on this form.
   */
  public void create() {}
  public void remove() {}

  protected void jbInit()
  {
    initialize();
  }

  /**
   * Builds every label and field, then places them; components created only when the gateway
   * setting is 0 are also added only under the same test, so both checks must change together.
   */
  protected void initialize()
  {
    // res must be loaded before anything else here, since every label and OriginRBBtnGroup read
    // it.
    res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

    lblCreationDate = new JLabel();
    lblCreationDate.setText(res.getString("lblCreationDate_Text"));
    txtCreationDate = new JABSRedisplayDate(4);
    txtCreationDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblOrigin = new JLabel();
    lblOrigin.setText(res.getString("lblOrigin_Text"));
    txtOrigin = new JABSRedisplayField();
    txtOrigin.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
    txtBusinessUnit = new JABSRedisplayField();
    txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblStatus = new JLabel(); lblStatus.setText(res.getString("Status"));
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblStatus.setLabelFor(txtStatus);
    titlePayment = new JABSFaddingLabel();
    titlePayment.setText(res.getString("titlePayment_Text"));
    lblReference = new JLabel(); lblReference.setText(res.getString("lblReference_Text"));
    txtReference = new JABSRedisplayField();
    txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblReference.setLabelFor(txtReference);
    lblAmount  = new JLabel();
    lblAmount.setText(res.getString("lblAmount_Text"));
    txtAmount = new JABSRedisplayField();
    txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtCurrency = new JABSRedisplayField();
    txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblRemitBatch  = new JLabel();
    lblRemitBatch.setText(res.getString("lblRemitBatch_Text"));
    txtRemitBatch  = new JABSRedisplayField();
    txtRemitBatch.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblTransactionDate = new JLabel();
    lblTransactionDate.setText(res.getString("lblTransactionDate_Text"));
    txtTransactionDate =  new JABSRedisplayDate(4);
    txtTransactionDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
    titleSettlementResult = new JABSFaddingLabel();
    titleSettlementResult.setText(res.getString("titleSettlementResult_Text"));
  
    lblProfileNumber = new JLabel();
    lblProfileNumber.setText(res.getString("Profile_Number"));
    txtProfileNumber = new JCustomerInner.MyStringTextField();
    txtProfileNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblProfileNumber.setLabelFor(txtProfileNumber);

    // Same label component either way; only the resource key differs, MerchantID when the setting
    // is 0 and BatchNo otherwise.
    if (ssCREDITCARDGATEWAY == 0) {
	    lblMerchantID = new JLabel();
	    lblMerchantID.setText(res.getString("MerchantID"));
    } else {
	    lblMerchantID = new JLabel();
	    lblMerchantID.setText(res.getString("BatchNo"));
    }
    txtMerchantID = new JABSRedisplayField();
    txtMerchantID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblMerchantID.setLabelFor(txtMerchantID);
    
    if (ssCREDITCARDGATEWAY == 0) {
	    lblRetryTrace = new JLabel();
	    lblRetryTrace.setText(res.getString("RetryTrace"));
	    txtRetryTrace = new JABSRedisplayField();
	    txtRetryTrace.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    lblRetryTrace.setLabelFor(txtRetryTrace);
	    lblCardBrand = new JLabel();
	    lblCardBrand.setText(res.getString("CardBrand"));
	    txtCardBrand = new JABSRedisplayField();
	    txtCardBrand.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	    lblCardBrand.setLabelFor(txtCardBrand);
	    lblProfileProcStatusMessage = new JLabel();
	    lblProfileProcStatusMessage.setText(res.getString("lblProfileStatus"));
	    txtProfileProcStatusMessage = new JABSRedisplayField();
	    txtProfileProcStatusMessage.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	    lblProfileProcStatusMessage.setLabelFor(txtProfileProcStatusMessage);
    }
    
    lblTxRefNum = new JLabel();
    lblTxRefNum.setText(res.getString("lblTXRefNum"));
    txtTxRefNum = new JABSRedisplayField();
    txtTxRefNum.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblTxRefNum.setLabelFor(txtTxRefNum);
    
    lblRespDateTime = new JLabel();
    lblRespDateTime.setText(res.getString("lblRespDateTime"));
    dfRespDateTime = new JABSRedisplayDate();
    dfRespDateTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblRespDateTime.setLabelFor(dfRespDateTime);
    
    lblAuthorizationCode = new JLabel();
    lblAuthorizationCode.setText(res.getString("AuthorizationCode"));
    txtAuthorizationCode = new JABSRedisplayField();
    txtAuthorizationCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblAuthorizationCode.setLabelFor(txtAuthorizationCode);
    
    lblProcStatusMessage = new JLabel();
    lblProcStatusMessage.setText(res.getString("ProcStatusMessage"));
    txtProcStatusMessage = new JABSRedisplayField();
    txtProcStatusMessage.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblProcStatusMessage.setLabelFor(txtProcStatusMessage);
    
    lblRespCodeMessage = new JLabel();
    lblRespCodeMessage.setText(res.getString("lblRespCodeMessage"));
    txtRespCodeMessage = new JABSRedisplayField();
    txtRespCodeMessage.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    lblRespCodeMessage.setLabelFor(txtRespCodeMessage);
    
    // line is the grid row; a post-increment on the last component of a row moves later components
    // to the next row.
    int line;
    lblWEBUser = new JLabel();
    lblWEBUser.setText(res.getString("lblWEBUser"));
    lblWEBUser.setName("lblWEBUser");
    txtWEBUser = new JABSRedisplayField();
    txtWEBUser.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtWEBUser.setName("txtWEBUser");
    lblWEBUser.setLabelFor(txtWEBUser);
    
    // Header rows: creation date and origin on row 1, business unit on row 2 and customer on row
    // 3, both spanning columns 2 to 4, and status on row 4 spanning two columns.
    ABSGridBagPanel northPanel = new ABSGridBagPanel();
    line = 1;
    northPanel.addComponent(lblCreationDate, line,1);
    northPanel.addComponent(txtCreationDate, line,2);
    northPanel.addComponent(lblOrigin, line,3);
    northPanel.addComponent(txtOrigin,line++,4);
    northPanel.addComponent(lblBusinessUnit, line,1);
    northPanel.addFilledComponent(txtBusinessUnit, line++,2,3,1,GridBagConstraints.HORIZONTAL);
    northPanel.addComponent(lblCustomer, line,1);
    northPanel.addFilledComponent(txtCustomer, line++,2,3,1,GridBagConstraints.HORIZONTAL);
    northPanel.addComponent(lblStatus, line,1);
    northPanel.addFilledComponent(txtStatus, line,2,2,1,GridBagConstraints.HORIZONTAL);

    line = 1;
    ABSGridBagPanel tab1 = new ABSGridBagPanel();
    // Payment tab: the title spans six columns on row 1, then one label and field pair per row,
    // with the currency code beside the amount in column 5.
    tab1.addFilledComponent(titlePayment, line++,1,6,1,GridBagConstraints.HORIZONTAL);
    tab1.addComponent(lblReference, line,1);
    tab1.addComponent(txtReference, line++,2,4,1);
    tab1.addComponent(lblAmount, line,1);
    tab1.addComponent(txtAmount, line,2,2,1);
    tab1.addComponent(txtCurrency, line++,5,1,1);
    tab1.addComponent(lblRemitBatch, line,1);
    tab1.addComponent(txtRemitBatch, line++,2,4,1);
    tab1.addComponent(lblTransactionDate, line,1);
    tab1.addComponent(txtTransactionDate, line++,2,4,1);
    tab1.addComponent(lblWEBUser, line,1);
    tab1.addComponent(txtWEBUser, line++,2,4,1);    
    // The grid sits at the top of a BorderLayout panel so its rows keep their preferred height
    // instead of spreading over the tab.
    JPanel panel1 = new JPanel(new BorderLayout());
    panel1.add(tab1, BorderLayout.NORTH);
    
    line = 1;
    ABSGridBagPanel tab2 = new ABSGridBagPanel();
    // Settlement tab rows when the setting is 0: title 1, profile and merchant 2, card brand and
    // response time 3, retry trace 4, reference number 5, process status 6, profile status 7,
    // response code 8, authorization 9. Otherwise rows 3, 4 and 7 drop out and the response time
    // sits alone in columns 3 and 4.
    tab2.addFilledComponent(titleSettlementResult, line++,1,5,1,GridBagConstraints.HORIZONTAL);    
    tab2.addComponent(lblProfileNumber, line,1,1,1);
    tab2.addComponent(txtProfileNumber, line,2,1,1);
    tab2.addComponent(lblMerchantID, line,3,1,1);
    tab2.addComponent(txtMerchantID, line++,4,1,1);
    
    if (ssCREDITCARDGATEWAY == 0) {
	    tab2.addComponent(lblCardBrand, line,1,1,1);
	    tab2.addComponent(txtCardBrand, line,2,1,1);
    }
    // Shares the row with the card brand when it exists, so line advances only here and not after
    // the card brand field.
    tab2.addComponent(lblRespDateTime, line,3,1,1);
    tab2.addComponent(dfRespDateTime, line++,4,1,1);
    
    if (ssCREDITCARDGATEWAY == 0) {
	    tab2.addComponent(lblRetryTrace, line,1,1,1);
	    tab2.addComponent(txtRetryTrace, line++,2,1,1);
    }
  
    tab2.addComponent(lblTxRefNum, line,1,1,1);
    tab2.addComponent(txtTxRefNum, line++,2,3,1);
    tab2.addComponent(lblProcStatusMessage, line,1,1,1);
    tab2.addFilledComponent(txtProcStatusMessage, line++,2,4,1,GridBagConstraints.HORIZONTAL);
    
    if (ssCREDITCARDGATEWAY == 0) {
	    tab2.addComponent(lblProfileProcStatusMessage, line,1,1,1);
	    tab2.addFilledComponent(txtProfileProcStatusMessage, line++,2,4,1,GridBagConstraints.HORIZONTAL);
    }
    
    tab2.addComponent(lblRespCodeMessage, line,1,1,1);
    tab2.addFilledComponent(txtRespCodeMessage, line++,2,4,1,GridBagConstraints.HORIZONTAL);
    
    tab2.addComponent(lblAuthorizationCode, line,1,1,1);
    tab2.addComponent(txtAuthorizationCode, line,2,3,1);
    JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(tab2, BorderLayout.NORTH);

  // The first tab reuses the payment title's resource text as its label.
  JTabbedPane tabbedPanel = new JTabbedPane();
  tabbedPanel.addTab(res.getString("titlePayment_Text"), panel1);
  tabbedPanel.addTab(res.getString("Settlement_Results"), panel2);
    
    // The header stays at the top while the tabs take the remaining space.
    setLayout(new BorderLayout());
    add(northPanel, BorderLayout.NORTH);
    
    add(tabbedPanel, BorderLayout.CENTER);
  }

  /**
   * Maps origin codes 1 to 5 to their texts by position in the two arrays; as an inner class it
   * takes its strings from the form's res bundle.
   */
  public class OriginRBBtnGroup extends ABSRBBtnGroupModel
  {
    OriginRBBtnGroup()
    {
      optionValues = new int[]{1,2,3,4,5};
      optionText = new String[]
                  {res.getString("Remittance"),
                  res.getString("Refund"),
                  res.getString("Miscellaneous"),
                  res.getString("Statement"),
                  res.getString("Settlement")
       };
    }
  }

  /**
   * Maps card type codes 0 to 4 and 9 to texts by position; its own res field reads Customer_Res
   * and hides the form's bundle inside this class.
   */
  public class CreditCardTypeRBBtnGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

  CreditCardTypeRBBtnGroup()
  {
      optionValues = new int[]{0,
                               1,
                               2,
                               3,
                               4,
                               9};
      optionText = new String[]{res.getString("NotDefined"),
                                res.getString("Visa"),
                                res.getString("Mastercard"),
                                res.getString("American_Express"),
                                res.getString("Diners_club"),
                                res.getString("Other")};
    }
  }
  
  /**
   * The early return and the final true together give the same result as returning the superclass
   * result, so this adds no check of its own.
   */
  public boolean validateObject()
  {
    boolean ret = super.validateObject();

    if (!ret) return false;
    
    return true;
  }
  
}
