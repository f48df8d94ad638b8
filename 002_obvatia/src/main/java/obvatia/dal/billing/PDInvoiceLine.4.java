package obvatia.dal.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine
{
    private final String CREATE_PRODUCT_LINE;
    private final String CREATE_VAR_LINE;
    private final String ADD_SPEC_CHARGE;
    private final String CREATE_EXCESS_AMOUNT_LINE;
    private IPDWearerEmploymentLink pdWearerEmploymentLink;
    private IPDContract pdContract;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    
    /**
     * Binds every INVOICELINE column in statement order. On create the new ID comes first, and on
     * update the ID comes last as the WHERE key. On create it returns the new ID, which is also
     * set on po, and on update it returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
      AppServer appServer = AppServer.getInstance();
      boolean isTaxDefinitionUS = appServer.isTaxDefinitionUS(getSession());
      boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(appServer.getCompanyShortName());
      
      long id = 0L;
      InvoiceLine invoiceline = (InvoiceLine)po;
      if ((invoiceline.getCode() == null) || (invoiceline.getCode().trim().equals(""))) {
        invoiceline.setCode("-");
      }
      if ((invoiceline.getDescription() == null) || (invoiceline.getDescription().trim().equals(""))) {
        invoiceline.setDescription("-");
      }
      // Line type 18 keeps whatever tax type it already has. All other types get their tax type
      // recalculated here.
      if (invoiceline.getInvoiceLineType().getType() != 18)
      {
        if ((invoiceline.getTaxGroup() != null) && (isTaxDefinitionUS)) {
          // AMM customers in "AL" states with tax groups 05, 09 or 11 get tax type 3 on line type 1, sub types 0..5
          if ((isAMM)  &&(invoiceline.getInvoiceHeader().getCustomer().getStates() != null)
                  && (invoiceline.getInvoiceHeader().getCustomer().getStates().getCode() != null) && (invoiceline.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL")) 
                  && (invoiceline.getTaxGroup() != null) && ((invoiceline.getTaxGroup().getCode().equals("05")) || (invoiceline.getTaxGroup().getCode().equals("09")) || (invoiceline.getTaxGroup().getCode().equals("11"))))
          {
             // Tax type 3 is used only for line type ID 1 with sub type 0 to 5. Every other line
             // type takes its default tax type.
             if ((invoiceline.getInvoiceLineType().getID() == 1) && ((invoiceline.getInvoiceLineSubType() == 0) || (invoiceline.getInvoiceLineSubType() == 1) 
                     || (invoiceline.getInvoiceLineSubType() == 2)
                     || (invoiceline.getInvoiceLineSubType() == 3)
                     || (invoiceline.getInvoiceLineSubType() == 4)
                     || (invoiceline.getInvoiceLineSubType() == 5))) {
               invoiceline.setTaxType(3);
             }
             else
             {
               invoiceline.setTaxType(invoiceline.getInvoiceLineType().getTaxType());
             }
          }
          else
          {
            invoiceline.setTaxType(invoiceline.getInvoiceLineType().getTaxType());
          }
        }
        else {
          // With no tax group, or outside US tax definition, the line is stored as tax type 0.
          invoiceline.setTaxType(0);
        }
      }
      int index = 1;
      if (createOperation)
      {
        // The ID is taken on the transaction's connection and written back to po. Product, various
        // and excess amount rows later reuse it through po.getID().
        id = getTableNextID(Transaction.getConnection(), "INVOICELINE");
        
        stmt.setLong(index++, id);
        
        po.setID(id);
      }
      stmt.setLong(index++, invoiceline.getInvoiceHeader().getID());
      stmt.setLong(index++, invoiceline.getLineNumber());
      stmt.setLong(index++, invoiceline.getInvoiceLineType().getID());
      // Code, description, tax group code and remark are cut to 16, 40, 6 and 300 characters. The
      // cut is written back to the object, so the caller sees the truncated values too.
      if ((invoiceline.getCode() != null) && (invoiceline.getCode().length() > 16)) {
        invoiceline.setCode(invoiceline.getCode().substring(0, 16));
      }
      stmt.setString(index++, invoiceline.getCode());
      if ((invoiceline.getDescription() != null) && (invoiceline.getDescription().length() > 40)) {
        invoiceline.setDescription(invoiceline.getDescription().substring(0, 40));
      }
      stmt.setString(index++, invoiceline.getDescription());
      stmt.setDouble(index++, invoiceline.getAdjustmentAmount());
      stmt.setDouble(index++, invoiceline.getAdjustmentPrice());
      stmt.setDouble(index++, invoiceline.getAdjustmentBilledQty());
      stmt.setString(index++, invoiceline.isExtend() ? "Y" : "N");
      stmt.setDouble(index++, invoiceline.getAmount());
      stmt.setDouble(index++, invoiceline.getDiscountPercentage());
      // -999 marks an unset value, stored as NULL
      if (invoiceline.getPrice() == -999.0D) {
        // The value 2 is java.sql.Types.NUMERIC, and 12 further down is Types.VARCHAR.
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoiceline.getPrice());
      }
      stmt.setDouble(index++, invoiceline.getBilledQty());
      if ((invoiceline.getAdjustmentReason() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getAdjustmentReason().getID());
      }
      if ((invoiceline.getTaxGroup() != null) && (invoiceline.getTaxGroup().getCode() != null) && (invoiceline.getTaxGroup().getCode().length() > 6)) {
        invoiceline.getTaxGroup().setCode(invoiceline.getTaxGroup().getCode().substring(0, 6));
      }
      stmt.setString(index++, invoiceline.getTaxGroup() == null ? null : invoiceline.getTaxGroup().getCode());
      
      stmt.setInt(index++, invoiceline.getTaxType());
      stmt.setString(index++, invoiceline.isSubjectToMinimum() ? "Y" : "N");
      if (invoiceline.getTurnoverGroup() == null) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getTurnoverGroup().getID());
      }
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      if ((invoiceline.getRemark() != null) && (invoiceline.getRemark().length() > 300)) {
        invoiceline.setRemark(invoiceline.getRemark().substring(0, 300));
      }
      stmt.setString(index++, invoiceline.getRemark());
      stmt.setString(index++, invoiceline.isGenerated() ? "Y" : "N");
      stmt.setLong(index++, invoiceline.getInvoiceLineSubType());
      stmt.setInt(index++, invoiceline.getLossWeeksToGo());
      stmt.setString(index++, invoiceline.isCredit() ? "Y" : "N");
      if (invoiceline.getProcessingBusinessUnit() == null) {
        stmt.setNull(index++, 2);
      } else if (invoiceline.getProcessingBusinessUnit().getID() == -1L) {
        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
      } else {
        stmt.setLong(index++, invoiceline.getProcessingBusinessUnit().getID());
      }
      if ((invoiceline.getCreditedInvoiceLine() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getCreditedInvoiceLine().getID());
      }
      stmt.setLong(index++, invoiceline.getInventoryCategoryID());
      stmt.setString(index++, invoiceline.getInventoryCategoryCode());
      if (invoiceline.getBudgetCode() == null) {
        stmt.setNull(index++, 12);
      } else {
        stmt.setString(index++, invoiceline.getBudgetCode());
      }
      stmt.setDouble(index++, invoiceline.getOriginalAmount());
      if ((invoiceline.getContractPO() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getContractPO().getID());
        // The PO and contract info is loaded here because the next bind reads the contract's
        // purchase order type.
        this.pdContractPurchaseOrder.loadInfo(invoiceline.getContractPO());
        this.pdContract.loadInfo(invoiceline.getContractPO().getContract());
      }
      // This reads getContractPO() whenever a PO line is set, so a PO line without a PO throws
      // NullPointerException. Purchase order types 0 and 3 store no PO line.
      if ((invoiceline.getContractPOLine() == null) || (invoiceline.getContractPO().getContract().getPurchaseOrderType() == 0) || (invoiceline.getContractPO().getContract().getPurchaseOrderType() == 3)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getContractPOLine().getID());
      }
      stmt.setInt(index++, invoiceline.getRepairNumberOfMinutes());
      stmt.setDouble(index++, invoiceline.getRepairPricePerMinute());
      if (invoiceline.getContractCoefficient() == -999.0D) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoiceline.getContractCoefficient());
      }
      // On update, the ID is the last parameter. If no row is updated, NoDataFoundException is
      // thrown, while create only executes the statement.
      if (!createOperation)
      {
        stmt.setLong(index++, po.getID());
        
        int rows = stmt.executeUpdate();
        if (rows == 0) {
          throw new NoDataFoundException("Error", "");
        }
      }
      else
      {
        stmt.execute();
      }
      return id;
    }
    
    /**
     * Binds the product detail row for an invoice line, using the same statement shape for create
     * and update. The value po.getID() must already hold the INVOICELINE ID.
     */
    private long createOrStoreProductInfo(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception
    {
      long id = 0L;
      InvoiceLineProduct invoicelineproduct = (InvoiceLineProduct)po;
      if (invoicelineproduct.getProduct() == null) {
        stmt.setNull(1, 2);
        stmt.setNull(5, 12);
      } else {
        stmt.setLong(1, invoicelineproduct.getProduct().getID());
        String productShortDescr = invoicelineproduct.getProduct().getShortDescription();
        if ((productShortDescr != null) && (productShortDescr.length() > 6)) {
          productShortDescr = productShortDescr.substring(0, 6);
        }
        stmt.setString(5, productShortDescr);
      }
      if (invoicelineproduct.getSizeDefinition() == null) {
        stmt.setNull(2, 2);
        stmt.setNull(12, 12);
        stmt.setNull(15, 12);
      } else {
        stmt.setLong(2, invoicelineproduct.getSizeDefinition().getID());
        String sizeCode = invoicelineproduct.getSizeDefinition().getCode();
        if ((sizeCode != null) && (sizeCode.length() > 12)) {
          sizeCode = sizeCode.substring(0, 12);
        }
        String sizeDescription = invoicelineproduct.getSizeDefinition().getStrDescription();
        if ((sizeDescription != null) && (sizeDescription.length() > 30)) {
          sizeDescription = sizeDescription.substring(0, 30);
        }
        stmt.setString(12, sizeCode);
        stmt.setString(15, sizeDescription);
      }
      if (invoicelineproduct.getFinishingMethod() == null) {
        stmt.setNull(3, 2);
        stmt.setNull(14, 12);
        stmt.setNull(13, 12);
      } else {
        stmt.setLong(3, invoicelineproduct.getFinishingMethod().getID());
        String fmCode = invoicelineproduct.getFinishingMethod().getCode();
        if ((fmCode != null) && (fmCode.length() > 6)) {
          fmCode = fmCode.substring(0, 6);
        }
        String fmDescription = invoicelineproduct.getFinishingMethod().getStrDescription();
        if ((fmDescription != null) && (fmDescription.length() > 30)) {
          fmDescription = fmDescription.substring(0, 30);
        }
        stmt.setString(14, fmCode);
        stmt.setString(13, fmDescription);
      }
      if (invoicelineproduct.getWeighingCategory() == null) {
        stmt.setNull(4, 2);
      } else {
        stmt.setLong(4, invoicelineproduct.getWeighingCategory().getID());
      }
      if (invoicelineproduct.getWearerEmployment() == null)
      {
        stmt.setNull(6, 2);
        stmt.setNull(11, 2);
        stmt.setNull(7, 12);
        stmt.setNull(8, 12);
        stmt.setNull(9, 12);
        stmt.setNull(10, 2);
      }
      else
      {
        stmt.setLong(6, invoicelineproduct.getWearerEmployment().getID());
        // A wearer employment without a loaded wearer is logged and then filled from
        // WearerEmploymentLink instead.
        if (invoicelineproduct.getWearerEmployment().getWearer() == null)
        {
          ExceptionHandlerServer.addToLogOnly("WearerEmplyment should not be null during this invoice generation. LineType = " + (
            invoicelineproduct.getInvoiceLineType() != null ? invoicelineproduct.getInvoiceLineType().getID() : -1L) + "weEmploymentID = " + invoicelineproduct.getWearerEmployment().getID());
            
          // This repeats the outer null test, so it is always true here and the else branch never
          // runs.
          if (invoicelineproduct.getWearerEmployment().getWearer() == null)
          {
            // wearer not loaded: fetch number and name through the employment link
            WearerEmploymentLink wlink = new WearerEmploymentLink(invoicelineproduct.getWearerEmployment().getID());
            
            // The link is loaded on the statement's own connection, so it reads within the current
            // transaction. Only the wearer number and name come from it, and locker, bank and
            // employee number stay NULL.
            this.pdWearerEmploymentLink.loadRelatedInfo(stmt.getConnection(), wlink);
            stmt.setLong(11, wlink.getWearerNumber());
            stmt.setString(7, wlink.getWearerName());
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
            stmt.setNull(10, 2);
          }
          else
          {
            stmt.setNull(11, 2);
            stmt.setNull(7, 12);
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
            stmt.setNull(10, 2);
          }
        }
        else
        {
          stmt.setLong(11, invoicelineproduct.getWearerEmployment().getWearer().getWearerNumber());
          String wFullName = invoicelineproduct.getWearerEmployment().getWearer().getFullName();
          if ((wFullName != null) && (wFullName.length() > 40)) {
            wFullName = wFullName.substring(0, 40);
          }
          stmt.setString(7, wFullName);
          if (invoicelineproduct.getWearerEmployment().getLocker() != null)
          {
            String locker = invoicelineproduct.getWearerEmployment().getLocker().getLocker();
            if ((locker != null) && (locker.length() > 6)) {
              locker = locker.substring(0, 6);
            }
            String bank = invoicelineproduct.getWearerEmployment().getLocker().getBank();
            if ((bank != null) && (bank.length() > 6)) {
              bank = bank.substring(0, 6);
            }
            stmt.setString(8, locker);
            stmt.setString(9, bank);
          }
          else
          {
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
          }
          String adminNr = invoicelineproduct.getWearerEmployment().getWearer().getCustomerEmployeeNumber();
          if ((adminNr != null) && (adminNr.length() > 10)) {
            adminNr = adminNr.substring(0, 10);
          }
          stmt.setString(10, adminNr);
        }
      }
      // Columns 1 to 15 are bound by fixed position above and not in order, so the running index
      // starts at 16. Every later bind must keep the column order of the product statement.
      int idx = 16;
      



      stmt.setLong(idx++, invoicelineproduct.getInvoiceQtyColumn());
      



      stmt.setDouble(idx++, invoicelineproduct.getInventoryQty());
      // A delivered quantity of -999 is stored as 0, not NULL, and the object is changed to 0 as
      // well.
      if (invoicelineproduct.getDeliveredQty() == -999.0D) {
        invoicelineproduct.setDeliveredQty(0.0D);
      }
      stmt.setDouble(idx++, invoicelineproduct.getDeliveredQty());
      if (invoicelineproduct.getProductGroup() == null)
      {
        stmt.setNull(idx++, 12);
        stmt.setNull(idx++, 12);
      }
      else
      {
        String pgDescr = invoicelineproduct.getProductGroup().getStrDescription();
        if ((pgDescr != null) && (pgDescr.length() > 30)) {
          pgDescr = pgDescr.substring(0, 30);
        }
        String pgCode = invoicelineproduct.getProductGroup().getCode();
        if ((pgCode != null) && (pgCode.length() > 12)) {
          pgCode = pgCode.substring(0, 12);
        }
        stmt.setString(idx++, pgDescr);
        stmt.setString(idx++, pgCode);
      }
      stmt.setLong(idx++, invoicelineproduct.getAbusedQuantity());
      stmt.setLong(idx++, invoicelineproduct.getSoilQuantity());
      stmt.setInt(idx++, invoicelineproduct.getSoilCountMethod());
      stmt.setInt(idx++, invoicelineproduct.getBillingMethod());
      stmt.setLong(idx++, sysUserID);
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(idx++, invoicelineproduct.getDelayedEvenExchange());
      if (invoicelineproduct.getReplacementPrice() == -999.0D) {
        stmt.setNull(idx++, 2);
      } else {
        stmt.setDouble(idx++, invoicelineproduct.getReplacementPrice());
      }
      stmt.setInt(idx++, invoicelineproduct.getRelatedProduct());
      if ((invoicelineproduct.getDeliverySchemeCode() != null) && (invoicelineproduct.getDeliverySchemeCode().length() > 6)) {
        invoicelineproduct.setDeliverySchemeCode(invoicelineproduct.getDeliverySchemeCode().substring(0, 6));
      }
      stmt.setString(idx++, invoicelineproduct.getDeliverySchemeCode());
      stmt.setLong(idx++, invoicelineproduct.getSoil1());
      stmt.setLong(idx++, invoicelineproduct.getSoil2());
      stmt.setDouble(idx++, invoicelineproduct.getSoilAverage());
      stmt.setLong(idx++, invoicelineproduct.getMinQuantity());
      stmt.setDouble(idx++, invoicelineproduct.getMinPercentage());
      if (invoicelineproduct.getQtyOverUnderUse() != null) {
        stmt.setDouble(idx++, invoicelineproduct.getQtyOverUnderUse().doubleValue());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setDouble(idx++, invoicelineproduct.getAdjustmentDeliveredQty());
      stmt.setInt(idx++, invoicelineproduct.getPriceFactor());
      if (invoicelineproduct.getStartdate() != null) {
        stmt.setDate(idx++, invoicelineproduct.getStartdate());
      } else {
        // The value 91 is java.sql.Types.DATE.
        stmt.setNull(idx++, 91);
      }
      if (invoicelineproduct.getEnddate() != null) {
        stmt.setDate(idx++, invoicelineproduct.getEnddate());
      } else {
        stmt.setNull(idx++, 91);
      }
      if (invoicelineproduct.getBasePrice() == -999.0D) {
        stmt.setNull(idx++, 2);
      } else {
        stmt.setDouble(idx++, invoicelineproduct.getBasePrice());
      }
      if (invoicelineproduct.getInvoiceCorrectionType() != null) {
        stmt.setLong(idx++, invoicelineproduct.getInvoiceCorrectionType().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      if (invoicelineproduct.getCorrectedInvoiceHeader() != null) {
        stmt.setLong(idx++, invoicelineproduct.getCorrectedInvoiceHeader().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setInt(idx++, invoicelineproduct.getNumberOfWeeks());
      if (invoicelineproduct.getProductListPerCustomer() != null) {
        stmt.setLong(idx++, invoicelineproduct.getProductListPerCustomer().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setLong(idx++, invoicelineproduct.getSwingSuitBilledQty());
      // The special size group flag is bound only on create, so the create and update product
      // statements differ in parameter count. The line ID is always bound last.
      if (createOperation) {
        stmt.setString(idx++, invoicelineproduct.isSpecialSizeGroupPrice() ? "Y" : "N");
      }
      // The product row reuses the InvoiceLine ID that createOrStore has already set on the
      // object. This method therefore has to run after createOrStore.
      stmt.setLong(idx++, invoicelineproduct.getID());
      
      stmt.execute();
      
      return invoicelineproduct.getID();
    }
    
    /**
     * Binds the various-line detail row. On create the ID comes first, and on update it comes
     * last. A transaction type or percentage of -999 is stored as NULL.
     */
    private long createOrStoreVarInfo(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception
    {
      long id = 0L;
      InvoiceLineVarious invoicelinevarious = (InvoiceLineVarious)po;
      int index = 1;
      if (createOperation) {
        stmt.setLong(index++, invoicelinevarious.getID());
      }
      if (invoicelinevarious.getTransactionType() == -999) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setInt(index++, invoicelinevarious.getTransactionType());
      }
      // The transaction date has no null check here, unlike the optional dates on product lines.
      stmt.setDate(index++, invoicelinevarious.getTransactionDate());
      if (invoicelinevarious.getPercentage() == -999.0D) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoicelinevarious.getPercentage());
      }
      stmt.setDouble(index++, invoicelinevarious.getOverAmount());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setDouble(index++, invoicelinevarious.getMinimumAmount());
      stmt.setDouble(index++, invoicelinevarious.getMaximumAmount());
      if (!createOperation) {
        stmt.setLong(index++, invoicelinevarious.getID());
      }
      stmt.execute();
      
      return invoicelinevarious.getID();
    }
    
    /**
     * Inserts the base line first, so its ID exists before the subtype row and the special charges
     * that reference it are written.
     */
    @Override
    public long create(PreparedStatement stmt, InvoiceLine po, long sysUserID)
      throws Exception
    {
      long id = createOrStore(stmt, po, sysUserID, true);
      PreparedStatement stmt1 = null;
      PreparedStatement stmt2 = null;
      
      // All special charges of the line share one timestamp.
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      try
      {
        // Each subtype test is its own if statement, so exactly one applies only while the
        // subtypes stay disjoint. If two matched, the first statement would be replaced without
        // being closed.
        if ((po instanceof InvoiceLineProduct))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_PRODUCT_LINE);
          createOrStoreProductInfo(stmt1, po, sysUserID, true);
        }
        if ((po instanceof InvoiceLineVarious))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_VAR_LINE);
          createOrStoreVarInfo(stmt1, po, sysUserID, true);
        }
        if ((po instanceof InvoiceLineExcessAmount))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_EXCESS_AMOUNT_LINE);
          createOrStoreExcessAmountInfo(stmt1, po, sysUserID, true);
        }
        InvoiceLine il = po;
        if ((il.getAllSpecialCharges() != null) && (il.getAllSpecialCharges().size() != 0))
        {
          stmt2 = Transaction.getConnection().prepareStatement(this.ADD_SPEC_CHARGE);
          // Each special charge becomes one row keyed by the new line ID and the charge code. A
          // null or empty charge list writes nothing.
          for (Iterator it = il.getAllSpecialCharges().iterator(); it.hasNext();)
          {
            SpecialCharge sc = (SpecialCharge)it.next();
            
            stmt2.setLong(1, id);
            stmt2.setString(2, sc.getCode());
            stmt2.setLong(3, sysUserID);
            stmt2.setTimestamp(4, timestamp);
            
            stmt2.execute();
          }
        }
      }
      catch (Exception ex)
      {
        // Failures in the subtype or charge inserts are passed to the handler and not rethrown
        // here, so the ID is still returned. The base row from createOrStore is not undone by this
        // method.
        ExceptionHandlerServer.handle(ex);
      }
      finally
      {
        // Both statements are closed even when an insert fails.
        if (stmt1 != null) {
          stmt1.close();
        }
        if (stmt2 != null) {
          stmt2.close();
        }
      }
      return id;
    }
}
