/*
 * Presents ContractCustomer rows as a 44-column table. Columns 0-26 show contract, customer,
 * address and master-account data, and columns 27-43 show billing settings labelled and keyed
 * through IContractFields.FIELDS. The constructor reads module flags once for the plant of the
 * current business unit. isColumnSuposeToShow combines those flags with an optional
 * CompliancyDelegate to hide columns. getColumnName, getColumnClass, getValueAtColumn and
 * getInternalNameForModelColumn share one column numbering, so adding or moving a column means
 * changing all four together, plus getColumnCount.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.BudgetProtectionDescription;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Table model listing the contracts a customer is assigned to, together with
 * customer and billing details.
 */
public class ContractInUseByTableModel  extends ABSPOChildTableModel {

	/**
	 * Bundle for the fixed headers of columns 0-26 and for the localized texts shown in columns 30
	 * and 38.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
  /**
   * Module flags used only by isColumnSuposeToShow; each stays false until the constructor sets
   * it.
   */
  private boolean hasContractManagement;
  private boolean hasFaxModule;
  private boolean hasBudgetProtection;
  private boolean hasCustomGarmentCharge;
  /**
   * Null until setCompliancyDelegate is called; while null, or while its compliancy list is empty,
   * compliancy rules do not affect column visibility.
   */
  private CompliancyDelegate compliancyDelegate;
  private boolean hasChargeSpecialSize;
  
