package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Reads AR transactions and related customer, route, currency and plant data in a fixed column
 * order that the row mapping below depends on.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
{
	@Override
	public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException
	{
		// The connection comes from the current transaction and is not closed here; only the
		// result set and statement are.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long billToOrPayByCust_ID = -1;
        // -1 means the session has no current business unit, and then no business unit filter is
        // added.
        long businessUnitId = (getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1);

		try
		{
			
			if(sc != null)
			{
				// This condition is taken out of the criteria so getSQLWhere does not render it.
				// Its value drives the X subquery and the second bound parameter instead.
				SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
				if(co != null)
				{
					billToOrPayByCust_ID = ((Long)co.value);
					sc.removeCondition(co);
				}
			}
			
			boolean isOpenSet = false;
			boolean isOpen = true;
			// Only the first field of the criteria is checked for open or closed. The flag is
			// removed so the generic WHERE builder does not see it.
			if(sc != null && sc.getField(0).equals("open"))
			{
				isOpen = true;
				isOpenSet = true;
				sc.removeCondition("open", 1, "null", 9);
			}
			if(sc != null && sc.getField(0).equals("closed"))
			{
				isOpen = false;
				isOpenSet = true;
				sc.removeCondition("closed", 1, "null", 9);
			}

			// Every column added, removed or reordered here must be matched in the index-based
			// reads in the loop below.
			String sqlStatement =
				"SELECT A.ARTRANSACTION_ID,"
				+"\n       A.BUSINESSUNIT_ID,"
				+"\n       A.PROCESSBUSINESSUNIT_ID,"
				+"\n       A.ARTRANSACTIONDATE,"
				+"\n       A.REMITIDENTIFICATION,"
				+"\n       A.BILLTOCUSTOMER_LINK_ID,"
				+"\n       A.AMOUNT,"
				+"\n       A.TOTALAPPLIEDAMOUNT, "
				+"\n       A.PAYMENTTYPE,"
				+"\n       A.INVOICENUMBER,"
				+"\n       A.Debitcredit,"
				+"\n       A.ARTRANSACTIONTYPE_ID,"
				+"\n       C.TYPENUMBER,"
				+"\n       A.Arbalance_Id,"
				+"        A.REMARK, "
				+"  \n       A.SYSTEMUSER_ID,"
				+"\n       A.TIMESTAMP, "
				+"\n" + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR,"
				+"        CURRENCY.CODE,"
				+"\n       CURRENCY.INVOICEAMOUNTDECIMALS,"
				+"        A.ROUTE_ID, "
				+"\n       ROUTE.ROUTENUMBER,"
				+"\n       A.BILLTOCUSTOMER_LINK_ID, "
				+"\n       CL1.CUSTOMERNUMBER,"
				+"\n       CL1.NAME,"
				+"\n       A.DELTOCUSTOMER_LINK_ID,"
				+"\n       CL2.CUSTOMERNUMBER,"
				+"\n       CL2.NAME,"
				+"\n       PROCBU.CODE,"
				+"\n       PROCBU.DESCRIPTION,"
				+"\n       PLANT.Code,"
				+"\n       PLANT.Name, "
				+"     (SELECT IHE.PAYMENTTERMSDUEDATE "
				+" FROM INVOICEHEADEREXTRAINFO IHE WHERE A.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ),"
				+"        originalArTrans.artransaction_id, originalArTrans.ARTRANSACTIONDATE,"+getCFsDescriptionSubSelect("originalArTrans.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR  , remitbatch.batchnumber "
				+"\n  FROM ARTRANSACTION A    "
				+"\n  left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID "
				+"\n  left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID "
				+"\n   left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id"
				+"\n" +	
				(billToOrPayByCust_ID > -1
					?	  "    ,(select a.artransaction_id, a.billtocustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a"
						+ "\n     where (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    union"
						+ "\n    select a.artransaction_id, c.paybycustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a, customerbillinginfo c"
						+ "\n     where a.billtocustomer_link_id = c.customer_id"
						+ "\n       and c.customer_id <> c.paybycustomer_link_id"
						+ "\n       and a.invoiceheader_id is null"
						+ "\n       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    union"
						+ "\n    select a.artransaction_id, ihe.paybycustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a, invoiceheaderextrainfo ihe"
						+ "\n     where a.invoiceheader_id = ihe.invoiceheader_id "
						+ "\n       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    ) X"
					: " ")
				+", CUSTOMER_LINK CL1, ARTRANSACTIONTYPE C, CURRENCY, BUSINESSUNIT PROCBU, ARTRANSACTION originalArTrans, PLANT "
				+ "\n "
				+ ( billToOrPayByCust_ID > -1 ? " ,CUSTOMERBILLINGINFO CustBI " : " ") +" WHERE A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID"
				+"\n   AND A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID"
				+"\n   AND A.CURRENCY_ID = CURRENCY.CURRENCY_ID   AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID    AND A.ORIGINALTRANSACTION_ID = originalArTrans.Artransaction_Id "
				+ "\n   AND PROCBU.Plant_Id = PLANT.Plant_Id "
				+ "\n   AND C.TYPENUMBER <> 2 \n" +
				( (!allBu && businessUnitId != -1) ? " AND A.BUSINESSUNIT_ID =  ? " : " ") + ( billToOrPayByCust_ID > -1 ? "  AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n  AND A.ARTRANSACTION_ID = X.ARTRANSACTION_ID\n  AND x.selected_customer_id = ?  " : " ");

			// Limits results to credit rows whose type is not predefined, or is predefined with
			// type number 5.
			if(sc != null && sc.getField(0).equals("applied_payments"))
			{
				sqlStatement += " AND A.DEBITCREDIT = 'C' AND (C.PREDEFINED <> 'Y' OR (C.PREDEFINED = 'Y' and C.TYPENUMBER = 5 ) ) \n";
				sc.removeCondition("applied_payments", 1, "null", 9);
			}
			
			if(sc != null && sc.getConditionForField("not_child_consolid") != null)
			{
				sqlStatement += " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
				sc.removeCondition("not_child_consolid", 1, "null", 9);
			}

			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);				
        
			sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
			stmt = con.prepareStatement(sqlStatement);

            // Bind order follows placeholder order: business unit first, then customer, then the
            // criteria values starting at whatever index is left.
            int idx = 1;
            if(!allBu && businessUnitId != -1)
	        	stmt.setLong(idx++, businessUnitId);
    		if(billToOrPayByCust_ID > -1)
    			stmt.setLong(idx++, billToOrPayByCust_ID);

			if( sqlWhere != null)
				doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();

			al = new ArrayList();
			ARTransaction artransaction = null;

			while(rs.next())
			{
				// Column positions reset for each row. Every branch below must consume the same
				// number of columns, so a null key skips its dependent columns with idx++.
				idx = 1;
			
				long artrans_id = rs.getLong(idx++);
				artransaction = new ARTransaction(artrans_id);
				artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setArtransactionDate(rs.getDate(idx++));
				artransaction.setRemitIdentification(rs.getString(idx++));
				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
				artransaction.setAmount(rs.getDouble(idx++));
				artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
				artransaction.setPaymenttype(rs.getInt(idx++));
				artransaction.setInvoiceNumber(rs.getLong(idx++));
				artransaction.setDebitCredit(rs.getString(idx++));
				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				long arBalance_id = rs.getLong(idx++);
				if ( rs.wasNull() )
					artransaction.setARBalance(null);
				else
					artransaction.setARBalance(new ARBalance(arBalance_id));
				artransaction.setRemark(rs.getString(idx++));
				artransaction.setSystemUserID(rs.getLong(idx++));
				artransaction.setTimestamp(rs.getTimestamp(idx++));
				
				// Only the description in the current session language is loaded.
				ArrayList allDescriptions = new ArrayList();
				allDescriptions.add(new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(idx++)));
				artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
				artransaction.setCurrency(new Currency());

				artransaction.getCurrency()
						.setCode(rs.getString(idx++));
				artransaction.getCurrency()
						.setInvoiceAmountDecimals(rs.getInt(idx++));

				// A null route skips the route number column.
				long id = rs.getLong(idx++);
				if (rs.wasNull())
				{
					artransaction.setRoute(null);
					idx++;
				}
				else
				{
					artransaction.setRoute(new Route(id));
					artransaction.getRoute()
						.setRouteNumber(rs.getInt(idx++));
				}
				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
				artransaction.getBillToCustomerLinK()
						.setCustomerNumber(rs.getLong(idx++));
				artransaction.getBillToCustomerLinK()
						.setName(rs.getString(idx++));

				// A null delivery customer skips both its number and its name columns.
				id = rs.getLong(idx++);
				if (rs.wasNull())
				{
					artransaction.setDelToCustomerLink(null);
					idx++; idx++;
				}
				else
				{
					artransaction.setDelToCustomerLink(new CustomerLink(id, -1));
					artransaction.getDelToCustomerLink() .setCustomerNumber(rs.getLong(idx++));
					artransaction.getDelToCustomerLink().setName(rs.getString(idx++));
				}
				artransaction.getProcessBusinessUnit()
						.setCode(rs.getString(idx++));
				artransaction.getProcessBusinessUnit()
						.setDescription(rs.getString(idx++));
				artransaction.getProcessBusinessUnit().setPlant(new Plant());
				artransaction.getProcessBusinessUnit().getPlant()
						.setCode(rs.getString(idx++));
				artransaction.getProcessBusinessUnit().getPlant()
						.setName(rs.getString(idx++));
				// A due date is only found when the transaction has an invoice with extra info.
				// Otherwise no invoice header is set.
				Date d = rs.getDate(idx++);
				if(!rs.wasNull())
				{
					artransaction.setInvoiceHeader(new InvoiceHeader());
					artransaction.getInvoiceHeader().setPaymentTermsDueDate(d);
				}
				else
				{
					artransaction.setInvoiceHeader(null);
				}
				
				long originalArTrans_id = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					// When a transaction is its own original, the original date and description
					// are left null but their two columns are still skipped.
					if(originalArTrans_id != artrans_id)
					{
						artransaction.setOriginalArtransactionDate(rs.getDate(idx++));
						artransaction.setOriginalArtransTypeDesc(rs.getString(idx++));
					}
					else 
					{
						artransaction.setOriginalArtransactionDate(null);
						artransaction.setOriginalArtransTypeDesc(null);
						idx++; idx++;
					}
				}
				
				long remitBatchNo = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					artransaction.setRemitBatch(new RemitBatch());
					artransaction.getRemitBatch().setBatchNumber(remitBatchNo);
				}
				
				// With a row helper, the list holds mapped rows instead of ARTransaction objects.
				if(tableRowHelper != null)
				{
					al.add(tableRowHelper.mapObjectToRow(artransaction));
					artransaction = null;
				}else
					al.add(artransaction);
			}
		}
		catch (SQLException e)
		{
			// A SQL error is passed to the handler. If it returns, the list may be null or hold
			// only the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns true when at least one AR transaction matches the criteria. The
	 * remitIdentificationORinvoiceNo flag adds a duplicate check based on ar's debit or credit
	 * side.
	 */
	@Override
	public boolean existsARTransactions(SelectionCriteria sc, ARTransaction ar) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		String sqlStatement = " SELECT count(*) FROM ARTRANSACTION A WHERE ";
		int index = 1;
		boolean remitIdentificationORinvoiceNo = false;

		try	
		{
			if(sc != null && sc.getConditionForField("remitIdentificationORinvoiceNo") != null)
			{
				// For credits, a null remit identification in the table and a null or empty one on
				// ar are both compared as a single space, so blank values match each other.
				if(ar.getDebitCredit().equals("C"))
					sqlStatement += " nvl2(A.REMITIDENTIFICATION , A.REMITIDENTIFICATION, ' ') = ? AND A.DEBITCREDIT = 'C' ";
				else if(ar.getDebitCredit().equals("D"))
					sqlStatement += " nvl2(A.INVOICEHEADER_ID, A.INVOICEHEADER_ID, -1) = ? AND A.INVOICENUMBER = ? AND A.DEBITCREDIT = 'D' ";
				remitIdentificationORinvoiceNo = true;
				sc.removeCondition("remitIdentificationORinvoiceNo", 1, "null", 9);
				// The AND joins the duplicate check to the generic criteria that follow.
				sqlStatement = sqlStatement.concat(" AND ");
			}

			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(sqlWhere);
			stmt = con.prepareStatement(sqlStatement);

			if(remitIdentificationORinvoiceNo)
			{
				if(ar.getDebitCredit().equals("C"))
				{
					// This fills placeholder 1, so the criteria binds start at 2.
					stmt.setString(1, (ar.getRemitIdentification() != null && !ar.getRemitIdentification().equals("")?ar.getRemitIdentification():" "));
					index++;
				}
				else if(ar.getDebitCredit().equals("D"))
				{
					stmt.setLong(1, (ar.getInvoiceHeader() == null ? -1 : ar.getInvoiceHeader().getID()));
					stmt.setLong(2, ar.getInvoiceNumber());
					// Placeholders 1 and 2 are used, so the criteria binds start at 3.
					index = 3;
				}
			}

			if( sqlWhere != null )
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();

			if(rs.next())
			{
				result = (rs.getLong(1) > 0);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}
    
	/**
	 * Loads the minimal fields of one transaction with its type. Returns null when the ID does not
	 * exist.
	 */
	@Override
	public ARTransaction getMinInfo(long artransactionID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	
		{
			String sqlStatement =
			"  select b.artransaction_id,\n" +
       		"       b.amount,\n" + 
       		"       b.DEBITCREDIT,\n" + 
       		"       b.businessunit_id,\n" + 
       		"       b.billtocustomer_link_id,\n" + 
       		"       b.artransactiondate,"+
       		"       b.currency_id,"+
       		"\n       b.invoiceheader_id, b.invoicenumber,"+
       		"       ARTYPE.ARTRANSACTIONTYPE_ID,\n  \n" + 
       		"       ARTYPE.Typenumber,\n" + 
       		"       ARTYPE.Predefined, \n" +
       		"       b.originaltransaction_id, \n" +
       		"       b.totalappliedamount "+
       		"  from ARTRANSACTION B, ARTRANSACTIONTYPE ARTYPE\n" + 
       		" where B.ARTRANSACTION_ID = ? \n" + 
       		"   and B.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID\n" + 
       		" order by b.artransaction_id desc\n" + 
       		" ";

			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The ID is the only placeholder, so the loop's idx counter is independent of binding.
			stmt.setLong(1, artransactionID);
			long id = -1;

			rs = stmt.executeQuery();

			if(rs.next())
			{
				ARTransaction at = new ARTransaction(rs.getLong(idx++));
				at.setAmount(rs.getDouble(idx++));
				at.setDebitCredit(rs.getString(idx++));
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					at.setBusinessUnit(new BusinessUnit(id));
				else
					at.setBusinessUnit(null);
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					at.setBillToCustomerLinK(new CustomerLink(id));
				else
					at.setBillToCustomerLinK(null);
				at.setArtransactionDate(rs.getDate(idx++));
				at.setCurrency(new Currency(rs.getLong(idx++)));
				// The invoice number is only read when an invoice header exists. Otherwise its
				// column is skipped to keep later positions aligned.
				id = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					at.setInvoiceHeader(new InvoiceHeader(id));
					id = rs.getLong(idx++);
					at.getInvoiceHeader().setInvoiceNumber(id);
					at.setInvoiceNumber(id);
				}
				else
				{
					at.setInvoiceHeader(null);
					idx++;
				}
				at.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				at.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				// Type flag values other than 'Y' count as not predefined.
				at.getARTransactionType().setPredefined(rs.getString(idx++).equals("Y") ? true : false);
				at.setOriginalArtransaction(rs.getLong(idx++));
				at.setTotalAppliedAmount(rs.getDouble(idx++));
				return at;
			}

		}
		catch (Exception e)
		{
			// If the handler returns, the method falls through and returns null, as it does for a
			// missing row.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}    
}
