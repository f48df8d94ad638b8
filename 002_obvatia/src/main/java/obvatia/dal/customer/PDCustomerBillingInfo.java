/*
 * Maps customer billing settings between CustomerBillingInfo objects and the CUSTOMERBILLINGINFO
 * table, keyed by customer_id, and answers a set of narrower billing queries. The constructor
 * fills the inherited CREATE, STORE, LOAD and REMOVE texts. The create, store and loadInfo methods
 * receive an already prepared statement and address its placeholders and columns strictly by
 * position, so the SQL texts and the index sequences in those methods must change together. Around
 * writes, the invoice address is saved first, and afterwards the statement handling prices are
 * stored and the invoice contact flag is made unique among the customer's contacts. Most helper
 * queries use the connection from Transaction, pass caught exceptions to ExceptionHandlerServer
 * and then fall back to a default result.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.CustomerCreditHistory;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring picks this class up as a repository bean; its only state is the SQL texts set in the
 * constructor and the contact person delegate, so calls share nothing else.
 */
@Repository
public final class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> implements IPDCustomerBillingInfo
{
	/**
	 * Delegate used to list a customer's contact persons and to find the invoice contact;
	 * actionsAfterCreatePO and loadDetails dereference it, so it must be set before either runs.
	 */
	private IPDContactPerson pdContactPerson;

	/**
	 * Only assigns the four SQL texts; reordering their columns requires the same reordering of
	 * the binds in createOrStore and of the reads in loadInfo.
	 */
	public PDCustomerBillingInfo()
	{
		// Insert lists 50 columns with customer_id first, and getParams is given the same count of
		// 50; createOrStore binds the ID as parameter 1 on create so its order matches this list.
		CREATE = "insert into CUSTOMERBILLINGINFO (customer_id, delinquentmarkafter, creditlimit, financechargeputon, financechargedays, statementcopies " +
				 "\t, statementpercustomer, attachinvoicecopies, statementfrequency_id, sendstatement, sendstatementbyemail, collectionresponsible_id " +
				 "\t, paymentterms_id, statementlayout_id, highestbalance, highestbalancedate, consolidatedinvoice, bankaccount " +
				 "\t, systemuser_id, timestamp, creditsqueezeperc, bankinstitution_id, consolidatedreportinv, laundrybankinstitution_id " +
				 "\t, ibanno, sendinvoiceby, senddirectinvoicebyemail, sendstatementbyfax, senddirectinvoicebyfax, consolidatedinvoicelayout_id " +
				 " , paybycustomer, paybycustomer_link_id, printinvoice, DISTRICT, STATEMENTFLAGCODE " +
				 " , sendinvoicebyemail, sendinvoicebyfax " +
				 " , profilenumber, generatepayment, creditcardinfo, statementcutoffdate " +
				 " , customerrole, sepaauthorizationnumber, sepaenddate, mergePDF " + 
				 " , specStatementHandlingPrice, fullPaymentOnDelivery, emailConsolidatedInvoice, statementhandlingstartdate " + 
				 "\t, ccwebpaymentsurcharge " +
				 " ) values (" + getParams(50) + ")";

		// Update sets 49 columns in the same order as the insert without customer_id, which moves
		// to the where clause as parameter 50; createOrStore binds it last when createOperation is
		// false.
		STORE = "update CUSTOMERBILLINGINFO set  delinquentmarkafter = ?, creditlimit = ?, financechargeputon = ?, financechargedays = ? " +
				" \t, statementcopies = ?, statementpercustomer = ?, attachinvoicecopies = ?, statementfrequency_id = ?, sendstatement = ?" +
				", sendstatementbyemail = ?  " +
				"\t, collectionresponsible_id = ?, paymentterms_id = ?, statementlayout_id = ?, highestbalance = ?, highestbalancedate = ?" +
				", consolidatedinvoice = ?  " +
				"\t, bankaccount = ?, systemuser_id = ?, timestamp = ?, creditsqueezeperc = ?, bankinstitution_id = ?" +
				", consolidatedreportinv = ?  " +
				"\t, laundrybankinstitution_id = ?, ibanno = ? " +
				" , sendinvoiceby = ?, senddirectinvoicebyemail = ?, sendstatementbyfax = ?, senddirectinvoicebyfax = ?, consolidatedinvoicelayout_id = ? " +
				" , paybycustomer = ?, paybycustomer_link_id = ?, printinvoice = ?, DISTRICT = ?, STATEMENTFLAGCODE = ? " +
				" , sendinvoicebyemail = ?, sendinvoicebyfax = ? " + 
				" , profilenumber = ?, generatepayment = ?, creditcardinfo = ? " + 
				", statementcutoffdate = ?, customerrole = ?, sepaauthorizationnumber = ?, sepaenddate = ? " + 
				" , mergePDF = ?" + 
				", specStatementHandlingPrice = ?, fullPaymentOnDelivery = ?, emailConsolidatedInvoice = ?, statementhandlingstartdate = ? " +
				"\t, ccwebpaymentsurcharge = ? " + 
				"  where customer_id = ? ";

		// Select returns customer_id as column 1 followed by the same 49 columns in insert order;
		// loadInfo starts reading at column 2 because the key is already known.
		LOAD = "select customer_id, delinquentmarkafter, creditlimit, financechargeputon, financechargedays, statementcopies " +
				"\t, statementpercustomer, attachinvoicecopies, statementfrequency_id, sendstatement, sendstatementbyemail, collectionresponsible_id " +
				"\t, paymentterms_id, statementlayout_id, highestbalance, highestbalancedate, consolidatedinvoice, bankaccount " +
				"\t, systemuser_id, timestamp, creditsqueezeperc, bankinstitution_id, consolidatedreportinv, laundrybankinstitution_id " +
				"\t, ibanno, sendinvoiceby, senddirectinvoicebyemail, sendstatementbyfax, senddirectinvoicebyfax, consolidatedinvoicelayout_id " +
				" , paybycustomer, paybycustomer_link_id, printinvoice, DISTRICT, STATEMENTFLAGCODE " +
				" , sendinvoicebyemail, sendinvoicebyfax " +
				" , profilenumber, generatepayment, creditcardinfo, statementcutoffdate, customerrole, sepaauthorizationnumber, sepaenddate, mergePDF " +
				" , specStatementHandlingPrice, fullPaymentOnDelivery, emailConsolidatedInvoice, statementhandlingstartdate " +
				"\t, ccwebpaymentsurcharge " +
				" from CUSTOMERBILLINGINFO where customer_id = ? ";

		// Deletes the billing row only; contacts, addresses and statement handling prices are not
		// touched by this text.
		REMOVE = "delete from CUSTOMERBILLINGINFO where customer_id = ? ";
	}