  public ContractInUseByTableModel() {
    super();
    // Each lookup asks the app server about one module name for the current plant code. If any
    // call throws, the exception goes to ExceptionHandler and the constructor still returns
    // normally, leaving that flag and every later flag at false, which hides the matching columns.
    try {
      hasContractManagement = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "CONTRACTMANAGEMENT");
      hasFaxModule = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAXMODULE");
      hasBudgetProtection=ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
      hasCustomGarmentCharge=ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMGARMENTCHARGE");
      hasChargeSpecialSize=ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

	/**
	 * Must equal the highest case index used in the switch methods plus one (43 + 1).
	 */
	public int getColumnCount() {
		return 44;
	}

  /**
   * Indices outside 0-43 get an empty header. Columns 10 and 19 share the colMasterAccountNumber
   * label; column 19 is always hidden by isColumnSuposeToShow.
   */
  public String getColumnName(int col) {

    switch (col) {

    case 0:
      return res.getString("colCode");

    case 1:
      return res.getString("colDescription");

    case 2:
      return res.getString("colCustomerNumber");

    case 3:
      return res.getString("colCustomerName");
      
    case 4:
      return res.getString("colStartDate");

    case 5:
      return res.getString("colEndDate");

    case 6:
      return res.getString("colAccountManager");

    case 7:
      return res.getString("colSystemUser");

    case 8:
      return res.getString("colTimestamp");

    case 9:
      return res.getString("colIsMaster");

    case 10:
      return res.getString("colMasterAccountNumber");
      
    case 11: 
      return res.getString("colDefBU");
      
    case 12: 
      return res.getString("colDefBUCode");
      
    case 13: 
      return res.getString("colAddressStreet");
      
    case 14: 
      return res.getString("colAddressZIP");
      
    case 15: 
      return res.getString("colAddressCity");
      
    case 16:
      return res.getString("lblPurchaseOrderNumber");
      
    case 17:
      return res.getString("lblValue");
      
    case 18:
      return res.getString("lblPurchaseOrderExpirationDate");
      
    case 19:
      return res.getString("colMasterAccountNumber");
      
    case 20:
      return res.getString("colMasterAccountName");
      
    case 21:
      return res.getString("colDateActive");
      
    case 22:
      return res.getString("colDateInactive");
      
    case 23:
      return res.getString("colSalesArea");
      
    case 24:
      return res.getString("colSIC");
      
    case 25:
      return res.getString("colLegacyCustomerNumber");
      
    case 26:
      return res.getString("colChainCode");
      
    case 27:
      return IContractFields.FIELDS.txtPrepChargePrice.getLabel();
      
    case 28:
      return IContractFields.FIELDS.cmbInvoiceFrequency.getLabel();
      
    case 29:
      return IContractFields.FIELDS.txtMinInvoiceAmount.getLabel();
      
    case 30:
      return IContractFields.FIELDS.rbSendStatement.getLabel();
      
    case 31:
      return IContractFields.FIELDS.cmbFrequencyStatement.getLabel();
      
    case 32:
      return IContractFields.FIELDS.cbAttachInvoice.getLabel();
      
    case 33:
      return IContractFields.FIELDS.cbStatementPerCustomer.getLabel();
      
    case 34:
      return IContractFields.FIELDS.btnCommentOnInvoice.getLabel();
      
    case 35:
      return IContractFields.FIELDS.btnCommentOnStatement.getLabel();
      
    case 36:
      return IContractFields.FIELDS.cmbPaymentTerms.getLabel();
      
    case 37:
      return IContractFields.FIELDS.sfFinancialChargeDays.getLabel();
      
    case 38:
      return IContractFields.FIELDS.rbPutOn.getLabel();
    case 39:
      return IContractFields.FIELDS.cbSendByEmailStat.getLabel();
      
    case 40:
      return IContractFields.FIELDS.cbSendByFaxStat.getLabel();
    case 41:
      return IContractFields.FIELDS.budgetProtectionField.getLabel();
      
    case 42:
      return IContractFields.FIELDS.cbCustomGarmentCharge.getLabel();
      
    case 43:
      return IContractFields.FIELDS.cbUseProdSizeSurchargePricing.getLabel();

    default:
      return "";
    }
  }

  /**
   * Columns not listed here, including 30 and 38, which hold localized text, are reported as
   * String.
   */
  public Class<?> getColumnClass(int col) {

    switch (col) {

    case 2:
      return Long.class;
      
    case 4:
      return Date.class;
      
    case 5:
      return Date.class;
      
    case 8:
      return Timestamp.class;
    case 9:
      return Boolean.class;

    case 10:
      return Long.class;
      
    case 17:
      return Integer.class;
      
    case 18:
      return java.sql.Date.class;
      
    case 19:
      return Long.class;
      
    case 21:
      return java.sql.Date.class;
      
    case 22:
      return java.sql.Date.class;
      
    case 27:
      return Double.class;
      
    case 28:
      return Integer.class;
      
    case 29:
      return Double.class;
      
    case 30:
      return String.class;
      
    case 31:
      return Integer.class;
      
    case 32:
      return Boolean.class;
      
    case 33:
      return Boolean.class;
      
    case 37:
      return Integer.class;
      
    case 39:
      return Boolean.class;
      
    case 40:
      return Boolean.class;
      
    case 42:
      return Boolean.class;

    case 43:
      return Boolean.class;
    default:
      return String.class;
    }
  }

  /**
   * Rows are cast to ContractCustomer, so every row held by this model must be one. Almost every
   * customer-based column returns null when the customer, or the nested object it reads, is null,
   * rather than throwing.
   */
  protected Object getValueAtColumn(IPOChild poChild, int col) {

    ContractCustomer cc = (ContractCustomer) poChild;

    switch (col) {

    case 0:
      return cc.getCode();

    case 1:
      return cc.getDescription();

    case 2:
      if (cc.getCustomer() != null)
        return cc.getCustomer().getNumber();
      else
        return null;

    case 3:
      if (cc.getCustomer() != null)
        return cc.getCustomer().getName();
      else
        return null;

    case 4:
      return cc.getStartDateCustomerContract();

    case 5:
      return cc.getEndDateCustomerContract();

    case 6:
      if (cc.getAccountManager() != null)
        return cc.getAccountManager().getName();
      else
        return null;

    case 7:
      // The user name is fetched from the app server each time this cell is read, not cached in
      // the model.
      return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());

    case 8:
      return cc.getTimestamp();

    case 9:
      if (cc.getCustomer() != null)
        return cc.getCustomer().getUseMasterAccount() == 2;
      else
        return null;

    case 10:
      if (cc.getCustomer() != null && cc.getCustomer().getMasterAccount() != null)
        return cc.getCustomer().getMasterAccount().getNumber();
      else
        return null;
        
    case 11: 
      if (cc.getCustomer() != null && cc.getCustomer().getDefaultBU() != null)
        return cc.getCustomer().getDefaultBU().getDescription();
      else
        return null;
      
    case 12: 
      if (cc.getCustomer() != null && cc.getCustomer().getDefaultBU() != null)
        return cc.getCustomer().getDefaultBU().getCode();
      else
        return null;
      
    case 13: 
      if (cc.getCustomer() != null && cc.getCustomer().getVisitAddress() != null)
        return cc.getCustomer().getVisitAddress().getStreet();
      else
        return null;
    case 14:
      if (cc.getCustomer() != null && cc.getCustomer().getVisitAddress() != null)
        return cc.getCustomer().getVisitAddress().getZipCode();
      else
        return null;
    case 15:
      if (cc.getCustomer() != null && cc.getCustomer().getVisitAddress() != null)
        return cc.getCustomer().getVisitAddress().getCity();
      else
        return null;
        
    case 16:
      return cc.getPurchaseOrderNumber();
      
    case 17:
      return cc.getPOValue();
      
    case 18:
      return cc.getExpirationDate();
      
    // Returns the same value as column 10; this copy is always hidden from view.
    case 19:
      if (cc.getCustomer() != null && cc.getCustomer().getMasterAccount() != null)
        return cc.getCustomer().getMasterAccount().getNumber();
      else
        return null;
      
    case 20:
      if (cc.getCustomer() != null && cc.getCustomer().getMasterAccount() != null)
        return cc.getCustomer().getMasterAccount().getName();
      else
        return null;
      
    case 21:
      if (cc.getCustomer()!=null)
      return cc.getCustomer().getDateActive();
      else
        return null;
      
    case 22:
      if (cc.getCustomer()!=null)
      return cc.getCustomer().getDateInactive() == ABSUtil.getABSMaxDate() ? "" : cc.getCustomer().getDateInactive();
      else
        return null;
      
    case 23:
      if (cc.getCustomer()!=null && cc.getCustomer().getSalesArea()!=null)
        return cc.getCustomer().getSalesArea().getCode();
      else
        return null;
      
    case 24:
      if (cc.getCustomer()!=null)
      return cc.getCustomer().getSicCode();
      else
        return null;
      
    case 25:
      if (cc.getCustomer()!=null)
      return cc.getCustomer().getLegacyCustomerNumber();
      else
        return null;
      
    case 26:
      if (cc.getCustomer()!=null && cc.getCustomer().getChain()!=null)
      return cc.getCustomer().getChain().getCode();
      else
        return null;
      
    case 27:
      // Only the price of the first entry in getAllPrepChargePrices is shown, and that entry is
      // cast to CustomerPrepCharge. A null or empty list gives null.
      if (cc.getCustomer()!=null && cc.getCustomer().getAllPrepChargePrices() != null && cc.getCustomer().getAllPrepChargePrices().size() > 0)
        return ((CustomerPrepCharge) cc.getCustomer().getAllPrepChargePrices().get(0)).getPrice();
      else
        return null;
      
    case 28:
      if (cc.getCustomer()!=null && cc.getCustomer().getInvoiceFrequency()!=null)
        return cc.getCustomer().getInvoiceFrequency().getInvoiceFrequencyNumber();
      else
        return null;
      
    case 29:
      if (cc.getCustomer()!=null)
        return cc.getCustomer().getMinimumInvoiceAmount();
      else
        return null;
      
    case 30:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
      {
        // Statement codes map as 1 to always, 2 to only if past due and 3 to never; any other code
        // gives an empty string, while missing billing info gives null.
        switch (cc.getCustomer().getCustomerBillingInfo().getSendStatement()) {
        case 1:
          return res.getString("lblSendStatementAlways");
  
        case 2:
          return res.getString("lblSendStatementOnlyIfPastDue");
  
        case 3:
          return res.getString("lblSendStatementNever");
  
        default:
          return "";
        }
      }
      else
        return null;
      
    case 31:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null && cc.getCustomer().getCustomerBillingInfo().getStatementFrequency()!=null)
        return cc.getCustomer().getCustomerBillingInfo().getStatementFrequency().getInvoiceFrequencyNumber();
      else
        return null;
      
    case 32:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
        return cc.getCustomer().getCustomerBillingInfo().isAttachInvoiceCopies();
      else
        return null;
      
    case 33:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
        return cc.getCustomer().getCustomerBillingInfo().isStatementPerCustomer();
      else
        return null;
      
    case 34:
      if (cc.getCustomer()!=null && cc.getCustomer().getInvoiceComment()!=null)
        return cc.getCustomer().getInvoiceComment().getDescription();
      else
        return null;
      
    case 35:
      if (cc.getCustomer()!=null && cc.getCustomer().getStatementComment()!=null)
        return cc.getCustomer().getStatementComment().getDescription();
      else
        return null;
      
    case 36:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null && cc.getCustomer().getCustomerBillingInfo().getPaymentTerms()!=null)
        return cc.getCustomer().getCustomerBillingInfo().getPaymentTerms().getCode();
      else
        return null;
      
