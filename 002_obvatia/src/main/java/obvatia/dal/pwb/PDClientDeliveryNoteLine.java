/*
 * Stores, loads and queries delivery-note lines, each keyed by delivery note, product, size
 * definition and finishing method, and builds the completeness and invoicing lists that rest on
 * them. The constructor gives insert, update and delete texts to the PDPOChild base class; create
 * and store bind placeholders in exactly the column order of those texts. loadInfo and
 * getCollection share setFieldsFromRS for the first seventeen line columns. Every method uses the
 * connection from Transaction.getConnection and none commits it. The report methods return raw
 * ArrayLists that are merged and filtered in Java after one large UNION query.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDelNoteLineDelayed;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
 * Spring registers this class as a repository bean. Apart from the inherited SQL texts set in the
 * constructor, its state is the three collaborator DAO fields below.
 */
@Repository
public final class PDClientDeliveryNoteLine extends PDPOChild<ClientDeliveryNoteLine> implements IPDClientDeliveryNoteLine {
	
	/**
	 * Looks up the invoice business unit for a customer and product in
	 * addClientDeliveryNoteLinesForCounting.
	 */
	private IPDProduct pdProduct;
	/**
	 * Supplies getSizeStarID, which is bound into the budget subselects of getNotInvoicedLines.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Receives, through updateInvoiceStatus, the packing-note IDs whose lines setLinesToInvoiced
	 * stamped with an invoice header.
	 */
	private IPDPackingNote pdPackingNote; 	
	
	/**
	 * The insert lists 17 columns with CLIENTDELIVERYNOTELINE_ID first, matching create. The
	 * update sets 16 columns, starting with CLIENTDELIVERINOTE_ID, and takes the key as its 17th
	 * placeholder, matching store. A column added here must be added to both binders in the same
	 * position.
	 */
	public PDClientDeliveryNoteLine() {
		super("insert into CLIENTDELIVERYNOTELINE ("
				+ "CLIENTDELIVERYNOTELINE_ID, "
				+ "CLIENTDELIVERINOTE_ID, "
				+ " PRODUCT_LINK_ID, "
				+ "SIZEDEFINITION_LINK_ID, "
				+ "FINISHINGMETHOD_ID, "
				+ "QTYSCANNEDIN, "
				+ "QTYCOUNTEDIN, "
				+ " QTYSCANNEDOUT, "
				+ "QTYCOUNTEDOUT, "
				+ "ORIGIN, "
				+ "INVOICEBUSINESSUNIT_ID, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP, "
				+ " INVOICELINE_ID, "
				+ "PRICE, "
				+ "PRICEONDELNOTE, "
				+ "SELFPAYMENT) "
				+ "values (?, ?,   ?, ?, ?, ?, ?,   ?, ?, ?, ?, ?, ?,   ?, ?, ?, ?)",
				"update CLIENTDELIVERYNOTELINE set CLIENTDELIVERINOTE_ID = ?, PRODUCT_LINK_ID = ?, "
						+ "SIZEDEFINITION_LINK_ID = ?, \t"
						+ "FINISHINGMETHOD_ID = ?, "
						+ "QTYSCANNEDIN = ?, "
						+ "QTYCOUNTEDIN = ?, "
						+ "QTYSCANNEDOUT = ?, "
						+ "QTYCOUNTEDOUT = ?, \t"
						+ "ORIGIN = ?, "
						+ "INVOICEBUSINESSUNIT_ID = ?, "
						+ "SYSTEMUSER_ID = ?, "
						+ "TIMESTAMP = ?,  "
						+ "INVOICELINE_ID = ?, "
						+ "PRICE = ?, "
						+ "PRICEONDELNOTE = ?, "
						+ "SELFPAYMENT = ?   where CLIENTDELIVERYNOTELINE_ID = ?",
				"delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ?");
		// LOAD returns the 17 line columns in the order setFieldsFromRS reads them, followed by
		// batch ID and batch number at positions 18 and 19. Because it inner-joins the delivery
		// note and the batch, a line whose note has no batch row yields no result, and loadInfo
		// reports that as no data found.
		LOAD = "select CDNL.CLIENTDELIVERYNOTELINE_ID, "
				+ "CDNL.CLIENTDELIVERINOTE_ID,  "
				+ "CDNL.PRODUCT_LINK_ID, "
				+ "CDNL.SIZEDEFINITION_LINK_ID, "
				+ "CDNL.FINISHINGMETHOD_ID, "
				+ "CDNL.QTYSCANNEDIN, "
				+ "CDNL.QTYCOUNTEDIN,  "
				+ "CDNL.QTYSCANNEDOUT, "
				+ "CDNL.QTYCOUNTEDOUT, "
				+ "CDNL.ORIGIN, "
				+ "CDNL.INVOICEBUSINESSUNIT_ID, "
				+ "CDNL.SYSTEMUSER_ID, "
				+ "CDNL.TIMESTAMP,  "
				+ "CDNL.INVOICELINE_ID, "
				+ "CDNL.PRICE, "
				+ "CDNL.PRICEONDELNOTE, "
				+ "CDNL.SELFPAYMENT, "
				+ "B.BATCH_ID, "
				+ "B.BATCHNUMBER " 
				+ "from CLIENTDELIVERYNOTELINE CDNL,CLIENTDELIVERYNOTE CDN, BATCH B where CDNL.CLIENTDELIVERYNOTELINE_ID = ? and CDNL.CLIENTDELIVERINOTE_ID=CDN.CLIENTDELIVERYNOTE_ID and B.BATCH_ID = CDN.BATCH_ID";
		// Row-locking select of the user and timestamp columns of one line, kept in the inherited
		// field.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
		// Table name that create passes to getTableNextID to draw the next key.
		TABLENAME = "CLIENTDELIVERYNOTELINE";
	}
	
	
	/**
	 * Loads every line of one delivery note with full details; it is shorthand for
	 * loadAll(parentID, true).
	 */
	public ArrayList<ClientDeliveryNoteLine> loadAll(final long parentID) throws ServerArchipelException {
		return loadAll(parentID, true);
	}
	/**
	 * Collects the line IDs of a delivery note, then loads each line on its own. With loadDetails
	 * true it uses load (line row plus product, size, finishing method and invoice data);
	 * otherwise it uses loadInfo alone. A note with n lines costs one ID query plus n LOAD
	 * queries, and more per line when details are loaded. A note with no lines gives an empty
	 * list.
	 */
	public ArrayList<ClientDeliveryNoteLine> loadAll(final long parentID, final boolean loadDetails) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ClientDeliveryNoteLine> pnLines  = new ArrayList<>();
		
