package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for invoice lines and their excess-amount rows. Every method takes its
 * connection from Transaction.getConnection() and closes only its own statements and result sets,
 * never the connection, so all work joins the caller's transaction.
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine{

	private IPDCustomer pdCustomer;


	@Override
	public void updateCostCenterInvLines(long invoiceHeaderID,long costCenterID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		try{
			String sqlStatement=" UPDATE Costcenterinvoiceline ccil \n"+
					" SET ccil.costcenter_link_id = ? \n"+
					" WHERE ccil.invoiceline_id IN (SELECT il.invoiceline_id \n"+
					" FROM invoiceline il,invoiceheader ih \n"+
					" WHERE il.invoiceheader_id=ih.invoiceheader_id \n"+
					" AND ih.invoiceheader_id = ? ) ";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,costCenterID);
			stmt.setLong(idx++,invoiceHeaderID);
			stmt.execute();

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				DbUtils.close(stmt);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	@Override
	public String getInvoiceLineSubTypeDescription(long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String sqlStatement;
		int index=-1;
		String invoiceLineSubTypeDescription=null;
		try{
			//get custom
			sqlStatement=" SELECT ils_d.description\n"+
					" FROM invoicelinesubtype_desc ils_d, invoicelinesubtype ils,invoiceline il\n"+
					" WHERE ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id\n"+
					"   AND ils.invoicelinetype_id = il.invoicelinetype_id\n"+
					"   AND ils.subtype = il.invoicelinesubtype\n"+
					"   AND ils_d.language_id = ? \n"+
					"   AND il.invoiceline_id = ?";
			stmt=con.prepareStatement(sqlStatement);
			index=1;
			// Asks first for the description in the session language. The factory description
			// below is the fallback when no translation exists.
			stmt.setLong(index++,getSession().getCurrentLanguage().getID());
			stmt.setLong(index++,invoiceLineID);
			rs=stmt.executeQuery();
			if (rs.next()){
				invoiceLineSubTypeDescription=rs.getString(1);
			} else {
				//get default
				rs.close();
				stmt.close();
				sqlStatement=" SELECT ils.factorydescription\n"+
						" FROM invoicelinesubtype ils,invoiceline il\n"+
						" WHERE ils.invoicelinetype_id = il.invoicelinetype_id\n"+
				"   AND ils.subtype = il.invoicelinesubtype\n"+
				"   AND il.invoiceline_id = ?";
				stmt=con.prepareStatement(sqlStatement);
				index=1;
				stmt.setLong(index++,invoiceLineID);
				rs=stmt.executeQuery();
				if (rs.next()){
					invoiceLineSubTypeDescription=rs.getString(1);
				}
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return invoiceLineSubTypeDescription;
	}
	@Override
	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		ResultSet rs=null;
		InvoiceLineProduct ilp=null;
		try {
			sqlStatement=" SELECT IH.DELTOCUSTOMER_LINK_ID, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, \n"+
					"                        RC.DRIVINGDATE \n"+
					"                        FROM INVOICELINEPRODUCT ILP, INVOICELINE IL, INVOICEHEADER IH, ROUTECONTROL RC\n"+
					"                       WHERE ILP.INVOICELINE_ID = IL.INVOICELINE_ID  \n"+
					"                       AND IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n"+
					"                       AND IH.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"+
					"                       AND ILP.INVOICELINE_ID = ? ";
			stmt=con.prepareStatement(sqlStatement);
			stmt.setLong(1,invoiceLineID);
			rs=stmt.executeQuery();

			// Returns null when the line has no product row or its header has no route control,
			// because the joins are inner joins.
			if (!rs.next()){
				return null;
			}
			else{
				ilp=new InvoiceLineProduct(invoiceLineID);
				// Builds placeholder objects holding only the IDs and driving date needed for
				// settlement adjustment.
				ilp.setInvoiceHeader(new InvoiceHeader());
				ilp.getInvoiceHeader().setCustomer(new Customer(rs.getLong(1)));
				ilp.setProduct(new Product(rs.getLong(2)));
				ilp.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				ilp.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				ilp.getInvoiceHeader().setRouteControl(new RouteControl());
				ilp.getInvoiceHeader().getRouteControl().setDrivingDate(rs.getDate(5));
			}
		}
		catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
			return null;
		}
		finally {
			DbUtils.close(rs,stmt);
		}
		return ilp;
	}
	@Override
	public void updateCreditInvoiceLine(long origInvLineID,long creditInvLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		try {
			sqlStatement=" update invoiceline set creditinvoiceline_id = ? where invoiceline_id = ? ";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,creditInvLineID);
			stmt.setLong(idx++,origInvLineID);
			stmt.executeUpdate();
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	@Override
	public boolean isInvoiceLineCredited(long invLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		ResultSet rs=null;
		try {
			// Answers whether some line already names this ID as its credit line. The column is
			// set by updateCreditInvoiceLine.
			sqlStatement=" select 1\n"+
					" from invoiceline il\n"+
					" where il.creditinvoiceline_id = ?";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,invLineID);
			rs=stmt.executeQuery();
			if (!rs.next()){
				return false;
			}
			return true;
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs,stmt);
		}
		// Reached only when an exception was handled, so failures report false.
		return false;
	}
	@Override
	public void createCostReportExtraInfo(long invoiceLineID,ArrayList costReportExtraInfoLines) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		CostReportExtraInfo cri=null;
		Iterator it=null;
		// One timestamp is shared by all rows inserted in this call.
		Timestamp timestamp=new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement="insert into COSTREPORTEXTRAINFO(INVOICELINE_ID, COSTCENTER_LINK_ID, WEEK, YEAR, STANDARDQUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
			stmt=con.prepareStatement(sqlStatement);
			it=costReportExtraInfoLines.iterator();
			while (it.hasNext()){
				cri=(CostReportExtraInfo)it.next();
				// The statement is reused for each entry, with every parameter rebound before each
				// insert.
				stmt.clearParameters();
				stmt.setLong(1,invoiceLineID);
				// The entry's ID is stored as the cost-center link.
				stmt.setLong(2,cri.getID());
				stmt.setLong(3,cri.getWeek());
				stmt.setLong(4,cri.getYear());
				stmt.setDouble(5,cri.getStandardQuantity());
				stmt.setLong(6,getSysUserID());
				stmt.setTimestamp(7,timestamp);
				stmt.execute();
			}
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}



	/**
	 * Binds and runs an insert or update of an excess-amount row on a statement prepared by the
	 * caller. The placeholder order must match that SQL: on create the row ID comes first, on
	 * update the row ID comes last as the WHERE key. The returned id is always 0.
	 */
	public long createOrStoreExcessAmountInfo(PreparedStatement stmt,PersistentObject po,long sysUserID,boolean createOperation) throws Exception{
		long id=0;
		int index=1;
		InvoiceLineExcessAmount ilea=(InvoiceLineExcessAmount)po;

		if (createOperation){
			stmt.setLong(index++,ilea.getID());
		}


		stmt.setByte(index++,ilea.getInvoiceTo());
		stmt.setLong(index++,ilea.getInvoiceCustomer().getID());
		stmt.setString(index++,ilea.getInsurancePolicyNumber());
		// -999 marks "no customer invoice line" and is stored as SQL NULL. Loading maps NULL back
		// to -1, not -999, so a loaded object saved again binds -1 instead of NULL.
		if (ilea.getCustomerInvoiceLineID()==-999) {
			stmt.setNull(index++,java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++,ilea.getCustomerInvoiceLineID());
		}

		stmt.setString(index++,ilea.isInvoicedToCustomer()?"Y":"N");
		stmt.setDouble(index++,ilea.getCappedAmount());
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));

		if (!createOperation){
			stmt.setLong(index++,po.getID());
		}

		int rows=stmt.executeUpdate();

		// An update that matched no row is raised as NO_DATA_FOUND, so a missing row is not
		// ignored. A create never checks the row count.
		if ((!createOperation) && rows==0) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}


	/**
	 * Reads one excess-amount row keyed by the object's ID into that object. Column 1 is the key,
	 * so reading starts at column 2. No row raises NO_DATA_FOUND.
	 */
	private void loadExcesssAmountInfo(PreparedStatement stmt,PersistentObject po) throws Exception{
		ResultSet rs=null;
		try{
			int index=1;
			InvoiceLineExcessAmount ilea=(InvoiceLineExcessAmount)po;
			stmt.setLong(1,ilea.getID());
			rs=stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}else {
				index=2;
				ilea.setInvoiceTo(rs.getByte(index++));
				ilea.setInvoiceCustomer(new Customer(rs.getLong(index++)));
				// Replaces the customer holding only the bare ID with the aggregated customer
				// record. That call returns null when the customer has no open, uninvoiced excess
				// amounts in the current business unit and status, and the null is set as is.
				ilea.setInvoiceCustomer(getCustomerForInvoiceLineExcessAmount(ilea.getInvoiceCustomer().getID()));
				ilea.setInsurancePolicyNumber(rs.getString(index++));
				long id=rs.getLong(index++);
				// getLong returns 0 for NULL, so wasNull is checked to store -1 instead.
				if (rs.wasNull()) ilea.setCustomerInvoiceLineID(-1);
				else ilea.setCustomerInvoiceLineID(id);
				ilea.setInvoicedToCustomer("Y".equals(rs.getString(index++)));
				ilea.setCappedAmount(rs.getDouble(index++));
				ilea.setSystemUserID(rs.getLong(index++));
				ilea.setTimestamp(rs.getTimestamp(index++));
			}




		}finally{
			DbUtils.close(rs);
		}
	}


	@Override
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long ihID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		InvoiceLineExcessAmount ilea=null;

		try{
			// Aggregates the header's open excess-amount lines into one dummy object. The MIN
			// values pick one representative line, and the adjustment price is the negated line
			// total. For lines of 30 and 20 the price is -50. With no matching lines the aggregate
			// still returns one row of NULLs, so an object with ID 0 is returned, not null.
			String sqlStatement=" select  min(ilea.invoiceline_id), min(ilea.insurancepolicynumber) ,  min(ilea.systemuser_id), min(ilea.timestamp) , (-1) * sum (il.amount) from invoicelineexcessamount ilea, invoiceheader ih, invoiceline il, invoiceheaderclient ihc \n"+
					"where ilea.invoiceline_id = il.invoiceline_id\n"+
					"and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"and ihc.invoiceheader_id = ih.invoiceheader_id\n"+
					"and ilea.customerinvoiceline_id is null \n"+
					"and ih.invoiceheader_id =  ?";

			stmt=con.prepareStatement(sqlStatement);

			int idx=1;
			stmt.setLong(idx++,ihID);
			rs=stmt.executeQuery();
			if ((rs.next())){
				idx=1;
				ilea=new InvoiceLineExcessAmount(rs.getLong(idx++));
				ilea.setInsurancePolicyNumber(rs.getString(idx++));
				ilea.setSystemUserID(rs.getLong(idx++));
				ilea.setTimestamp(rs.getTimestamp(idx++));
				ilea.setAdjustmentPrice(rs.getDouble(idx++));
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return ilea;
	}
	@Override
	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		InvoiceHeader ih;
		InvoiceHeaderClient ihc;
		Client client;
		InvoiceLineExcessAmount ilea;
		try{

			// One row per invoice number for open excess amounts whose header has the status
			// fetched below. MIN is applied to columns that are not grouped so they can be
			// selected. The negated sum becomes the header's line total.
			String sqlStatement=" select min(ih.invoiceheader_id), ih.invoicenumber, min(ih.invoicedate), min(ih.deltocustomer_link_id) , min(ih.deltocustomername), min(ih.deltocustomernumber),(-1) * sum (il.amount), min(ihc.client_link_id), min(ihc.clientnumber), min(ihc.name), min(ihc.roomnumber), \n"+
					"min(ilea.invoiceline_id), min(ilea.insurancepolicynumber) ,  min(ilea.systemuser_id), min(ilea.timestamp)\n"+
					"from invoicelineexcessamount ilea, invoiceheader ih, invoiceline il, invoiceheaderclient ihc \n"+
					"where ilea.invoiceline_id = il.invoiceline_id\n"+
					"and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"and ihc.invoiceheader_id = ih.invoiceheader_id\n"+
					"and ilea.customerinvoiceline_id is null and ih.status_id = ? \n";

			// The optional criteria are appended after the fixed status filter. Their bind
			// variables therefore start at index 2.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere!=null){
				sqlStatement=sqlStatement+" and "+sqlWhere;
			}
			sqlStatement=sqlStatement.concat(" group by ih.invoicenumber ");

			stmt=con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));

			if (sqlWhere!=null){
				doBindVariables(index,stmt,sc);
			}
			rs=stmt.executeQuery();

			// The fetch size is only a starting capacity. The list still grows to hold every row.
			al=new ArrayList(rs.getFetchSize());
			while (rs.next()){
				index=1;
				ih=new InvoiceHeader(rs.getLong(index++));
				ih.setInvoiceNumber(rs.getLong(index++));
				ih.setInvoiceDate(rs.getDate(index++));
				ih.setCustomer(new Customer(rs.getLong(index++)));
				ih.getCustomer().setName(rs.getString(index++));
				ih.getCustomer().setNumber(rs.getLong(index++));
				// Runs one extra query per result row to fill the customer's default business
				// unit.
				ih.getCustomer().setDefaultBU(pdCustomer.getCustomerDefalutBU(ih.getCustomer().getID()));
				ih.setSumInvoiceLineAmounts(rs.getDouble(index++));
				ihc=new InvoiceHeaderClient();
				client=new Client(rs.getLong(index++));
				client.setClientNumber(rs.getLong(index++));
				client.setName(rs.getString(index++));
				ihc.setClient(client);
				ihc.setRoomNumber(rs.getString(index++));
				ih.setInvoiceHeaderClient(ihc);
				ilea=new InvoiceLineExcessAmount(rs.getLong(index++));
				ilea.setInsurancePolicyNumber(rs.getString(index++));
				ilea.setSystemUserID(rs.getLong(index++));
				ilea.setTimestamp(rs.getTimestamp(index++));
				ih.setInvoicelineExcess(ilea);
				al.add(ih);
			}

		}catch(SQLException e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public void updateInvoiceLineExcessAmount(ArrayList invoiceLines,long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		try{
			// One placeholder per ID in the IN list, after the two SET values. An empty list
			// produces "in ()", which is invalid SQL. The list elements must be Long, or the cast
			// fails.
			sqlStatement=" update invoicelineexcessamount ilea set ilea.customerinvoiceline_id = ? , ilea.invoicedtocustomer_yn = ? where ilea.invoiceline_id  in ("+getParams(invoiceLines.size())+") " ;
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;

			stmt.setLong(idx++,invoiceLineID);
			stmt.setString(idx++,"Y");
			for(int i=0;i<invoiceLines.size();i++){
				stmt.setLong(idx++,((Long)invoiceLines.get(i)).longValue());
			}
			stmt.execute();
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(stmt);
		}
	}



	@Override
	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		InvoiceLineExcessAmount ilea;
		long buID=getSession().getCurrentBusinessUnit().getID();

		try{

			// Groups open, not-yet-invoiced excess amounts ("N") by customer number, limited to
			// the session's business unit and the status fetched below. The hint names the index
			// on the excess-amount table to use.
			String sqlStatement=" select /*+index(i XIE1INVOICEEXCESSAMOUNT)*/ min(i.invoiceline_id), min(c.customer_id), c.customernumber, min(c.name), (-1) * sum(il.amount) ,count(distinct(ih.invoiceheader_id))  \n"+
					"                    from invoicelineexcessamount i, customer c, invoiceline il, invoiceheader ih\n"+
					"                    where c.customer_id = i.invoicecustomer_link_id\n"+
					"                    and il.invoiceline_id = i.invoiceline_id\n"+
					"                    and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"                    and i.customerinvoiceline_id is null\n"+
					"                    and i.invoicedtocustomer_yn = ? \n"+
					"                    and ih.invoicebusinessunit_id = ? \n"+	
					"                    and ih.status_id = ? \n"+			
					"                    group by c.customernumber \n"+
					"                    order by c.customernumber\n"+
					"                    ";
			stmt=con.prepareStatement(sqlStatement);

			int index=1;
			stmt.setString(index++,"N");
			stmt.setLong(index++,buID);
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));
			rs=stmt.executeQuery();
			al=new ArrayList(rs.getFetchSize());
			while (rs.next()){
				index=1;
				ilea=new InvoiceLineExcessAmount(rs.getLong(index++));
				Customer cust=new Customer(rs.getLong(index++));
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				// Column 5 is the negated sum of line amounts and column 6 is the count of
				// distinct invoices. They are stored as the minimum invoice amount and the
				// allocation method.
				cust.setMinimumInvoiceAmount(rs.getDouble(index++));
				cust.setAllocationMethod(rs.getInt(index++));
				ilea.setInvoiceCustomer(cust);
				al.add(ilea);
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}


	/**
	 * Same aggregation as the collection query, limited to one customer. Returns null when no row
	 * matches. There is no GROUP BY, so the aggregate returns one row even then, and a customer
	 * with ID 0 is built from its NULLs.
	 */
	public Customer getCustomerForInvoiceLineExcessAmount(long custID) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Customer cust=null;
		long buID=getSession().getCurrentBusinessUnit().getID();

		try{

			String sqlStatement="select  min(c.customer_id), min(c.customernumber), min(c.name), (-1) * sum(il.amount) ,count(distinct(ih.invoiceheader_id)) \n"+
					"                    from invoicelineexcessamount i, customer c, invoiceline il, invoiceheader ih\n"+
					"                    where c.customer_id = i.invoicecustomer_link_id\n"+
					"                    and il.invoiceline_id = i.invoiceline_id\n"+
					"                    and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"                    and i.customerinvoiceline_id is null\n"+
					"                    and i.invoicedtocustomer_yn = ?  \n"+
					"                    and ih.invoicebusinessunit_id = ? \n"+
					"                    and ih.status_id = ?\n"+
					"                    and i.invoicecustomer_link_id = ? ";

			stmt=con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setString(index++,"N");
			stmt.setLong(index++,buID);
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));
			stmt.setLong(index++,custID);
			rs=stmt.executeQuery();

			while (rs.next()){
				index=1;
				cust=new Customer(rs.getLong(index++));
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				cust.setMinimumInvoiceAmount(rs.getDouble(index++));
				cust.setAllocationMethod(rs.getInt(index++));
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}

		return cust;

	}





}
