package obvatia.dal.ors;

import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ors.DTOAssemblePacks;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductORPack (PRODUCTORPACK): the OR pack data of a product, with the product's ID.
 */
@Repository
public class PDProductORPack extends PersistenceDelegate<ProductORPack> implements IPDProductORPack {

	private static final String FIELDS = "PRODUCT_ID,STERILE";

	public PDProductORPack() {
		CREATE = "insert into PRODUCTORPACK (" + FIELDS + ") values (" + getParams(2) + ")";
		STORE = "update PRODUCTORPACK set STERILE = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCTORPACK where PRODUCT_ID = ?";
		TABLENAME = "PRODUCTORPACK";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTORPACK where PRODUCT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ProductORPack o, long sysUserID) throws Exception {
		// the OR pack data of a product, with the product's ID
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductORPack o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductORPack o, long sysUserID) throws SQLException {
		stmt.setString(idx++, String.valueOf(o.getSterile()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductORPack o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ProductORPack o, int idx) throws SQLException {
		// ProductORPack has no setters: only its ID is read; getSterile(productID) reads the sterile flag
		o.setID(rs.getLong(idx++));
		idx++;
		return idx;
	}

	@Override
	public ArrayList<ProductORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductORPack> result = new ArrayList<ProductORPack>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCTORPACK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductORPack o = new ProductORPack(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ProductORPack> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductORPack> result = new ArrayList<ProductORPack>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductORPack o = new ProductORPack(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean existsORPackForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return !select("select P.PRODUCT_ID, P.STERILE from PRODUCTORPACK P, UNIQUEITEM UI where P.PRODUCT_ID = UI.PRODUCT_ID and UI.UNIQUEITEM_ID = ?",
				uniqueItemID).isEmpty();
	}

	@Override
	public ArrayList getAllORProductsMinimalInfo() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getAllProductsByExpirationCode(long expirationCodeID, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long getAssemblyLabelLayoutIDFromProductORPack(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public double getAvailableLabelsForProductID(long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<DTOLabelsExecutor> getDTOLabelsExecutorsForPrintLabels(long workstation) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getLabelsPerORPack(long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date arg8, Date arg9) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORHistory(SelectionCriteria sc, long arg1, boolean isRagged) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date arg8, Date arg9) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID, long intBUID, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getORProcessOrders(long arg0, long productID, int sterile, Long packingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ProductORPack getProductOrPack(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getSterile(long productID) throws ServerArchipelException {
		// the STERILE column of the product's OR pack data, 0 without it
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STERILE from PRODUCTORPACK where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (!rs.next() || rs.getString(1) == null)
				return 0;
			return Integer.parseInt(rs.getString(1).trim());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public UniqueORPack getUniqueORPackWithContents(long uniqueItemID, boolean isRaggedItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public UniqueORPack isORPackContents(long id) throws ServerArchipelException {
		// the OR pack whose contents hold the unique item, null when none does
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOUC.UNIQUEITEM_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? new UniqueORPack(rs.getLong(1)) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered) throws ServerArchipelException {
		// the pack that holds the item; with checkDelivered only a pack that was delivered (has a delivery scan)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UOC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC "
					+ "where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOUC.UNIQUEITEM_ID = ?"
					+ (checkDelivered ? " and exists (select 1 from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UOC.UNIQUEITEM_ID)" : ""));
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return rs.next() ? new UniqueORPack(rs.getLong(1)) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean arg1, boolean arg2) throws ServerArchipelException {
		// the callers ask without the check on the inscan (arg2)
		if (arg2)
			throw new UnsupportedOperationException("not written yet");
		return isORPackContents(uniqueItemID, arg1);
	}

	@Override
	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered, boolean checkInscan, boolean checkCancelled, boolean checkRecalled) throws ServerArchipelException {
		// the callers ask without the check on the inscan; the schema keeps no cancelled or recalled state of a pack
		if (checkInscan)
			throw new UnsupportedOperationException("not written yet");
		return isORPackContents(uniqueItemID, checkDelivered);
	}

	@Override
	public boolean isORPackCooledDown(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadProductAndProductORPackForPrintLabels(long productID, Product p, ProductORPack porp) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void saveOrUpdateORLabelsPerWorkstation(DTOORPackStatusControlLabels dto, boolean deleteAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