		try {
			// There is no ORDER BY, so the list follows the order in which the database returns
			// the IDs.
			stmtLoadAll = con.prepareStatement("select CLIENTDELIVERYNOTELINE_ID  " 
					 + " from CLIENTDELIVERYNOTELINE " 
					 + " where CLIENTDELIVERINOTE_ID = ?");
			
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			while (rs.next()) {
				ClientDeliveryNoteLine cdl = new ClientDeliveryNoteLine(rs.getLong(1));
				if (loadDetails) {
					load(cdl);
				} else {
					loadInfo(cdl);
				}
				pnLines.add(cdl);
			}
			return (pnLines);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtLoadAll != null) stmtLoadAll.close();
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}			
		}
		return (pnLines);
	}
	
	/**
	 * Binds the update text from the constructor and runs it: parent note ID first, then fifteen
	 * line values, then the key. The row gets the caller's sysUserID and the current server time,
	 * not the timestamp held by the object.
	 */
	public void store(PreparedStatement stmt, long parentID, ClientDeliveryNoteLine po, long sysUserID) throws SQLException {
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
	    // 1. Bind the data for the ClientDeliveryNoteLine details
	    int idx = 1;
	    stmt.setLong(idx++, parentID);
	    // Product, size definition, finishing method and invoice business unit must be non-null
	    // here. Only the invoice line and the two prices may be absent.
	    stmt.setLong(idx++, cdl.getProduct().getID());
	    stmt.setLong(idx++, cdl.getSizeDefinition().getID());
	    stmt.setLong(idx++, cdl.getFinishingMethod().getID());
	    stmt.setInt(idx++, cdl.getQtyScannedIn());
	    stmt.setInt(idx++, cdl.getQtyCountedIn());
	    stmt.setInt(idx++, cdl.getQtyScannedOut());
	    stmt.setInt(idx++, cdl.getQtyCountedOut());
	    stmt.setInt(idx++, cdl.getOrigin());
	    stmt.setLong(idx++, cdl.getInvoiceBusinessUnit().getID());
	    stmt.setLong(idx++, sysUserID);
	    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	    // A missing invoice line is written as SQL NULL. setFieldsFromRS reads that back, via
	    // wasNull, as a null invoice line.
	    if (cdl.getInvoiceLine() == null) {
	    	stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, cdl.getInvoiceLine().getID());
		}
	    // Prices are boxed Doubles. Null becomes SQL NULL, so an unknown price stays distinct from
	    // 0.0.
	    if (cdl.getPrice() == null) {
	    	stmt.setNull(idx++, Types.DOUBLE);
		} else {
			stmt.setDouble(idx++, cdl.getPrice());
		}
	    if (cdl.getPriceOnDelNote() == null) {
	    	stmt.setNull(idx++, Types.DOUBLE);
		} else {
			stmt.setDouble(idx++, cdl.getPriceOnDelNote());
		}
	    stmt.setInt(idx++, cdl.getSelfPayment());
	    // 2. Bind the primary key of the ClientDeliveryNoteLine
	    stmt.setLong(idx++, po.getID());
	    int rows = stmt.executeUpdate();
	    // An update that touches no row, for example because the line was deleted meanwhile,
	    // throws a SQLException carrying NO_DATA_FOUND to the caller rather than passing silently.
	    if (rows == 0) {
	      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    }
	}
	
	/**
	 * Runs a criteria-driven query over lines. Lines are left-joined to their invoice line and
	 * header, so invoiced lines come back with invoice price, header ID, invoice date and invoice
	 * number. The pseudo-field alsoColumnsFromHeader also pulls in the delivery-note header
	 * columns, tables and join conditions from PDClientDeliveryNote.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		  Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  ArrayList al = null;
		  
		  SelectionCriteria.ConditionObject co = null;
		  // alsoColumnsFromHeader acts as a switch, not a filter: its presence alone turns on the
		  // header join, and its value is ignored.
		  if (sc != null) {
			  co = sc.getConditionForField("alsoColumnsFromHeader");
		  }
		  
		  boolean selectAlsoHeaderColumns = false;
		  
		  if (co != null) {
			  // The switch is removed from the caller's criteria before getSQLWhere runs, so it
			  // never becomes a WHERE condition. This changes the SelectionCriteria object that
			  // was passed in.
			  sc.removeCondition(co);
			  selectAlsoHeaderColumns = true;
		  }
		  
		  String sqlStatement;
		  
		  try {
		    // Column layout: 1–17 are the line columns in setFieldsFromRS order, 18 is the
		    // invoice-line price, 19 the header ID, 20 the invoice date and 21 the invoice number;
		    // with the switch on, the delivery-note columns start at 22. Invoice line and header
		    // are joined first and then outer-joined, so lines without an invoice still appear,
		    // with NULLs there. WHERE 0 = 0 lets every later condition begin with AND.
		    sqlStatement =
		                "SELECT cdl.CLIENTDELIVERYNOTELINE_ID, "
		                    + "cdl.CLIENTDELIVERINOTE_ID,  "
		                    + "cdl.PRODUCT_LINK_ID, "
		                    + "cdl.SIZEDEFINITION_LINK_ID, "
		                    + "cdl.FINISHINGMETHOD_ID, "
		                    + "cdl.QTYSCANNEDIN, "
		                    + "cdl.QTYCOUNTEDIN,  "
		                    + "cdl.QTYSCANNEDOUT, "
		                    + "cdl.QTYCOUNTEDOUT, "
		                    + "cdl.ORIGIN, "
		                    + "cdl.INVOICEBUSINESSUNIT_ID, "
		                    + "cdl.SYSTEMUSER_ID, "
		                    + "cdl.TIMESTAMP,  "
		                    + "cdl.INVOICELINE_ID, "
		                    + "cdl.PRICE, "
		                    + "cdl.PRICEONDELNOTE, "
		                    + "cdl.SELFPAYMENT  "
		                    + " , il.price, ih.invoiceheader_id, ih.invoicedate, ih.invoicenumber "
		                    + (selectAlsoHeaderColumns ? ", " + PDClientDeliveryNote.getSQLSelectAllColumns() : "")
		                    + "FROM CLIENTDELIVERYNOTELINE cdl "
		                    + "left outer join " 
		                    + "              " 
		                    + "(invoiceline il join invoiceheader ih on il.invoiceheader_id = ih.invoiceheader_id) "     
		                    + "      on cdl.invoiceline_id = il.invoiceline_id "
		                    + (selectAlsoHeaderColumns ? ", " + PDClientDeliveryNote.getSQLSelectAllTables() : "")
		                    + " WHERE 0 = 0 "  // dirty trick to make only AND conditions
		                    + ((selectAlsoHeaderColumns) ? " and cdl.CLIENTDELIVERINOTE_ID = cdn.CLIENTDELIVERYNOTE_ID and " + PDClientDeliveryNote.getSQLSelectAllWhere() : "")
;
		    // Modify the SQL statement if needed
		    String sqlWhere = getSQLWhere(sc);
		    
		    // Criteria conditions are appended after the fixed joins. With no conditions, the
		    // query returns every line, or every line joined to its note when the switch is on.
		    if (sqlWhere != null) {
		      sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		    }

		    stmt = con.prepareStatement(sqlStatement);
		    // Bind variables are set only when a WHERE fragment was produced, which keeps the
		    // placeholders and the bindings in step.
		    if (sqlWhere != null) {
		      doBindVariables(stmt, sc);
		    }
		    double price = 0d;
		    rs = stmt.executeQuery();
		    // getFetchSize only sets the list's starting capacity; the list grows as rows arrive.
		    al = new ArrayList<>(rs.getFetchSize());
		    while (rs.next()) {
		      ClientDeliveryNoteLine cdl = new ClientDeliveryNoteLine();
		      // 2. Set the fields

		      int idx = setFieldsFromRS(rs, cdl);
		      
		      // extract also the columns from the invoiceline
		      if (cdl.getInvoiceLine() != null) {
		    	  // Invoice columns are read only when the line has an invoice-line ID. The
		    	  // invoice-line shell is then filled in place with the price and a new header
		    	  // that carries ID, date and number.
		    	  price = rs.getDouble(idx++);
		    	  cdl.getInvoiceLine().setPrice(price);
		    	  
			      cdl.getInvoiceLine().setInvoiceHeader(new InvoiceHeader(rs.getLong(idx++)));
			      cdl.getInvoiceLine().getInvoiceHeader().setInvoiceDate(rs.getDate(idx++));
			      cdl.getInvoiceLine().getInvoiceHeader().setInvoiceNumber(rs.getLong(idx++));
		      } else {
		    	  // Without an invoice line, the four invoice columns 18–21 are skipped. Either
		    	  // way idx reaches 22, where the header columns start.
		    	  idx++;
		    	  idx++;
		    	  idx++;
		    	  idx++;
		      }
		      
		      if (selectAlsoHeaderColumns) {
		    	  // Fills, starting at idx 22, the ClientDeliveryNote shell that setFieldsFromRS
		    	  // created from column 2.
		    	  PDClientDeliveryNote.setFieldsFromRS(idx, cdl.getClientDeliveryNote(), rs, false);
		      }
		      
		      // 3. Add the object to the collection
		      al.add(cdl);
		    }
		  } catch (Exception e) {
			  ExceptionHandlerServer.handle(e);
			  // On error the handler is called and the current list is returned. That list is null
			  // if the failure came before the query ran, and otherwise holds the rows collected
			  // so far.
			  return (al);
		  } finally {
		    DbUtils.close(rs, stmt);
		  }
		  return al;
		}
	
	/**
	 * Reads the 17 line columns shared by LOAD and getCollection, starting at column 1. It returns
	 * the next column index, 18, so callers can go on with their own extra columns. Referenced
	 * entities are created as ID-only shells; nothing about product, size or finishing method is
	 * loaded here.
	 */
	private int setFieldsFromRS(ResultSet rs, ClientDeliveryNoteLine cdl) throws SQLException {
		int idx = 1;
	    
	    cdl.setID(rs.getLong(idx++));
	    cdl.setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(idx++)));
	    cdl.setProduct(new Product(rs.getLong(idx++)));
	    cdl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
	    cdl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
	    cdl.setQtyScannedIn(rs.getInt(idx++));
	    cdl.setQtyCountedIn(rs.getInt(idx++));
	    cdl.setQtyScannedOut(rs.getInt(idx++));
	    cdl.setQtyCountedOut(rs.getInt(idx++));
	    cdl.setOrigin((int) rs.getInt(idx++));
	    cdl.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
	    cdl.setSystemUserID(rs.getLong(idx++));
	    cdl.setTimestamp(rs.getTimestamp(idx++));
	    // getLong returns 0 for SQL NULL, so wasNull decides. A NULL INVOICELINE_ID leaves the
	    // invoice line null, while a value such as 4711 becomes an InvoiceLineProduct shell with
	    // that ID.
	    long id = rs.getLong(idx++);
	    if (!rs.wasNull()) {
	    	cdl.setInvoiceLine(new InvoiceLineProduct(id));
	    } else {
	    	cdl.setInvoiceLine(null);
	    }
	    // Both prices follow the same pattern: NULL maps to a null Double, so a stored 0.0 and a
	    // missing price stay distinguishable.
	    double price = rs.getDouble(idx++);
	    if (!rs.wasNull()) {
	    	cdl.setPrice(Double.valueOf(price));
	    } else {
	    	cdl.setPrice(null);
	    }
	    price = rs.getDouble(idx++);
	    if (!rs.wasNull()) {
	    	cdl.setPriceOnDelNote(Double.valueOf(price));
	    } else {
	    	cdl.setPriceOnDelNote(null);
	    }
	    cdl.setSelfPayment(rs.getInt(idx++));
	    // After 17 reads, idx is 18.
	    return idx;
	}
	
	/**
	 * The order matters: loadInfo sets the product, size, finishing-method and invoice-line
	 * references that loadDetails then fills in.
	 */
	public void load(final ClientDeliveryNoteLine po) throws ServerArchipelException {
		loadInfo(po);
		loadDetails(po);
	}

	/**
	 * Fills the given line from LOAD by its ID: line columns via setFieldsFromRS, then the batch
	 * of its delivery note. The object must already carry its ID.
	 */
	public void loadInfo(final ClientDeliveryNoteLine obj) throws ServerArchipelException {
		ClientDeliveryNoteLine cdl = obj;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, cdl.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = setFieldsFromRS(rs, cdl);
				// setFieldsFromRS returned 18, so the batch ID is column 18 and the batch number
				// column 19. The batch is attached to the note shell created from column 2.
				Batch batch = new Batch(rs.getLong(index++));
				batch.setBatchNumber(rs.getLong(index++));
				cdl.getClientDeliveryNote().setBatch(batch);
			} else {
				// A missing row is turned into a NO_DATA_FOUND SQLException and passed to the
				// handler in the catch below. The row is missing when the ID does not exist or
				// when the note or batch join finds nothing.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		  } catch (SQLException sqle) {
			  ExceptionHandlerServer.handle(sqle);
		  } finally {
		   DbUtils.close(rs, stmt);
		  } 	  
	}

	/**
	 * Loads the descriptive data for the references set by loadInfo. It then replaces the
	 * invoice-line shell with one that carries a header and price.
	 */
	public void loadDetails(final ClientDeliveryNoteLine cdl)
			throws ServerArchipelException {
		genericLoadInfo(cdl.getProduct());
		genericLoadInfo(cdl.getSizeDefinition());
		genericLoadInfo(cdl.getFinishingMethod());
		if (cdl.getInvoiceLine() != null) {
			// loadAdditionalInvoiceInfo returns a new object, so the line's invoice line is
			// replaced rather than updated in place.
			cdl.setInvoiceLine(loadAdditionalInvoiceInfo(cdl.getInvoiceLine().getID()));
			// When no invoice row joined, the header is still null. A header with ID -1 is put in
			// its place so callers can read the header without a null check.
			if (cdl.getInvoiceLine().getInvoiceHeader() == null) {
				cdl.getInvoiceLine().setInvoiceHeader(new InvoiceHeader(-1));
			}
		}
	}
	

	/**
	 * Builds an invoice line with the given ID. For a positive ID, one joined query adds the price
	 * and a header with ID, date and number. For an ID of 0 or below, or when no row joins, the
	 * returned line has no header.
	 */
	private InvoiceLine loadAdditionalInvoiceInfo(final long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InvoiceLine il = new InvoiceLineProduct(invoiceLineID);
		if (invoiceLineID > 0) {
			try {
				String sqlStatement = "select h.invoiceheader_id, l.price, h.invoicedate, h.invoicenumber "
						+ "from invoiceline l, invoiceheader h "
						+ "where l.invoiceheader_id = h.invoiceheader_id "
						+ "      and l.invoiceline_id = ? ";
				
				stmt = con.prepareStatement(sqlStatement);
				
				stmt.setLong(1, invoiceLineID);
				
				rs = stmt.executeQuery();
				if (rs.next()) {
					il.setInvoiceHeader(new InvoiceHeader(rs.getLong(1)));
					// getDouble turns a NULL invoice price into 0.0 here, unlike the line's own
					// nullable price fields.
					il.setPrice(rs.getDouble(2));
					il.getInvoiceHeader().setInvoiceDate(rs.getDate(3));
					il.getInvoiceHeader().setInvoiceNumber(rs.getLong(4));
				}		
			} catch (SQLException sqle) {
				  // Errors are handed to the handler. If it returns, the partly filled line is
				  // still returned.
				  ExceptionHandlerServer.handle(sqle);
			} finally {
				   DbUtils.close(rs, stmt);
			} 
		}
		return il;
	}
	
	/**
	 * Inserts a new line: it draws the next key for the table, stores it on the object, binds the
	 * 17 insert values in constructor column order and returns the new ID.
	 */
	public long create(PreparedStatement stmt, long parentID, ClientDeliveryNoteLine po, long sysUserID) throws SQLException {
	    ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
	    long id = 0;
	    // 1. Bind the data for the ClientDeliveryNoteLine details
	    int idx = 1;
		// create the ClientDeliveryNoteLine
			try {
				// Any failure while drawing the key becomes a SQLException with the localized
				// msgFail_to_get_nextID text.
				id = getTableNextID(Transaction.getConnection(), TABLENAME);
			}catch (Exception ex){
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
		// The ID is set before binding so that the first placeholder reads it back through getID;
		// po and cdl are the same object.
		po.setID(id);		
	    stmt.setLong(idx++, cdl.getID());
	    stmt.setLong(idx++, parentID);
	    stmt.setLong(idx++, cdl.getProduct().getID());
	    stmt.setLong(idx++, cdl.getSizeDefinition().getID());
	    stmt.setLong(idx++, cdl.getFinishingMethod().getID());
	    stmt.setInt(idx++, cdl.getQtyScannedIn());
	    stmt.setInt(idx++, cdl.getQtyCountedIn());
	    stmt.setInt(idx++, cdl.getQtyScannedOut());
	    stmt.setInt(idx++, cdl.getQtyCountedOut());
	    stmt.setInt(idx++, cdl.getOrigin());
	    stmt.setLong(idx++, cdl.getInvoiceBusinessUnit().getID());
	    stmt.setLong(idx++, sysUserID);
	    // As in store, the audit columns get the caller's sysUserID and the current server time,
	    // not values held by the object.
	    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	    if (cdl.getInvoiceLine() == null) {
	    	stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, cdl.getInvoiceLine().getID());
		}
	    if (cdl.getPrice() == null) {
	    	stmt.setNull(idx++, Types.DOUBLE);
		} else {
			stmt.setDouble(idx++, cdl.getPrice());
		}
	    if (cdl.getPriceOnDelNote() == null) {
	    	stmt.setNull(idx++, Types.DOUBLE);
		} else {
			stmt.setDouble(idx++, cdl.getPriceOnDelNote());
		}
	    stmt.setInt(idx++, cdl.getSelfPayment());
	    // The row count of the insert is not checked here, unlike the update in store.
	    stmt.execute();
	    return id;
	}	
	/**
	 * Identifies the line in error messages through its toString.
	 */
	protected String getErrorMessage(PersistentObject po) {
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
		return "ClientDeliveryNoteLine " + cdl.toString();
	}

	/**
	 * The parent ID is the line's delivery-note ID, so the note reference must be non-null when
	 * this is called.
	 */
	protected long getParentID(PersistentObject po) {
		ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) po;
		return cdl.getClientDeliveryNote().getID();
	}
	
	/**
	 * Maps a property name to a column qualified with the cdl alias that getCollection uses.
	 * Matching is exact and case-sensitive, so "Product" does not match. Any unmapped name throws
	 * IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property) {
		if (property.equals("clientdeliverynote"))
			return "cdl.CLIENTDELIVERINOTE_ID";
		if (property.equals("product"))
			return "cdl.PRODUCT_LINK_ID";
		if (property.equals("sizedefinition"))
			return "cdl.SIZEDEFINITION_LINK_ID";
		if (property.equals("finishingmethod"))
			return "cdl.FINISHINGMETHOD_ID";
		if (property.equals("invoiceline"))
			return "cdl.INVOICELINE_ID";

		throw new IllegalArgumentException("Wrong property : " + property);
	}	
	
	/**
	 * SELECT ... FOR UPDATE locks the line row and returns its user and timestamp columns.
	 */
	private static String getLockAndGetUpdateInfo() {		
		return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = ? for update";
	}
	
	/**
	 * Returns the line for a note, product, size and finishing-method combination with its row
	 * data and batch loaded, or null when no such line exists. Details are not loaded.
	 */
	public ClientDeliveryNoteLine getClientDeliveryNoteLine(final long clientDeliveryNoteID, final long productID, final long sizeID, final long finishingID) throws ServerArchipelException {
		long id = getUniqueClientDeliveryNoteLine(clientDeliveryNoteID, productID, sizeID, finishingID);
		if (id > 0) {
			ClientDeliveryNoteLine cdl = new ClientDeliveryNoteLine(id);
			loadInfo(cdl);
			return cdl;
		} else {
			return null;
		}
		
	}
	/**
	 * Returns the ID of the line that matches all four keys, or 0 when none matches or the query
	 * fails. If several lines share the combination, the first row the database returns wins.
	 */
	public  long getUniqueClientDeliveryNoteLine(final long clientDeliveryNoteID, final long productID, final long sizeID, final long finishingID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement;
		
		try {
			sqlStatement = "select l.clientdeliverynoteline_id "
					+ "from clientdeliverynoteline l "
					+ "where l.clientdeliverinote_id = ? "
					+ "      and l.product_link_id = ? "
					+ "      and l.sizedefinition_link_id = ? "
					+ "      and l.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, finishingID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
		   DbUtils.close(rs, stmt);
		} 
	}
	
	/**
	 * Reverses the out-scan of one unique item. It finds the line on the item's last out-scan
	 * delivery note whose scan row belongs to this item, lowers that line's scanned-out quantity
	 * by one and detaches the scan row from the out-scan. It returns the adjusted line, or null
	 * when no scan row matches.
	 */
	public  ClientDeliveryNoteLine updateCDNLineAndLineScan(final UniqueResidentialItem uri) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ClientDeliveryNoteLine cdnl = null;
		try {
			String sqlStatement = "select CDL.CLIENTDELIVERYNOTELINE_ID, CDLS.CLIENTDELNOTELINESCAN_ID \n" + 
					"  from CLIENTDELIVERYNOTELINE CDL, CLIENTDELNOTELINESCAN CDLS \n" + 
					" where CDL.CLIENTDELIVERINOTE_ID = ? \n" + 
					"   and CDLS.OUTSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID \n" + 
					"   and CDLS. UNIQUERESIDENTIALITEM_LINK_ID = ? \n";


			stmt = con.prepareStatement(sqlStatement);
			// getLastOutscanDelNote must be non-null. Its ID selects the note, and the item's own
			// ID selects the scan row.
			stmt.setLong(1, uri.getLastOutscanDelNote().getID());
			stmt.setLong(2, uri.getID());
			rs = stmt.executeQuery();
			
			// Only the first match is processed; any further matching scan rows are left
			// unchanged.
			if (rs.next()) {
				cdnl = new ClientDeliveryNoteLine(rs.getLong(1));
				genericLoadInfo(cdnl);
				// The decrement is done in Java after a fresh load: for example, 12 scanned out
				// becomes 11, which is then written back with genericStore.
				cdnl.setQtyScannedOut(cdnl.getQtyScannedOut()-1);
				genericStore(cdnl);
				ClientDeliveryNoteLineScan cdnls = new ClientDeliveryNoteLineScan(rs.getLong(2));
				genericLoad(cdnls);
				// The scan row loses its out-scan line and out-scan timestamp, its delayed flag is
				// cleared and its item reference is set to the passed object, and then the row is
				// stored.
				cdnls.setOutscanClientDeliveryNoteLine(null);
				cdnls.setUniqueResidentialItem(uri);
				cdnls.setOutscanTimestamp(null);
				cdnls.setDelayed(false);
				genericStore(cdnls, ClientDeliveryNoteLineScan.class);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		   DbUtils.close(rs, stmt);
		} 
		return cdnl;
	}
	
	/**
	 * Lists the delayed-line records of one client. Each record carries its delivery line with
	 * product, size and finishing-method codes and current-language descriptions, plus the
	 * delivery note and its batch year, week and number. With outstandingOnly, only records
	 * without a delivered line and without a credit date are kept. Returns null on error.
	 */
	public ArrayList getDelayedProducts(long clientID, boolean outstandingOnly) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		String sqlStatement;
		try {
		try {
			
			sqlStatement = "select cdd.clientdelnotelinedelayed_id, "
					+ "cdd.delivereddate, "
					+ "cdd.creditdate, "
					+ "cdd.clientdeliverynoteline_id, "
					+ "cdl.product_link_id, "
					+ "p.code, "
					+ getCFsDescriptionSubSelect("cdl.product_link_id", "product")
					+ ", cdl.sizedefinition_link_id, "
					+ "s.code, "
					+ getCFsDescriptionSubSelect("cdl.sizedefinition_link_id", "sizedefinition")
					+ ", cdl.finishingmethod_id, "
					+ "f.code, "
					+ getCFsDescriptionSubSelect("cdl.finishingmethod_id", "finishingmethod")
					+ ", cdl.clientdeliverinote_id, "
					+ "cd.deliverydate, "
					+ "cd.clientdeliverynotenumber, "
					+ "cd.closingdate, "
					+ "cd.batch_id, "
					+ "b.year, "
					+ "b.week, "
					+ "b.batchnumber "
					+ "from clientdelnotelinedelayed cdd, "
					+ "clientdeliverynoteline cdl, "
					+ "clientdeliverynote cd, "
					+ "batch b, "
					+ "product p, "
					+ "sizedefinition s, "
					+ "finishingmethod f "
					+ "where cdd.clientdeliverynoteline_id = cdl.clientdeliverynoteline_id "
					+ "and cdl.clientdeliverinote_id = cd.clientdeliverynote_id "
					+ "and cd.client_link_id = ? "
					+ "and cd.batch_id = b.batch_id "
					+ "and cdl.product_link_id = p.product_id "
					+ "and cdl.sizedefinition_link_id = s.sizedefinition_id "
					+ "and cdl.finishingmethod_id = f.finishingmethod_id ";
			// nvl maps a NULL delivered line to 0 and a NULL credit date to a fixed early date, so
			// only records with neither pass.
			if (outstandingOnly) {
				sqlStatement += " and nvl(cdd.deliverdline_id, 0) = 0 "
						+ " and nvl(cdd.creditdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
			}
	
			stmt = con.prepareStatement(sqlStatement);
			
			// The first three placeholders belong to the product, size and finishing-method
			// description subselects, and all get the session's current language ID. The client ID
			// is fourth.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, clientID);
			
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// index walks the 21 select columns in order. The three description strings are
				// wrapped in DescriptionObjects tagged 'X' for the current language.
				ClientDelNoteLineDelayed cdd = new ClientDelNoteLineDelayed(rs.getLong(index++));
				cdd.setDeliveredDate(rs.getDate(index++));
				cdd.setCreditDate(rs.getDate(index++));
				cdd.setDeliveryLine(new ClientDeliveryNoteLine(rs.getLong(index++)));
				cdd.getDeliveryLine().setProduct(new Product(rs.getLong(index++)));
				cdd.getDeliveryLine().getProduct().setCode(rs.getString(index++));
				cdd.getDeliveryLine().getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				cdd.getDeliveryLine().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				cdd.getDeliveryLine().getSizeDefinition().setCode(rs.getString(index++));
				cdd.getDeliveryLine().getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				cdd.getDeliveryLine().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				cdd.getDeliveryLine().getFinishingMethod().setCode(rs.getString(index++));
				cdd.getDeliveryLine().getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				cdd.getDeliveryLine().setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(index++)));
				cdd.getDeliveryLine().getClientDeliveryNote().setDeliveryDate(rs.getDate(index++));
				cdd.getDeliveryLine().getClientDeliveryNote().setNoteNumber(rs.getLong(index++));
				cdd.getDeliveryLine().getClientDeliveryNote().setClosingDate(rs.getTimestamp(index++));
				cdd.getDeliveryLine().getClientDeliveryNote().setBatch(new Batch(rs.getLong(index++)));
				cdd.getDeliveryLine().getClientDeliveryNote().getBatch().setYear(rs.getInt(index++));
				cdd.getDeliveryLine().getClientDeliveryNote().getBatch().setWeek(rs.getInt(index++));
				cdd.getDeliveryLine().getClientDeliveryNote().getBatch().setBatchNumber(rs.getLong(index++));
				al.add(cdd);
			}
			return (al);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		} finally {
		   DbUtils.close(rs, stmt);
		}  
	}
	

	/**
	 * Adds the four quantity deltas to the line identified by note, product, size and finishing
	 * method, and returns its ID. It returns -1 when no line matches or on error. Negative deltas
	 * lower the counters.
	 */
	public  long updateLine(final long cdnID, final long productID, final long sizeID, final long fmID, final int scannedIN, final int countedIN, final int scannedOUT, final int countedOUT) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement;
		
		try {
			sqlStatement = "select clientdeliverynoteline_id "
					+ "from clientdeliverynoteline "
					+ "where clientdeliverinote_id = ? "
					+ "and product_link_id = ? "
					+ "and sizedefinition_link_id = ? "
					+ "and finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, cdnID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				long cdnlID = rs.getLong(1);
				// The lookup's result set and statement are closed before stmt is reused for the
				// update; the finally block then closes the update statement.
				rs.close();
				stmt.close();
				// The additions happen in SQL, so the stored counters grow from their current
				// database values, whatever a loaded object holds. For example, qtyscannedin 7
				// with scannedIN 2 becomes 9.
				sqlStatement = "update clientdeliverynoteline set "
						+ "qtyscannedin = qtyscannedin + ?,"
						+ "qtycountedin = qtycountedin + ?,"
						+ "qtyscannedout = qtyscannedout + ?,"
						+ "qtycountedout = qtycountedout + ?"
						+ "where clientdeliverynoteline_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				
				stmt.setInt(1, scannedIN);
				stmt.setInt(2, countedIN);
				stmt.setInt(3, scannedOUT);
				stmt.setInt(4, countedOUT);
				stmt.setLong(5, cdnlID);
				stmt.executeUpdate();
				return cdnlID;
			} else {
				return -1;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
		   DbUtils.close(rs, stmt);
		} 
	}
	
	/**
	 * Checks a whole batch. Passing -1 for client and presort number turns both filters off,
	 * because they apply only to values above 0.
	 */
	public ArrayList getMissingProducts(final long batchID) throws ServerArchipelException {
		return getMissingProducts(batchID, -1, -1);
	}
	/**
	 * Builds the completeness report of a batch per product, size and finishing method. Each
	 * returned row is an ArrayList of ID, product code, product description, size code and
	 * finishing code, then missing, late, delayed, special and rewash counts and their total. The
	 * counts come from one UNION query whose branches each fill one count column. Java then merges
	 * rows with the same codes and drops rows whose five counts are all zero.
	 */
	public ArrayList getMissingProducts(final long batchID, final long clientID, final int presortNumber) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// SHOWDELAYEDCOMPLETCHECK adds the two delayed branches to the query and the delayed count
		// to the total.
		boolean showDelay = AppServer.getBooleanSettingValue("SHOWDELAYEDCOMPLETCHECK");
		
		// Three stay IDs are fetched from AppServer for the session locale. They select the unique
		// items that are counted as late, delayed and rewash.
		long stayLate = AppServer.getInstance().getStayID(5, 70, getSession().getLocale());
		long stayDelay = AppServer.getInstance().getStayID(5, 60, getSession().getLocale());
		long stayRewash = AppServer.getInstance().getStayID(5, 50, getSession().getLocale());
		int showSpecialScansAfter = 0;
		int specialScansExpiration = 0;
		int pwbMaxCompletenessDays = 0;
		int pwbCompCheckNonUnique = 0;
		
		try {
			// PWBMAXCOMPLETENESSDAYS limits items to those in-scanned fewer than that many days
			// ago, or never in-scanned. PWBCOMPCHECKNONUNIQUE decides which columns make up the
			// missing and delayed counts.
			showSpecialScansAfter = AppServer.getIntSettingValue("SHOWSPECIALSCANSAFTER");
			specialScansExpiration = AppServer.getIntSettingValue("SPECIALSCANSEXPIRATION");
			pwbMaxCompletenessDays = AppServer.getIntSettingValue("PWBMAXCOMPLETENESSDAYS");
			pwbCompCheckNonUnique = AppServer.getIntSettingValue("PWBCOMPCHECKNONUNIQUE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			showSpecialScansAfter = 0;
			specialScansExpiration = 0;
		}
		
		boolean hasSpecialScan = false;
		// With the SPECIALRESIDENTIALSCANS module, the special-scan branch is added and the
		// special count replaces the late count in the total. A failed check is only logged and
		// leaves the module off.
		try {
			hasSpecialScan = AppServer.getInstance().hasModule("SPECIALRESIDENTIALSCANS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		ArrayList all = new ArrayList();
		try {
			
			// Every branch returns 12 columns: 1 is the line ID (0 outside the first branch), 2
			// product code, 3 description, 4 size code, 5 finishing code, and 6–12 are counts. The
			// first branch gives, per line, column 6 (the outstanding counted quantity) and column
			// 7 (in-scans of items in stay number '10' within the day limit). The later branches
			// fill column 8 late items, 9 delayed-stay items, 10 open delayed records, 11 special
			// scans and 12 rewash items. ORDER BY 2, 4, 5 puts rows with equal codes next to each
			// other.
			String sqlStatement = "select b.clientdeliverynoteline_id," 
					         + "p.code,"
							 + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
							 + ",s.code," 
					         + "f.code," 
						     + "(case when (b.qtycountedin - b.qtycountedout)>0 then (b.qtyscannedin - b.qtyscannedout + b.qtycountedin - b.qtycountedout) else 0 end) , "
						     + "(select count(*) from clientdelnotelinescan cdnls, uniqueresidentialitem uri, stay where cdnls.inscanclientdelnoteline_id = b.clientdeliverynoteline_id and cdnls.uniqueresidentialitem_link_id = uri.uniqueresidentialitem_id and uri.stay_id = stay.stay_id and stay.staynr = '10' and (sysdate - uri.lastinscandate < ? or uri.lastinscandate is null)),"
							 + "0,"
							 + "0,"
							 + "0 "
							 + ",0,0 "
						     + "from clientdeliverynote     a, " 
						     + "     clientdeliverynoteline b, " 
					    	 + "     product                p, " 
							 + "     sizedefinition         s, "
							 + "     finishingmethod        f "
						     + "where a.batch_id = ? "
					    	 + "and a.clientdeliverynote_id = b.clientdeliverinote_id and "
							 + "      b.product_link_id = p.product_id and "
							 + "      b.sizedefinition_link_id = s.sizedefinition_id and "
							 + "      b.finishingmethod_id = f.finishingmethod_id "
							 + (clientID > 0 ? " and a.client_link_id = ? " : "")
							 + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
							 + (hasSpecialScan ? " union\n" + 
									 			"select 0, p.code, pd.description ,\n" + 
									 			"       s.code,\n" + 
									 			"       f.code,0,0,0,0,0, count(1) ,0  \n" + 
									 			"from uniqueresidentialitem uri, specialscans ss, customer c, client cl, uniqueresidentialitemproduct up, product p, sizedefinition s, finishingmethod f, product_DESC pd \n" + 
									 			"where uri.stay_id = ss.stay_id\n" + 
									 			"and uri.client_id = cl.client_id\n" + 
									 			"and c.customer_id = cl.customer_id\n" + 
									 			"and up.uniqueresidentialitem_id = uri.uniqueresidentialitem_id\n" + 
									 			"and p.product_id = up.product_id\n" + 
									 			"and f.finishingmethod_id = up.finishingmethod_id\n" + 
									 			"and s.sizedefinition_id = up.sizedefinition_id\n" + 
									 			"and uri.timestamp < sysdate - numtodsinterval( "+showSpecialScansAfter+" , 'hour') \n" + 
							 					"and getdateonly(uri.timestamp) > sysdate - ("+specialScansExpiration+") \n" + 
									 			"and pd.product_ID = p.product_id\n" + 
									 			"and pd.LANGUAGE_ID = ?\n" + 
									 			"and exists (select 1\n" + 
									 			"                  from clientdeliverynote cdn\n" + 
									 			"                 where cdn.customer_link_id = c.customer_id\n" + 
									 			"                   and cdn.batch_id = ?" + 
									 			(clientID > 0 ? " and cdn.client_link_id = ?" : "") + 
									 			(presortNumber > 0 ? " and cdn.presortnumber = ? " : "") + 
									 			")\n" + 
									 			"  group by p.code,  pd.description,   s.code,\n" + 
									 			"       f.code      " : " ")
							 + "union "
							 + "select 0,  p.code,"
							 + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
							 + ",s.code,f.code,0,0,count(1),0,0 ,0,0 " 
							 +" from uniqueresidentialitem c, uniqueresidentialitemproduct d, product p, sizedefinition s, " 
						     + " finishingmethod f "
							 + " where c.stay_id = ? and "
							 + "       c.uniqueresidentialitem_id = d.uniqueresidentialitem_id and "
							 + "       d.product_id = p.product_id and "
							 + "       d.sizedefinition_id = s.sizedefinition_id and "
							 + "       d.finishingmethod_id = f.finishingmethod_id "
							 + "       and (sysdate - c.lastinscandate < ? or c.lastinscandate is null) " 
							 + " and exists "
							 + " (select * "
							 + "    from  clientdeliverynote a "
							 + "   where a.client_link_id = c.client_id "
							 + "   and a.batch_id = ? "
							 + (clientID > 0 ? " and a.client_link_id = ? " : "")
							 + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
							 + ") group by p.code,p.product_id,s.code,f.code "
							 + (showDelay ? "union "
										 + " select 0,  p.code," 
									     + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
								    	 + " ,s.code, f.code, 0,0,0,count(1),0,0,0 " 
						                 + " from uniqueresidentialitem c2, uniqueresidentialitemproduct d2, product p, sizedefinition s, finishingmethod f "
						                 + " where c2.stay_id = ? and "
						                 + " c2.uniqueresidentialitem_id = d2.uniqueresidentialitem_id and " 
						                 + " d2.product_id = p.product_id and " 
						                 + " d2.sizedefinition_id = s.sizedefinition_id and " 
						                 + " d2.finishingmethod_id = f.finishingmethod_id " 
						                 + " and exists (select 1 from clientdeliverynote a where c2.client_id = a.client_link_id "
										 + (clientID > 0 ? " and a.client_link_id = ? " : "")
										 + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
								         + " and a.batch_id = ?) and (sysdate - c2.lastinscandate < ? or c2.lastinscandate is null) " 
						                 + " group by p.code,p.product_id,s.code,f.code "
						
										 + "union " 
						                 + " select 0, p.code," + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "") + ",s.code, f.code, 0,0,0,0,count(1),0,0 "
						                 + " from clientdelnotelinedelayed c3, clientdeliverynoteline   d3, clientdeliverynote       e3, clientdeliverynote       f3,  clientdeliverynoteline   g3,  product p, sizedefinition s, finishingmethod f "
						                 + " where nvl(c3.deliverdline_id, 0) = 0 "
						                 + " and nvl(c3.creditdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') "
						                 + " and c3.clientdeliverynoteline_id = d3.clientdeliverynoteline_id "
						                 + " and d3.clientdeliverinote_id = e3.clientdeliverynote_id "
						                 + " and d3.product_link_id = p.product_id " 
						                 + " and d3.sizedefinition_link_id = s.sizedefinition_id "
						                 + " and d3.finishingmethod_id = f.finishingmethod_id "
						                 + " and  f3.client_link_id = e3.client_link_id "
						                 + " and  f3.batch_id = ? " 
						                 + " and  f3.clientdeliverynote_id = g3.clientdeliverinote_id "
										 + " and  g3.product_link_id = p.product_id  "
										 + " and  g3.sizedefinition_link_id = s.sizedefinition_id "
										 + " and  g3.finishingmethod_id = f.finishingmethod_id "
						                 + (clientID > 0 ? " and f3.client_link_id = ? " : "")
						                 + (presortNumber > 0 ? " and f3.presortnumber = ? " : "")
										 + " group by p.code,p.product_id,s.code,f.code " 
							     : "")
							
							 + "union "
							 + "select 0,  p.code,"
							 + getCFsDescriptionSubSelect("p.product_id", "product", getSession().getCurrentLanguage().getID() + "")
							 + ",s.code,f.code,0,0,0,0,0,0,count(1) " 
						     +" from uniqueresidentialitem c, uniqueresidentialitemproduct d, product p, sizedefinition s, " 
					    	 + " finishingmethod f "
						     + " where c.stay_id = ? and "
						     + "       c.uniqueresidentialitem_id = d.uniqueresidentialitem_id and "
						     + "       d.product_id = p.product_id and "
						     + "       d.sizedefinition_id = s.sizedefinition_id and "
						     + "       d.finishingmethod_id = f.finishingmethod_id "
							 + "       and (sysdate - c.lastinscandate < ? or c.lastinscandate is null) "
							 + " and exists "
				    	     + " (select * "
							 + "    from clientdeliverynote a "
							 + "   where c.client_id = a.client_link_id "
							 + "   and a.batch_id = ? "
							 + (clientID > 0 ? " and a.client_link_id = ? " : "")
							 + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
				    	     + ") group by p.code,p.product_id,s.code,f.code "
					    	 + " order by 2, 4, 5 ";
				

			// The special-scan branch writes showSpecialScansAfter as an hour interval and
			// specialScansExpiration as a day count directly into the SQL text. Every other value
			// is bound below.
			stmt = con.prepareStatement(sqlStatement);
			
		    // Placeholders are bound in text order, branch by branch. The client and presort
		    // bindings repeat because each branch appends its own optional filters, so a change to
		    // one branch's filters must be mirrored here.
		    int index = 1;
			stmt.setInt(index++, pwbMaxCompletenessDays);
			stmt.setLong(index++, batchID);
			if (clientID > 0) {
				stmt.setLong(index++, clientID);
			}
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}	
			
			// Special-scan branch: language of the description join, then batch, then optional
			// client and presort.
			if (hasSpecialScan) {
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
				stmt.setLong(index++, batchID);
				if (clientID > 0) {
					stmt.setLong(index++, clientID);
				}
				if (presortNumber > 0) {
					stmt.setInt(index++, presortNumber);
				}	
			}
			// Late branch: stay, day limit, batch, then optional client and presort.
			stmt.setLong(index++, stayLate);
			stmt.setInt(index++, pwbMaxCompletenessDays);
			stmt.setLong(index++, batchID);
			if (clientID > 0) {
				stmt.setLong(index++, clientID);
			}
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}	
		    // The delayed-stay branch binds the stay, then client and presort, then batch and day
		    // limit, because its EXISTS text puts the optional filters before a.batch_id. The
		    // open-delayed branch then needs batch, client and presort.
		    if (showDelay) {
		    	stmt.setLong(index++, stayDelay);
				if (clientID > 0) {
					stmt.setLong(index++, clientID);
				}
				if (presortNumber > 0) {
					stmt.setInt(index++, presortNumber);
				}				
				stmt.setLong(index++, batchID);
			    stmt.setInt(index++, pwbMaxCompletenessDays);
			    stmt.setLong(index++, batchID);
				if (clientID > 0) {
					stmt.setLong(index++, clientID);
				}
				if (presortNumber > 0) {
					stmt.setInt(index++, presortNumber);
				}							    
		    }
			// Rewash branch, bound in the same order as the late branch.
			stmt.setLong(index++, stayRewash);
		    stmt.setInt(index++, pwbMaxCompletenessDays);
		    stmt.setLong(index++, batchID);
			if (clientID > 0) {
				stmt.setLong(index++, clientID);
			}
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}							    
			rs = stmt.executeQuery();
			
			ArrayList row;
			String product, fin, size;
			int missing, late, delayed, rewash, special;
			String prevProduct = "";
			String prevSize = "";
			String prevFin = "";
			// Each result row either starts a new report row or, when its codes equal those of the
			// previous result row, is added into the last report row.
			while (rs.next()) {
				row = new ArrayList();
				row.add(rs.getLong(1));
				product = rs.getString(2);
				size = rs.getString(4);
				fin = rs.getString(5);
				// rows of the same product, size and finishing method are merged into the previous row
				if ((prevProduct.equals(product)) && (prevSize.equals(size)) && (prevFin.equals(fin))) {
					// The merge rebuilds the last report row. It reads the counts at indices 5–9,
					// removes indices 10 down to 5, then appends the summed counts and a new total
					// in the same order. Removing from the highest index keeps the lower indices
					// valid.
					row = (ArrayList) all.get(all.size() - 1);
					missing = (Integer) row.get(5);
					late = (Integer) row.get(6);
					special = (Integer) row.get(8);
					delayed = (Integer) row.get(7);
					rewash = (Integer) row.get(9);
					
					row.remove(10);
					row.remove(9);
					row.remove(8);
					row.remove(7);
					row.remove(6);
					row.remove(5);
					// Missing is column 6 plus column 7 when PWBCOMPCHECKNONUNIQUE is 0, and
					// column 7 alone otherwise. Column 6 is scanned-in minus scanned-out plus
					// counted-in minus counted-out when counted-in exceeds counted-out, and 0
					// otherwise. Scans 5 in, 3 out with counts 4 in, 1 out give 2 + 3 = 5, while
					// counts 2 in, 2 out give 0 whatever the scans.
					if (pwbCompCheckNonUnique == 0) {
						row.add(Integer.valueOf(Integer.valueOf(missing).intValue() + (rs.getInt(6))) + rs.getInt(7));
					} else {
						row.add(Integer.valueOf(missing + (rs.getInt(7))));
					}
					row.add(Integer.valueOf(late + (rs.getInt(8))));
					// Delayed is column 9 alone when PWBCOMPCHECKNONUNIQUE is 1, and columns 9
					// plus 10 otherwise.
					row.add(Integer.valueOf(delayed + (pwbCompCheckNonUnique == 1 ? rs.getInt(9) : rs.getInt(9) + rs.getInt(10))));
					row.add(Integer.valueOf(special + (rs.getInt(11))));
					row.add(Integer.valueOf(rewash + (rs.getInt(12))));
					
					// The total sums missing and rewash. It adds late only without the
					// special-scan module, delayed only with SHOWDELAYEDCOMPLETCHECK, and special
					// only with the module. Example without either: a row with missing 3 and late
					// 1, merged with a result of late 2, gives missing 3, late 3, total 6.
					row.add(Integer.valueOf((missing + (pwbCompCheckNonUnique == 1 ? rs.getInt(7) : rs.getInt(6) + rs.getInt(7)) + (!hasSpecialScan ? (late + (rs.getInt(8))) : 0)+ (showDelay ? Integer.valueOf(delayed + (pwbCompCheckNonUnique == 1 ? rs.getInt(9) : rs.getInt(9) + rs.getInt(10))) : 0)  + (hasSpecialScan ? special + (rs.getInt(11)) : 0) + rewash + (rs.getInt(12)))));
					
				} else {
					// A new report row. Index 0 keeps the result's line ID (0 for rows from the
					// later branches), then come the codes and description, the counts at 5–9 and
					// the total at 10.
					row.add(product);
					row.add(rs.getString(3));
					row.add(size);
					row.add(fin);
					if (pwbCompCheckNonUnique == 0) {
						row.add(Integer.valueOf(Integer.valueOf(rs.getInt(6)).intValue() + Integer.valueOf(rs.getInt(7)).intValue()));
					} else {
						row.add(Integer.valueOf(rs.getInt(7)));
					}
					row.add(Integer.valueOf(rs.getInt(8)));
					row.add(Integer.valueOf(pwbCompCheckNonUnique == 1 ? rs.getInt(9) : rs.getInt(9) + rs.getInt(10)));
					row.add(Integer.valueOf(rs.getInt(11)));
					row.add(Integer.valueOf(rs.getInt(12)));
					// Same total rule as the merge, applied to a single result row. With setting 0
					// and no modules, columns 6 = 2, 7 = 1, 8 = 1 and 12 = 0 give missing 3, late
					// 1, total 4.
					row.add(Integer.valueOf((pwbCompCheckNonUnique == 0 ? rs.getInt(6) + rs.getInt(7) : rs.getInt(7)) + (!hasSpecialScan ? rs.getInt(8) : 0) + (showDelay ? pwbCompCheckNonUnique == 1 ? rs.getInt(9) : rs.getInt(9) + rs.getInt(10) : 0)  + (hasSpecialScan ? rs.getInt(11) : 0) + rs.getInt(12) ));
					
					all.add(row);
				}
				prevProduct = product;
				prevSize = size;
				prevFin = fin;
			}

			
			// Rows whose missing, late, delayed, special and rewash counts are all zero are
			// dropped; the total is not tested.
			if (all != null) {
				Iterator it = all.iterator();
				while (it.hasNext()) {
					row = (ArrayList) it.next();
					missing = (Integer) row.get(5);
					late = (Integer) row.get(6);
					delayed = (Integer) row.get(7);
					special = (Integer) row.get(8);
					rewash = (Integer) row.get(9);
					if (missing == 0 &&  late == 0 && delayed == 0 && special == 0 && rewash == 0) {
						it.remove();
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On error the handler runs and the rows built so far are returned.
			return (all);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return (all);

	}



	/**
	 * Builds the incompleteness report per delivery note of a batch. Each returned ArrayList holds
	 * note ID, note number, customer name and client name, then missing, late, delayed and rewash
	 * counts and their total. Only the latest note per client in the batch (the highest note ID)
	 * is considered, optionally limited to one presort number.
	 */
	public ArrayList getIncompleteDeliveryNotes(final long batchID, final int presortNumber) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean showDelay = AppServer.getBooleanSettingValue("SHOWDELAYEDCOMPLETCHECK");
		
		long stayLate = AppServer.getInstance().getStayID(5,70, getSession().getLocale());
		long stayDelay = AppServer.getInstance().getStayID(5, 60, getSession().getLocale());
		long stayRewash = AppServer.getInstance().getStayID(5, 50, getSession().getLocale());
		int pwbMaxCompletenessDays = 0;
		int pwbCompCheckNonUnique = 0;
		
		try {
			pwbMaxCompletenessDays = AppServer.getIntSettingValue("PWBMAXCOMPLETENESSDAYS");
			pwbCompCheckNonUnique = AppServer.getIntSettingValue("PWBCOMPCHECKNONUNIQUE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		boolean hasSpecialScan = false;
		try {
			hasSpecialScan = AppServer.getInstance().hasModule("SPECIALRESIDENTIALSCANS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		
		
		ArrayList all = new ArrayList();
		try {
			
			// Each line of those notes gives one 10-column row: 1 note ID, 2 number, 3 and 4
			// names, 5 outstanding counted quantity, 6 in-scans in stay '10' within the day limit,
			// 7 late-stay items of the client with the line's product, size and finishing method,
			// 8 zero, 9 open delayed records (0 without SHOWDELAYEDCOMPLETCHECK), and 10 rewash
			// items of the client. With that setting, a UNION ALL adds one row per note whose
			// column 8 counts the client's delayed-stay items.
			String sqlStatement = "select a.clientdeliverynote_id, a.clientdeliverynotenumber        "
					 + ",cust.name, client.name, " 
					 + "(case when (b.qtycountedin - b.qtycountedout)>0 then (b.qtyscannedin - b.qtyscannedout + b.qtycountedin - b.qtycountedout) else 0 end) , "
				     + "(select count(*) from clientdelnotelinescan cdnls, uniqueresidentialitem uri, stay where cdnls.inscanclientdelnoteline_id = b.clientdeliverynoteline_id and cdnls.uniqueresidentialitem_link_id = uri.uniqueresidentialitem_id and uri.stay_id = stay.stay_id and stay.staynr = '10' and (sysdate - uri.lastinscandate < ? or uri.lastinscandate is null) ),"
                     + "(select count(*) "
                     + " from  uniqueresidentialitem c ,uniqueresidentialitemproduct d      "
                     + " where c.stay_id = ?      "
                     + " and  c.client_id = a.client_link_id "
                     + " and c.uniqueresidentialitem_id = d.uniqueresidentialitem_id      "
                     + " and d.product_id = b.product_link_id      "
                     + " and d.sizedefinition_id = b.sizedefinition_link_id      "
		    		 + " and (sysdate - c.lastinscandate < ? or c.lastinscandate is null) "
                     + " and d.finishingmethod_id = b.finishingmethod_id ) "
                     + (showDelay ? ",0 "
								 +",(select count(*) "
			                     + "from clientdelnotelinedelayed c3, clientdeliverynoteline d3, clientdeliverynote e3 "
			                     + "where nvl(c3.deliverdline_id, 0) = 0 "
			                     + "and nvl(c3.creditdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') "
			                     + "and c3.clientdeliverynoteline_id = d3.clientdeliverynoteline_id "
			                     + "and d3.clientdeliverinote_id = e3.clientdeliverynote_id "
			                     + "and e3.client_link_id = a.client_link_id "
			                     + "and d3.product_link_id = b.product_link_id "
			                     + "and d3.sizedefinition_link_id = b.sizedefinition_link_id "
			                     + "and d3.finishingmethod_id = b.finishingmethod_id )"
			                     : ", 0, 0 ") 
			                     
			                     + ", (select count(1) " 
			                     + " from uniqueresidentialitem c, uniqueresidentialitemproduct d, product p, sizedefinition s, " 
			                     + " finishingmethod f  " 
			                     + " where c.stay_id = ? and c.client_id = a.client_link_id and a.batch_id = ? and  "
			                     + " c.uniqueresidentialitem_id = d.uniqueresidentialitem_id and " 
			                     + " d.product_id = p.product_id and " 
			                     + " d.sizedefinition_id = s.sizedefinition_id and " 
			                     + " d.finishingmethod_id = f.finishingmethod_id " 
			                     + " and (sysdate - c.lastinscandate < ? or c.lastinscandate is null) "   
			                     + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
			                     + " and exists "
			                     + " (select * "
			                     + " from  clientdeliverynoteline b, clientdeliverynote a" 
			                     + "    where     b.clientdeliverinote_id = a.clientdeliverynote_id " 
			                     + "    and a.batch_id = ?" 
			                     + (presortNumber > 0 ? " and a.presortnumber = ? )" : ")")
				                 + ")"
                                 + "from clientdeliverynote a, clientdeliverynoteline b, customer cust, client "
                                 + "where a.batch_id = ? and a.clientdeliverynote_id = b.clientdeliverinote_id and a.customer_link_id = cust.customer_id and a.client_link_id = client.client_id "
			                     + (presortNumber > 0 ? " and a.presortnumber = ? " : "")
                                 + " and a.clientdeliverynote_id=(select max(ccdn.clientdeliverynote_id) from clientdeliverynote ccdn where ccdn.client_link_id=client.client_id and ccdn.batch_id= ? ) "
								 + (!showDelay ? "order by a.clientdeliverynotenumber " : " ")
								 + (showDelay ? "union all\n " + 
				 							"select a.clientdeliverynote_id,\n" + 
				 							"       a.clientdeliverynotenumber,\n" + 
				 							"       cust.name,\n" + 
				 							"       client.name,\n" + 
				 							"       0,\n" + 
				 							"       0,\n" + 
				 							"       0,\n" +
				 							"       (select count(*)  \n" + 
				 							"          from uniqueresidentialitem c2, uniqueresidentialitemproduct d2\n" + 
				 							"         where c2.stay_id = ? \n" + 
				 							"           and c2.client_id = a.client_link_id\n" + 
				 							"           and c2.uniqueresidentialitem_id = d2.uniqueresidentialitem_id\n" + 
											" and (sysdate - c2.lastinscandate < ? or\n" + 
											"               c2.lastinscandate is null)),\n" + 
											" 0,\n" + 
											" 0\n" + 
				 							"  from clientdeliverynote     a,\n" + 
				 							"       customer               cust,\n" + 
				 							"       client\n" + 
				 							" where a.batch_id = ? \n" + 
				 							"   and a.customer_link_id = cust.customer_id\n" + 
				 							"   and a.client_link_id = client.client_id\n" + 
				 							(presortNumber > 0 ? " and a.presortnumber = ? " : "") + 
				 							"   and a.clientdeliverynote_id =\n" + 
				 							"       (select max(ccdn.clientdeliverynote_id)\n" + 
				 							"          from clientdeliverynote ccdn\n" + 
				 							"         where ccdn.client_link_id = client.client_id\n" + 
				 							"           and ccdn.batch_id = ?)\n" + 
										" order by 1,2" : " ");
				
			stmt = con.prepareStatement(sqlStatement);
			// Bindings follow text order. Column 6 takes the day limit; column 7 takes the late
			// stay and the day limit; column 10 takes rewash stay, batch, day limit, optional
			// presort, batch and optional presort. The main WHERE then takes batch, optional
			// presort and batch.
			int index = 1;
			stmt.setInt(index++, pwbMaxCompletenessDays);
			stmt.setLong(index++, stayLate);
		    stmt.setInt(index++, pwbMaxCompletenessDays);
		    stmt.setLong(index++, stayRewash);
			stmt.setLong(index++, batchID);
		    stmt.setInt(index++, pwbMaxCompletenessDays);
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}
			stmt.setLong(index++, batchID);
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}
			stmt.setLong(index++, batchID);
			if (presortNumber > 0) {
				stmt.setInt(index++, presortNumber);
			}
			stmt.setLong(index++, batchID);
		    // The delayed UNION ALL branch binds delayed stay, day limit, batch, optional presort
		    // and batch.
		    if (showDelay) {
		    	stmt.setLong(index++, stayDelay);				
			    stmt.setInt(index++, pwbMaxCompletenessDays);
				stmt.setLong(index++, batchID);
				if (presortNumber > 0) {
					stmt.setInt(index++, presortNumber);
				}
				stmt.setLong(index++, batchID);
		    }			
			rs = stmt.executeQuery();
			
			ArrayList row;
			long note, prevNote;
			int missing, late, rewash, delayed;
			prevNote = 0;
			// Rows are merged by note number: consecutive rows with the same number add into the
			// last report row. Without the delay setting the rows are ordered by note number; with
			// it, by note ID and number.
			while (rs.next()) {
				row = new ArrayList();
				// The first two values are added before the merge test. In the merge case this new
				// list is discarded.
				row.add(rs.getLong(1));
				note = rs.getLong(2);
				row.add(note);
				if (note == prevNote) {
					row = (ArrayList) all.get(all.size() - 1);
					missing = (Integer) row.get(4);
					late = (Integer) row.get(5);
					delayed = (Integer) row.get(6);
					rewash = (Integer) row.get(7);

					// Indices 8 down to 4 are removed from the high end, then the summed counts
					// and a fresh total are appended in order.
					row.remove(8);
					row.remove(7);
					row.remove(6);
					row.remove(5);
					row.remove(4);
					// Missing is columns 5 plus 6 when PWBCOMPCHECKNONUNIQUE is 0, and column 6
					// otherwise. Delayed is column 8 when the setting is 1, and columns 8 plus 9
					// otherwise.
					row.add(Integer.valueOf(missing + (pwbCompCheckNonUnique == 0 ? rs.getInt(5) + rs.getInt(6) : rs.getInt(6))));
					row.add(Integer.valueOf(late + (rs.getInt(7))));
					row.add(Integer.valueOf(delayed + (pwbCompCheckNonUnique == 1 ? rs.getInt(8) : rs.getInt(8) + rs.getInt(9)) ));
					row.add(Integer.valueOf(rewash + (rs.getInt(10))));
					row.add(Integer.valueOf((missing + (pwbCompCheckNonUnique == 0 ? rs.getInt(5) + rs.getInt(6) : rs.getInt(6)) + (!hasSpecialScan ? (late + (rs.getInt(7))) : 0) + (showDelay ? Integer.valueOf(delayed + (pwbCompCheckNonUnique == 1 ? rs.getInt(8) : rs.getInt(8) + rs.getInt(9))) : 0) + rewash + (rs.getInt(10)))));
				} else {
					row.add(rs.getString(3));
					row.add(rs.getString(4));
					if (pwbCompCheckNonUnique == 0) {
						row.add(Integer.valueOf(rs.getInt(5) + rs.getInt(6)));
					} else {
						row.add(Integer.valueOf(rs.getInt(6)));
					}
					row.add(Integer.valueOf(rs.getInt(7)));
					row.add(Integer.valueOf(pwbCompCheckNonUnique == 1 ? rs.getInt(8) : rs.getInt(8) + rs.getInt(9)));
					row.add(Integer.valueOf(rs.getInt(10)));
					// The total is missing plus rewash, plus late without the special-scan module
					// and plus delayed with SHOWDELAYEDCOMPLETCHECK. Example with setting 0, no
					// module and no delay setting: columns 5 to 10 holding 2, 0, 1, 0, 0, 1 give
					// missing 2, late 1, delayed 0, rewash 1, total 4.
					row.add(Integer.valueOf((pwbCompCheckNonUnique == 0 ? rs.getInt(5) + rs.getInt(6) : rs.getInt(6)) + (!hasSpecialScan ? rs.getInt(7) : 0) + (showDelay ? (pwbCompCheckNonUnique == 1 ? rs.getInt(8) : rs.getInt(8) + rs.getInt(9)) : 0) + rs.getInt(10)));
					
					all.add(row);
				}
				prevNote = note;				
			}
			
			// Notes with all four counts zero are dropped.
			if (all != null) {
				Iterator it = all.iterator();
				while (it.hasNext()) {
					row = (ArrayList) it.next();
					missing = (Integer) row.get(4);
					late = (Integer) row.get(5);
					delayed = (Integer) row.get(6);
					rewash = (Integer) row.get(7);
					if (missing == 0 && late == 0 && delayed == 0 && rewash == 0) {
						it.remove();
					}
				}
			}			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return (all);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return (all);

	}
	
	
	/**
	 * Counts for the whole batch; -1 turns the presort filter off.
	 */
	public int countDeliveryNoteLineNotCountedOut(long batchID) throws ServerArchipelException {
		return countDeliveryNoteLineNotCountedOut(batchID, -1);
	}
	
	/**
	 * Returns the number of lines in the batch's notes, optionally for one presort number, whose
	 * counted-out quantity is below counted-in. It returns 0 when there are none or on error.
	 */
	public int countDeliveryNoteLineNotCountedOut(long batchID, int presortNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;


		try {
			String sqlStatement = "select count(*) "
					+ "from clientdeliverynote a "
					+ ", clientdeliverynoteline b "
					+ "where a.batch_id = ? "
					+ "and a.clientdeliverynote_id = b.clientdeliverinote_id "
					+ (presortNumber > 0 ? " and a.presortnumber = ? " : "")
					+ "and b.qtycountedout < b.qtycountedin";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			
			stmt.setLong(idx++, batchID);
			if (presortNumber > 0) {
				stmt.setInt(idx++, presortNumber);
			}
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				
				return rs.getInt(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
		   DbUtils.close(rs, stmt);
		} 
	}

	/**
	 * Proposes the lines a client's delivery note can count, taken from the customer's product
	 * list that is valid on the delivery date. With a positive note ID, the lines are inserted on
	 * that note, skipping combinations it already has, and returned fully loaded. Otherwise they
	 * are only built and returned unsaved.
	 */
	public ArrayList<ClientDeliveryNoteLine> addClientDeliveryNoteLinesForCounting(long customerID, long clientId, long clientDeliveryNoteID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientDeliveryNoteLine> al = null;
		
		String sqlStatement;
		try {
			sqlStatement = "";
			// With SELFPAYINGCLIENTS, the client's billing self-payment value is read first.
			// Without the module, or without a billing row, it stays 0.
			boolean hasSELFPAYINGCLIENTS = AppServer.getInstance().hasModule("SELFPAYINGCLIENTS");
			
			/* load the self payment from clientbillinginfo */
			int clientSelfPayment = 0;
			if (hasSELFPAYINGCLIENTS) {
				sqlStatement = "SELECT cbi.selfpayment \n"
						+ "FROM clientbillinginfo cbi \n"
						+ "WHERE cbi.client_id = ? \n";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, clientId);
				rs = stmt.executeQuery();
				if (rs.next()) {
					clientSelfPayment = rs.getInt(1);
				}
				// The statement and result set are closed before stmt is reused for the main
				// query.
				DbUtils.close(rs, stmt);
			}
			
			// The first branch takes product-list entries whose size code is '*' and expands them
			// to every size the product has in productsize; the second takes entries with a
			// concrete size. Both filter on customer, merchandise type, validity (DateActive on or
			// before and DateInactive after the delivery date) and, for an existing note, absence
			// from it. UNION drops exact duplicates, and ORDER BY product, size and finishing
			// method groups each product's rows together.
			sqlStatement = "select " 
					+ " plpc.product_id, ps.sizedefinition_id, s2.code, plpc.finishingmethod_id \n"
					+ "       , p.code, (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = ?) \n"
					+ "       , (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = s2.sizedefinition_id and sd.language_id = ?) \n"
					+ "       , fm.code, (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = fm.finishingmethod_id and fd.language_id = ?) \n"
					+ "       , plpc.selfpayment \n"
					+ "from productlistpercustomer plpc, customer c, product p, sizedefinition s \n "
					+ "     , productsize ps, sizedefinition s2, finishingmethod fm \n"
					+ "where plpc.customer_id = c.customer_id \n"
					+ "      and plpc.product_id = p.product_id \n"
					+ "      and plpc.sizedefinition_id = s.sizedefinition_id \n"
					+ "      and plpc.finishingmethod_id = fm.finishingmethod_id \n" 
					+ "      and c.customer_id = ? \n"
					+ "      and p.typeofmerchandise = ? \n"
					+ "      and s.code = ? \n"
					+ "      and ps.product_id = p.product_id \n"
					+ "      and ps.sizedefinition_id = s2.sizedefinition_id \n"
					+ (clientDeliveryNoteID <= 0 ? "" : "      and not exists (select 1 from clientdeliverynoteline cdl \n"
							+ "                      where cdl.clientdeliverinote_id = ? \n"
							+ "                            and cdl.product_link_id = plpc.product_id \n"
							+ "                            and cdl.sizedefinition_link_id = ps.sizedefinition_id \n"
							+ "                            and cdl.finishingmethod_id = plpc.finishingmethod_id) \n")
					+ "      and plpc.DateActive <= ? \n"
					+ "      and plpc.DateInactive > ? \n" 
					+ "UNION \n"
					+ "select distinct plpc.product_id, plpc.sizedefinition_id, s.code, plpc.finishingmethod_id \n"
					+ "       , p.code, (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = ?) \n"
					+ "       , (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = s.sizedefinition_id and sd.language_id = ?) \n"
					+ "       , fm.code, (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = fm.finishingmethod_id and fd.language_id = ?) \n"
				    + "       , plpc.selfpayment \n"
					+ "from productlistpercustomer plpc, customer c, product p, sizedefinition s, finishingmethod fm "
					+ "where plpc.customer_id = c.customer_id \n"
					+ "      and plpc.product_id = p.product_id \n"
					+ "      and plpc.sizedefinition_id = s.sizedefinition_id \n"
					+ "      and plpc.finishingmethod_id = fm.finishingmethod_id \n" 
					+ "      and c.customer_id = ? \n"
					+ "      and p.typeofmerchandise = ? \n"
					+ "      and s.code <> ? \n"
					+ (clientDeliveryNoteID <= 0 ? "" : "      and not exists (select 1 from clientdeliverynoteline cdl \n"
							+ "                      where cdl.clientdeliverinote_id = ? \n"
							+ "                            and cdl.product_link_id = plpc.product_id \n"
							+ "                            and cdl.sizedefinition_link_id = plpc.sizedefinition_id \n"
							+ "                            and cdl.finishingmethod_id = plpc.finishingmethod_id) \n")
					+ "      and plpc.DateActive <= ? \n"
					+ "      and plpc.DateInactive > ? \n" 
					+ "order by 1, 2, 4 ";
		
			stmt = con.prepareStatement(sqlStatement);
			
			Language lang = getSession().getCurrentLanguage();
			long languageId = lang.getID();
			
			int index = 1;
			// Each branch binds the language three times, then customer, merchandise type 5, the
			// '*' size code, the note ID only when it is positive, and the delivery date twice.
			// The note-ID binding matches the NOT EXISTS fragments, which appear only for a
			// positive note ID.
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 5);
			stmt.setString(index++, "*");
			if (clientDeliveryNoteID > 0) {
				stmt.setLong(index++, clientDeliveryNoteID);
			}
			stmt.setDate(index++, deliveryDate);
			stmt.setDate(index++, deliveryDate);
			
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, languageId);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 5);
			stmt.setString(index++, "*");
			if (clientDeliveryNoteID > 0) {
				stmt.setLong(index++, clientDeliveryNoteID);
			}
			stmt.setDate(index++, deliveryDate);
			stmt.setDate(index++, deliveryDate);
			
			ClientDeliveryNoteLine cdnl = null;
			BusinessUnit bu = null;
			long prevProductID = -1;
			int plpcSelfPayment = 0;
			
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				index = 1;
				cdnl = new ClientDeliveryNoteLine();
				
				cdnl.setProduct(new Product(rs.getLong(index++)));
				cdnl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				cdnl.getSizeDefinition().setCode(rs.getString(index++));
				
				// Rows whose size code is '*' are skipped, so only concrete sizes become lines.
				if (cdnl.getSizeDefinition().getCode().equals("*")) {
					cdnl = null;
					continue;
				}
				
				cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				
				if (clientDeliveryNoteID > 0) {
					cdnl.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
				}		
				cdnl.getProduct().setCode(rs.getString(index++));
				cdnl.getProduct().addDescription(new DescriptionObject('X', lang, rs.getString(index++)));
				cdnl.getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(index++)));
				cdnl.getFinishingMethod().setCode(rs.getString(index++));
				cdnl.getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(index++)));
				
				plpcSelfPayment = rs.getInt(index++);
				// selfpayment from the client, otherwise from the product list per customer
				if (clientSelfPayment == 0) {
					// A nonzero client self-payment overrides the product-list value: client 0
					// with list 2 gives 2, and client 1 with list 2 gives 1.
					cdnl.setSelfPayment(plpcSelfPayment);
				} else {
					cdnl.setSelfPayment(clientSelfPayment);
				}
				
				// New lines get flag 'I' and origin 1 before create; saved lines are flagged 'X'
				// afterwards.
				cdnl.setDbFlag('I');
				cdnl.setOrigin(1);
				// The invoice business unit is looked up only when the product changes, and rows
				// are ordered by product ID, so rows of one product reuse it. When no unit is
				// configured for the customer and product, the session's current unit is used.
				if (prevProductID != cdnl.getProduct().getID()) {
					bu = pdProduct.getInvoiceBusinessUnit(customerID, cdnl.getProduct().getID());
					if (bu == null) {
						bu = getSession().getCurrentBusinessUnit();
					}
					prevProductID = cdnl.getProduct().getID();
				}
				cdnl.setInvoiceBusinessUnit(bu);
				
				// With a note ID, each line is inserted through create, given the returned ID and
				// reloaded with details. Without one, it only gets the session user and the
				// current time.
				if (clientDeliveryNoteID > 0) {
					//add from dialog
					cdnl.setID(create(cdnl));
					load(cdnl);
					cdnl.setDbFlag('X');
				} else {
					//return only
					cdnl.setSystemUserID(getSession().getSysUserProfile().getID());
					cdnl.setTimestamp(new Timestamp(System.currentTimeMillis()));
				}
				
				al.add(cdnl);
				
			}
			
			
		} catch (SQLException | ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
			// On error the handler runs and the lines built so far are returned. Lines already
			// inserted remain in the transaction.
			return (al);
		} finally {
			DbUtils.close(rs, stmt);
		} 
		return (al);
	}
	
	/**
	 * Selects closed delivery-note lines of one customer in a date range, for either client-level
	 * or customer-level invoicing. They come back as line objects carrying note, client, billing
	 * category, quantities and process business unit. Unless tgForecastGen is set, lines already
	 * linked to an invoice line are skipped and the selected rows are locked FOR UPDATE until the
	 * transaction ends. Returns null on error.
	 */
	public ArrayList getNotInvoicedLines(final long businessUnitID, final long customerID, final long clientID, final Date startDate, final Date endDate, boolean tgForecastGen, final int clientInvoicedBasedOn ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList al = new ArrayList();
		try {
			
			
			boolean hasTextileControlling = false;
			
			try {
				hasTextileControlling = AppServer.getInstance().hasModule("TEXTILECONTROLLING");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			
			boolean hasBUDGETMGMTINVOICING = false;
			
			try {
				hasBUDGETMGMTINVOICING = AppServer.getInstance().hasModule("BUDGETMGMTINVOICING");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}			
			
			// The BUDGETMGMTINVOICING module turns on the same budget columns as
			// TEXTILECONTROLLING.
			hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;
			
			// The leading --+ comment is an optimizer hint naming two indexes, and the newline
			// after it ends that comment. Columns 1–17 are fixed and end with the nullable
			// packing-note ID. With clientInvoicedBasedOn 1, batch date, year and week follow.
			// With budget columns, two flags come next: one from no-budget department rules
			// reached through the client's private person or resident room, and one from no-budget
			// client rules. Each flag checks the line's product and finishing method, with the
			// line's size or the star size.
			String sqlStatement = " select --+index(cdn XIE2CLIENTDELIVERYNOTE), index(cdnl XIF1CLIENTDELIVERYNOTELINE) \n" 
					+ " cdnl.clientdeliverynoteline_id, cdnl.product_link_id, cdnl.sizedefinition_link_id, cdnl.finishingmethod_id, cdn.clientdeliverynote_id, cdn.client_link_id, cdn.deliverydate, cdn.clientdeliverynotenumber, cdnl.qtyscannedout, cdnl.qtycountedout, cic.clientinvoicecategory_id, cic.invoiceto, cic.INVOICELABELS, cdn.processbusinessunit_id, cdnl.qtyscannedin, cdnl.qtycountedin, cdn.packingnote_id "
					+ (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "")
					+ (hasTextileControlling ? ",(select  1 from nobudgetdepartment nb, departmentroom dr, clientprivateperson cv, productlistpercustomer plpc\n" + 
												"                  where nb.department_id = dr.department_id and\n" + 
												"                        nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id and\n" +
												"plpc.customer_id = ? " + 
												"                         and plpc.product_id = cdnl.product_link_id and\n" + 
												"                        plpc.finishingmethod_id = cdnl.finishingmethod_id and\n" + 
												"                        (plpc.sizedefinition_id = cdnl.sizedefinition_link_id or plpc.sizedefinition_id = ? ) and\n" + 
												"                        cv.client_id = cdn.client_link_id and\n" + 
												"                        cv.distributionpoint_id = dr.distributionpoint_id \n" + 
												"                 union all "  +  
												"                  select  1 from nobudgetdepartment nb, departmentroom dr, clientresident cr, productlistpercustomer plpc\n" + 
												"                  where nb.department_id = dr.department_id and\n" + 
												"                        nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id and\n" + 
												"plpc.customer_id = ? " + 
												"                         and plpc.product_id = cdnl.product_link_id and\n" + 
												"                        plpc.finishingmethod_id = cdnl.finishingmethod_id and\n" + 
												"                        (plpc.sizedefinition_id = cdnl.sizedefinition_link_id or plpc.sizedefinition_id = ? ) and\n" + 
												"                        cr.client_id = cdn.client_link_id and\n" + 
												"                        cr.departmentroom_id = dr.departmentroom_id  )\n" +  
												"                  ,(select  1 from nobudgetclient nbc, productlistpercustomer plpc\n" + 
												"                  where nbc.client_id = cdn.client_link_id and\n" + 
												"                        nbc.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id and\n" + 
												"plpc.customer_id = ? " + 
												"                         and plpc.product_id = cdnl.product_link_id and\n" + 
												"                        plpc.finishingmethod_id = cdnl.finishingmethod_id and\n" + 
												"                        (plpc.sizedefinition_id = cdnl.sizedefinition_link_id or plpc.sizedefinition_id = ? ))" : "")
											
					+ "from clientdeliverynoteline cdnl ";

			// The date filter uses the batch date when clientInvoicedBasedOn is 1, and the
			// delivery date otherwise. Rows with the bound origin value pass the lower bound
			// whatever their date, but the upper bound applies to all rows.
			sqlStatement += ", clientdeliverynote cdn, clientbillinginfo cbi, clientinvoicecategory cic " 
					+ (clientInvoicedBasedOn == 1 ? ", batch b " : "")
					+ "where cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id and "
					+ (tgForecastGen ? "" : "nvl(cdnl.invoiceline_id, 0) = 0 and ")
					+ "cdn.closingdate is not null and cdn.status <> ? and "
					+ (businessUnitID > 0 ? "cdnl.invoicebusinessunit_id = ? and " : "")
					+ "cdn.customer_link_id = ? and (cdn.origin = ? or "
					+ (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " : "cdn.deliverydate >= ?) and ")
					+ (clientInvoicedBasedOn == 1 ? "cdn.batch_id=b.batch_id and b.batchdate <= ?  " : "cdn.deliverydate <= ? ")
					+ "and cic.customer_id = cdn.customer_link_id and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id ";
			// For a specific client, a line qualifies when its client's category has invoiceto 1,
			// or invoiceto 2 with a matching entry in clientinvoicecategoryproduct. For clientID
			// -1, it qualifies with invoiceto 0, or invoiceto 2 without such an entry. The two
			// modes split the invoiceto 2 lines between them with no overlap.
			if (clientID != -1) {
				sqlStatement += " and cdn.client_link_id = ?  and ((cic.invoiceto = 1) or ((cic.invoiceto = 2) and exists (select cicp.clientinvoicecategproduct_id from clientinvoicecategoryproduct cicp where cicp.clientinvoicecategory_id = cic.clientinvoicecategory_id and cicp.product_id = cdnl.product_link_id and cicp.sizedefinition_id = cdnl.sizedefinition_link_id and cicp.finishingmethod_id = cdnl.finishingmethod_id))) ";
			} else {
				sqlStatement += " and ((cic.invoiceto = 0) or ((cic.invoiceto = 2) and not exists (select cicp.clientinvoicecategproduct_id from clientinvoicecategoryproduct cicp where cicp.clientinvoicecategory_id = cic.clientinvoicecategory_id and cicp.product_id = cdnl.product_link_id and cicp.sizedefinition_id = cdnl.sizedefinition_link_id and cicp.finishingmethod_id = cdnl.finishingmethod_id)))\t ";
			
			}
			// The lock is taken only when the lines are about to be invoiced, not for a forecast
			// run.
			if (!tgForecastGen) {
				sqlStatement += " for update of cdnl.clientdeliverynoteline_id ";
			}
			sqlStatement += " order by " + (clientInvoicedBasedOn == 1 ? "b.batchdate" : "cdn.deliverydate");
		
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// The star size ID is fetched even when the budget columns are off.
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			
			// The budget subselects come first in the text, so their three customer and star-size
			// pairs are bound first.
			if (hasTextileControlling) {
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, sizeStarID);
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, sizeStarID);
				stmt.setLong(index++, customerID);
				stmt.setLong(index++, sizeStarID);
			}
			
			// Next come: excluded status 1, optional business unit, customer, origin 8, start and
			// end date, and the optional client.
			stmt.setInt(index++, 1);
			if (businessUnitID > 0) {
				stmt.setLong(index++, businessUnitID);
			}
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 8);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			if (clientID != -1) {
				stmt.setLong(index++, clientID);
			}
			
			rs = stmt.executeQuery();
			
			long id;
			while (rs.next()) {
				ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine(rs.getLong(1));
				cdnl.setProduct(new Product(rs.getLong(2)));
				cdnl.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				cdnl.setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(5)));
				cdnl.getClientDeliveryNote().setClient(new Client(rs.getLong(6)));
				cdnl.getClientDeliveryNote().setDeliveryDate(rs.getDate(7));
				cdnl.getClientDeliveryNote().setNoteNumber(rs.getLong(8));
				cdnl.setQtyScannedOut(rs.getInt(9));
				cdnl.setQtyCountedOut(rs.getInt(10));
				cdnl.getClientDeliveryNote().getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(6)));
				cdnl.getClientDeliveryNote().getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(11)));
				cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(12));
				cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(13));
				cdnl.getClientDeliveryNote().setProcessBU(new BusinessUnit(rs.getLong(14)));
				cdnl.setQtyScannedIn(rs.getInt(15));
				cdnl.setQtyCountedIn(rs.getInt(16));
				// wasNull tells a NULL packing-note ID apart from 0; a NULL leaves the note
				// without a packing note.
				id = rs.getLong(17);
				if (!rs.wasNull()) {
					cdnl.getClientDeliveryNote().setPackingNote(new PackingNote(id));
				} else {
					cdnl.getClientDeliveryNote().setPackingNote(null);
				}			
				// Optional columns start at 18: batch date, year and week first, then the budget
				// flags.
				int idx = 18;
				if (clientInvoicedBasedOn == 1) {
					Batch b = new Batch();
					cdnl.getClientDeliveryNote().setBatch(b);
					cdnl.getClientDeliveryNote().getBatch().setBatchDate(rs.getDate(idx++));
					cdnl.getClientDeliveryNote().getBatch().setYear(rs.getInt(idx++));
					cdnl.getClientDeliveryNote().getBatch().setWeek(rs.getInt(idx++));
				}
				if (hasTextileControlling) {
					// The line counts as having no department budget when the department flag is
					// 1; only otherwise is the client flag read. A NULL flag (no rule) reads as 0,
					// so both NULL gives false.
					cdnl.setNoDepartmentBudget(rs.getInt(idx++) == 1 ? true : (rs.getInt(idx++) == 1 ? true : false));
				}
				al.add(cdnl);
			}
			
			return (al);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On error null is returned, unlike the report methods above, which return partial
			// lists.
			return null;
		} finally {
		   DbUtils.close(rs, stmt);
		}  

	}

	/**
	 * Variant for clients that have a clientresident record. It uses the same date, status, origin
	 * and business-unit filters, but decides invoiceto 2 through the resident's client category
	 * and the customer's inventory categories used for invoicing, instead of
	 * clientinvoicecategoryproduct. It returns no invoiceto, labels, packing note or budget flags,
	 * and adds no ORDER BY.
	 */
	public ArrayList getNotInvoicedLinesForCappedClient(final long businessUnitID, final long customerID, final long clientID, final Date startDate, final Date endDate, boolean tgForecastGen, final int clientInvoicedBasedOn ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList al = new ArrayList();
		try {
			
			
			String sqlStatement = " select --+index(cdn XIE2CLIENTDELIVERYNOTE), index(cdnl XIF1CLIENTDELIVERYNOTELINE) \n" 
					+ " cdnl.clientdeliverynoteline_id, cdnl.product_link_id, cdnl.sizedefinition_link_id, cdnl.finishingmethod_id, cdn.clientdeliverynote_id, cdn.client_link_id, cdn.deliverydate, cdn.clientdeliverynotenumber, cdnl.qtyscannedout, cdnl.qtycountedout, cic.clientinvoicecategory_id, cdn.processbusinessunit_id, cdnl.qtyscannedin, cdnl.qtycountedin "
					+ (clientInvoicedBasedOn == 1 ? ", b.batchdate, b.year, b.week " : "")
					+ "from clientdeliverynoteline cdnl ";

			// The inner join to clientresident drops lines of clients that have no resident
			// record.
			sqlStatement += ", clientdeliverynote cdn, clientresident cr, clientbillinginfo cbi, clientinvoicecategory cic " 
					+ (clientInvoicedBasedOn == 1 ? ", batch b " : "")
					+ "where cic.customer_id = cdn.customer_link_id and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id and cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id and "
					+ (tgForecastGen ? "" : "nvl(cdnl.invoiceline_id, 0) = 0 and ")
					+ "cdn.closingdate is not null and cdn.status <> ? and "
					+ (businessUnitID > 0 ? "cdnl.invoicebusinessunit_id = ? and " : "")
					+ "cdn.customer_link_id = ? and (cdn.origin = ? or "
					+ (clientInvoicedBasedOn == 1 ? "b.batchdate >= ?) and " : "cdn.deliverydate >= ?) and ")
					+ (clientInvoicedBasedOn == 1 ? "cdn.batch_id=b.batch_id and b.batchdate <= ? " : "cdn.deliverydate <= ? ")
					+ "and cr.client_id = cdn.client_link_id";

			

			// Client mode: a line qualifies with invoiceto 1, or with invoiceto 2 when the
			// resident's category has an inventory category with invoiceto 0 or 2 that lists the
			// line's product.
			if (clientID != -1) {
				sqlStatement += " and cdn.client_link_id = ? "
						+ " and ((cic.invoiceto = 1) "
							+ "or ((cic.invoiceto = 2) "
							+ "   and (cr.clientcategory_id = (select cci.clientcategory_id "
							+ "                   from clientcategoryinventory cci, inventorycategory ic, inventorycategoryproduct icp "
							+ "                   where cci.clientcategory_id = cr.clientcategory_id "
							+ "                  and (cci.invoiceto = 0 or cci.invoiceto = 2) "
							+ "                   and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? "
							+ "                  and cci.inventorycategory_id = ic.inventorycategory_id "
							+ "                  and icp.inventorycategory_id = ic.inventorycategory_id "
							+ "                  and cdnl.product_link_id = icp.product_id) "
							+ " )))";
			} else {
				// Customer mode: a line qualifies with invoiceto 0, or with invoiceto 2 when any
				// of these holds: the resident's category maps the product with invoiceto 1, the
				// resident has no category, or the product is in none of the customer's inventory
				// categories.
				sqlStatement += " and ((cic.invoiceto = 0) "
						+ "or    ((cic.invoiceto = 2) "
							   + "and "
					           + "   ((cr.clientcategory_id = (select cci.clientcategory_id "
							   + "                   from clientcategoryinventory cci, inventorycategory ic, inventorycategoryproduct icp "
							   + "                   where cci.clientcategory_id = cr.clientcategory_id "
							   + "                  and cci.invoiceto = 1 "
							   + "                   and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? "
							   + "                  and cci.inventorycategory_id = ic.inventorycategory_id "
							   + "                  and icp.inventorycategory_id = ic.inventorycategory_id "
							   + "                  and cdnl.product_link_id = icp.product_id) "
						       + " or cr.clientcategory_id is null) "
					+ "   or not exists (select icp.inventorycategory_id\r\n" + 
					"           from inventorycategoryproduct icp, inventorycategory ic\r\n" + 
					"          where icp.product_id = cdnl.product_link_id\r\n" + 
					"            and icp.inventorycategory_id = ic.inventorycategory_id\r\n" + 
					"            and ic.customer_id = cdn.customer_link_id)" + "))\t )";
			
			}
			if (!tgForecastGen) {
				sqlStatement += " for update of cdnl.clientdeliverynoteline_id ";
			}
		
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setInt(index++, 1);
			if (businessUnitID > 0) {
				stmt.setLong(index++, businessUnitID);
			}
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 8);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			if (clientID != -1) {
				stmt.setLong(index++, clientID);
			}
			// The useforinvoicing placeholder comes last in the text of both branches, so its 0 is
			// bound last.
			stmt.setInt(index++, 0);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine(rs.getLong(1));
				cdnl.setProduct(new Product(rs.getLong(2)));
				cdnl.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				cdnl.setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(5)));
				cdnl.getClientDeliveryNote().setClient(new Client(rs.getLong(6)));
				cdnl.getClientDeliveryNote().setDeliveryDate(rs.getDate(7));
				cdnl.getClientDeliveryNote().setNoteNumber(rs.getLong(8));
				cdnl.setQtyScannedOut(rs.getInt(9));
				cdnl.setQtyCountedOut(rs.getInt(10));
				cdnl.getClientDeliveryNote().getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(6)));
				cdnl.getClientDeliveryNote().getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(11)));
				cdnl.getClientDeliveryNote().setProcessBU(new BusinessUnit(rs.getLong(12)));
				cdnl.setQtyScannedIn(rs.getInt(13));
				cdnl.setQtyCountedIn(rs.getInt(14));
				// Batch columns start at 15 when clientInvoicedBasedOn is 1.
				int idx = 15;
				if (clientInvoicedBasedOn == 1) {
					Batch b = new Batch();
					cdnl.getClientDeliveryNote().setBatch(b);
					cdnl.getClientDeliveryNote().getBatch().setBatchDate(rs.getDate(idx++));
					cdnl.getClientDeliveryNote().getBatch().setYear(rs.getInt(idx++));
					cdnl.getClientDeliveryNote().getBatch().setWeek(rs.getInt(idx++));
				}
				
				al.add(cdnl);
			}
			
			return (al);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
		   DbUtils.close(rs, stmt);
		}  

	}
	
	/**
	 * Writes the invoice line and price onto each given line, with the session user and one shared
	 * timestamp. With the RESIDENTDELNOTE module it then stamps the invoice header on the matching
	 * packing-note lines that are not yet invoiced, for those delivery lines that have both an
	 * invoice line and a packing note. Finally it asks pdPackingNote to update the invoice status
	 * of those packing notes.
	 */
	public void setLinesToInvoiced(ArrayList cdnLines) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		// A single timestamp is taken once, so every line updated in this call gets the same one.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		
		ArrayList cdnLinesForResidDelNote = new ArrayList();
		
		boolean hasResidentDelNote = false;
		try {
			hasResidentDelNote = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check RESIDENTDELNOTE module!");
		}
		
		try {
			// A null or empty list returns before any statement is prepared.
			if (cdnLines == null || cdnLines.size() == 0) {
				return;
			}
			String sqlStatement = "update clientdeliverynoteline set invoiceline_id = ?, price = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where clientdeliverynoteline_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			Iterator it = cdnLines.iterator();
			while (it.hasNext()) {
				ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
				// An invoice line that is missing or has ID -1 writes NULL, which unlinks the
				// delivery line from any invoice.
				if (cdnl.getInvoiceLine() == null || cdnl.getInvoiceLine().getID() == -1) {
					stmt.setNull(1, Types.NUMERIC);
				} else {
					stmt.setLong(1, cdnl.getInvoiceLine().getID());
				}
				if (cdnl.getPrice() == null) {
					stmt.setNull(2, Types.NUMERIC);
				} else {
					stmt.setDouble(2, cdnl.getPrice());
				}			
				stmt.setLong(3, getSysUserID());	    				
				stmt.setTimestamp(4, timestamp);
				stmt.setLong(5, cdnl.getID());
				stmt.executeUpdate();
					    		    

				// Only lines that got a real invoice line, and whose note has a packing note, go
				// on to the packing-note update. The delivery note of each element must be set.
				if (hasResidentDelNote && cdnl.getInvoiceLine() != null && cdnl.getInvoiceLine().getID() != -1 && cdnl.getClientDeliveryNote().getPackingNote() != null) {
					cdnLinesForResidDelNote.add(cdnl);
				}
			}	 
			if (hasResidentDelNote) {
				ArrayList packingNoteIDs = new ArrayList();
				// nvl(INVOICEHEADER_ID, 0) = 0 leaves packing-note lines that are already invoiced
				// untouched.
				sqlStatement = "update PACKINGNOTELINE "
							 		+ "  set INVOICEHEADER_ID = ?, "
							 		+ "        SYSTEMUSER_ID = ?, "
							 		+ "        TIMESTAMP = ? "
							 		+ "   where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and PACKINGNOTE_ID = ? and nvl(INVOICEHEADER_ID, 0) = 0 ";
				// The first statement is closed before stmt is replaced. The second one is
				// closed in finally.
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatement);
				it = cdnLinesForResidDelNote.iterator();
				while (it.hasNext()) {
					ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
					// Each collected line's invoice line must carry a header, whose ID is written.
					stmt.setLong(1, cdnl.getInvoiceLine().getInvoiceHeader().getID());
					stmt.setLong(2, getSysUserID());
					stmt.setTimestamp(3, timestamp);
					stmt.setLong(4, cdnl.getProduct().getID());
					stmt.setLong(5, cdnl.getSizeDefinition().getID());
					stmt.setLong(6, cdnl.getFinishingMethod().getID());
					stmt.setLong(7, cdnl.getClientDeliveryNote().getPackingNote().getID());
					stmt.executeUpdate();				
					
					// A packing-note ID is added once per delivery line, so the list can repeat an
					// ID.
					packingNoteIDs.add(cdnl.getClientDeliveryNote().getPackingNote().getID());
				}
				
				pdPackingNote.updateInvoiceStatus(packingNoteIDs);

			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		} 
		
	}	
	
	/**
	 * Selects the lines of the given delivery notes for client-level invoicing (invoiceto 1, or
	 * invoiceto 2 with a matching category product). Lines already invoiced are skipped unless
	 * tgForecastGen is set. It runs one query per group of notes and appends all results to one
	 * list. The elements of cdnIDs must be ClientDeliveryNote objects. Returns an empty list when
	 * there are no notes, and null on error.
	 */
	public ArrayList getNotInvoicedLinesDirect(ArrayList cdnIDs, boolean tgForecastGen) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = new ArrayList();
		
		try {

			String sqlStatement = null;
		
			if (cdnIDs != null && cdnIDs.size() > 0) {
				int nrCdnID = cdnIDs.size();
				int j = 0;
			
				// itVar only counts loop passes and runs one element behind the placeholders
				// added. itValue supplies the IDs that are actually bound; both walk the same
				// list.
				Iterator itVar = cdnIDs.iterator();
				Iterator itValue = cdnIDs.iterator();

				// the ids are queried in chunks of at most 1000 bind variables
				while (itVar.hasNext() && nrCdnID > 0) {
					// At the start of a group, the previous result set and statement are closed
					// and a new query is begun with its first placeholder, which counts as one in
					// j.
					if (j % 1000 == 0) {
						
						DbUtils.close(rs, stmt);
						
						sqlStatement = " select " 
								+ " cdnl.clientdeliverynoteline_id, cdnl.product_link_id, cdnl.sizedefinition_link_id, cdnl.finishingmethod_id, cdn.clientdeliverynote_id, cdn.client_link_id,"
								+ " cdn.deliverydate, cdn.clientdeliverynotenumber, cdnl.qtyscannedout, cdnl.qtycountedout, cic.clientinvoicecategory_id, cic.invoiceto, cic.INVOICELABELS, cdn.processbusinessunit_id, cdnl.qtyscannedin, cdnl.qtycountedin "
								+ "from clientdeliverynoteline cdnl"
						        + ", clientdeliverynote cdn "
						        + ", clientbillinginfo cbi "
							    + ", clientinvoicecategory cic "
							    + " where cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id "
							    + (tgForecastGen ? "" : "and nvl(cdnl.invoiceline_id, 0) = 0 ")
						        + " and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id "
								+ " and ((cic.invoiceto = 1) or ((cic.invoiceto = 2) "
					            + "and exists (select cicp.clientinvoicecategproduct_id from clientinvoicecategoryproduct cicp "
					            + "                    where cicp.clientinvoicecategory_id = cic.clientinvoicecategory_id "
					            + "                    and cicp.product_id = cdnl.product_link_id    "
					            + "                    and cicp.sizedefinition_id = cdnl.sizedefinition_link_id "
					            + "                    and cicp.finishingmethod_id = cdnl.finishingmethod_id))) "
							    + " and cdnl.clientdeliverinote_id in (? " ;
					            
			
						j++;
					
					}
					itVar.next();
				
					// Another placeholder is added on each pass unless just one note remains.
					// Trace for three notes: pass one ends with j = 2 and pass two with j = 3,
					// which equals the three remaining and closes the IN list.
					if (nrCdnID != 1) {
					
						sqlStatement +=  ", ? ";
						j++;
					
					}
					// The IN list is closed when j reaches a remaining count below 1000, or a
					// multiple of 1000. With one remaining note, the single first placeholder
					// already matches.
					if (j != 0 && ((nrCdnID < 1000 && j == nrCdnID) || (j % 1000 == 0))) {
						sqlStatement += ") ";
						
						// Rows are locked unless this is a forecast run.
						if (!tgForecastGen) {
							sqlStatement += " for update of cdnl.clientdeliverynoteline_id ";
						}				
					
						if (logger.isDebugEnabled()) {
							logger.debug("sqlStatement = " + sqlStatement);
						}					
						
						stmt = con.prepareStatement(sqlStatement);
					
						int index = 1;
			
						// Exactly j IDs are taken from itValue, one for each placeholder.
						for (int i = 0; i < j; i++) {
			    	
							long cdnID = ((ClientDeliveryNote)itValue.next()).getID();
							stmt.setLong(index++, cdnID);
						}
					
						rs = stmt.executeQuery();
						while (rs.next()) {
							ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine(rs.getLong(1));
							cdnl.setProduct(new Product(rs.getLong(2)));
							cdnl.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
							cdnl.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
							cdnl.setClientDeliveryNote(new ClientDeliveryNote(rs.getLong(5)));
							cdnl.getClientDeliveryNote().setClient(new Client(rs.getLong(6)));
							cdnl.getClientDeliveryNote().setDeliveryDate(rs.getDate(7));
							cdnl.getClientDeliveryNote().setNoteNumber(rs.getLong(8));
							cdnl.setQtyScannedOut(rs.getInt(9));
							cdnl.setQtyCountedOut(rs.getInt(10));
							cdnl.getClientDeliveryNote().getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(6)));
							cdnl.getClientDeliveryNote().getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(11)));
							cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().setInvoiceTo(rs.getInt(12));
							cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().setInvoiceLabels(rs.getInt(13));
							cdnl.getClientDeliveryNote().setProcessBU(new BusinessUnit(rs.getLong(14)));
							cdnl.setQtyScannedIn(rs.getInt(15));
							cdnl.setQtyCountedIn(rs.getInt(16));
							al.add(cdnl);							
						}
					
						// The bound IDs are subtracted from the remainder and j is reset, so the
						// next pass starts a new query; the loop ends when none remain. For 1500
						// notes this gives one query with 1000 IDs and one with 500.
						nrCdnID -= j;
						j = 0;
					}
				}
			}
			DbUtils.close(rs, stmt);
			return (al);	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On error null is returned, as in getNotInvoicedLines.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		} 
		
	}
	
}
