/*
 * Persists supplier delivery-day records in the SUPPLIERDELDAY table on top of the PDPOChild base,
 * whose constructor receives the insert, update and delete SQL. Each create and store overload
 * binds parameters strictly in the column order of its statement and stamps the acting user and
 * the current time. The create overloads also set the generated key on the object. Reads fill
 * objects from fixed result-set positions. actionsAfterStore mirrors a stored day count onto the
 * owning supplier's row when pdSupplier reports a match.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSupplierDelDays extends PDPOChild<SupplierDelDays> implements IPDSupplierDelDays {

  public PDSupplierDelDays() {
    // The statements go to the base class in insert, update, delete order; getParams( 5 ) fills
    // the values list, so both create methods must bind SUPPLIERDELDAY_ID, SUPPLIER_ID,
    // DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP in that order.
    super(
      "insert into SUPPLIERDELDAY\n"
      + "  (SUPPLIERDELDAY_ID, SUPPLIER_ID, DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP) \n"
      + " values ("+ getParams( 5 )+")",
      "update  SUPPLIERDELDAY \n" +
        "set SUPPLIER_ID = ?, DELIVERYDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n"
        + "  where  SUPPLIERDELDAY_ID = ? ",
      "delete from SUPPLIERDELDAY where SUPPLIERDELDAY_ID = ? " );

    // LOAD is assigned after super returns and selects the four non-key columns that load reads
    // back by positions 1 to 4.
    LOAD = "select SUPPLIER_ID, DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP from SUPPLIERDELDAY where "
      + " SUPPLIERDELDAY_ID = ? ";
  }


  /**
   * Binds the update: supplier ID (NULL when the object has no supplier), days, user and current
   * time, then the record key at position 5 for the WHERE clause.
   */
  public void store( PreparedStatement stmt, SupplierDelDays obj, long sysUserID ) throws Exception {

    SupplierDelDays sdd = (SupplierDelDays)obj;
    int idx = 1;

    if( sdd.getSupplier() == null )
      stmt.setNull( idx++, Types.NUMERIC );
    else
      stmt.setLong( idx++, sdd.getSupplier().getID() );

    stmt.setInt( idx++, sdd.getDays() );
    stmt.setLong( idx++, sysUserID );

    stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );

    stmt.setLong( idx++, obj.getID() );

    int rows = stmt.executeUpdate();
    // An update touching no row means the key is not in the table; this surfaces as an
    // SQLException carrying NO_DATA_FOUND as its vendor code.
    if( rows == 0 )
      throw new SQLException( "" , "", ExceptionHandlerServer.NO_DATA_FOUND );

  }

  /**
   * Same update binding, but the supplier column comes from parentID; a parentID of 0 or below is
   * written as NULL.
   */
  public void store( PreparedStatement stmt, long parentID, SupplierDelDays obj, long sysUserID ) throws Exception {
    SupplierDelDays sdd = (SupplierDelDays)obj;
    int idx = 1;

    if( parentID > 0 )
      stmt.setLong( idx++, parentID );
    else
      stmt.setNull( idx++, Types.NUMERIC);

    stmt.setInt( idx++, sdd.getDays() );
    stmt.setLong( idx++, sysUserID );

    stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );

    stmt.setLong( idx++, obj.getID() );

    int rows = stmt.executeUpdate();
    if( rows == 0 )
      throw new SQLException( "" , "", ExceptionHandlerServer.NO_DATA_FOUND );

  }

  /**
   * Copies the stored day count into SUPPLIER.defaultdeliverydays when
   * pdSupplier.existsSupplierForDelDay accepts the record; the supplier ID is then read without a
   * null check, so the record must carry a supplier.
   */
  protected void actionsAfterStore( SupplierDelDays po ) throws ServerArchipelException {
    if( pdSupplier.existsSupplierForDelDay( po ) )
      pdSupplier.updateColumn( "SUPPLIER", "defaultdeliverydays", po.getSupplier().getID(), po.getDays() );
  }

  public void load( SupplierDelDays obj ) throws ServerArchipelException {

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      conn = Transaction.getConnection();
      stmt = conn.prepareStatement( LOAD );

      SupplierDelDays cp = obj;
      int idx = 1;
      stmt.setLong( idx++, cp.getID() );

      rs = stmt.executeQuery();

      idx = 1;
      if( !rs.next() )
        throw new SQLException( "" , "", ExceptionHandlerServer.NO_DATA_FOUND );


      long supplierID = rs.getLong( idx++ );
      // getLong yields 0 for SQL NULL, so wasNull separates a missing supplier from a real ID.
      if( rs.wasNull() )
        cp.setSupplier( null );
      else
        cp.setSupplier( new Supplier( supplierID ) );

      cp.setDays( rs.getInt( idx++ ) );

      cp.setSystemUserID( rs.getLong( idx++ ) );
      cp.setTimestamp( rs.getTimestamp( idx++ ) );


    } catch( Exception ex ) {
      ExceptionHandlerServer.handle( ex );

    } finally {
      DbUtils.close( rs, stmt );
    }

  }

  /**
   * Draws the next SUPPLIERDELDAY key and sets it on the object before binding the other four
   * insert columns; the key is also returned.
   */
  public long create( PreparedStatement stmt, SupplierDelDays obj, long sysUserID ) throws Exception {
    long id = 0;


    SupplierDelDays cp = (SupplierDelDays)obj;

    try {

      id = getTableNextID( Transaction.getConnection(), "SUPPLIERDELDAY" );
      int idx = 1;
      stmt.setLong( idx++, id );
      obj.setID( id );
        if( cp.getSupplier() == null )
          stmt.setNull( idx++, Types.NUMERIC );
        else
          stmt.setLong( idx++, cp.getSupplier().getID() );

        stmt.setInt( idx++, cp.getDays() );
        stmt.setLong( idx++, sysUserID );
        stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ));

        stmt.execute();

    } catch( Exception ex ) {
      throw ex;
    }
    return id;
  }

  /**
   * A failure to draw the key becomes an SQLException with the localised msgFail_to_get_nextID
   * text; a parentID of 0 or below inserts a NULL supplier.
   */
  public long create( PreparedStatement stmt, long parentID, SupplierDelDays obj, long sysUserID ) throws SQLException {
    long id = 0;
    SupplierDelDays cp = (SupplierDelDays)obj;

    try {
      id = getTableNextID( Transaction.getConnection(), "SUPPLIERDELDAY" );
    } catch( Exception ex ) {
      throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
    }
    int idx = 1;
    stmt.setLong( idx++, id );
    obj.setID( id );
    if( parentID > 0 )
      stmt.setLong( idx++, parentID );
    else
      stmt.setNull( idx++, Types.NUMERIC );
    stmt.setInt( idx++, cp.getDays() );
    stmt.setLong( idx++, sysUserID );
    stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ));

    stmt.execute();

    return id;
  }

  /**
   * The supplier column is not selected, so each record gets a Supplier holding only the requested
   * ID.
   */
  public ArrayList getInfoCollection( long supplierID ) throws ServerArchipelException{

    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try{

      String sqlStatement =
        "select SDD.SUPPLIERDELDAY_ID, \n" +
          "       SDD.DELIVERYDAYS, \n" +
          "       SDD.SYSTEMUSER_ID, \n" +
          "       SDD.TIMESTAMP \n" +
          "  from SUPPLIERDELDAY SDD \n" +
          " where SDD.SUPPLIER_ID = ? " + "\n";
      stmt = con.prepareStatement( sqlStatement );
      stmt.setLong( 1, supplierID );
      rs = stmt.executeQuery();

      // The fetch size serves only as the initial capacity; the list still grows per row.
      al = new ArrayList( rs.getFetchSize() );
      int idx = 1 ;
      while( rs.next() ){
        idx = 1 ;
        SupplierDelDays cp = new SupplierDelDays( rs.getLong( idx++ ) );
        cp.setSupplier( new Supplier( supplierID) );
        cp.setDays( rs.getInt( idx++ ) );
        cp.setSystemUserID( rs.getLong( idx++ ) );
        cp.setTimestamp( rs.getTimestamp( idx++ ) );

        al.add( cp );
      }

    } catch( Exception e ) {
      ExceptionHandlerServer.handle( e );

    } finally {
      DbUtils.close( rs, stmt );
    }
    return al;
  }


  public ArrayList loadAll( long parentID ) throws ServerArchipelException {
    return getInfoCollection( parentID );
  }

  /**
   * The fragment stops after the equals sign, so a user must append the record key, close the
   * subselect and give the NVL fallback.
   */
  public static final String sqlDeliverDays =
    "NVL((select SDD.DELIVERYDAYS " +
    "from SUPPLIERDELDAY SDD " +
    "WHERE SDD.SUPPLIERDELDAY_ID = ";

  protected String getErrorMessage( PersistentObject po ) {
    SupplierDelDays cp = (SupplierDelDays)po;
    return getResourceBundle().getString(  "SupplierDelDays" )+" " +
             ( (cp.getSupplier() != null ) ? cp.getSupplier().getName() : "" );
  }

  protected long getParentID( PersistentObject po ) {
    SupplierDelDays cp = (SupplierDelDays)po;
    return cp.getSupplier().getID();
  }

  public ArrayList loadAllForSupplier( long supplierID ) throws ServerArchipelException {
    return getInfoCollection( supplierID );
  }

  /**
   * Builds a record for the supplier with a day count of 1 and hands it to the inherited
   * single-argument create.
   */
  public void createDefaultSupplierDelDays( long supplierID ) throws ServerArchipelException {

    SupplierDelDays sdd = new SupplierDelDays();
    sdd.setSupplier( new Supplier( supplierID ) );
    sdd.setDays( 1 );
    create( sdd );
  }

  /**
   * Used only by actionsAfterStore in this class.
   */
  IPDSupplier pdSupplier;

}
