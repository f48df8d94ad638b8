package obvatia.dal.pwb;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {
	/**
	 * Delegates with the last flag false, meaning the update path of the shared create and store
	 * routine.
	 */
	@Override
	public void store(PreparedStatement stmt,ClientDeliveryNote po, long sysUserID) throws Exception{
		createOrStore(stmt, po, sysUserID, false);
	}
	
	@Override
	public ArrayList getCollectionForClient(long clientID, java.sql.Date fromDate, boolean onlyNotInvoiced)throws ServerArchipelException{
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			ArrayList al = null;
			boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
			try{
				// Reset at the start of each row so every row is read from its first column.
				int index = 1;
				String sqlStatement = 
					"select cdn.clientdeliverynote_id" +
					", cdn.clientdeliverynotenumber" +
					", cdn.batch_id" +
					", b.year" +
					", b.week" +
					", b.batchnumber" +
					", cdn.creationdate" +
					", cdn.closingdate" +
					", cdn.deliverydate" +
					", cdn.roomnumber" +
					", cdn.route_id" +           
					", r.routenumber" +
					", cdn.stopnumber" +
					", cdn.origin" +
					", cdn.grossweight" +
					", cdn.tareweight" +
					", cdn.startinscan" +
					", cdn.startoutscan" +
					", cdn.sequencenumber" +
					", cdn.systemuser_id" +
					", cdn.timestamp " +
					((hasRESIDENTDELNOTE)?" ,cdn.packingnote_id " +
										  " ,(select pn.notenumber from packingnote pn where pn.packingnote_id = cdn.packingnote_id) packingnotenumber ":"") +
					", cdn.correctionclientdelnote_id" +
					", cdn1.clientdeliverynotenumber " +
					"from clientdeliverynote cdn left outer join route r on cdn.route_id = r.route_id " +
					"left outer join clientdeliverynote cdn1 on cdn1.clientdeliverynote_id = cdn.correctionclientdelnote_id" +
					", batch b" +
					", customer c where cdn.batch_id = b.batch_id and cdn.customer_link_id = c.customer_id and cdn.client_link_id = ? " +
					"and cdn.deliverydate >= ? ";
				// Narrows to notes with something still to invoice: either the note itself has no
				// invoice line, has a weighing category and a positive net weight (gross minus
				// tare, nulls as 0), and the customer's category invoice method is above 1; or at
				// least one of its lines has no invoice line yet.
				if(onlyNotInvoiced) {
					sqlStatement += " and ((nvl(cdn.invoiceline_id, 0) = 0 and cdn.weighingcategory_link_id is not NULL and nvl(cdn.grossweight, 0) - nvl(cdn.tareweight, 0) > 0 and  exists (select wcpc.weighingcategpercustomer_id from Weighingcategpercustomer wcpc where wcpc.weighingcategory_id = cdn.weighingcategory_link_id and wcpc.customer_id = c.customer_id\n" +
						"and nvl(wcpc.invoicemethod, 0) > 1)\n" +
						" ) or exists (select cdnl.clientdeliverynoteline_id from clientdeliverynoteline cdnl where cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id and nvl(cdnl.invoiceline_id, 0) = 0)) ";
				}
				stmt = con.prepareStatement(sqlStatement);
				// Only two placeholders exist, client and from date; the optional filter adds
				// none, so the fixed positions hold in both forms of the query.
				stmt.setLong(1, clientID);				
				stmt.setDate(2,fromDate);

				rs = stmt.executeQuery();
				// The fetch size is used only as the initial capacity; the list grows as rows are
				// added.
				al = new ArrayList(rs.getFetchSize());
				while(rs.next()){
					index = 1;
					ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(index++));
					cdn.setNoteNumber(rs.getLong(index++));
					cdn.setBatch(new Batch(rs.getLong(index++)));
					cdn.getBatch().setYear(rs.getInt(index++));
					cdn.getBatch().setWeek(rs.getInt(index++));
					cdn.getBatch().setBatchNumber(rs.getLong(index++));
					cdn.setCreationDate(rs.getTimestamp(index++));
					cdn.setClosingDate(rs.getTimestamp(index++));
					cdn.setDeliveryDate(rs.getDate(index++));
					cdn.setRoomNumber(rs.getString(index++));
					long id = rs.getLong(index++);
					// Columns are read by running position, so every branch must advance index by
					// the same count; a null route still skips its route number column so later
					// reads stay aligned.
					if(rs.wasNull()){
						cdn.setRoute(null);
						index++;
					}
					else { 
						cdn.setRoute(new Route(id));
						cdn.getRoute().setRouteNumber(rs.getInt(index++));
					}
					// getInt returns 0 for SQL NULL, so wasNull tells an empty stop number apart
					// from a real stop 0 and stores null instead.
					int i =rs.getInt(index++);
					if(rs.wasNull()){
						cdn.setStopNumber(null);
					}
					else cdn.setStopNumber(i);
					cdn.setOrigin(rs.getInt(index++));
					cdn.setGrossWeight(rs.getDouble(index++));
					cdn.setTareWeight(rs.getDouble(index++));
					cdn.setStartInscan(rs.getTimestamp(index++));
					cdn.setStartOutscan(rs.getTimestamp(index++));
					cdn.setSequenceNumber(rs.getInt(index++));
					cdn.setSystemUserID(rs.getLong(index++));
					cdn.setTimestamp(rs.getTimestamp(index++));
					// The packing note id and number columns exist in the select only when the
					// RESIDENTDELNOTE module is present, so the read is guarded by the same flag;
					// checking a different condition here would shift every later column by two.
					if(hasRESIDENTDELNOTE){
						long idPN = rs.getLong(index++);
						if(!rs.wasNull()){
							cdn.setPackingNote(new PackingNote(idPN));
							cdn.getPackingNote().setNoteNumber(rs.getLong(index++));
						}
						else {
							cdn.setPackingNote(null);
							// skip the packing note number column
							index++;
						}
					}
					// The correction note id and its number are always the last two selected
					// columns, fetched through the left outer join on cdn1, so both are null when
					// there is no correction note.
					long correctionClientDelNoteID = rs.getLong(index++);
					if(rs.wasNull()) {
						cdn.setCorrectionClientDelNote(null);
					}
					else {
						ClientDeliveryNote correctionClientDelNote = new ClientDeliveryNote(correctionClientDelNoteID);
						// The number is read at index without advancing because the shared
						// increment below skips this column in both branches.
						correctionClientDelNote.setNoteNumber(rs.getLong(index));
						cdn.setCorrectionClientDelNote(correctionClientDelNote);
					}
					// Advances past the correction note number whether or not it was read, keeping
					// the position count equal for null and non-null rows.
					index++;
					// Runs one more lookup per returned note, so a long date range costs one extra
					// query per row.
					cdn.setInvoiceNumbers(getInvoiceNumber(cdn.getID()));
					al.add(cdn);
				}
				return al;
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
				return null;
			}
			finally {
				// Closes the result set and statement in all cases; the connection comes from the
				// transaction and is left open here.
				DbUtils.close(rs, stmt);
			}
		}
		/**
		 * Select list for the wide query built from getSQLSelectAllTables and
		 * getSQLSelectAllWhere; its aliases cdn, c, b, cu, cl, cust, cy, pbu, ibu, pn and cdn1
		 * must match the tables named there.
		 */
		public static String getSQLSelectAllColumns(){
		return
			" cdn.CLIENTDELIVERYNOTE_ID, cdn.PROCESSBUSINESSUNIT_ID, cdn.INVOICEBUSINESSUNIT_ID, \n" +
			" cdn.CLIENTDELIVERYNOTENUMBER, cdn.BATCH_ID, cdn.SEQUENCENUMBER, cdn.CUSTOMER_LINK_ID, \n" +
			" cdn.CLIENT_LINK_ID, cdn.NAME, cdn.STREET, cdn.ZIPCODE, cdn.CITY, cdn.STATE, cdn.ROOMNUMBER, \n" +
			" cdn.ROUTE_ID, cdn.STOPNUMBER, cdn.ORIGIN, cdn.WEIGHINGCATEGORY_LINK_ID, cdn.TAREWEIGHT, \n" +
			" cdn.GROSSWEIGHT, cdn.WEIGHTDECIMALS, cdn.WEIGHINGSEQUENCENUMBER, cdn.WEIGHINGTIMESTAMP, \n" +
			" cdn.STARTINSCAN, cdn.STARTOUTSCAN, cdn.DELIVERYDATE, cdn.CREATIONDATE, cdn.CREATIONUSER_ID, \n" +
			" cdn.CLOSINGDATE, cdn.CLOSINGUSER_ID, cdn.BOXNUMBER, cdn.SYSTEMUSER_ID, cdn.TIMESTAMP " +
			", cdn.remark \n" +	
			", cdn.INVOICELINE_ID, cdn.INVOICEWEIGHT, cdn.WEIGHTPRICE, cdn.additionaltonote_id, cdn.CORRECTIONCLIENTDELNOTE_ID \n" +
			" , cdn.STATUS, cdn.emptied, cdn.presortnumber, cdn.internalprocessingbu_id, cdn.packingnote_id \n" +
			" , cdn.MOVEDFROMCLIENT_LINK_ID, cdn.MOVEDDATE, cdn.STOP_ID, cdn.ROUTECONTROL_ID, cdn.ORIGINALDELIVERYDATE, c.clientnumber movedfromclient_number, c.name movedfromclient_name " +
			" , b.businessunit_id, b.year, b.week, b.batchnumber, b.batchcode, b.origin \n" +
			" , cu.customernumber, cu.name cust_name \n" +
			" , cl.clientnumber, cl.name client_name, cl.clienttype \n" +
			" , cust.customer_id, cust.customernumber, cust.name \n" +
			" , b.batchcolor_id \n" +
			" , cy.currency_id, cy.code, cy.description, cy.decimals, cy.invoiceamountdecimals, cu.taxable, cl.searchname \n" +
			" , pbu.code, pbu.description, ibu.code, ibu.description, pn.notenumber, pn.status_id, cdn.correctionclientdelnote_id, cdn1.clientdeliverynotenumber \n" ; 

	 		}
		/**
		 * The notes of the left outer joins keep a note when its internal processing unit, packing
		 * note, moved-from client or correction note is absent; batch, customer, currency, client
		 * and process unit are inner joined through getSQLSelectAllWhere.
		 */
		public static String getSQLSelectAllTables(){
		return
			" CLIENTDELIVERYNOTE cdn \n" +
			"     LEFT OUTER JOIN businessunit ibu ON ibu.businessunit_id = cdn.internalprocessingbu_id \n" +
			"     LEFT OUTER JOIN packingnote pn ON pn.packingnote_id = cdn.packingnote_id \n" +
			"     LEFT OUTER JOIN client_link c ON c.client_link_id = cdn.movedfromclient_link_id \n" +
			"     LEFT OUTER JOIN clientdeliverynote cdn1 ON cdn1.clientdeliverynote_id = cdn.correctionclientdelnote_id \n" +
			" , batch b left outer join customer cust on b.customer_link_id = cust.customer_id, \n" +
			" customer cu, currency cy, client cl, businessunit pbu \n" ;
	 		}
		/**
		 * Every condition here is an inner join, so a note missing its batch, customer, currency,
		 * client or process business unit drops out of the result.
		 */
		public static String getSQLSelectAllWhere(){
		return
			" cdn.batch_id = b.batch_id \n" +
			"      and cdn.customer_link_id = cu.customer_id \n" +
			"      and cu.currency_id = cy.currency_id \n" +
			"      and cdn.client_link_id = cl.client_id \n" +
			"      and pbu.businessunit_id = cdn.processbusinessunit_id \n";
		}
		private static String getSQLSelectOneRecord(){
		return 
				"select " +
					"CLIENTDELIVERYNOTE_ID, " +
					"PROCESSBUSINESSUNIT_ID, " +
					"INVOICEBUSINESSUNIT_ID, " +
					"CLIENTDELIVERYNOTENUMBER, " +
					"BATCH_ID, " +
					"SEQUENCENUMBER, " +
					"CUSTOMER_LINK_ID, " +
					 "CLIENT_LINK_ID, " +
					"NAME, " +
					"STREET, " +
					"ZIPCODE, " +
					"CITY, " +
					"STATE, " +
					"ROOMNUMBER, " +
				 	"ROUTE_ID, " + 
					"STOPNUMBER, " +
					"ORIGIN, " +
					"WEIGHINGCATEGORY_LINK_ID, " +
					"TAREWEIGHT, " +
					"GROSSWEIGHT, " +
					"WEIGHTDECIMALS, " +
					"WEIGHINGSEQUENCENUMBER, " +
					"WEIGHINGTIMESTAMP, " +
					"STARTINSCAN, " +
					"STARTOUTSCAN, " +
					"DELIVERYDATE, " +
					"CREATIONDATE, " +
					"CREATIONUSER_ID, " +
					"CLOSINGDATE, " +
					"CLOSINGUSER_ID, " +
					"BOXNUMBER, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP, " +
					"remark,  " +
					"INVOICELINE_ID, " +
					"INVOICEWEIGHT, " +
					"WEIGHTPRICE, " +
					"ADDITIONALTONOTE_ID, " +
					"CORRECTIONCLIENTDELNOTE_ID, " +
					"STATUS, " +
					"EMPTIED, " +
					" PRESORTNUMBER, " +
					 "INTERNALPROCESSINGBU_ID, " +
					 "PACKINGNOTE_ID, " +
					 "MOVEDFROMCLIENT_LINK_ID, " +
					 "MOVEDDATE, " +
					 "STOP_ID, " +
					 "ROUTECONTROL_ID, " +
					 "ORIGINALDELIVERYDATE " +
					 "from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ?";
		}
		/**
		 * The column list holds 49 names and getParams(49) supplies one placeholder for each;
		 * adding a column means changing both and the binding order in createOrStore.
		 */
		private static String getSQLInsert(){
		return 
				"insert into CLIENTDELIVERYNOTE " + 
				"(" +
					"CLIENTDELIVERYNOTE_ID, " +
					"PROCESSBUSINESSUNIT_ID, " +
					"INVOICEBUSINESSUNIT_ID, " +
					"CLIENTDELIVERYNOTENUMBER, " +
					"BATCH_ID, " +
					"SEQUENCENUMBER, " +
					"CUSTOMER_LINK_ID, " +
					 "CLIENT_LINK_ID, " +
					"NAME, " +
					"STREET, " +
					"ZIPCODE, " +
					"CITY, " +
					"STATE, " +
					"ROOMNUMBER, " +
				 	"ROUTE_ID, " + 
					"STOPNUMBER, " +
					"ORIGIN, " +
					"WEIGHINGCATEGORY_LINK_ID, " +
					"TAREWEIGHT, " +
					"GROSSWEIGHT, " +
					"WEIGHTDECIMALS, " +
					"WEIGHINGSEQUENCENUMBER, " +
					"WEIGHINGTIMESTAMP, " +
					"STARTINSCAN, " +
					"STARTOUTSCAN, " +
					"DELIVERYDATE, " +
					"CREATIONDATE, " +
					"CREATIONUSER_ID, " +
					"CLOSINGDATE, " +
					"CLOSINGUSER_ID, " +
					"BOXNUMBER, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP, " +
					"REMARK " +
					", INVOICELINE_ID, " +
					"INVOICEWEIGHT, " +
					"WEIGHTPRICE, " +
					"ADDITIONALTONOTE_ID, " +
					"CORRECTIONCLIENTDELNOTE_ID, " +
					"STATUS, " +
					"EMPTIED, " +
					"PRESORTNUMBER, " +
					"INTERNALPROCESSINGBU_ID, " +
					"PACKINGNOTE_ID, " +
					"MOVEDFROMCLIENT_LINK_ID, " +
					"MOVEDDATE, " +
					"STOP_ID, " +
					"ROUTECONTROL_ID, " +
					"ORIGINALDELIVERYDATE" +
				") values ( " + getParams(49) + " )";
		}
		/**
		 * Sets 48 columns and then binds the note id last in the where clause, 49 parameters in
		 * all; the set order must match how the statement is bound.
		 */
		private static String getSQLUpdate(){
		return 
		      "update CLIENTDELIVERYNOTE set " +
					"PROCESSBUSINESSUNIT_ID = ?, " +
					"INVOICEBUSINESSUNIT_ID = ?, " +
					"CLIENTDELIVERYNOTENUMBER = ?, " +
					"BATCH_ID = ?, " +
					"SEQUENCENUMBER = ?, " +
					"CUSTOMER_LINK_ID = ?, " +
					 "CLIENT_LINK_ID = ?, " +
					"NAME = ?, " +
					"STREET = ?, " +
					"ZIPCODE = ?, " +
					"CITY = ?, " +
					"STATE = ?, " +
					"ROOMNUMBER = ?, " +
				 	"ROUTE_ID = ?, " + 
					"STOPNUMBER = ?, " +
					"ORIGIN = ?, " +
					"WEIGHINGCATEGORY_LINK_ID = ?, " +
					"TAREWEIGHT = ?, " +
					"GROSSWEIGHT = ?, " +
					"WEIGHTDECIMALS = ?, " +
					"WEIGHINGSEQUENCENUMBER = ?, " +
					"WEIGHINGTIMESTAMP = ?, " +
					"STARTINSCAN = ?, " +
					"STARTOUTSCAN = ?, " +
					"DELIVERYDATE = ?, " +
					"CREATIONDATE = ?, " +
					"CREATIONUSER_ID = ?, " +
					"CLOSINGDATE = ?, " +
					"CLOSINGUSER_ID = ?, " +
					"BOXNUMBER = ?, " +
					"SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ?, " +
					"REMARK = ?,   " +
					"INVOICELINE_ID = ?, " +
					"INVOICEWEIGHT = ?, " +
					"WEIGHTPRICE = ?, " +
					"ADDITIONALTONOTE_ID = ?, " +
					"CORRECTIONCLIENTDELNOTE_ID = ?, " +
					"STATUS = ?, " +
					"EMPTIED = ?, " +
					" PRESORTNUMBER = ?, " +
					"INTERNALPROCESSINGBU_ID = ?, " +
					"PACKINGNOTE_ID = ?, " +
					"MOVEDFROMCLIENT_LINK_ID = ?, " +
					"MOVEDDATE = ?, " +
					"STOP_ID = ?, " +
					"ROUTECONTROL_ID = ?, " +
					"ORIGINALDELIVERYDATE = ? " +
					"where CLIENTDELIVERYNOTE_ID = ? ";
		}

		private static String getSQLDelete(){
			return 
				"delete from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = ? ";

		}
		/**
		 * Locks the row with for update and returns the last user and timestamp, so a concurrent
		 * change can be detected before writing within the same transaction.
		 */
		private static String getLockAndGetUpdateInfo(){
			return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTE "	+
						 "where CLIENTDELIVERYNOTE_ID = ? for update ";
		}
		/**
		 * Maps a sort or filter property to its column expression; the cdn, CU, CL and B prefixes
		 * only resolve in queries using those aliases, and an unknown name throws
		 * IllegalArgumentException.
		 */
		@Override
		public String getDBColumnByProperty(String property){
			if(property.equals("batch")) return "cdn.BATCH_ID";
			else if(property.equals("boxNumber")) return "cdn.BOXNUMBER";
			else if(property.equals("city")) return "cdn.CITY";
			else if(property.equals("client")) return "cdn.CLIENT_LINK_ID";
			else if(property.equals("closingDate")) return "cdn.CLOSINGDATE";
			else if(property.equals("closingDateTrunc")) return "trunc(cdn.CLOSINGDATE)";
			else if(property.equals("closingUserID")) return "cdn.CLOSINGUSER_ID";
			else if(property.equals("creationDate")) return "cdn.CREATIONDATE";
			else if(property.equals("creationDateTrunc")) return "trunc(cdn.CREATIONDATE)";
			else if(property.equals("creationUserID")) return "cdn.CREATIONUSER_ID";
			else if(property.equals("customerID")) return "cdn.CUSTOMER_LINK_ID";
			else if(property.equals("deliveryDate")) return "cdn.DELIVERYDATE";
			else if(property.equals("grossWeight")) return "cdn.GROSSWEIGHT";
			else if(property.equals("invoiceBU")) return "cdn.INVOICEBUSINESSUNIT_ID";
			else if(property.equals("name")) return "cdn.NAME";
			else if(property.equals("noteNumber")) return "cdn.CLIENTDELIVERYNOTENUMBER";
			else if(property.equals("origin")) return "cdn.ORIGIN";
			else if(property.equals("processBU")) return "cdn.PROCESSBUSINESSUNIT_ID";
			else if(property.equals("roomNumber")) return "cdn.ROOMNUMBER";
			else if(property.equals("route")) return "cdn.ROUTE_ID";
			else if(property.equals("route_id")) return "cdn.ROUTE_ID";
			else if(property.equals("sequenceNumber")) return "cdn.SEQUENCENUMBER";
			else if(property.equals("startInscan")) return "cdn.STARTINSCAN";
			else if(property.equals("startOutscan")) return "cdn.STARTOUTSCAN";
			else if(property.equals("state")) return "cdn.STATE";
			else if(property.equals("stopNumber")) return "cdn.STOPNUMBER";
			else if(property.equals("street")) return "cdn.STREET";
			else if(property.equals("tareWeight")) return "cdn.TAREWEIGHT";
			else if(property.equals("weighingCategory")) return "cdn.WEIGHINGCATEGORY_LINK_ID";
			else if(property.equals("weightDecimals")) return "cdn.WEIGHTDECIMALS";
			else if(property.equals("weightSequenceNumber")) return "cdn.WEIGHINGSEQUENCENUMBER";
			else if(property.equals("zipCode")) return "cdn.ZIPCODE";
			else if(property.equals("customerNr"))   return "CU.CUSTOMERNUMBER";
			else if(property.equals("customerName"))      return "CU.NAME";
			else if(property.equals("customer_id"))	  return "CU.CUSTOMER_ID";
			else if(property.equals("client_id"))	  return "CL.CLIENT_ID";
			
			else if(property.equals("clientNr"))	  return "CL.CLIENTNUMBER";
			else if(property.equals("clientName"))	  return "CL.NAME";
			
			else if(property.equals("batchNr"))       return "B.BATCHNUMBER";
			else if(property.equals("batchYear"))     return "B.YEAR";
			else if(property.equals("batchWeek"))     return "B.WEEK";

			
			else if(property.equals("presortNumber")) return "cdn.PRESORTNUMBER";
			else if(property.equals("packingNote")) return "cdn.PACKINGNOTE_ID";
			else throw new IllegalArgumentException("Wrong property : " + property);
	 	}
}
