package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getAllSuppliers(long stockroomID) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al=null;;	  
	  try{
	   String sqlStatement = "select A.STOCKROOM_ID,A.SUPPLIER_ID,A.BUYERCODE,A.SYSTEMUSER_ID,A.TIMESTAMP, B.SUPPLIERNUMBER,B.NAME,B.sendpurchaseorder,B.SUPPLIERTYPE, B.DATEACTIVE, B.DATEINACTIVE  from STOCKROOMSUPPLIER A,SUPPLIER B where STOCKROOM_ID =  ? AND A.SUPPLIER_ID = B.SUPPLIER_ID ";
	   stmt = con.prepareStatement(sqlStatement);
	   stmt.setLong(1,stockroomID);
	   rs = stmt.executeQuery();
	   // The fetch size is only a capacity hint; the list grows as rows are added.
	   al=new ArrayList(rs.getFetchSize());
	   while (rs.next()){
		   StockRoomSupplier srs=new StockRoomSupplier();
		   srs.setStockroom(new StockRoom(stockroomID));
		   srs.setSupplier(new Supplier(rs.getLong(2)));
		   srs.setBuyercode(rs.getString(3));
		   srs.setSystemUserID(rs.getLong(4));
		   srs.setTimestamp(rs.getTimestamp(5));
		   srs.getSupplier().setSupplierNumber(rs.getInt(6));
		   srs.getSupplier().setName(rs.getString(7));
		   srs.getSupplier().setSendPurchaseOrder(rs.getInt(8));
		   srs.getSupplier().setSupplierType(rs.getInt(9));
		   srs.getSupplier().setDateactive(rs.getDate(10));
		   srs.getSupplier().setDateinactive(rs.getDate(11));
		   // wasNull refers only to the last column read, DATEINACTIVE, so a supplier with no
		   // inactive date gets type -1, overwriting the type read just above.
		   if(rs.wasNull())
			   srs.getSupplier().setSupplierType(-1);
		   al.add(srs);
	   } 
	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 // If the handler returns instead of throwing, the result is null when the failure came before
	 // the list was created.
	 return al;
	}
	 
	private static final String INSERT_SUPPL = "insert into STOCKROOMSUPPLIER( STOCKROOM_ID, SUPPLIER_ID, BUYERCODE, SYSTEMUSER_ID,TIMESTAMP ) values ("+getParams(5)+") ";
	public void insertUpdateSupplier( PersistentObject po, long parentID,  boolean insert   ) throws ServerArchipelException{
	  StockRoomSupplier srs = (StockRoomSupplier) po;
	  Connection conn   = null;	  
	  PreparedStatement stmt = null;	
	  try{
	   conn = Transaction.getConnection();
	   long sysUserID = getSysUserID();
	   
	   // The update puts the key columns last, so the bind order differs between insert (keys
	   // first) and update (keys after the data); index follows that order.
	   stmt = conn.prepareStatement( insert ? INSERT_SUPPL: "update STOCKROOMSUPPLIER set BUYERCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ? and SUPPLIER_ID = ? " );
	   int index = 1;
	   if ( insert ){
	    stmt.setLong( index++, parentID);
	    stmt.setLong( index++, srs.getSupplier().getID() );
	   }
	   stmt.setString(index++,srs.getBuyercode() );
	   stmt.setLong( index++, sysUserID );
	   // The timestamp and user are always taken from the server at write time, never from the
	   // supplier object.
	   stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis()));	  
	   if ( !insert ){
		stmt.setLong( index++, parentID);  
		stmt.setLong( index++, srs.getSupplier().getID() );
	   }
	   stmt.execute();
	  }catch (Exception ex){	  
	   ExceptionHandlerServer.handle( ex );
	  }finally{  
	   DbUtils.close(stmt);
	  }
	}
	
	@Override
	public void removeSupplier(  long stockRoomID,  long supplierID ) throws ServerArchipelException{
		Connection conn   = null;	  
	    PreparedStatement stmt = null;	
	    try{
	     conn = Transaction.getConnection();
	     stmt = conn.prepareStatement( "delete from STOCKROOMSUPPLIER where STOCKROOM_ID=? and SUPPLIER_ID=? " );
	     stmt.setLong( 1, stockRoomID );
	     stmt.setLong( 2, supplierID );
	     // Deleting a pair that does not exist is reported as NO_DATA_FOUND through the handler
	     // rather than passing silently.
	     int rows = stmt.executeUpdate();
	     if(rows == 0)
	      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    }catch (Exception ex){	  
	     ExceptionHandlerServer.handle( ex );
	    }finally{  
	     DbUtils.close(stmt);
	    }
	}

	/**
	 * Applies each supplier's pending change by its db flag: 'D' deletes, 'I' inserts, 'U'
	 * updates, any other flag is skipped. A null supplier list does nothing.
	 */
	protected void storeAllSuppliers( PersistentObject po) throws ServerArchipelException{
		StockRoom stockroom = (StockRoom)po;
	    if ( stockroom.getAllSuppliers() != null)
	    { 
	       Iterator it = stockroom.getAllSuppliers().iterator();   
	       while ( it.hasNext() ){
	    	  StockRoomSupplier srs = (StockRoomSupplier)it.next();
	          if ( srs.getDbFlag() == 'D' )
	        	  removeSupplier( stockroom.getID(), srs.getSupplier().getID() );
	          if ( srs.getDbFlag() == 'I' )
	        	  insertUpdateSupplier(srs, stockroom.getID(),  true);          	
	          if ( srs.getDbFlag() == 'U' )
	        	 insertUpdateSupplier( srs, stockroom.getID(),  false);
	       }  
	    }
    } 

	// returns a non-zero code telling what still refers to the supplier of the stockroom, 0 if nothing does
	@Override
	public int canDeleteStockRoomSupplier( long stockRoomID, long supplierID ) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  int retVal = 0;
	  try{
	   String sqlStatement = "select a.stockroom_id from purchaseorderheader a ,status s where a.stockroom_id = ? and a.supplier_id = ? and a.status_id = s.status_id and s.code <> ? and s.code <> ? ";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   // Purchase orders in status codes 40 and 50 do not block deletion; any other status does.
	   stmt.setString( 3, "40");	 
	   stmt.setString( 4, "50");	 
	   rs = stmt.executeQuery();
	   // Returning from inside the try still runs the finally block, which closes the open result
	   // set and statement.
	   if ( rs.next() ){
		  retVal = 1; // "PURCHASE ORDERS";
		  return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "select a.customer_id from stockdefinitionperitem a where a.stockroom_id = ? and a.defaultsupplier_id = ? ";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 2; // "STOCK DEFINITION"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = "SELECT 1 " + 
                      " FROM SUPPLYCHAINRULES SCR " +
                      "WHERE SCR.STOCKROOM_ID = ? " + 
                      "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " + 
                      "  AND SCR.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   // Level 1 rules hold the stockroom directly; levels 2 and 3 reach it through the stockroom
	   // product or the stock definition per item, hence the joins below.
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 3; // "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM SUPPLYCHAINRULES SCR, STOCKROOMPRODUCT SRP " +
        "WHERE SCR.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " +
        "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 4;// "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM SUPPLYCHAINRULES SCR, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE SCR.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " +
	       "  AND SCR.DEFINITIONLEVEL = ?";
	   
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 5;// "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = "SELECT 1 " + 
                      " FROM SUPPLYCHAINRULES SCR " +
                      "WHERE SCR.STOCKROOM_ID = ? " + 
                      "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " + 
                      "  AND SCR.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 6;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM SUPPLYCHAINRULES SCR, STOCKROOMPRODUCT SRP " +
        "WHERE SCR.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " +
        "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 7;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM SUPPLYCHAINRULES SCR, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE SCR.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " +
	       "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 8;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   
	   sqlStatement = "SELECT 1 " + 
                      " FROM INTERNALSUPPLYCHAIN ISC " +
                      "WHERE ISC.STOCKROOM_ID = ? " + 
                      "  AND ISC.SUPPLIER_ID = ? " + 
                      "  AND ISC.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 9;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM INTERNALSUPPLYCHAIN ISC, STOCKROOMPRODUCT SRP " +
        "WHERE ISC.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND ISC.SUPPLIER_ID = ? " +
        "  AND ISC.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 10;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM INTERNALSUPPLYCHAIN ISC, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE ISC.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND ISC.SUPPLIER_ID = ? " +
	       "  AND ISC.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 11;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
 	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 return retVal;
	}

    // returns the suppliers that provide the input product
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getStockRoomSuppliersPerProduct( long stockRoomID, long productID ) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al=null;;	  
	  try{
	   // Supplier c is not joined to a or b, so each matching row is combined with every supplier;
	   // the stockroom and product filters apply only to a and b.
	   String sqlStatement = "select c.supplier_id,c.suppliernumber, c.name from stockroomsupplier a, supplierproduct b, supplier c where a.stockroom_id = ? and a.supplier_id = b.supplier_id and b.product_id = ? ";
	   stmt = con.prepareStatement(sqlStatement);
	   
	   stmt.setLong(1,stockRoomID);
	   stmt.setLong( 2,productID );
	   rs = stmt.executeQuery();
	   al=new ArrayList(rs.getFetchSize());
	   while(rs.next()){
	    Supplier supplier = new Supplier(rs.getLong(1));
		supplier.setSupplierNumber(rs.getInt(2));
		supplier.setName(rs.getString(3));
	    al.add(supplier);
	   } 
	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 return al;
	}
	
	// returns the products available for the input stockroom, being or customer related
	@SuppressWarnings("unchecked")
	public ArrayList getAllAvailableProducts( long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc ) throws ServerArchipelException{
	  
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al = new ArrayList();
	  getSession().getCurrentLanguage().getID();
	  boolean hasAdvancedPurchasing = false;
	  
	  // check if advanced purchasing is in use
	  try{
		 // A failure to read the module flag is handed to the handler; if that returns, the query
		 // is built as if advanced purchasing were off.
		 hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
	  }catch (Exception ex ){
		  ExceptionHandlerServer.handle(ex);
	  }
	  
	  try{
	   // Descriptions come from three sub-selects, each taking the current language id as a bind
	   // variable.
	   String sqlStatement = "select product.product_id, product.code," + getCFsDescriptionSubSelect("product.PRODUCT_ID", "PRODUCT") + ", product.model,fabric.code, color.code," + getCFsDescriptionSubSelect("COLOR.COLOR_ID", "COLOR") + ", " + getCFsDescriptionSubSelect("FABRIC.FABRIC_ID", "FABRIC") ;
	   if ( !hasAdvancedPurchasing )
		   sqlStatement +=	   	", supplier.supplier_id, supplier.name ";
	   sqlStatement +=	   	"from  product";
	   
	   if ( !hasAdvancedPurchasing )
		   sqlStatement += " join supplier on product.supplier_id = supplier.supplier_id ";
	   sqlStatement +=	    " , fabric, color ";
	   sqlStatement += " where product.recordpassivestock = 'Y' and product.fabric_id = fabric.fabric_id and product.color_id = color.color_id " +
	                   "and not exists (select 1 from stockdefinitionperitem a where a.stockroom_id = ? and a.customerowned = ? and a.product_id = product.product_id ";

	   // A positive customerRelatedID closes the not-exists with a customer match and adds a
	   // product-list check valid today; zero or negative closes it bare, so the bind count
	   // changes with it (four extra binds versus none).
	   if ( customerRelatedID  > 0 )
	     sqlStatement += " and a.customer_id = ? ) and exists (select 1 from productlistpercustomer b where b.customer_id = ? and b.product_id = product.product_id  and b.dateactive <= ? and b.dateinactive >= ? and b.customerrelated = 'Y') "; 
	   else
		 sqlStatement += ")";
	   
	   // Laundry-owned rows without a customer drop typeofmerchandise 4 only when the stockroom is
	   // not a service-emblems room; every other case always drops it.
	   if ( customerRelatedID <= 0 && laundryOwned ){
		  boolean serviceEmblems = isStockRoomServiceEmblems( stockroomID );	
	      if ( !serviceEmblems )
		      sqlStatement += " and product.typeofmerchandise <> 4" ;
	   }
	   else	   
	      sqlStatement += " and product.typeofmerchandise <> 4" ;
	   
	   // Extra filter conditions from the selection criteria are appended with AND and bound after
	   // all fixed parameters.
	   String sqlWhere = getSQLWhere( sc );
	   if ( sqlWhere != null )
		   sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
	   
	   sqlStatement += " order by product.code";
	  
	   stmt = con.prepareStatement(sqlStatement);
	   int i = 1;
	   // Three language binds come first because the three description sub-selects precede every
	   // other placeholder; the stockroom, ownership, customer and criteria binds must follow in
	   // the same order as the SQL text.
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong(i++,stockroomID);
	   // The ownership flag is inverted: laundry-owned asks to exclude products already defined
	   // with CUSTOMEROWNED = 'N', otherwise those with 'Y'.
	   stmt.setString(i++,laundryOwned ? "N" : "Y");
	   if ( customerRelatedID  > 0 ){
	     stmt.setLong( i++, customerRelatedID );
	     stmt.setLong( i++, customerRelatedID );
	     stmt.setDate( i++, new Date( System.currentTimeMillis()));
	     stmt.setDate( i++, new Date( System.currentTimeMillis()));
	   }
	   if ( sqlWhere != null )
		   doBindVariables(i, stmt, sc);
	   rs = stmt.executeQuery();
	   long prevProductID = 0;
	   long productID = 0;
	   int idx; 
	   ProductPerStock pps = null;
	   // Rows for one product are merged into a single ProductPerStock, starting a new one
	   // whenever the product id changes; this relies on consecutive rows of the same product,
	   // which the order by product.code gives when codes are unique per product.
	   while(rs.next()){
		idx = 1;
	    productID = rs.getLong(idx++);
	    if (  prevProductID != productID){
	          // A product id of 0 is treated as "no previous product", so the first row never
	          // appends a null entry.
	          if ( prevProductID != 0 ){
	        	 pps.setCustomerID(customerRelatedID);
		     al.add(pps); 
	          }
	          pps = new ProductPerStock();
	          pps.setAssignedProduct(false);
		 
		 prevProductID = productID;
	    }
	    pps.setProductID( productID );
	    pps.setProductCode(rs.getString(idx++));
	    pps.setProductDescription(rs.getString(idx++));
	    pps.setModel("Y".equals(rs.getString(idx++)));
	    pps.setFabricCode(rs.getString(idx++));
	    pps.setColorCode(rs.getString(idx++));
	    pps.setColorDescription(rs.getString(idx++));
	    pps.setFabricDescription(rs.getString(idx++));
	    // Supplier columns are read only when they were selected; with advanced purchasing the
	    // query has no supplier join and the supplier is left null.
	    if ( !hasAdvancedPurchasing ){
	    	pps.setSupplier( new Supplier(rs.getLong(idx++)));
	 	    pps.setSupplierName(rs.getString(idx++));
	    }else{
		    pps.setSupplier( null );
	    }
	    	
	   } 
	   // The last product is appended after the loop, since the loop only appends on a change of
	   // id; with no rows pps stays null and the list is empty.
	   if ( pps  !=null ){
		   pps.setCustomerID(customerRelatedID);
		   al.add(pps);
	   }
	  }catch (SQLException e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	  return al;
	}

	@Override
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, 
								  boolean onlyNonUnique, boolean addModif,
			                      boolean isBillToCustomer, long prefferedStockroomID) throws ServerArchipelException {
		 // Delegates with -999 and true for the two extra arguments of the longer overload.
		 return getAvailableStock(customerID,
				 				customerOwned, 
				 				productID, 
				 				sizeDefinitionID, 
				 				priority, 
				 				onlyNonUnique, 
				 				addModif,
				 				isBillToCustomer, 
				 				prefferedStockroomID,
				 				-999,
				 				true);
	}
}