	/**
	 * Runs after an insert, and through actionsAfterStorePO after an update: saves the statement
	 * handling price list under the billing ID, then makes the chosen contact the customer's
	 * single invoice contact. Example: contacts 7 and 9 are both flagged and the billing info
	 * names contact 9; 9 keeps its flag, while 7 is cleared and stored again.
	 */
	protected void actionsAfterCreatePO(CustomerBillingInfo obj) throws ServerArchipelException
	{
		CustomerBillingInfo cbi = (CustomerBillingInfo) obj;

		// The billing ID is also the customer ID, so the prices are stored against the customer
		// together with the full list held by the billing info.
		genericStoreAll(cbi.getID(), cbi.getAllStmtHandlingPrices());

		ContactPerson contact = cbi.getContactPerson();
		// With no contact chosen, a placeholder with ID -1 is used for the comparison below, so
		// the loop clears the flag on each flagged contact it gets back.
		if (contact == null)
			contact = new ContactPerson(-1L);

		else
		{
			// The contact is reloaded first so the flag test sees the stored state, and it is only
			// written back when the flag actually changes from false to true.
			genericLoadInfo(contact);
			if (!contact.isInvoiceContactPerson())
			{
				contact.setInvoiceContactPerson(true);
				genericStore(contact);
			}
		}

		//make sure that there is only one invoice contact

		ArrayList data = pdContactPerson.getInfoCollection(cbi.getID(), -1L);
		// A null or empty list means there is no other contact to demote.
		if (data == null || data.size() < 1)
			return;

		ContactPerson otherContact;
		Iterator it = data.iterator();
		// Each returned contact is checked; there is no early exit, so several stale invoice
		// contacts are all cleared in one pass.
		while (it.hasNext())
		{
			otherContact = (ContactPerson) it.next();
			// IDs are compared rather than references because the list holds freshly loaded
			// objects distinct from the chosen contact.
			if (otherContact.isInvoiceContactPerson() && otherContact.getID() != contact.getID())
			{
				// The customer reference is set from the billing ID before storing, so each
				// demoted contact is written back against this customer.
				otherContact.setCustomer(new Customer(cbi.getID()));
				otherContact.setInvoiceContactPerson(false);

				genericStore(otherContact);
			}
		}
	}

	/**
	 * Updates reuse the insert follow-up, so every save of billing info re-saves the price list
	 * and re-enforces the single invoice contact.
	 */
	protected void actionsAfterStorePO(CustomerBillingInfo obj) throws ServerArchipelException
	{
		actionsAfterCreatePO(obj);
	}

	/**
	 * Writes the invoice address as a new record before the billing row is inserted, so the
	 * address exists once the insert and its follow-up run.
	 */
	protected void actionsBeforeCreatePO(CustomerBillingInfo obj) throws ServerArchipelException
	{
		CustomerBillingInfo customerbillinginfo = (CustomerBillingInfo) obj;
		genericCreate(customerbillinginfo.getInvoiceAddress());
	}

	/**
	 * An address that is present but has an ID of 0 or below is treated as new and created; every
	 * other case goes to genericStore. Example: ID 0 is created, ID 42 is updated in place.
	 */
	protected void actionsBeforeStorePO(CustomerBillingInfo obj) throws ServerArchipelException
	{
		CustomerBillingInfo customerbillinginfo = (CustomerBillingInfo) obj;
		if(customerbillinginfo.getInvoiceAddress()!=null && customerbillinginfo.getInvoiceAddress().getID()<=0){
			genericCreate(customerbillinginfo.getInvoiceAddress());
		}
		else
		{
			genericStore(customerbillinginfo.getInvoiceAddress());
		}
	}

	/**
	* @return : int - the pay-by-customer type of the customer, 0 if none is set
	* @param : long debtorID is the ID of the customer
	* @throws : ServerArchipelException
	*/

	public int retrievePayByCustomerType(long debtorID) throws ServerArchipelException 
	{
		// Default returned when no billing row exists for the debtor or its paybycustomer column
		// is NULL.
		int payByCustType = 0;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try 
		{
			
			String sqlStatement = 
		    "SELECT cb.paybycustomer FROM customerbillinginfo cb WHERE cb.customer_id = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, debtorID);
			
			rs = stmt.executeQuery();

			// Only the first row is read; customer_id is the key used by every other query here.
			if (rs.next()) 
			{
				int type = rs.getInt(1);
				
				// getInt returns 0 for NULL, and the wasNull test makes that case leave the
				// default in place explicitly.
				if (!rs.wasNull()) 
				{		
					payByCustType = type;
				}
			}
		}
		
		catch (Exception e) 
		{
			// If the handler returns instead of throwing, execution falls through to return the
			// default of 0.
			ExceptionHandlerServer.handle(e);
		}
		
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		
		return payByCustType;
	}

