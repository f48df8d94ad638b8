/*
 * Persists the emblems of a contract emblem template in CONTRACTEMBTEMPLINE, as children of the
 * template named by the parent ID. create draws a new ID, and store finds the row by ID. Both bind
 * the same eleven values through bindValues, with the template first and the user and time last.
 * actionsAfterCreate and actionsAfterStore both save the emblem's embroidery colours under its ID,
 * and loadDetails reads them back. loadAll and loadInfo map the twelve FIELDS columns with
 * readDataIntoObject, where a null product, size or placement becomes a null reference.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbroideryColor;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.Placement;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the emblems of a contract emblem template (CONTRACTEMBTEMPLINE), the children of the template: what the
 * contract's emblem screen keeps of an emblem (product, size, placement, type, description, quantity per garment, price
 * and setup fee), which adding the contract to a customer copies to the customer's emblem template.
 */
@Repository
public class PDContractEmbTempLine extends PDPOChild<ContractEmbTempLine> implements IPDContractEmbTempLine {

	/**
	 * The insert, LOAD, loadAll and readDataIntoObject all follow this column order. The update
	 * lists the same columns without the ID and puts the ID last.
	 */
	private static final String FIELDS = "CONTRACTEMBTEMPLINE_ID,CONTRACTEMBTEMP_ID,PRODUCT_ID,SIZEDEFINITION_ID,QTYPERGARMENT,PLACEMENT_ID,DESCRIPTION,"
			+ "EMBLEMTYPE,PRICE,SETUPFEE,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractEmbTempLine() {
		super("insert into CONTRACTEMBTEMPLINE (" + FIELDS + ") values (" + getParams(12) + ")",
				"update CONTRACTEMBTEMPLINE set CONTRACTEMBTEMP_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QTYPERGARMENT = ?, PLACEMENT_ID = ?, "
						+ "DESCRIPTION = ?, EMBLEMTYPE = ?, PRICE = ?, SETUPFEE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTEMBTEMPLINE_ID = ?",
				"delete from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMPLINE_ID = ?");
		TABLENAME = "CONTRACTEMBTEMPLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMPLINE_ID = ?";
		// This statement selects the row's user and timestamp and locks the row.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMPLINE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractEmbTempLine o, long sysUserID) throws Exception {
		// The ID is set on the object before binding, so the colours saved afterwards are keyed by
		// the new emblem.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTEMBTEMPLINE");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID sits at 1, and bindValues fills positions 2 to 12.
		bindValues(stmt, 2, o, sysUserID, parentID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractEmbTempLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID, parentID);
		// At this point idx is 12: eleven values bound from position 1.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the template, the value columns, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractEmbTempLine o, long sysUserID, long parentID) throws SQLException {
		// The parent is written on every store as well, so storing an emblem under another parent
		// moves it to that template.
		stmt.setLong(idx++, parentID);
		// A missing product, size or placement is written as a numeric SQL NULL.
		stmt.setObject(idx++, o.getProduct() == null ? null : o.getProduct().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getSizeDefinition() == null ? null : o.getSizeDefinition().getID(), Types.NUMERIC);
		stmt.setInt(idx++, o.getQtyPerGarment());
		stmt.setObject(idx++, o.getPlacement() == null ? null : o.getPlacement().getID(), Types.NUMERIC);
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getEmblemType());
		// An emblem without a price is stored as 0, so reading it back gives a price of 0 instead
		// of no price.
		stmt.setDouble(idx++, o.getPrice() == null ? 0 : o.getPrice().getPrice());
		stmt.setDouble(idx++, o.getSetupFee());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractEmbTempLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setContractEmbTemp(new ContractEmbTemp(rs.getLong(idx++)));
		long id = rs.getLong(idx++);
		// wasNull is checked straight after each getLong, so a null column gives a null reference
		// instead of an ID of 0.
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		o.setQtyPerGarment(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setPlacement(rs.wasNull() ? null : new Placement(id));
		o.setDescription(rs.getString(idx++));
		o.setEmblemType(rs.getInt(idx++));
		// The stored amount is wrapped in a new price object with ID -1 that points back to this
		// emblem.
		o.setPrice(new EmblemTemplateLinePrice(-1, rs.getDouble(idx++), null, o, ' '));
		o.setSetupFee(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTempLine o) throws Exception {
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

	@Override
	public ArrayList<ContractEmbTempLine> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTempLine> result = new ArrayList<ContractEmbTempLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMP_ID = ? "
					+ "order by CONTRACTEMBTEMPLINE_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTempLine o = new ContractEmbTempLine();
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

	/** the emblem's embroidery colours are stored with it */
	@Override
	protected void actionsAfterCreate(ContractEmbTempLine o) throws ServerArchipelException {
		// The colours are stored as children of this emblem, using its ID as their parent.
		genericStoreAll(o.getID(), o.getEmbroideryColors(), ContractEmbroideryColor.class);
	}

	@Override
	protected void actionsAfterStore(ContractEmbTempLine o) throws ServerArchipelException {
		// Storing saves the colours the same way creating does.
		actionsAfterCreate(o);
	}

	/** the emblem's embroidery colours */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadDetails(ContractEmbTempLine o) throws ServerArchipelException {
		o.setEmbroideryColors((ArrayList) genericLoadAll(o.getID(), ContractEmbroideryColor.class));
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent comes from the emblem's template object, so that template must be set before
		// the parent is asked for.
		return ((ContractEmbTempLine) po).getContractEmbTemp().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractEmbTempLine " + po.getID();
	}
}