    case 37:
      if (cc.getCustomer() != null && cc.getCustomer().getCustomerBillingInfo() != null) {
        return cc.getCustomer().getCustomerBillingInfo().getFinanceChargeDays();
      }
        else
         return null;
    case 38:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
      {
        // Code 1 shows the invoice label and code 2 the statement label; any other code gives an
        // empty string.
        switch (cc.getCustomer().getCustomerBillingInfo().getFinanceChargePutOn()) {
        case 1:
          return res.getString("lblInvoice");
  
        case 2:
          return res.getString("lblStatement");
  
        default:
          return "";
        }
      }
      else
        return null;
      
    case 39:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
        return cc.getCustomer().getCustomerBillingInfo().isSendStatementByEMail();
      else
        return null;
      
    case 40:
      if (cc.getCustomer()!=null && cc.getCustomer().getCustomerBillingInfo()!=null)
        return cc.getCustomer().getCustomerBillingInfo().isSendStatementByFax();
      else
        return null;
    case 41:
      if (cc.getCustomer()!=null)
        return BudgetProtectionDescription.getBudgetProtectionDescription(cc.getCustomer().getGarmentInsurance());
      else
        return null;
    case 42:
      if (cc.getCustomer()!=null)
        return cc.getCustomer().isCustomGarmentCharge();
      else
        return null;
    case 43:
      if (cc.getCustomer()!=null)
        return cc.getCustomer().isUseProdSizeSurchargePricing();
      else
        return null;
    default:
      return null;
    }
	}
  
  /**
   * removes columns from model because of modules
   */
  public boolean isColumnSuposeToShow(int columnIndex) {
    // Decides visibility in this order: column 19 is always hidden, and columns 27-43 are hidden
    // without contract management. Columns 40-43 additionally need the fax, budget protection,
    // custom garment charge and special-size modules respectively. For example, column 40 with
    // contract management but no fax module gives false. Columns outside 27-43 defer to the base
    // class directly.
    if (columnIndex==19)    //hide master account number 
      return false;
    if (columnIndex>=27 && columnIndex<=43)
    {
    if (!hasContractManagement)
    {
      return false;
    }
    else if (columnIndex==40 && !hasFaxModule)
    {
      return false;
    }
    else if (columnIndex==41 && !hasBudgetProtection)
    {
      return false;
    } else if (columnIndex==42 && !hasCustomGarmentCharge){
      return false;
    }else if (columnIndex==43 && !hasChargeSpecialSize){
      return false;
    }
    
    // With a non-empty compliancy list, a column in 27-43 that passed the module checks is shown
    // only if its internal field name has a compliancy entry, and the base class is not consulted.
    // getContractCompliancyList must not return null here.
    if (compliancyDelegate!=null && !compliancyDelegate.getContractCompliancyList().isEmpty()){
      String internalName=getInternalNameForModelColumn(columnIndex);
      return compliancyDelegate.getContractCompliancy(internalName)!=null;
    }

    }
    return super.isColumnSuposeToShow(columnIndex);
  }

  public void setCompliancyDelegate(CompliancyDelegate compliancyDelegate) {
    this.compliancyDelegate = compliancyDelegate;
  }

  /**
   * Returns the IContractFields field name for columns 27-43, used as the lookup key into the
   * compliancy delegate; other indices give an empty string. The cases must line up with the
   * labels in getColumnName.
   */
  public static String getInternalNameForModelColumn(int columnIndex) {
    switch (columnIndex) {
    case 27:
      return IContractFields.FIELDS.txtPrepChargePrice.getName();
      
    case 28:
      return IContractFields.FIELDS.cmbInvoiceFrequency.getName();
      
    case 29:
      return IContractFields.FIELDS.txtMinInvoiceAmount.getName();
      
    case 30:
      return IContractFields.FIELDS.rbSendStatement.getName();
      
    case 31:
      return IContractFields.FIELDS.cmbFrequencyStatement.getName();
      
    case 32:
      return IContractFields.FIELDS.cbAttachInvoice.getName();
      
    case 33:
      return IContractFields.FIELDS.cbStatementPerCustomer.getName();
      
    case 34:
      return IContractFields.FIELDS.btnCommentOnInvoice.getName();
      
    case 35:
      return IContractFields.FIELDS.btnCommentOnStatement.getName();
      
    case 36:
      return IContractFields.FIELDS.cmbPaymentTerms.getName();
      
    case 37:
      return IContractFields.FIELDS.sfFinancialChargeDays.getName();
      
    case 38:
      return IContractFields.FIELDS.rbPutOn.getName();
    case 39:
      return IContractFields.FIELDS.cbSendByEmailStat.getName();
      
    case 40:
      return IContractFields.FIELDS.cbSendByFaxStat.getName();
    case 41:
      return IContractFields.FIELDS.budgetProtectionField.getName();
      
    case 42:
      return IContractFields.FIELDS.cbCustomGarmentCharge.getName();
      
    case 43:
      return IContractFields.FIELDS.cbUseProdSizeSurchargePricing.getName();
    default:
      return "";
    }
  }

}