	/**
	 * Lists billing rows matching the selection criteria with a reduced column set: consolidated
	 * invoice, bank account, IBAN, pay-by customer, layouts other than the statement layout,
	 * profile number, card info and the later flags are not read, so those fields keep what the
	 * constructor gives them. Returns null if the query fails before the list exists and the
	 * handler does not throw.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		
		boolean hasFaxLicense = false;
		try 
		{
			// Fax flags depend on the FAXMODULE licence; any failure during the check counts as no
			// licence, which later forces each fax flag to false.
			hasFaxLicense = AppServer.getInstance().hasModule("FAXMODULE");
		}
		catch (Exception ex) 
		{
			hasFaxLicense = false;
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CustomerBillingInfo customerbillinginfo;
		ArrayList al = null;
		try
		{
			String sqlStatement =
				"SELECT " +
				"CUSTOMER_ID,DELINQUENTMARKAFTER,CREDITLIMIT,FINANCECHARGEPUTON,FINANCECHARGEDAYS, " +
				"STATEMENTCOPIES,STATEMENTPERCUSTOMER,ATTACHINVOICECOPIES,STATEMENTFREQUENCY_ID,SENDSTATEMENT, " +
				"SENDSTATEMENTBYEMAIL,COLLECTIONRESPONSIBLE_ID,PAYMENTTERMS_ID,STATEMENTLAYOUT_ID, " +
				"HIGHESTBALANCE,HIGHESTBALANCEDATE,SYSTEMUSER_ID,TIMESTAMP,CREDITSQUEEZEPERC,BANKINSTITUTION_ID, " +
				"sendinvoiceby, senddirectinvoicebyemail, sendstatementbyfax, senddirectinvoicebyfax, sendinvoicebyedi, " +
				"sendinvoicebyemail, sendinvoicebyfax, DISTRICT, STATEMENTFLAGCODE, statementcutoffdate, customerrole, sepaauthorizationnumber, sepaenddate " +
				"FROM CUSTOMERBILLINGINFO ";

			// A null where clause means no filter: the statement reads every billing row.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere!=null)
				sqlStatement = sqlStatement.concat ( " WHERE " +sqlWhere );

			stmt = con.prepareStatement( sqlStatement);
			// Variables are bound only when a where clause was appended, since the unfiltered
			// statement has no placeholders.
			if(sqlWhere!=null)
				doBindVariables ( stmt, sc);

			rs = stmt.executeQuery();

			// The fetch size only sets the list's starting capacity; it does not limit how many
			// rows are read.
			al = new ArrayList( rs.getFetchSize() );

			int idx;
			while(rs.next())
			{
				// idx restarts at 1 for each row and advances once per selected column, so every
				// read must follow the select list order exactly.
				idx = 1;

				customerbillinginfo = new CustomerBillingInfo( rs.getLong( idx ++ ) );
				customerbillinginfo.setDelinquentMarkAfter( rs.getInt( idx++ ) );
				customerbillinginfo.setCreditLimit( rs.getFloat( idx++ ) );
				customerbillinginfo.setFinanceChargePutOn( rs.getInt( idx++ ) );
				customerbillinginfo.setFinanceChargeDays( rs.getInt( idx++ ) );
				customerbillinginfo.setStatementCopies( rs.getInt( idx++ ) );
				customerbillinginfo.setStatementPerCustomer( "Y".equals(rs.getString( idx++ )));
				customerbillinginfo.setAttachInvoiceCopies( "Y".equals(rs.getString( idx++ )));
				// getLong returns 0 for NULL, so wasNull is tested right after it; a NULL
				// statement frequency becomes a null reference rather than an object with ID 0.
				long statementFrequencyID = rs.getLong( idx ++ );
				if ( rs.wasNull())
					customerbillinginfo.setStatementFrequency( null );
				else
					customerbillinginfo.setStatementFrequency( new InvoiceFrequency( statementFrequencyID ));

				customerbillinginfo.setSendStatement( rs.getInt( idx++ ) );
				customerbillinginfo.setSendStatementByEMail("Y".equals(rs.getString( idx++ )));
				long collectionResponsibleID = rs.getLong( idx ++ );
				if ( rs.wasNull())
					customerbillinginfo.setCollectionResponsible( null );
				else
					customerbillinginfo.setCollectionResponsible( new Employee( collectionResponsibleID));

				// Payment terms and statement layout are not NULL-checked here, so a NULL column
				// yields objects with ID 0, unlike loadInfo, which stores null.
				customerbillinginfo.setPaymentTerms( new PaymentTerms( rs.getLong( idx ++ ) ) );
				customerbillinginfo.setStatementLayout( new FormLayout( rs.getLong( idx ++ ) ) );

				customerbillinginfo.setHighestBalance( rs.getDouble( idx ++ ) );
				customerbillinginfo.setHighestBalanceDate( rs.getDate( idx ++ ) );

				customerbillinginfo.setSystemUserID( rs.getLong( idx ++ ) );
				customerbillinginfo.setTimestamp( rs.getTimestamp( idx ++ ) );
				customerbillinginfo.setCreditSqueezePerc( rs.getDouble( idx++ ) );

				long bankInstitutionID = rs.getLong( idx ++ );
				if ( rs.wasNull())
					customerbillinginfo.setBankInstitution( null );
				else
					customerbillinginfo.setBankInstitution( new BankInstitution( bankInstitutionID ) );
				
				int sendInvBy = rs.getInt( idx++ );
				customerbillinginfo.setSendInvoiceBy( sendInvBy );
				customerbillinginfo.setSendDirectInvoiceByEmail(rs.getString( idx++ ).equals( "Y" ));
				
				String flagValue = rs.getString( idx++ );
				// A stored "Y" counts only with the licence; without FAXMODULE the flag reads as
				// false even when the column says "Y".
				customerbillinginfo.setSendStatementByFax(hasFaxLicense && "Y".equals(flagValue) );
				
				flagValue = rs.getString( idx++ );
				customerbillinginfo.setSendDirectInvoiceByFax(hasFaxLicense && "Y".equals(flagValue));
				
				// sendinvoicebyedi is selected but not mapped; incrementing idx keeps the
				// following columns aligned.
				idx++;//skip sendinvoicebyedi
				
				customerbillinginfo.setSendInvoiceByEmail( rs.getString( idx++ ).equals( "Y" ) );
				
				flagValue = rs.getString( idx++ );
				customerbillinginfo.setSendInvoiceByFax(hasFaxLicense && "Y".equals(flagValue) );
				
				customerbillinginfo.setDistrict(rs.getInt( idx++ ));
				customerbillinginfo.setStatementFlagCode(rs.getInt( idx++ ));
				
				customerbillinginfo.setStatementCutOffDate(rs.getDate(idx ++));
				
				customerbillinginfo.setCustomerRole(rs.getByte(idx ++));
				// The SEPA number and end date are set only when their column is not NULL, so a
				// NULL leaves the object's current value in place.
				String sepaAuthorizationNumber = rs.getString(idx ++);
				if(!rs.wasNull())
					customerbillinginfo.setSEPAAuthorizationNumber(sepaAuthorizationNumber);
				Date sepaEndDate = rs.getDate(idx ++);
				if(!rs.wasNull())
					customerbillinginfo.setSEPAEndDate(sepaEndDate);
		
				al.add( customerbillinginfo );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return al;
	}

	/**
	 * Reads one billing row into po through the prepared LOAD statement. idx serves as parameter
	 * index and then as column index: after binding the ID to parameter 1 it is 2, the first
	 * column after customer_id. Example: column 2 is delinquentmarkafter and column 50 is
	 * ccwebpaymentsurcharge, matching the select list.
	 */
	public void loadInfo( PreparedStatement stmt, CustomerBillingInfo po ) throws Exception
	{
		ResultSet rs = null;
		try
		{
			CustomerBillingInfo customerbillinginfo = (CustomerBillingInfo) po;
			int idx = 1;
			stmt.setLong( idx++, customerbillinginfo.getID() );

			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying NO_DATA_FOUND, before any
			// field of po is changed.
			if ( !rs.next() )
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

			customerbillinginfo.setDelinquentMarkAfter( rs.getInt( idx++ ) );
			customerbillinginfo.setCreditLimit( rs.getFloat( idx++ ) );
			customerbillinginfo.setFinanceChargePutOn( rs.getInt( idx++ ) );
			customerbillinginfo.setFinanceChargeDays( rs.getInt( idx++ ) );
			customerbillinginfo.setStatementCopies( rs.getInt( idx++ ) );
			customerbillinginfo.setStatementPerCustomer( "Y".equals(rs.getString( idx++ )) );
			customerbillinginfo.setAttachInvoiceCopies( "Y".equals(rs.getString( idx++ )) );

			long statementFrequencyID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setStatementFrequency( null );
			}
			else
			{
				customerbillinginfo.setStatementFrequency( new InvoiceFrequency( statementFrequencyID ) );
			}

			customerbillinginfo.setSendStatement( rs.getInt( idx++ ) );
			customerbillinginfo.setSendStatementByEMail( "Y".equals(rs.getString( idx++ )) );

			long collectionResponsibleID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setCollectionResponsible( null );
			}
			else
			{
				customerbillinginfo.setCollectionResponsible( new Employee( collectionResponsibleID ) );
			}

