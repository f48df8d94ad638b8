package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.IntegrityConstraintException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate object used loading InvoiceLine.
 *
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine
{

	// Query texts are assigned in the constructor
	private final String LOAD_PRODUCT_LINE;

    private final String LOAD_VAR_LINE;

    private final String LOAD_EXCESS_AMOUNT_LINE;

	private IPDInvoiceLineCurrency pdInvoiceLineCurrency;
    /**
     * Loads any special charge applied to InvoiceLine
     * @param invoiceline
     * @throws ServerArchipelException
     */
    private void loadAllSpecialCharge(InvoiceLine invoiceline) throws ServerArchipelException
	{
		ResultSet rsSpecialCharge = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmtSpecialCharge = null;
		try
		{
			// Left outer joins keep every special charge code stored on the line, even without a
			// SPECIALCHARGE row or a customer price. In those cases the ID, minimum or maximum
			// columns come back null.
			String sqlStatementSpecialCharge = "select SPECIALCHARGECODE,\r\n" + 
					"       SC.SPECIALCHARGE_ID,\r\n" + 
					"       COALESCE(CSCP.MINIMUMAMOUNT, SC.MINIMUMAMOUNT),\r\n" + 
					"       COALESCE(CSCP.MAXIMUMAMOUNT, SC.MAXIMUMAMOUNT)\r\n" + 
					"  from SPECIALCHARGEPERINVLINE SCINV\r\n" + 
					"  left outer join SPECIALCHARGE SC\r\n" + 
					"    on SCINV.SPECIALCHARGECODE = SC.CODE\r\n" + 
					"  left outer join CUSTOMERSPECIALCHARGEPRICE CSCP\r\n" + 
					"    on CSCP.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\r\n" + 
					"    and CSCP.STARTDATE <= ? \r\n" + 
					"    and CSCP.CUSTOMER_ID = ? \r\n" + 
					"  where SCINV.INVOICELINE_ID = ? \r\n" + 
					"  order by SC.SPECIALCHARGE_ID asc, CSCP.STARTDATE desc";

			stmtSpecialCharge = con.prepareStatement(sqlStatementSpecialCharge);
			// Parameters bind in SQL order: header end date limits which customer prices apply,
			// then customer ID, then this line's ID. The invoice header and its customer must
			// already be set, or this fails before the query runs.
			stmtSpecialCharge.setDate(1,  invoiceline.getInvoiceHeader().getEndDate());
			stmtSpecialCharge.setLong(2,  invoiceline.getInvoiceHeader().getCustomer().getID());
			stmtSpecialCharge.setLong(3,  invoiceline.getID());
			
			rsSpecialCharge = stmtSpecialCharge.executeQuery();
			// The fetch size is only a sizing hint for the set. Its value does not limit how many
			// rows are read.
			Set<SpecialCharge> allSpecialCharges = new HashSet<>(rsSpecialCharge.getFetchSize());
			while (rsSpecialCharge.next())
			{

				SpecialCharge specialCharge = new SpecialCharge();
				specialCharge.setCode(rsSpecialCharge.getString(1));
				specialCharge.setFixedAmount(false);
				long scID = rsSpecialCharge.getLong(2);
				
				// The ID is set only when a matching SPECIALCHARGE row exists. Otherwise the
				// charge keeps only its code.
				if (!rsSpecialCharge.wasNull())
				{
					specialCharge.setID(scID);
				}
				
				// A customer price in force on the header end date takes priority over the special
				// charge's default minimum; COALESCE falls back to the default. When both are
				// null, the charge is marked as having no minimum and the amount is stored as 0.0,
				// so 0.0 alone does not mean "no minimum".
				double min = rsSpecialCharge.getDouble(3);
				if (rsSpecialCharge.wasNull())
				{
					specialCharge.setHasMinim(false);
					specialCharge.setMinimumAmount(0.0);
				}
				else {
					specialCharge.setHasMinim(true);
					specialCharge.setMinimumAmount(min);
				}
				
				// The maximum follows the same rule as the minimum, using the has-maximum flag to
				// tell "no maximum" apart from 0.0.
				double max = rsSpecialCharge.getDouble(4);
				if (rsSpecialCharge.wasNull())
				{
					specialCharge.setHasMaxim(false);
					specialCharge.setMaximumAmount(0.0);
				}
				else {
					specialCharge.setHasMaxim(true);
					specialCharge.setMaximumAmount(max);
				}

				
				// A charge with several customer price rows (different start dates) yields one
				// object per row. Whether these collapse into one depends on SpecialCharge
				// equality, which the set applies.
				allSpecialCharges.add(specialCharge);
			}

			// The list order follows the set's iteration order, not the SQL ordering.
			invoiceline.setAllSpecialCharges(new ArrayList<>(allSpecialCharges));
			
		} catch (Exception e)
		{
			// Errors are passed to the handler and the method returns without setting the special
			// charges, so the line keeps whatever list it had before.
			ExceptionHandlerServer.handle(e);
			return;
		} finally
		{
			DbUtils.close(rsSpecialCharge, stmtSpecialCharge);
		}
	}

	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void loadInfo(InvoiceLine obj) throws ServerArchipelException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
		long sysUserID = 0;

        try
        {
            conn = Transaction.getConnection();
            // The base LOAD query always runs first and fills the common InvoiceLine fields. The
            // subtype queries below then add to the same object.
            stmt = conn.prepareStatement(LOAD);
            loadInfo(stmt, obj);

            if (obj instanceof InvoiceLineProduct) {
                // Each subtype gets its own statement. The previous one is closed first so only
                // one statement is open at a time, and the finally block closes the last.
                DbUtils.close(stmt);
                stmt = conn.prepareStatement(LOAD_PRODUCT_LINE);
                loadProductInfo(stmt, obj);
			}
            if (obj instanceof InvoiceLineVarious) {
                DbUtils.close(stmt);
                stmt = conn.prepareStatement(LOAD_VAR_LINE);
                loadVarInfo(stmt, obj);
            }

			if (obj instanceof InvoiceLineExcessAmount) {
				DbUtils.close(stmt);
				stmt = conn.prepareStatement(LOAD_EXCESS_AMOUNT_LINE);
				loadExcesssAmountInfo(stmt, obj);
			}

        } catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        } finally
        {
            DbUtils.close(stmt);
        }
    }

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLine po) throws Exception 
	{
		ResultSet rs = null;
		try 
		{
			InvoiceLine invoiceline = (InvoiceLine) po;
			int idx = 1;
			// idx starts at 1 for the single ID parameter. After the increment it is 2, so result
			// columns are read from 2 onward; column 1 of LOAD is skipped. The column order in
			// LOAD must match the order of the reads below exactly.
			stmt.setLong(idx++, invoiceline.getID());

			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			long invoiceHeaderID=rs.getLong(idx++);

			if (rs.wasNull())
				invoiceline.setInvoiceHeader(null);
			else
				invoiceline.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));

			invoiceline.setLineNumber(rs.getInt(idx++));

			long invoiceLineTypeID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setInvoiceLineType(null);
			else
				invoiceline.setInvoiceLineType(new InvoiceLineType(invoiceLineTypeID));

			invoiceline.setCode(rs.getString( idx++));
			invoiceline.setDescription(rs.getString( idx++));
			invoiceline.setAdjustmentAmount(rs.getDouble( idx++));
			invoiceline.setAdjustmentPrice(rs.getDouble( idx++));

			invoiceline.setAdjustmentBilledQty(rs.getDouble( idx++));
			invoiceline.setExtend("Y".equals(rs.getString( idx++)));
			invoiceline.setAmount(rs.getDouble( idx++));
			invoiceline.setDiscountPercentage(rs.getDouble( idx++));
			double price=rs.getDouble( idx++);

			// A null price is stored as -999, so callers can tell "no price" apart from a price of
			// 0.
			if (rs.wasNull())
				invoiceline.setPrice(-999);
			else
				invoiceline.setPrice(price);

			invoiceline.setBilledQty(rs.getDouble( idx++));
			long adjReasonID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setAdjustmentReason(null);
			else
				invoiceline.setAdjustmentReason(new ReasonCode(adjReasonID));

			String taxGroupCode=rs.getString( idx++);

			if (!rs.wasNull())
			{
				invoiceline.setTaxGroup(new TaxGroup());
				invoiceline.getTaxGroup().setCode(taxGroupCode);
			}
			else
				invoiceline.setTaxGroup(null);

			invoiceline.setTaxType(rs.getInt( idx++));

			invoiceline.setSubjectToMinimum("Y".equals(rs.getString( idx++)));

			long turnoverGroupID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setTurnoverGroup(null);
			else
				invoiceline.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
            
            invoiceline.setSystemUserID(rs.getLong( idx++));
            invoiceline.setTimestamp(rs.getTimestamp( idx++));
            invoiceline.setRemark(rs.getString( idx++));
            invoiceline.setGenerated("Y".equals(rs.getString( idx++)));

			invoiceline.setInvoiceLineSubType(rs.getLong( idx++));
			invoiceline.setLossWeeksToGo(rs.getInt( idx++));
			invoiceline.setCredit("Y".equals(rs.getString( idx++)));

			long processingBusinessUnitID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setProcessingBusinessUnit(null);
			else
				invoiceline.setProcessingBusinessUnit(new BusinessUnit(processingBusinessUnitID));

			long creditInvLineID=rs.getLong( idx++);

			// A credited line is always created as an InvoiceLineProduct reference, whatever the
			// actual subtype of the credited line.
			if (rs.wasNull())
				invoiceline.setCreditedInvoiceLine(null);
			else
				invoiceline.setCreditedInvoiceLine(new InvoiceLineProduct(creditInvLineID));

			invoiceline.setInventoryCategoryID(rs.getLong( idx++));
			invoiceline.setInventoryCategoryCode(rs.getString( idx++));

			String budgetCode = rs.getString( idx++);

			if (rs.wasNull())
				invoiceline.setBudgetCode(null);
			else
				invoiceline.setBudgetCode(budgetCode);

			invoiceline.setOriginalAmount(rs.getDouble( idx++));


			long contractPOID=rs.getLong( idx++);
			if (rs.wasNull())
				invoiceline.setContractPO(null);
			else
				invoiceline.setContractPO(new ContractPurchaseOrder(contractPOID));

			// contractPOID is reused here for the purchase order line ID, read from the next
			// column.
			contractPOID=rs.getLong( idx++);
			if (rs.wasNull())
				invoiceline.setContractPOLine(null);
			else
				invoiceline.setContractPOLine(new ContractPurchaseOrderLine(contractPOID));
			
			invoiceline.setRepairNumberOfMinutes(rs.getInt(idx++));
			invoiceline.setRepairPricePerMinute(rs.getDouble(idx++));
			double contractCoefficient=rs.getDouble( idx++);
			// A null coefficient is stored as -999, the same marker used for price.
			if (rs.wasNull())
				invoiceline.setContractCoefficient(-999);
			else
				invoiceline.setContractCoefficient(contractCoefficient);

		}finally
		{
			DbUtils.close(rs);
		}
	}

    /**
     * Loads Invoice Line Product (Product, Size Definition etc.)
     */    
    private void loadProductInfo(PreparedStatement stmt, PersistentObject po) throws Exception
	{
		ResultSet rs = null;
		try
		{
			InvoiceLineProduct invoicelineproduct = (InvoiceLineProduct)po;
			// Parameter 1 is the session language, which picks the description text. Parameter 2
			// is the line ID.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, invoicelineproduct.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			// Result columns are read by fixed position and not in order, for example 13 then 16
			// for the size definition, 15 then 14 for the finishing method, and 46 before 45.
			// LOAD_PRODUCT_LINE must keep this exact column layout.
			long idProduct = rs.getLong(2);
			if (rs.wasNull())
				invoicelineproduct.setProduct(null);
			else
			{
				invoicelineproduct.setProduct(new Product(idProduct));
				invoicelineproduct.getProduct().setShortDescription(rs.getString(6));
				// The product code and description are copied from the invoice line itself, not
				// read from the product columns.
				invoicelineproduct.getProduct().setCode(invoicelineproduct.getCode());
				invoicelineproduct.getProduct().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),invoicelineproduct.getDescription()));
			}
			long idSizeDefinition = rs.getLong(3);
			if (rs.wasNull())
				invoicelineproduct.setSizeDefinition(null);
			else
			{
				invoicelineproduct.setSizeDefinition(new SizeDefinition(idSizeDefinition));
				invoicelineproduct.getSizeDefinition().setCode(rs.getString(13));
				invoicelineproduct.getSizeDefinition().addDescription(new DescriptionObject('X',null,rs.getString(16)));
			}
			long idFinMeth = rs.getLong(4);
			if (rs.wasNull())
				invoicelineproduct.setFinishingMethod(null);
			else
			{
				invoicelineproduct.setFinishingMethod(new FinishingMethod(idFinMeth));
				invoicelineproduct.getFinishingMethod().setCode(rs.getString(15));
				invoicelineproduct.getFinishingMethod().addDescription(new DescriptionObject('X',null,rs.getString(14)));
			}
			long idWeighCateg = rs.getLong(5);
			if (rs.wasNull())
				invoicelineproduct.setWeighingCategory(null);
			else
			{
				invoicelineproduct.setWeighingCategory(new WeighingCategory(idWeighCateg));
			}
			long idWearerEmp = rs.getLong(7);

			if (rs.wasNull())
				invoicelineproduct.setWearerEmployment(null);
			else
			{
				invoicelineproduct.setWearerEmployment(new WearerEmployment(idWearerEmp));
				// Only the wearer and locker fields needed for display are filled. The objects are
				// otherwise empty.
				invoicelineproduct.getWearerEmployment().setWearer(new Wearer());
				invoicelineproduct.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(12));
				invoicelineproduct.getWearerEmployment().getWearer().setFullName(rs.getString(8));
				invoicelineproduct.getWearerEmployment().setLocker(new Locker());
				invoicelineproduct.getWearerEmployment().getLocker().setLocker(rs.getString(9));
				invoicelineproduct.getWearerEmployment().getLocker().setBank(rs.getString(10));
				invoicelineproduct.getWearerEmployment().getWearer().setCustomerEmployeeNumber(rs.getString(11));
			}
			invoicelineproduct.setInvoiceQtyColumn(rs.getLong(17));
			invoicelineproduct.setInventoryQty(rs.getDouble(18));
			invoicelineproduct.setDeliveredQty(rs.getDouble(19));
			// A ProductGroup is always created, even when its columns are null.
			invoicelineproduct.setProductGroup(new ProductGroup());
			invoicelineproduct.getProductGroup().setCode(rs.getString(21));
			invoicelineproduct.getProductGroup().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(20)));
			invoicelineproduct.setAbusedQuantity(rs.getLong(22));
			invoicelineproduct.setSoilQuantity(rs.getLong(23));
			invoicelineproduct.setSoilCountMethod(rs.getInt(24));

			invoicelineproduct.setBillingMethod(rs.getInt(25));

			invoicelineproduct.setSystemUserID(rs.getLong(26));
			invoicelineproduct.setTimestamp(rs.getTimestamp(27));
			invoicelineproduct.setDelayedEvenExchange(rs.getInt(28));
			invoicelineproduct.setReplacementPrice(rs.getDouble(29));

			// wasNull refers to column 29, so a null replacement price is overwritten with the
			// -999 marker.
			if (rs.wasNull())
				invoicelineproduct.setReplacementPrice(-999);

			invoicelineproduct.setRelatedProduct(rs.getInt(30));
			
			invoicelineproduct.setDeliverySchemeCode(rs.getString(31));
			invoicelineproduct.setSoil1(rs.getLong(32));
			invoicelineproduct.setSoil2(rs.getLong(33));
			invoicelineproduct.setSoilAverage(rs.getDouble(34));
			invoicelineproduct.setMinQuantity(rs.getLong(35));
			invoicelineproduct.setMinPercentage(rs.getDouble(36));
			
			double qtyUnder = rs.getDouble(37);
            // Over/under use stays null when the column is null, unlike most doubles here, which
            // default to 0.
            if(!rs.wasNull())
                invoicelineproduct.setQtyOverUnderUse(qtyUnder);
            else
                invoicelineproduct.setQtyOverUnderUse(null);
			
			invoicelineproduct.setAdjustmentDeliveredQty(rs.getDouble(38));
			
			invoicelineproduct.setPriceFactor(rs.getInt(39));
			invoicelineproduct.setStartdate(rs.getDate(40));
			invoicelineproduct.setEnddate(rs.getDate(41));
			invoicelineproduct.setBasePrice(rs.getDouble(42));

			long invoiceCorrectionType = rs.getLong(43);
			if (rs.wasNull())
				invoicelineproduct.setInvoiceCorrectionType(null);
			else
				invoicelineproduct.setInvoiceCorrectionType(new InvoiceCorrectionType(invoiceCorrectionType));
							
			long correctedInvoiceHeader = rs.getLong(44);
			if (rs.wasNull())
				invoicelineproduct.setCorrectedInvoiceHeader(null);
			else
				invoicelineproduct.setCorrectedInvoiceHeader(new InvoiceHeader(correctedInvoiceHeader));

			long plpcID = rs.getLong(46);
			if (rs.wasNull())
				invoicelineproduct.setProductListPerCustomer(null);
			else
				invoicelineproduct.setProductListPerCustomer(new ProductListPerCustomer(plpcID));

			invoicelineproduct.setNumberOfWeeks(rs.getInt(45));


			invoicelineproduct.setSwingSuitBilledQty(rs.getLong(47));

			// Laundry product fields are read only when a product is present.
			if (invoicelineproduct.getProduct()!=null) {
				invoicelineproduct.setLaundryProductCode(rs.getString(48));
				invoicelineproduct.setLaundryProductDescription(rs.getString(49));
			}

		}finally
		{
			DbUtils.close(rs);
		}
	}

    
    /**
     * Loads the various invoiceline
     * @param stmt
     * @param po
     * @throws Exception
     */
    private void loadVarInfo(PreparedStatement stmt, PersistentObject po) throws Exception 
	{
		ResultSet rs = null;
		try
		{
			InvoiceLineVarious invoicelinevarious = (InvoiceLineVarious)po;
			stmt.setLong(1, invoicelinevarious.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			int transType = rs.getInt(2);
			// A null transaction type is stored as -999.
			if (rs.wasNull())
				invoicelinevarious.setTransactionType(-999);
			else
				invoicelinevarious.setTransactionType(transType);
			invoicelinevarious.setTransactionDate(rs.getDate(3));
			invoicelinevarious.setPercentage(rs.getDouble(4));
            invoicelinevarious.setOverAmount(rs.getDouble(5));
            invoicelinevarious.setSystemUserID(rs.getLong(6));
            invoicelinevarious.setTimestamp(rs.getTimestamp(7));
			invoicelinevarious.setMinimumAmount(rs.getDouble(8));
			invoicelinevarious.setMaximumAmount(rs.getDouble(9));

		}finally
		{
			DbUtils.close(rs);
		}
	}


	@Override
	public void loadDetails(InvoiceLine po) throws ServerArchipelException 
	{
		InvoiceLine invoiceLine = (InvoiceLine) po;
		// The invoice line type is loaded unconditionally, so it is expected to be non-null here.
		genericLoadInfo(invoiceLine.getInvoiceLineType());
		if (invoiceLine.getProcessingBusinessUnit()!=null)
			genericLoadInfo(invoiceLine.getProcessingBusinessUnit());
		invoiceLine.setAllAdjustments(genericLoadAll(po.getID(),InvoiceLineAdjust.class));
		// Contract references are loaded only when they have a positive ID.
		if (invoiceLine.getContractPO()!=null && invoiceLine.getContractPO().getID() > 0)
			genericLoad(invoiceLine.getContractPO());
		if (invoiceLine.getContractPOLine()!=null && invoiceLine.getContractPOLine().getID() > 0)
			genericLoad(invoiceLine.getContractPOLine());

		if(invoiceLine instanceof InvoiceLineExcessAmount ){
			// Rest amounts for the client are fetched only when the excess amount line has an
			// invoice customer with a positive ID.
			if (((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer() != null && ((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer().getID() > 0) {
				SelectionCriteria scr = new SelectionCriteria();
            	scr.addCondition("invoicecustomer_link_id", 1, Long.valueOf(((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer().getID()), 9);
            	((InvoiceLineExcessAmount )invoiceLine).setAllClientRestAmounts(getCollectionForClientRestExcessAmounts(scr));
			}
		}


		if (hasInvoiceCurrency())
			invoiceLine.setAllInvoiceLineCurrency(pdInvoiceLineCurrency.getCollectionWithInvoiceHeaderCurrency(invoiceLine.getID()));

	}

	@Override
	public long createInfo(InvoiceLine obj) throws ServerArchipelException {
		try {
			return super.createInfo(obj);
		}catch (IntegrityConstraintException ice){
			// Only product and various lines add detail to the message. For other subtypes
			// addMessage stays null, and string concatenation adds the text "null" to the message.
			String addMessage = null;
			if (obj instanceof InvoiceLineProduct) {
				// product integrity error
				InvoiceLineProduct ilp = (InvoiceLineProduct) obj;
				addMessage = getServerResourceBundle().getString("msgProduct") + " " + ((ilp.getProduct() != null) ? ilp.getProduct().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Size") + " " + ((ilp.getSizeDefinition() != null) ? ilp.getSizeDefinition().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Fin_Meth") + " " + ((ilp.getFinishingMethod() != null) ? ilp.getFinishingMethod().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Weighing_Category") + " " + ((ilp.getWeighingCategory() != null) ? ilp.getWeighingCategory().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Wearer_Employment") + " " + ((ilp.getWearerEmployment() != null) ? String.valueOf(ilp.getWearerEmployment().getWearer().getWearerNumber()) : "null");
			}
			if (obj instanceof InvoiceLineVarious) {
				// various line integrity error
				InvoiceLineVarious ilv = (InvoiceLineVarious)obj;
				addMessage=getServerResourceBundle().getString("msgVarious_invoice_line");
			}
			//translates the correct error
			throw new IntegrityConstraintException(ice.getMessage() + addMessage, ice.getOriginalMessage());
		}
	}

	@Override
	protected void actionsAfterStorePO(InvoiceLine obj) throws ServerArchipelException {
		InvoiceLine invoiceLine = (InvoiceLine) obj;
		// The adjustments are stored after the line itself, so they can refer to the line's ID.
		genericStoreAll(invoiceLine.getID(),invoiceLine.getAllAdjustments());
	}

}
