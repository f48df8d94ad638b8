/*
 * Maps emblem template lines to and from the EMBLEMTEMPLATELINE table, one row per emblem, with
 * the template's ID as the parent key. Inserts and updates share bindValues, which fills the 33
 * non-key columns in FIELDS order. The update string, the insert, bindValues and
 * readDataIntoObject must therefore all keep the same column order. Reads go through
 * readDataIntoObject, either for one row by ID in loadInfo or for all lines of a template in
 * loadAll via select. The emblem's embroidery colours are kept apart: they are handed to
 * genericStoreAll after each create and store, and read by loadDetails.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmbroideryColor;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the emblems of an emblem template (EMBLEMTEMPLATELINE), the children of the template.
 */
@Repository
public class PDEmblemTemplateLine extends PDPOChild<EmblemTemplateLine> implements IPDEmblemTemplateLine {

	/**
	 * Column list shared by the insert and every select. Position 1 is the key, and
	 * readDataIntoObject reads the columns in exactly this order. A column added here must be
	 * added at the same place in bindValues, in the update string and in readDataIntoObject.
	 */
	private static final String FIELDS = "EMBLEMTEMPLATELINE_ID,EMBLEMTEMPLATE_ID,PRODUCT_ID,SIZEDEFINITION_ID,QTYPERGARMENT,PLACEMENT_ID,DESCRIPTION,EMBLEMTYPE,ATTACHMENTBY,DETACH,RETURNTOSTOCK,RETURNREASON_ID,RETURNSTOCKROOM_ID,STOCKROOMLOCATION_ID,FABRIC_ID,BKGCOLOR_ID,BORDERCOLOR_ID,TEXTCOLOR_ID,FONT_ID,FONTSIZE,EMBLEMIMAGE_ID,PLACEMENTIMAGE_ID,COLORPALETTE,STITCHCOUNT,EMBROIDERYLETTERING,EMBROIDERYLETTERINGLINE1,EMBROIDERYLETTERINGLINE2,EMBROIDERYLETTERINGLINE3,EMBROIDERYFILEPATHORIGINAL,EMBROIDERYFILEPATHPRODUCTION,PRICE,SETUPFEE,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmblemTemplateLine() {
		// The insert has 34 placeholders, one per column of FIELDS. The update sets the same
		// columns except the key, which comes last in its where clause, so each update parameter
		// number is one lower than in the insert.
		super("insert into EMBLEMTEMPLATELINE (" + FIELDS + ") values (" + getParams(34) + ")",
				"update EMBLEMTEMPLATELINE set EMBLEMTEMPLATE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QTYPERGARMENT = ?, PLACEMENT_ID = ?, DESCRIPTION = ?, EMBLEMTYPE = ?, ATTACHMENTBY = ?, DETACH = ?, RETURNTOSTOCK = ?, RETURNREASON_ID = ?, RETURNSTOCKROOM_ID = ?, STOCKROOMLOCATION_ID = ?, FABRIC_ID = ?, BKGCOLOR_ID = ?, BORDERCOLOR_ID = ?, TEXTCOLOR_ID = ?, FONT_ID = ?, FONTSIZE = ?, EMBLEMIMAGE_ID = ?, PLACEMENTIMAGE_ID = ?, COLORPALETTE = ?, STITCHCOUNT = ?, EMBROIDERYLETTERING = ?, EMBROIDERYLETTERINGLINE1 = ?, EMBROIDERYLETTERINGLINE2 = ?, EMBROIDERYLETTERINGLINE3 = ?, EMBROIDERYFILEPATHORIGINAL = ?, EMBROIDERYFILEPATHPRODUCTION = ?, PRICE = ?, SETUPFEE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATELINE_ID = ?",
				"delete from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ?";
		// Reads only who last changed the row and when, and locks the row with for update until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATELINE where EMBLEMTEMPLATELINE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, EmblemTemplateLine o, long sysUserID) throws Exception {
		// The next key is taken on the connection of the current transaction. It is set on the
		// object before binding, so later steps such as actionsAfterCreate can key child rows by
		// o.getID().
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATELINE");
		o.setID(id);
		int idx = 1;
		// The key takes parameter 1, so bindValues fills 2 to 34; the index it returns (35) is not
		// needed here.
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID, parentID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, EmblemTemplateLine o, long sysUserID) throws Exception {
		// Here bindValues starts at 1 and fills parameters 1 to 33. It returns 34, which is the
		// placeholder of the key in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID, parentID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID matches no row, for example after a delete; this is raised
		// as an SQLException with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmblemTemplateLine o, long sysUserID, long parentID) throws SQLException {
		// The EMBLEMTEMPLATE_ID column comes from parentID, not from o.getEmblemTemplate().
		stmt.setLong(idx++, parentID);
		// Each optional reference is written as its ID, or as SQL NULL when absent;
		// readDataIntoObject turns NULL back into a null reference through wasNull.
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setLong(idx++, o.getQtyPerGarment());
		if (o.getPlacement() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlacement().getID());
		}
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getEmblemType());
		stmt.setInt(idx++, o.getAttachmentBy());
		// Booleans are stored as Y or N. readDataIntoObject treats only Y as true, so any other
		// stored value reads back as false.
		stmt.setString(idx++, o.isDetach() ? "Y" : "N");
		stmt.setString(idx++, o.isReturnToStock() ? "Y" : "N");
		if (o.getReturnReason() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReturnReason().getID());
		}
		if (o.getReturnStockRoom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReturnStockRoom().getID());
		}
		if (o.getStockRoomLocation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockRoomLocation().getID());
		}
		if (o.getFabric() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFabric().getID());
		}
		if (o.getBkgColor() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBkgColor().getID());
		}
		if (o.getBorderColor() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBorderColor().getID());
		}
		if (o.getTextColor() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTextColor().getID());
		}
		if (o.getFont() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFont().getID());
		}
		stmt.setInt(idx++, o.getFontSize());
		if (o.getEmblemImage() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmblemImage().getID());
		}
		if (o.getPlacementImage() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlacementImage().getID());
		}
		stmt.setString(idx++, o.getColorPalette());
		stmt.setInt(idx++, o.getStitchCount());
		stmt.setString(idx++, o.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(idx++, o.getEmbroideryLetteringLine1());
		stmt.setString(idx++, o.getEmbroideryLetteringLine2());
		stmt.setString(idx++, o.getEmbroideryLetteringLine3());
		stmt.setString(idx++, o.getEmbroideryFilePathOriginal());
		stmt.setString(idx++, o.getEmbroideryFilePathProduction());
		// Only the amount of the price object goes into the line's PRICE column. A missing price
		// is stored as 0 and reads back as a price of 0, not as null.
		stmt.setDouble(idx++, o.getPrice() == null ? 0 : o.getPrice().getPrice());
		stmt.setDouble(idx++, o.getSetupFee());
		// The user and the current time are written on every insert and update, whatever the
		// object holds.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplateLine o) throws Exception {
		ResultSet rs = null;
		try {
			// stmt is the caller's statement with the row ID as its only parameter. A missing row
			// raises NO_DATA_FOUND, and only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, EmblemTemplateLine o, int idx) throws SQLException {
		// The returned index lets a caller read further columns after these 34; for example,
		// starting at 1 returns 35. Each getLong below is followed by wasNull because getLong
		// returns 0 for SQL NULL. Without that check, a null reference would come back as an
		// object with ID 0.
		o.setID(rs.getLong(idx++));
		long emblemTemplateID = rs.getLong(idx++);
		o.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(emblemTemplateID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		// The quantity is read as a long and narrowed to int.
		o.setQtyPerGarment((int) rs.getLong(idx++));
		long placementID = rs.getLong(idx++);
		o.setPlacement(rs.wasNull() ? null : new Placement(placementID));
		o.setDescription(rs.getString(idx++));
		o.setEmblemType(rs.getInt(idx++));
		o.setAttachmentBy(rs.getInt(idx++));
		o.setDetach("Y".equals(rs.getString(idx++)));
		o.setReturnToStock("Y".equals(rs.getString(idx++)));
		long returnReasonID = rs.getLong(idx++);
		o.setReturnReason(rs.wasNull() ? null : new ReasonCode(returnReasonID));
		long returnStockRoomID = rs.getLong(idx++);
		o.setReturnStockRoom(rs.wasNull() ? null : new StockRoom(returnStockRoomID));
		long stockRoomLocationID = rs.getLong(idx++);
		o.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		long fabricID = rs.getLong(idx++);
		o.setFabric(rs.wasNull() ? null : new Fabric(fabricID));
		long bkgColorID = rs.getLong(idx++);
		o.setBkgColor(rs.wasNull() ? null : new Color(bkgColorID));
		long borderColorID = rs.getLong(idx++);
		o.setBorderColor(rs.wasNull() ? null : new Color(borderColorID));
		long textColorID = rs.getLong(idx++);
		o.setTextColor(rs.wasNull() ? null : new Color(textColorID));
		long fontID = rs.getLong(idx++);
		if (rs.wasNull()) {
			o.setFont(null);
		} else {
			// Unlike the other references, the font is built with its no-argument constructor and
			// given its ID afterwards.
			EmblemFont font = new EmblemFont();
			font.setID(fontID);
			o.setFont(font);
		}
		o.setFontSize(rs.getInt(idx++));
		long emblemImageID = rs.getLong(idx++);
		o.setEmblemImage(rs.wasNull() ? null : new Image(emblemImageID));
		long placementImageID = rs.getLong(idx++);
		o.setPlacementImage(rs.wasNull() ? null : new Image(placementImageID));
		o.setColorPalette(rs.getString(idx++));
		o.setStitchCount(rs.getInt(idx++));
		o.setEmbroideryLettering("Y".equals(rs.getString(idx++)));
		o.setEmbroideryLetteringLine1(rs.getString(idx++));
		o.setEmbroideryLetteringLine2(rs.getString(idx++));
		o.setEmbroideryLetteringLine3(rs.getString(idx++));
		o.setEmbroideryFilePathOriginal(rs.getString(idx++));
		o.setEmbroideryFilePathProduction(rs.getString(idx++));
		// The price object is built from the PRICE column and this line; it is not read from
		// EMBLEMTEMPLATELINEPRICE.
		o.setPrice(new EmblemTemplateLinePrice(-1, rs.getDouble(idx++), null, o, ' '));
		o.setSetupFee(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmblemTemplateLine o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag has no effect; all columns are always read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<EmblemTemplateLine> loadAll(long parentID) throws ServerArchipelException {
		// Loads all lines of one template, ordered by their ID. parentID is boxed to a Long, which
		// select binds to the single parameter.
		return select("select " + FIELDS + " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ? order by EMBLEMTEMPLATELINE_ID", parentID);
	}

	/** the emblem's embroidery colours are stored with it */
	@Override
	protected void actionsAfterCreate(EmblemTemplateLine o) throws ServerArchipelException {
		// The colours are keyed by this line's ID, so the line must already have its ID when this
		// runs.
		genericStoreAll(o.getID(), o.getEmbroideryColors(), EmbroideryColor.class);
	}

	@Override
	protected void actionsAfterStore(EmblemTemplateLine o) throws ServerArchipelException {
		// An update sends the colours through the same step as a create.
		actionsAfterCreate(o);
	}

	/** the emblem's embroidery colours */
	@Override
	public void loadDetails(EmblemTemplateLine o) throws ServerArchipelException {
		// readDataIntoObject does not read colours, so lines from loadAll or loadInfo have them
		// only after this call.
		o.setEmbroideryColors(genericLoadAll(o.getID(), EmbroideryColor.class));
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// A line without a template fails here with a NullPointerException, so the template must
		// be set before this is reached.
		return ((EmblemTemplateLine) po).getEmblemTemplate().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return String.valueOf(po.getID());
	}

	private ArrayList<EmblemTemplateLine> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplateLine> al = new ArrayList<EmblemTemplateLine>();
		try {
			stmt = con.prepareStatement(sql);
			// The argument decides the binding. Criteria bind their variables only when they give
			// a where clause, a Long binds parameter 1, and null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject sets the ID again from column 1, together with the other
				// columns.
				EmblemTemplateLine o = new EmblemTemplateLine(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer.handle. If that returns, the rows read so
			// far are returned, and the result set and statement are still closed.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