			// Unlike getCollection, payment terms and statement layout become null here when their
			// column is NULL.
			long paymentTermsID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setPaymentTerms( null );
			}
			else
			{
				customerbillinginfo.setPaymentTerms( new PaymentTerms( paymentTermsID ) );
			}

			long statementLayoutID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setStatementLayout( null );
			}
			else
			{
				customerbillinginfo.setStatementLayout( new FormLayout( statementLayoutID ) );
			}

			customerbillinginfo.setHighestBalance( rs.getDouble( idx++ ) );
			customerbillinginfo.setHighestBalanceDate( rs.getDate( idx++ ) );
			// Flag columns hold "Y" for true; any other text reads as false.
			customerbillinginfo.setConsolidatedInvoice( rs.getString( idx++ ).equals( "Y" ) );
			customerbillinginfo.setBankAccount( rs.getString( idx++ ) );
			customerbillinginfo.setSystemUserID( rs.getLong( idx++ ) );
			customerbillinginfo.setTimestamp( rs.getTimestamp( idx++ ) );
			customerbillinginfo.setCreditSqueezePerc( rs.getDouble( idx++ ) );

			long bankInstitutionID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setBankInstitution( null );
			}
			else
			{
				customerbillinginfo.setBankInstitution( new BankInstitution( bankInstitutionID ) );
			}

			customerbillinginfo.setConsolidatedReportInv( rs.getString( idx++ ).equals( "Y" ) );

			long laundryBankInstitutionID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setLaundryBankInstitution( null );
			}
			else
			{
				customerbillinginfo.setLaundryBankInstitution( new BankInstitution( laundryBankInstitutionID ) );
			}

			customerbillinginfo.setIbanno( rs.getString( idx++ ) );
			int sendInvBy = rs.getInt( idx++ );
			customerbillinginfo.setSendInvoiceBy( sendInvBy );
			customerbillinginfo.setSendDirectInvoiceByEmail( rs.getString( idx++ ).equals( "Y" ) );
			customerbillinginfo.setSendStatementByFax( rs.getString( idx++ ).equals( "Y" ) );
			customerbillinginfo.setSendDirectInvoiceByFax( rs.getString( idx++ ).equals( "Y" ) );
			long consolidatedInvoiceLayoutID = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setConsolidatedInvoiceLayout( null );
			}
			else
			{
				customerbillinginfo.setConsolidatedInvoiceLayout( new FormLayout( consolidatedInvoiceLayoutID ) );
			}
			
			// The pay-by type NULL reads as 0; the pay-by customer is a bare Customer holding only
			// its ID, which loadDetails later replaces with fuller data.
			customerbillinginfo.setPayByCustomerType( rs.getInt( idx ++ ) );
			long payByCustomerID = rs.getLong ( idx ++ );
			if ( rs.wasNull() )
			{
				customerbillinginfo.setPayByCustomer( null );
			}
			else
			{
				customerbillinginfo.setPayByCustomer( new Customer( payByCustomerID ) );
			}
			
			customerbillinginfo.setPrintInvoice( rs.getInt( idx++ ));
			customerbillinginfo.setDistrict(rs.getInt( idx++ ));
			
			customerbillinginfo.setStatementFlagCode(rs.getInt( idx ++ ) ) ;

			customerbillinginfo.setSendInvoiceByEmail( rs.getString( idx ++ ).equals( "Y" ) );
			customerbillinginfo.setSendInvoiceByFax( rs.getString( idx ++ ).equals( "Y" ) );
			
			// The profile number is stored through ABSCripto.encryptPassword in createOrStore and
			// is turned back here with decryptPassword.
			customerbillinginfo.setProfileNumber(ABSCripto.decryptPassword(rs.getString( idx ++ )));

			customerbillinginfo.setGeneratePayment(rs.getInt( idx ++ ));
			// Card info is read as a character stream, matching the CLOB bind in createOrStore,
			// and converted to a String by getStrFromReader.
			customerbillinginfo.setCreditCardInfo(this.getStrFromReader(rs.getCharacterStream(idx ++ )));
			// The invoice address ID comes from the customer table through a separate statement;
			// this result set stays open and idx is unaffected, so reading continues with
			// statementcutoffdate.
			customerbillinginfo.setInvoiceAddress(getInvoiceAddress(Transaction.getConnection(), customerbillinginfo.getID()));
			
			customerbillinginfo.setStatementCutOffDate(rs.getDate(idx ++));
			
			customerbillinginfo.setCustomerRole(rs.getByte(idx ++));
			String sepaAuthorizationNumber = rs.getString(idx ++);
			if(!rs.wasNull())
				customerbillinginfo.setSEPAAuthorizationNumber(sepaAuthorizationNumber);
			Date sepaEndDate = rs.getDate(idx ++);
			if(!rs.wasNull())
				customerbillinginfo.setSEPAEndDate(sepaEndDate);
			
			customerbillinginfo.setMergePDF("Y".equals(rs.getString(idx ++)));
			customerbillinginfo.setSpecStatementHandlingPrice("Y".equals(rs.getString(idx ++)));
			customerbillinginfo.setFullPaymentOnDelivery("Y".equals(rs.getString(idx ++)));
			customerbillinginfo.setEmailConsolidatedInvoice(rs.getInt(idx ++));
			customerbillinginfo.setStatementHandlingStartDate(rs.getDate(idx ++));
			
			customerbillinginfo.setCcWebPaymentSurcharge(rs.getDouble(idx ++));
		}
		finally
		{
			// Only the result set is closed; the statement passed in is left for the caller.
			DbUtils.close( rs );
		}
	}

	/**
	 * Fills references that loadInfo left as bare IDs: invoice address, invoice contact, payment
	 * terms, pay-by customer, collection responsible, consolidated invoice layout and the extra
	 * names. It works from the IDs loadInfo set, so it must run after loadInfo.
	 */
	public void loadDetails(CustomerBillingInfo po) throws ServerArchipelException
	{
		CustomerBillingInfo cbi = po;

		if ( cbi.getInvoiceAddress() != null )	
			genericLoadInfo ( cbi.getInvoiceAddress() );

		// The invoice contact is looked up by the attached customer's ID when one is set,
		// otherwise by the billing ID, which is the same customer key.
		cbi.setContactPerson(pdContactPerson.getInvoiceContactPerson(cbi.getCustomer()!=null?cbi.getCustomer().getID():cbi.getID()));
		genericLoadInfo(cbi.getPaymentTerms());
		if (cbi.getPayByCustomer() != null)
			cbi.setPayByCustomer(getPayByCustomerMinimalInfo(cbi.getPayByCustomer().getID()));
		if ( cbi.getCollectionResponsible() != null ) 
		{
			// Failures loading the collection responsible employee are swallowed, so the bare
			// Employee with only its ID stays in place and the remaining details still load.
			try
			{
				genericLoad( cbi.getCollectionResponsible() );
			}
			catch (Exception e) {};
		}
		if(cbi.getConsolidatedInvoiceLayout()!=null)
		{
			genericLoad( cbi.getConsolidatedInvoiceLayout() );
		}
		
		Connection con = Transaction.getConnection();
		// Extra names come from the customer row whose ID equals the billing ID.
		fillExtranames(con, cbi);
	}

	/**
	 * Shared binder for insert and update. Bind order must follow CREATE (ID first) or STORE (ID
	 * last, in the where clause). systemuser_id and timestamp always come from sysUserID and the
	 * current clock, not from the object. Returns po's own ID, since the key is the customer ID
	 * and nothing is generated.
	 */
	public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation )
		throws Exception
	{
		long id = po.getID();

		CustomerBillingInfo customerbillinginfo = (CustomerBillingInfo) po;
		int index = 1;
		// On create customer_id takes parameter 1, so each later index is one higher than on
		// update; delinquentmarkafter is parameter 2 on create and 1 on update.
		if ( createOperation )
			stmt.setLong( index++, customerbillinginfo.getID() );
		stmt.setInt( index++, customerbillinginfo.getDelinquentMarkAfter());
		stmt.setDouble( index++, customerbillinginfo.getCreditLimit() );
		stmt.setInt( index++, customerbillinginfo.getFinanceChargePutOn());
		stmt.setInt( index++, customerbillinginfo.getFinanceChargeDays());
		stmt.setInt( index++, customerbillinginfo.getStatementCopies());
		// Booleans are written as "Y" or "N", the values loadInfo and getCollection test for.
		stmt.setString( index++, (customerbillinginfo.isStatementPerCustomer() ? "Y" : "N" ));		
		stmt.setString( index++, (customerbillinginfo.isAttachInvoiceCopies() ? "Y" : "N"));
		if ( customerbillinginfo.getStatementFrequency() != null )
		{
			stmt.setLong( index++, customerbillinginfo.getStatementFrequency().getID() );
		}
		else
		{
			// Nullable foreign keys are written as NUMERIC NULL so that loadInfo's wasNull checks
			// turn them back into null references.
			stmt.setNull( index++, Types.NUMERIC );
		}

		stmt.setInt( index++, customerbillinginfo.getSendStatement());
		stmt.setString( index++, (customerbillinginfo.isSendStatementByEMail() ? "Y" : "N"));

		if ( customerbillinginfo.getCollectionResponsible() == null )
		{
			stmt.setNull( index++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( index++, customerbillinginfo.getCollectionResponsible().getID() );
		}

		// Payment terms and statement layout are dereferenced without a null check, so both must
		// be set before create or store.
		stmt.setLong( index++, customerbillinginfo.getPaymentTerms().getID() );

		stmt.setLong( index++, customerbillinginfo.getStatementLayout().getID() );

		stmt.setDouble( index++, customerbillinginfo.getHighestBalance() );
		stmt.setDate( index++, customerbillinginfo.getHighestBalanceDate() );

		stmt.setString( index++, (customerbillinginfo.isConsolidatedInvoice() ? "Y" : "N"));
		stmt.setString( index++, customerbillinginfo.getBankAccount() );

		stmt.setLong( index++, sysUserID );
		// The timestamp is the server clock at bind time, recording the last write regardless of
		// the value held in the object.
		stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
		stmt.setDouble( index++, customerbillinginfo.getCreditSqueezePerc() );

		if ( customerbillinginfo.getBankInstitution() == null )
		{
			stmt.setNull( index++,  Types.NUMERIC );
		}
		else
		{
			stmt.setLong( index++, customerbillinginfo.getBankInstitution().getID() );
		}

		stmt.setString( index++, (customerbillinginfo.isConsolidatedReportInv() ? "Y" : "N"));

		if ( customerbillinginfo.getLaundryBankInstitution() == null )
		{
			stmt.setNull( index++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( index++, customerbillinginfo.getLaundryBankInstitution().getID());
		}

		stmt.setString( index++, customerbillinginfo.getIbanno());
		stmt.setInt( index++, customerbillinginfo.getSendInvoiceBy());
		stmt.setString( index++, (customerbillinginfo.isSendDirectInvoiceByEmail() ? "Y" : "N"));
		stmt.setString( index++, (customerbillinginfo.isSendStatementByFax() ? "Y" : "N"));
		stmt.setString( index++, (customerbillinginfo.isSendDirectInvoiceByFax() ? "Y" : "N"));

		if ( customerbillinginfo.getConsolidatedInvoiceLayout() == null )
		{
			stmt.setNull( index++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( index++, customerbillinginfo.getConsolidatedInvoiceLayout().getID());
		}

		stmt.setInt( index++, customerbillinginfo.getPayByCustomerType());
		if (customerbillinginfo.getPayByCustomer() == null)
		{
			stmt.setNull( index++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( index++, customerbillinginfo.getPayByCustomer().getID());
		}
		stmt.setInt( index++, customerbillinginfo.getPrintInvoice());
		stmt.setInt( index++, customerbillinginfo.getDistrict());
		stmt.setInt( index++, customerbillinginfo.getStatementFlagCode());

		stmt.setString( index++, (customerbillinginfo.isSendInvoiceByEmail() ? "Y" : "N"));
		stmt.setString( index++, (customerbillinginfo.isSendInvoiceByFax() ? "Y" : "N"));
		
		// The profile number is encrypted before it is stored; loadInfo decrypts it on read.
		stmt.setString(index ++, ABSCripto.encryptPassword(customerbillinginfo.getProfileNumber()));

		stmt.setInt(index ++, customerbillinginfo.getGeneratePayment());

		if ( customerbillinginfo.getCreditCardInfo() != null )
		{
			// Card info is sent as a character stream with its String length as the stream length;
			// a null value is written as a NULL CLOB.
			stmt.setCharacterStream(index ++, new StringReader(customerbillinginfo.getCreditCardInfo()), customerbillinginfo.getCreditCardInfo().length());
		}
		else
		{
			stmt.setNull( index ++, Types.CLOB );
		}
		stmt.setDate( index ++, customerbillinginfo.getStatementCutOffDate());
		
		stmt.setByte(index ++, customerbillinginfo.getCustomerRole());
		// The SEPA number is bound with setString even when null, while the end date takes an
		// explicit DATE null.
		stmt.setString(index ++, customerbillinginfo.getSEPAAuthorizationNumber());
		if ( customerbillinginfo.getSEPAEndDate() == null )
		{
			stmt.setNull( index ++, Types.DATE );
		}
		else
		{
			stmt.setDate( index ++, customerbillinginfo.getSEPAEndDate());
		}
		
		stmt.setString( index ++, (customerbillinginfo.isMergePDF() ? "Y" : "N"));
		
		stmt.setString( index ++, (customerbillinginfo.isSpecStatementHandlingPrice() ? "Y" : "N"));
		stmt.setString( index ++, (customerbillinginfo.isFullPaymentOnDelivery() ? "Y" : "N"));
		stmt.setInt( index ++, customerbillinginfo.getEmailConsolidatedInvoice());
		Date statementHandlingStartDate = customerbillinginfo.getStatementHandlingStartDate();
		if (statementHandlingStartDate != null)
			stmt.setDate( index ++, statementHandlingStartDate );
		else 
			stmt.setNull( index ++, Types.DATE );
		stmt.setDouble( index ++, customerbillinginfo.getCcWebPaymentSurcharge());
		
		// On update the ID fills the where placeholder; with the 49 column binds before it, this
		// is parameter 50.
		if ( !createOperation )
			stmt.setLong( index ++, po.getID() );

		int rows = stmt.executeUpdate();

		// An update touching no row means no billing row exists for the customer and is reported
		// as NO_DATA_FOUND; the insert's row count is not checked.
		if ( !createOperation && rows == 0 )
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		
		return id;
	}

	public long create( PreparedStatement stmt, CustomerBillingInfo po, long sysUserID ) throws Exception
	{
		return createOrStore( stmt, po, sysUserID, true );
	}

	public void store( PreparedStatement stmt, CustomerBillingInfo po, long sysUserID ) throws Exception
	{
		createOrStore( stmt, po, sysUserID, false );
	}

	/**
	 * Builds a customer's credit history from two independent queries; each fills its part only
	 * when it finds data, so missing transactions leave those fields at their defaults.
	 */
	public CustomerCreditHistory getCustomerCreditHistory(long customerID) throws ServerArchipelException 
	{
		CustomerCreditHistory  custCreditHistory = new CustomerCreditHistory(customerID);
		getLastCollectedInformation(customerID, custCreditHistory);	
		getOldestOpenInvoice(customerID, custCreditHistory);
		return custCreditHistory;
	}

	/**
	 * Finds the last collection: credit transactions of type number 5 on any bill-to link of the
	 * customer, newest date first and, on equal dates, the highest transaction ID; only the first
	 * row is used.
	 */
	private void getLastCollectedInformation(long customerID, CustomerCreditHistory custCreditHistory) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		PreparedStatement oldestDateStmt = null;
		ResultSet oldestDateRs = null;
		try
		{		

			String sqlStatement = 
				"select a.artransaction_id, a.amount, a.artransactiondate\n" +
					 "  from artransaction a, artransactiontype b, customer_link cl\n" +
					 " where a.billtocustomer_link_id = cl.customer_link_id\n" +
					 "   and cl.customer_id = ?\n" +
					 "   and a.artransactiontype_id = b.artransactiontype_id\n" +
					 "   and b.typenumber = 5\n" +
					 "   and a.debitcredit = 'C'\n" +
					 " order by a.artransactiondate desc, a.artransaction_id desc\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();
			int idx;

			if(rs.next()){
				idx = 1;
				long artransaction_id = rs.getLong(idx++);		
				custCreditHistory.setLastCollectedAmount(rs.getDouble(idx++));
				Date lastCollectedDate = rs.getDate(idx++);

				// Earliest date among the debit transactions this credit was applied to, counting
				// only applications not marked unapplied.
				String oldestDateSql = 
					"select min(ar.artransactiondate)\n" +
						 "  from artransaction ar, cashapplication ca\n" + 
						 " where ca.creditartransaction_id = ?\n" +
						 " and   ca.debitartransaction_id = ar.artransaction_id\n" +
						 " and ca.unapplied_yn = 'N' ";

				oldestDateStmt = con.prepareStatement(oldestDateSql);
				oldestDateStmt.setLong(1, artransaction_id);
				oldestDateRs = oldestDateStmt.executeQuery();

				if(oldestDateRs.next()){
					Date oldestDate = oldestDateRs.getDate(1);

					// Days between the collection and the oldest paid debit by integer division of
					// milliseconds. Example: 10 days and 6 hours apart is 885,600,000 ms, divided
					// by 86,400,000 gives 10. min() always yields one row, NULL when nothing was
					// applied, which gives 0 days.
					long diff = oldestDate == null ? 0 :lastCollectedDate.getTime()-oldestDate.getTime();
					long diffDays = diff /(24*60*60*1000);

					custCreditHistory.setLastCollectedDays(diffDays);
				}
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The secondary result set and statement are closed first, then the main pair through
			// DbUtils; a failure while closing also goes to the handler.
			try 
			{
				if(oldestDateRs!=null)
					oldestDateRs.close();

				if(oldestDateStmt!=null)
					oldestDateStmt.close();

				DbUtils.close(rs, stmt);
			}
			catch (Exception e) 
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Oldest open invoice: open debit transactions of type number 1 on any bill-to link, oldest
	 * date first; the first row supplies invoice number, amount and date, and no row leaves them
	 * unset.
	 */
	private void getOldestOpenInvoice(long customerID, CustomerCreditHistory custCreditHistory)throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			
			String sqlStatement = 
				"select a.invoicenumber,a.amount,a.artransactiondate from artransaction a,artransactiontype b,customer_link cl where a.billtocustomer_link_id = cl.customer_link_id and cl.customer_id = ? and a.artransactiontype_id = b.artransactiontype_id and (b.typenumber = 1 ) " +
					 "and a.debitcredit = 'D' and a.isopen_yn = 'Y'" + 
					 "order by a.artransactiondate asc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,customerID);
			rs = stmt.executeQuery();
			int idx;
			if(rs.next()){
				idx = 1;								
				custCreditHistory.setOldestOpenInvoice(rs.getLong(idx++));
				custCreditHistory.setOldestOpenInvoiceAmount(rs.getDouble(idx++));
				custCreditHistory.setOldestOpenInvoiceDate(rs.getDate(idx++));			
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt );
		}
	}

	/**
	 * Reads the customer's invoice address ID from the customer table. Returns an Address holding
	 * only that ID, or null when the customer row is missing, the column is NULL, or an exception
	 * is handled without rethrow.
	 */
	public Address getInvoiceAddress(Connection con, long customerID) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select invoiceaddress_id from customer where customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if(!rs.next())
				return null;

			// The Address is built before the wasNull test and is dropped when the column was
			// NULL.
			Address address = new Address(rs.getLong(1));
			if(!rs.wasNull())
				return address;
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return null;
	}

	/**
	 * Copies extraname1 and extraname2 from the customer row whose ID equals the billing ID; with
	 * no row both stay as they were.
	 */
	public void fillExtranames(Connection con, CustomerBillingInfo cbi) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Customer cust = null;
		try
		{
			String sqlStatement = "select extraname1,extraname2 from customer where customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cbi.getID());
			rs = stmt.executeQuery();

			if(rs.next())
			{
				cbi.setExtraname1(rs.getString(1));
				cbi.setExtraname2(rs.getString(2));
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}

	/**
	 * True when a billing row exists for the customer; false when none does or after a handled
	 * exception.
	 */
	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement =  
			" SELECT 1 \n" +
			" FROM customerbillinginfo cbi \n" + 
			" WHERE cbi.customer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			// Only existence matters, so the selected constant is never read.
			if(!rs.next())
				return false;
			else 
				return true;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return false;

	}

	/**
	 * Lists customers with billing info and a pay-by type other than 0, for a selection list.
	 * sendPayByList narrows this to types 1 and 2 with printinvoice 1, and a positive customerID
	 * excludes that customer. Placeholders are bound in order: language, 0, then the optional
	 * customer ID.
	 */
	@Override
	public ArrayList getAllPayByCustomersForCombo(long customerID, boolean sendPayByList) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = null;

		try
		{
			Customer cust = null;
			int idx = 1;
			// The address columns come from a left outer join, so customers without an invoice
			// address still appear, with NULL address columns.
			String sqlStatement = 
			"select c.customer_id, c.name, c.customernumber, c.invoiceaddress_id, c.extraname1, c.extraname2, c.edimethod, cb.sendinvoiceby \n" +
					 "        , cb.paymentterms_id, pt.code, \n" +
					 "        (select ptd.description from paymentterms_desc ptd where ptd.paymentterms_id = pt.paymentterms_id \n" +
					 "                and ptd.language_id = ?)\n" +
					 "\t\t\t\t,c.active, c.dateactive, c.dateinactive \n" + 
					 "        , ia.street, ia.zipcode, ia.city, ia.state, ia.county, ia.street2, ia.housenumber, ia.housenumberext, ia.systemuser_id, ia.timestamp \n" +
					 " from customer c left outer join address ia on ia.address_id = c.invoiceaddress_id, customerbillinginfo cb, paymentterms pt \n" +
					 " where c.customer_id = cb.customer_id \n" +
					 "       and cb.paymentterms_id = pt.paymentterms_id \n" +
					 "       and cb.paybycustomer <> ? ";
			if ( sendPayByList )
				{
					sqlStatement += " and cb.paybycustomer in (1,2) \n ";
					sqlStatement +=" and cb.printinvoice = " + 1 + "\n ";
				}
			if ( customerID > 0 )
				sqlStatement += " and c.customer_id <> ? ";
			sqlStatement +=	" order by c.customernumber ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			// The payment terms description subquery uses the session's current language; a
			// missing translation yields a NULL description.
			stmt.setLong(idx ++, getSession().getCurrentLanguage().getID());
			// This 0 fills the paybycustomer <> ? test, so customers with pay-by type 0 are left
			// out.
			stmt.setInt(idx ++, 0);
			if ( customerID > 0 )
				stmt.setLong(idx ++, customerID);
			rs = stmt.executeQuery();
			lines = new ArrayList();

			while(rs.next())
			{
				idx = 1;
				cust = new Customer(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				cust.setNumber(rs.getLong(idx++));
				cust.setInvoiceAddress(new Address(rs.getLong(idx++)));
				// A NULL invoice address ID replaces the placeholder Address with null, and the
				// address columns are then skipped.
				if(rs.wasNull())
					cust.setInvoiceAddress(null);
				cust.setExtraname1(rs.getString(idx++));
				cust.setExtraname2(rs.getString(idx++));
				cust.setEdiMethod(rs.getInt(idx++));
				cust.setCustomerBillingInfo(new CustomerBillingInfo(cust.getID()));
				cust.getCustomerBillingInfo().setSendInvoiceBy(rs.getInt(idx++));
				cust.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				cust.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				cust.getCustomerBillingInfo().getPaymentTerms().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				cust.setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
				cust.setDateActive(rs.getDate(idx++));
				cust.setDateInactive(rs.getDate(idx++));
				if (cust.getInvoiceAddress() != null)
				{
					cust.getInvoiceAddress().setStreet(rs.getString(idx++));
					cust.getInvoiceAddress().setZipCodeNotNull(rs.getString(idx++));
					cust.getInvoiceAddress().setCity(rs.getString(idx++));
					cust.getInvoiceAddress().setState(rs.getString(idx++));
					cust.getInvoiceAddress().setCounty(rs.getString(idx++));
					cust.getInvoiceAddress().setStreet2(rs.getString(idx++));
					cust.getInvoiceAddress().setHouseNr(rs.getLong(idx++));
					cust.getInvoiceAddress().setHouseNrExt(rs.getString(idx++));
					cust.getInvoiceAddress().setSystemUserID(rs.getLong(idx++));
					cust.getInvoiceAddress().setTimestamp(rs.getTimestamp(idx++));
				}
				else
					idx += 10;

				lines.add(cust);
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return lines;
	}

	/**
	 * Loads one pay-by customer: name, number, full invoice address through genericLoadInfo, extra
	 * names, EDI method, send-invoice-by, payment terms code and description in the current
	 * language, active flag and inactive date. Always returns a Customer with custID; if no row
	 * matches, only the ID is set.
	 */
	private Customer getPayByCustomerMinimalInfo(long custID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Customer customer = new Customer(custID);

		try
		{
			int idx = 1;
			String sqlStatement = 
			"select c.name, c.customernumber, c.invoiceaddress_id, c.extraname1, c.extraname2, c.edimethod, cb.sendinvoiceby \n" + 
					 "        , cb.paymentterms_id, pt.code, \n" +
					 "        (select ptd.description from paymentterms_desc ptd where ptd.paymentterms_id = pt.paymentterms_id \n" +
					 "                and ptd.language_id = ?), c.active, c.dateinactive \n" +
					 " from customer c, customerbillinginfo cb, paymentterms pt \n" +
					 " where c.customer_id = cb.customer_id and cb.paymentterms_id = pt.paymentterms_id and c.customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx ++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx ++, custID);
			rs = stmt.executeQuery();

			if(rs.next())
			{
				idx = 1;
				customer.setName(rs.getString(idx++));
				customer.setNumber(rs.getLong(idx++));
				long idAddress = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					customer.setInvoiceAddress(new Address(idAddress));
					genericLoadInfo(customer.getInvoiceAddress());
				}
				else
					customer.setInvoiceAddress(null);
				customer.setExtraname1(rs.getString(idx++));
				customer.setExtraname2(rs.getString(idx++));
				customer.setEdiMethod(rs.getInt(idx++));
				customer.setCustomerBillingInfo(new CustomerBillingInfo(custID));
				customer.getCustomerBillingInfo().setSendInvoiceBy(rs.getInt(idx++));
				customer.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				customer.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				customer.getCustomerBillingInfo().getPaymentTerms().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				customer.setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
				customer.setDateInactive(rs.getDate(idx++));
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return customer;
	}

	/**
	 * Same as getAllPayByCustomersForCombo, but limited to customers whose default business unit
	 * code lies between minBUCode and maxBUCode inclusive, compared as strings. Here sendPayByList
	 * uses OR: pay-by type 1 or 2, or printinvoice 1 or 2. Placeholders are bound in order:
	 * language, 0, min code, max code, optional customer ID.
	 */
	@Override
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = null;

		try
		{
			Customer cust = null;
			int idx = 1;
			String sqlStatement = 
			"select c.customer_id, c.name, c.customernumber, c.invoiceaddress_id, c.extraname1, c.extraname2, c.edimethod, cb.sendinvoiceby \n" +
					 "        , cb.paymentterms_id, pt.code, \n" +
					 "        (select ptd.description from paymentterms_desc ptd where ptd.paymentterms_id = pt.paymentterms_id \n" +
					 "                and ptd.language_id = ?)\n" +
					 "       ,c.active, c.dateactive, c.dateinactive \n" +
					 "        , ia.street, ia.zipcode, ia.city, ia.state, ia.county, ia.street2, ia.housenumber, ia.housenumberext, ia.systemuser_id, ia.timestamp \n" +
					 " from customer c left outer join address ia on ia.address_id = c.invoiceaddress_id, customerbillinginfo cb, paymentterms pt, businessunit bu \n" +
					 " where c.customer_id = cb.customer_id \n" +
					 "       and cb.paymentterms_id = pt.paymentterms_id \n" +
					 "       and cb.paybycustomer <> ? \n" +
					 "       and c.defaultbusinessunit_id = bu.businessunit_id \n" +
					 "       and bu.code >= ? \n" +
					 "       and bu.code <= ? \n ";
			
			if ( sendPayByList )
				{
					sqlStatement += " and (cb.paybycustomer in (1,2) \n ";
					sqlStatement +=" or cb.printinvoice in (" + 1 + ", " + 2 + ")) \n ";
				}
			if ( customerID > 0 )
				sqlStatement += " and c.customer_id <> ? ";
			sqlStatement +=	" order by c.customernumber ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx ++, getSession().getCurrentLanguage().getID());
			stmt.setInt(idx ++, 0);
			stmt.setString(idx ++, minBUCode);
			stmt.setString(idx ++, maxBUCode);
			if ( customerID > 0 )
				stmt.setLong(idx ++, customerID);
			rs = stmt.executeQuery();
			lines = new ArrayList();

			while(rs.next())
			{
				idx = 1;
				cust = new Customer(rs.getLong(idx++));
				cust.setName(rs.getString(idx++));
				cust.setNumber(rs.getLong(idx++));
				cust.setInvoiceAddress(new Address(rs.getLong(idx++)));
				if(rs.wasNull())
					cust.setInvoiceAddress(null);
				cust.setExtraname1(rs.getString(idx++));
				cust.setExtraname2(rs.getString(idx++));
				cust.setEdiMethod(rs.getInt(idx++));
				cust.setCustomerBillingInfo(new CustomerBillingInfo(cust.getID()));
				cust.getCustomerBillingInfo().setSendInvoiceBy(rs.getInt(idx++));
				cust.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				cust.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				cust.getCustomerBillingInfo().getPaymentTerms().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				cust.setActive(rs.getString(idx++).equalsIgnoreCase("Y"));
				cust.setDateActive(rs.getDate(idx++));
				cust.setDateInactive(rs.getDate(idx++));
				if (cust.getInvoiceAddress() != null)
				{
					cust.getInvoiceAddress().setStreet(rs.getString(idx++));
					cust.getInvoiceAddress().setZipCodeNotNull(rs.getString(idx++));
					cust.getInvoiceAddress().setCity(rs.getString(idx++));
					cust.getInvoiceAddress().setState(rs.getString(idx++));
					cust.getInvoiceAddress().setCounty(rs.getString(idx++));
					cust.getInvoiceAddress().setStreet2(rs.getString(idx++));
					cust.getInvoiceAddress().setHouseNr(rs.getLong(idx++));
					cust.getInvoiceAddress().setHouseNrExt(rs.getString(idx++));
					cust.getInvoiceAddress().setSystemUserID(rs.getLong(idx++));
					cust.getInvoiceAddress().setTimestamp(rs.getTimestamp(idx++));
				}
				else
					idx += 10;

				lines.add(cust);
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return lines;
	}

	/**
	 * Sets the payment terms on every billing row whose paybycustomer_link_id equals the value
	 * passed as customerID, which can change many rows; systemuser_id and timestamp are left as
	 * they were.
	 */
	@Override
	public void updatePaymentTermForTheCustomerPaidBy(long customerID, long paymentTermsID) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try
		{
			String sqlStatement = 
			"update customerbillinginfo cubi\n" +
					 "set cubi.paymentterms_id = ?\n" +
					 "where cubi.paybycustomer_link_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, paymentTermsID);
			stmt.setLong(2, customerID);
			stmt.executeUpdate();
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( stmt );
		}	
	}

	/**
	 * Changes only the statement cut-off date of one customer, stamping the session user's ID and
	 * the current time.
	 */
	@Override
	public void updateStatementCutOffDate(long customerID,	Date statementCutOffDate) throws ServerArchipelException 
	{
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try
		{
			String sqlStatement = 
			"update customerbillinginfo cubi\n" +
					 "set cubi.statementCutOffDate = ?, cubi.systemuser_id = ? , cubi.timestamp = ? \n" +
					 "where cubi.customer_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, statementCutOffDate);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerID);
			stmt.executeUpdate();
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( stmt );
		}

	}


	/**
	 * Returns sendinvoiceby from the billing row of the customer's debtor, found through
	 * customer.debtor_id, not from the customer's own row; -1 when no such row exists, 0 when the
	 * column is NULL.
	 */
	@Override
	public int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement =  
			"select cbi.sendinvoiceby\n" +
					 "  from customerbillinginfo cbi, customer c\n" +
					 " where c.debtor_id = cbi.customer_id\n" +
					 "   and c.customer_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custID);

			rs = stmt.executeQuery();

			if(!rs.next())
				return -1;
			else
				return rs.getInt(1);

		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return -1;
	}

	/**
	 * Reads only the statement cut-off date and the consolidated invoice flag into po; with no row
	 * they stay untouched, and if several rows matched the last one would win.
	 */
	@Override
	public void loadMinimalInfo(PersistentObject po) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			CustomerBillingInfo customerbillinginfo = (CustomerBillingInfo) po;
			int idx = 1;
			String sqlStatement = 
					"select cbi.statementcutoffdate, cbi.consolidatedinvoice\n" +
							" from customerbillinginfo cbi\n" + 
							" where cbi.customer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong( idx++, customerbillinginfo.getID() );

			rs = stmt.executeQuery();

			while(rs.next())
			{
				idx = 1;							
				customerbillinginfo.setStatementCutOffDate(rs.getDate(idx ++));
				customerbillinginfo.setConsolidatedInvoice("Y".equals(rs.getString(idx ++)));
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}

	/**
	 * True when any billing row uses the given form layout as its statement layout; the first
	 * match is enough.
	 */
	@Override
  public boolean existsCustomerWithStatementLayout(long formLayoutID) throws ServerArchipelException 
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement = 
          " select 1 " +
          " from CUSTOMERBILLINGINFO CBI " +
          " where CBI.STATEMENTLAYOUT_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, formLayoutID);

      rs = stmt.executeQuery();

      if(!rs.next())
        return false;
      else 
        return true;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return false;
  }

	/**
	 * Writes the full-payment-on-delivery flag as "Y" or "N" with the session user and current
	 * time; no matching row is not reported.
	 */
	@Override
	public void updateFullPaymentOnDelivery(long customerID,boolean isFullPayment) throws ServerArchipelException 
	{
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		try
		{
			String sqlStatement = 
					"update customerbillinginfo cubi\n" +
							 "set cubi.fullpaymentondelivery = ?, cubi.systemuser_id = ? , cubi.timestamp = ? \n" +
							 "where cubi.customer_id = ?";
							
			stmt = con.prepareStatement(sqlStatement);			
			stmt.setString(1, isFullPayment ? "Y" : "N");	
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerID);
			stmt.executeUpdate();
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( stmt );
		}
	}

	/**
	 * Follows the customer's statement layout to its FORMLAYOUTSTATEMENT row and returns whether
	 * CHARGESTATEMENTHANDLING is "Y"; false when the layout or statement row is missing or holds
	 * any other value. The argument is compared with CUSTOMER_ID.
	 */
	@Override
	public boolean isChargeStatementHandlingOnLayout(long customerBillingInfoID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = 
				"select FLS.CHARGESTATEMENTHANDLING\n" +
						"from CUSTOMERBILLINGINFO CBI\n" +
						"join FORMLAYOUT FL on CBI.STATEMENTLAYOUT_ID = FL.FORMLAYOUT_ID\n" +
						"join FORMLAYOUTSTATEMENT FLS on FLS.FORMLAYOUT_ID = FL.FORMLAYOUT_ID\n" +
						"where CBI.CUSTOMER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerBillingInfoID);

			rs = stmt.executeQuery();

			if(!rs.next())
				return false;
			else 
				return ("Y".equals(rs.getString(1)));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return false;		
	}

	/**
	 * Reads SPECSTATEMENTHANDLINGPRICE straight from the billing row; true only for "Y", false
	 * when the row is missing or after a handled exception.
	 */
	@Override
	public boolean isSpecStatementHandlingPrice(long customerBillingInfoID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sql = 
					"select CBI.SPECSTATEMENTHANDLINGPRICE" + '\n' +
					"from CUSTOMERBILLINGINFO CBI" + '\n' +
					"where CBI.CUSTOMER_ID = ?";

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerBillingInfoID);

			rs = stmt.executeQuery();
			if(!rs.next())
				return false;
			else 
				return ("Y".equals(rs.getString(1)));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}

}
