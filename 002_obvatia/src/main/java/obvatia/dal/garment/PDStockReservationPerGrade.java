package obvatia.dal.garment;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

//----------------------------------------------------------------------------------------------------------
//  Persistence Object : STOCKRESERVATIONPERGRADE
@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

  private StockRoomService stockRoomService;
  private IPDSupplier pdSupplier;
  private IPDProductSize pdProductSize;
  private IPDQualityGrade pdQualityGrade;
  //---------------------------------------------------------------------------------------
  // no arg constructor
  public PDStockReservationPerGrade() {
    // The 13 placeholders follow the column order listed here, so parameter binding must set
    // values in exactly this order.
    CREATE = "insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID,STOCKDEFINITIONPERITEM_ID,QUALITYGRADE_ID,QTYUNIQUERESERVED,"+
             " QTYNONUNIQUERESERVED,QTYUNIQUEWIITHMODIFRESERVED,QTYNONUNIQUE,QTYUNIQUEORDERED,"+
             " QTYNONUNIQUEORDERED,SYSTEMUSER_ID,TIMESTAMP,QTYUNIQUEORDEREDDIRECTISSUE,QTYNONUNIQUEORDEREDDIRECTISSUE)"+
             " values (" + getParams(13) + ")";

    // The ID is the 13th parameter, bound after the twelve SET columns; adding a column means
    // shifting the ID index.
    STORE =  "update STOCKRESERVATIONPERGRADE set STOCKDEFINITIONPERITEM_ID=?,QUALITYGRADE_ID=?,QTYUNIQUERESERVED=?,QTYNONUNIQUERESERVED=?,"+
             " QTYUNIQUEWIITHMODIFRESERVED=?,QTYNONUNIQUE=?,QTYUNIQUEORDERED=?,QTYNONUNIQUEORDERED=?,"+
             " SYSTEMUSER_ID=?,TIMESTAMP=?,QTYUNIQUEORDEREDDIRECTISSUE=?,QTYNONUNIQUEORDEREDDIRECTISSUE=? where STOCKRESERVATIONPERGRADE_ID = ? ";

    // Readers fetch these columns by position, so changing the select order changes which field
    // each value lands in.
    LOAD =   "select stockreservationpergrade_id, stockdefinitionperitem_id, qualitygrade_id, qtyuniquereserved, qtynonuniquereserved, qtyuniquewiithmodifreserved "+
			 "\t, qtynonunique, qtyuniqueordered, qtynonuniqueordered, systemuser_id, timestamp, qtyuniqueordereddirectissue "+
			 "\t, qtynonuniqueordereddirectissue from STOCKRESERVATIONPERGRADE where stockreservationpergrade_id = ? ";

    REMOVE = "delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID=? " ;

    // "for update" holds a row lock until the surrounding transaction ends, so concurrent writers
    // wait instead of overwriting.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID=? for update ";
  }


  //---------------------------------------------------------------------------------------
  // check timestamp without Locking
  public void checkTimestampNoLocking (PersistentObject obj) throws ServerArchipelException {

    POUpdateInfo poUpdateInfo = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      conn   = Transaction.getConnection();
      // This is the same query as LOCK_AND_GET_UPD_INFO without "for update", so no lock is taken
      // and the row may still change after this check passes.
      stmt   =  conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?");
      stmt.setLong(1, obj.getID());
      rs = stmt.executeQuery();
      // A missing row is raised as an SQLException with the NO_DATA_FOUND code. A timestamp that
      // differs from the object's raises RecordChangedException carrying the stored user and
      // timestamp.
      if (rs.next())
        poUpdateInfo = new POUpdateInfo (rs.getLong(1), rs.getTimestamp(2));
      else
        throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);

      // compare timestamps
      if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp()))
        throw new RecordChangedException(poUpdateInfo);
    }
    catch (Exception ex) {
      // Every failure here, including a changed record, is passed to the handler rather than
      // thrown directly.
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      try {
        // Only the result set and statement are closed; the connection comes from Transaction and
        // is left open for it.
        DbUtils.close(rs,stmt);
      }
      catch (Exception ex) {ExceptionHandlerServer.handle(ex);}
    }
  }

  //---------------------------------------------------------------------------------------
  // returns collection of objects based on search criteria
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The defaults are all records, all stock quantities loaded, no DTO, and null for the last
    // argument of the full overload.
    return getCollection(sc, false, true);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord) throws ServerArchipelException {
    return getCollection(sc, justFirstRecord, true);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities) throws ServerArchipelException {
    return getCollection(sc, justFirstRecord, loadAllStockQuantities, false);
  }

  public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities, boolean useDTO) throws ServerArchipelException {
	  return getCollection(sc, justFirstRecord, loadAllStockQuantities, useDTO, null);
  }

}
