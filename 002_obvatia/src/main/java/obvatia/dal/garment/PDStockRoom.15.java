package obvatia.dal.garment;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

// Data-access delegate for StockRoom entities: resolves default stockrooms from customer/product settings
// and loads stock label definitions per stock room.
@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	private IPDSizeDefinition pdSizeDefinition;

	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
			long reasonCodeID, boolean checkAlsoPLPC, long businessUnitID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtStockRoom = null;
		PreparedStatement stmtReasonCode = null;
		PreparedStatement stmtCustomerActivities = null;
		ResultSet rs = null;
		ResultSet rsStockRoom = null;
		ResultSet rsReasonCode = null;
		ResultSet rsCustomerActivities = null;

		StockRoom defaultStockroom = null;
		Date currentDate = new Date(System.currentTimeMillis());
		long defaultStockroomID = -1;
		// Si la reception stickers demarre depuis un stockroom specifique
		// alors prendre les infos correspondantes a ce stockroom ,
		// sinon travailler selon le currentbusintessunit.

		businessUnitID = (businessUnitID == -1) ? getSession().getCurrentBusinessUnit().getID() : businessUnitID;
		int i = 10;
		// Niveau selon l'ordre des colonnes de la requete
		// 10 PRODUCTLISTPERCUSTOMER
		// 9 PRODUCTGROUPPERCUSTOMER
		// 8 PLANTPRODUCTSIZESETTINGS
		// 7 PRODUCTSIZE
		// 6 PLANTPRODUCTSETTINGS
		// 5 PRODUCT
		// 4 PLANTPRODUCTGROUPSETTINGS
		// 3 PRODUCTGROUP
		// 1 ordering stockroom du CUSTOMER

		try {
			// Default Stockroom from PRODUCTLISTPERCUSTOMER
			if (checkAlsoPLPC) {
				stmt = getStatementForDefaultStockroomForPLPC(currentDate, customerID, productID, sizeID,
						finishingMethodID, reasonCodeID, checkAlsoPLPC);
				rs = stmt.executeQuery();

				if (rs.next()) {
					int index = 1;
					// Columns come in pairs (stockroom id, fixed flag) ordered from most specific
					// level 10 down to 3, then a lone customer ordering stockroom at level 1; the
					// first non-null id wins and stops the scan.
					for (i = 10; i > 0;) {
						defaultStockroomID = rs.getLong(index++);
						if (rs.wasNull()) {
							// Skips the fixed-flag column of an empty pair so index stays on the
							// next id column. At level 1 there is no flag column, so this
							// overshoots, but the loop ends there anyway.
							index++;// ignorer Line Field Stockroom
							switch (i) {
							case 1:
								i--;
								break;
							// Falls through into default on purpose: from level 3 the level
							// becomes 2 then 1, so level 2 is never used and the next column read
							// is the customer ordering stockroom at level 1.
							case 3:
								i = 2;
							default:
								i--;
								break;
							}
						} else {
							defaultStockroom = new StockRoom(defaultStockroomID);
							// Level 1, the customer ordering stockroom, has no fixed-flag column,
							// so the flag stays at the StockRoom default.
							if (i > 1) {
								defaultStockroom.setFixedStockroom("Y".equals(rs.getString(index++)));
							}
							defaultStockroom.setStockroomDefinedAtLevel(i);
							defaultStockroom.setStockroomIsNotOfPLPC(i != 10);
							break;
						}
					}
				}
			}

			// Si n'existe pas dans PRODUCTLISTPERCUSTOMER ou
			// si trouve seulement au niveau du customer
			if (!checkAlsoPLPC || (checkAlsoPLPC && defaultStockroom == null) || i == 1) {
				// Default Stockroom from other tables
				i = 10;

				// Only the statement is closed here; rs is overwritten below and the first result
				// set is not closed by the finally block.
				DbUtils.close(stmt);
				stmt = getStatementForDefaultStockroomForPLPC(currentDate, customerID, productID, sizeID,
						finishingMethodID, reasonCodeID, false);

				rs = stmt.executeQuery();
				if (rs.next()) {
					int index = 1;
					// Without PRODUCTLISTPERCUSTOMER the select starts at the group-per-customer
					// pair, so the scan starts at level 9; level 10 cannot be reported from this
					// query.
					for (i = 9; i > 0;) {
						defaultStockroomID = rs.getLong(index++);
						if (rs.wasNull()) {
							index++;// ignorer Line Field Stockroom
							switch (i) {
							case 1:
								i--;
								break;
							case 3:
								i = 2;
							default:
								i--;
								break;
							}
						} else {
							defaultStockroom = new StockRoom(defaultStockroomID);
							if (i > 1) {
								defaultStockroom.setFixedStockroom("Y".equals(rs.getString(index++)));
							}
							defaultStockroom.setStockroomDefinedAtLevel(i);
							defaultStockroom.setStockroomIsNotOfPLPC(i != 10);
							break;
						}
					}
				}
			}

			// Default Stockroom From StockroomPerReasonCode
			// si aucun stockroom trouve ou seulement au niveau du customer
			if ((defaultStockroom == null || i == 1) && reasonCodeID > 0) {
				String sqlStatementReasonCode = "select spr.defaultstockroom_id, spr.fixedstockroom"
						+ " from stockroomsperreasoncode spr" + " join reasoncode rc on spr.reasoncode_id ="
						+ " rc.reasoncode_id and spr.businessunit_id = ? " + " where rc.reasoncode_id = ?";
				stmtReasonCode = con.prepareStatement(sqlStatementReasonCode);

				stmtReasonCode.setLong(1, businessUnitID);
				stmtReasonCode.setLong(2, reasonCodeID);

				rsReasonCode = stmtReasonCode.executeQuery();
				if (rsReasonCode.next()) {
					long defaultStockroomIDrc = rsReasonCode.getLong(1);
					// A zero or null id (getLong returns 0 for NULL) leaves the earlier result in
					// place.
					if (defaultStockroomIDrc > 0) {
						defaultStockroomID = defaultStockroomIDrc;
						defaultStockroom = new StockRoom(defaultStockroomID);
						defaultStockroom.setFixedStockroom("Y".equals(rsReasonCode.getString(2)));
					}
				}
			}
			// Select stockroom name and code
			if (defaultStockroom != null) {
				// The priority column and the business unit join exist only when a reason code is
				// given, so both parameter binding and the read of column 3 must follow the same
				// reasonCodeID > 0 test.
				String sqlStatementStockRoom = "select s.code, s.name "
						+ (reasonCodeID > 0 ? ", sbu.priority " : "") + " from stockroom s "
						+ (reasonCodeID > 0
								? "left outer join stockroomsservicingbu sbu on sbu.stockroom_id = s.stockroom_id and sbu.businessunit_id = ? "
								: "")
						+ " where s.stockroom_id = ?";
				stmtStockRoom = con.prepareStatement(sqlStatementStockRoom);

				int idx = 1;

				if (reasonCodeID > 0) {
					stmtStockRoom.setLong(idx++, businessUnitID);
				}

				// idx is 1 or 2 depending on whether the business unit parameter was bound before
				// it.
				stmtStockRoom.setLong(idx, defaultStockroomID);

				rsStockRoom = stmtStockRoom.executeQuery();

				if (rsStockRoom.next()) {
					defaultStockroom.setCode(rsStockRoom.getString(1));
					defaultStockroom.setName(rsStockRoom.getString(2));
					if (reasonCodeID > 0) {
						// getInt returns 0 when the outer join finds no row for this business
						// unit.
						defaultStockroom.setPriorityPerBu(rsStockRoom.getInt(3));
					}
				}
			}

			// Si une fois calcule il ya encore pas de stockroom
			// selectionner le premier de la liste du customeractivities
			// ordonne par priorite
			if (defaultStockroom == null) {
				// Last fallback: ordered by priority ascending, so the first row is the
				// highest-priority stockroom serving the customer's activity for this product; it
				// is marked level 0.
				String sqlStatementCustomerActivities = "select distinct st.stockroom_id, st.code, st.name, sbu.priority "
						+ " from stockroom st, stockroomsservicingbu sbu, customeractivities ca, productgroup pg, product p "
						+ " where st.stockroom_id = sbu.stockroom_id and pg.productgroup_id = p.productgroup_id and pg.activity_id = ca.activity_id "
						+ " and ca.customer_id = ? and ca.processbusinessunit_id = sbu.businessunit_id and p.product_id = ?"
						+ " order by sbu.priority asc";
				stmtCustomerActivities = con.prepareStatement(sqlStatementCustomerActivities);

				stmtCustomerActivities.setLong(1, customerID);
				stmtCustomerActivities.setLong(2, productID);

				rsCustomerActivities = stmtCustomerActivities.executeQuery();
				if (rsCustomerActivities.next()) {
					long defaultStockroomIDca = rsCustomerActivities.getLong(1);
					if (defaultStockroomIDca > 0) {
						defaultStockroom = new StockRoom(defaultStockroomIDca);
						defaultStockroomID = defaultStockroomIDca;

						defaultStockroom = new StockRoom(defaultStockroomID);
						defaultStockroom.setCode(rsCustomerActivities.getString(2));
						defaultStockroom.setName(rsCustomerActivities.getString(3));
						defaultStockroom.setStockroomDefinedAtLevel(0);
						defaultStockroom.setStockroomIsNotOfPLPC(true);
					}
				}
			}

		} catch (SQLException e) {
			// On SQL errors the handler is called and whatever was resolved so far, possibly null,
			// is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if (rsStockRoom != null)
					rsStockRoom.close();
				if (stmtStockRoom != null)
					stmtStockRoom.close();
				if (rsReasonCode != null)
					rsReasonCode.close();
				if (stmtReasonCode != null)
					stmtReasonCode.close();
				if (rsCustomerActivities != null)
					rsCustomerActivities.close();
				if (stmtCustomerActivities != null)
					stmtCustomerActivities.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Null when no level, reason code or customer activity supplies a stockroom.
		return defaultStockroom;
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customerID, long productID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Rows may contain the same stockroom more than once if code or name differ; distinct
			// covers the full selected triple.
			ArrayList stockrooms = new ArrayList();

			String sqlStatement = "select distinct st.stockroom_id, st.code, st.name "
					+ " from stockroom st, stockroomsservicingbu sbu, customeractivities ca, productgroup pg, product p "
					+ " where st.stockroom_id = sbu.stockroom_id and pg.productgroup_id = p.productgroup_id and pg.activity_id = ca.activity_id "
					+ " and ca.customer_id = ? and ca.processbusinessunit_id = sbu.businessunit_id and p.product_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				StockRoom sr = new StockRoom(rs.getLong(idx++));
				sr.setCode(rs.getString(idx++));
				sr.setName(rs.getString(idx++));
				stockrooms.add(sr);
			}
			return stockrooms;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when an exception was handled; callers get null, not an empty list.
		return null;
	}

	@Override
	public StockRoom getCodeAndName(long stockroomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// GEt Stockroom name et code
		StockRoom defaultStockroom = null;
		try {
			String sqlStatement = "select s.code, s.name from stockroom s where s.stockroom_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				defaultStockroom = new StockRoom(stockroomID);
				defaultStockroom.setCode(rs.getString(1));
				defaultStockroom.setName(rs.getString(2));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null when the id does not exist or the query failed.
		return defaultStockroom;
	}

	/**
	 * Builds the level query whose column order must match the level numbers scanned by the
	 * caller: with PLPC the pairs are at 1-2, 3-4 and so on, the customer ordering stockroom is
	 * column 17, and the union tag is column 18; without PLPC every position shifts down by 2.
	 */
	public PreparedStatement getStatementForDefaultStockroomForPLPC(Date currentDate, long customerID, long productID,
			long sizeID, long finishingMethodID, long reasonCodeID, boolean checkAlsoPLPC)
			throws ServerArchipelException, SQLException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		String sqlSelect = "select " + (checkAlsoPLPC ? "  plpc.defaultstockroom_id, plpc.fixedstockroom, " : " ")
				+ "  pgpc.defaultstockroom_id, pgpc.fixedstockroom, "
				+ " ppss.defaultstockroom_id, ppss.fixedstockroom, " + " ps.defaultstockroom_id, ps.fixedstockroom, "
				+ " pps.defaultstockroom_id, pps.fixedstockroom, " + " p.defaultstockroom_id, p.fixedstockroom, "
				+ " case"
				+ "   when ps.specialsize = 'Y' and ppgs.specialsdefaultstockroom_id is not null then"
				+ "    ppgs.specialsdefaultstockroom_id" + "  else"
				+ "    ppgs.defaultstockroom_id" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and ppgs.specialsdefaultstockroom_id is not null then"
				+ "    ppgs.specialsfixedstockroom" + "  else"
				+ "    ppgs.fixedstockroom" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and pg.specialsdefaultstockroom_id is not null then"
				+ "    pg.specialsdefaultstockroom_id" + "  else"
				+ "    pg.defaultstockroom_id" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and pg.specialsdefaultstockroom_id is not null then"
				+ "    pg.specialsfixedstockroom" + "  else"
				+ "    pg.fixedstockroom" + "  end case, " + "   c.orderingstockroom_id, ";

		String sqlWhere = " from " + (checkAlsoPLPC ? "productlistpercustomer plpc, " : "")
				+ "  productgrouppercustomer pgpc, " + "  productsize ps"
				+ " left outer join plantproductsizesettings ppss on"
				+ "               ps.product_id = ppss.product_id and ps.sizedefinition_id = ppss.sizedefinition_id and ppss.plant_id = ?, "
				+ "  product p"
				+ " left outer join plantproductsettings pps on p.product_id = pps.product_id and pps.plant_id = ?, "
				+ " productgroup pg"
				+ " left outer join plantproductgroupsettings ppgs on pg.productgroup_id = ppgs.productgroup_id and ppgs.plant_id = ?, "
				+ " customer c where " + (checkAlsoPLPC ? "plpc.product_id = p.product_id and" : "")
				+ "      p.productgroup_id = pg.productgroup_id and"
				+ "      pgpc.productgroup_id = pg.productgroup_id and" + (checkAlsoPLPC ? "      pgpc.customer_id = plpc.customer_id and" : "")
				+ "      ps.product_id = p.product_id and"
				+ (checkAlsoPLPC
						? "      ((ps.sizedefinition_id = plpc.sizedefinition_id) or (plpc.sizedefinition_id = (select s.sizedefinition_id from sizedefinition s where s.code = '*'))) and"
						: "")
				+ "      c.customer_id = pgpc.customer_id  and"
				+ "      pgpc.customer_id = ? and"
				+ "       p.product_id = ? and"
				+ "      ps.sizedefinition_id = ? " + (checkAlsoPLPC
						? "  and plpc.finishingmethod_id = ? and"
						+ "      plpc.dateactive <= ? and"
						+ "      plpc.dateinactive >= ?" : "");

		// The literal 1 tags rows for the requested size; the optional branch tagged 2 repeats the
		// query for the '*' size so a size-specific row sorts first and the caller reads only the
		// first row.
		String sqlStatement = sqlSelect + " 1 " + sqlWhere;
		if (reasonCodeID > 0) {
			sqlStatement += " UNION "
					+ (sqlSelect + " 2 " + sqlWhere + " ORDER BY " + (checkAlsoPLPC ? "18" : "16"));
		}
		stmt = con.prepareStatement(sqlStatement);

		// Parameters must be bound in the order the placeholders appear: three plant ids in the
		// joins, then customer, product, size, then the PLPC finishing method and date window.
		int sqlIndex = 1;

		// Plantsizesettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Plantproductsettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Plantproductgroupsettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Customer
		stmt.setLong(sqlIndex++, customerID);
		// Product
		stmt.setLong(sqlIndex++, productID);
		// Product size
		stmt.setLong(sqlIndex++, sizeID);
		if (checkAlsoPLPC) {
			// Productlist
			stmt.setLong(sqlIndex++, finishingMethodID);
			stmt.setDate(sqlIndex++, currentDate);
			stmt.setDate(sqlIndex++, currentDate);
		}
		// The union branch repeats the same binding sequence with the star size id in place of
		// sizeID.
		if (reasonCodeID > 0) {
			// Plantsizesettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Plantproductsettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Plantproductgroupsettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Customer
			stmt.setLong(sqlIndex++, customerID);
			// Product
			stmt.setLong(sqlIndex++, productID);
			// Product size
			stmt.setLong(sqlIndex++, pdSizeDefinition.getSizeStarID());
			if (checkAlsoPLPC) {
				// Productlist
				stmt.setLong(sqlIndex++, finishingMethodID);
				stmt.setDate(sqlIndex++, currentDate);
				stmt.setDate(sqlIndex++, currentDate);
			}
		}

		return stmt;
	}

	@Override
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;
		try {
			String sqlStatement = "select prs.dialog_id, d.code, prs.typeofmerchandise, spr.autoprint, spr.systemuser_id, spr.timestamp\n"
					+ "  from printingreceptionstickers prs\n"
					+ "  left outer join stockroomprintingstickers spr\n"
					+ "    on prs.printingreceptionstickers_id = spr.printingreceptionstickers_id,\n"
					+ " dialogs d\n" + " where prs.dialog_id = d.dialog_id\n" + "   and prs.new = ?\n"
					+ "   and (spr.stockroom_id = ? or spr.stockroom_id is null)\n"
					+ " order by prs.dialog_id, prs.typeofmerchandise";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, (isNew ? "Y" : "N"));
			stmt.setLong(2, stockRoomID);

			rs = stmt.executeQuery();
			// The fetch size is only used as an initial capacity hint; the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			int idx = 0;
			// The starting StockLabels is never added; it only lets the first row differ by id,
			// assuming no real dialog id equals its default id.
			StockLabels stockLabels = new StockLabels();
			while (rs.next()) {
				long id = rs.getLong(1);
				// Rows are sorted by dialog id, so consecutive rows with the same id are folded
				// into one StockLabels with one flag per type of merchandise.
				if (stockLabels.getID() != id) {
					stockLabels = new StockLabels(id);
					al.add(stockLabels);
				}
				stockLabels.setDialogName(rs.getString(2));
				int tom = rs.getInt(3);
				String autoP = rs.getString(4);
				boolean autoPrint;
				// A missing stockroomprintingstickers row gives a null autoprint, treated as not
				// printing automatically.
				if (rs.wasNull()) {
					autoPrint = false;
				} else {
					autoPrint = "Y".equals(autoP);
				}
				// Type of merchandise
				switch (tom) {
					case 1:
						stockLabels.setGeneral(autoPrint);
						break;
					case 2:
						stockLabels.setGarments(autoPrint);
						break;
					case 3:
						stockLabels.setEmblems(autoPrint);
						break;
					case 4:
						stockLabels.setSales(autoPrint);
						break;
					default:
						break;
				}
				// User and timestamp come from the last row of each dialog; for a null joined row
				// getLong gives 0 and getTimestamp gives null.
				stockLabels.setSystemUserID(rs.getLong(5));
				stockLabels.setTimestamp(rs.getTimestamp(6));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null if the query failed before the list was created.
		return al;
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList list = new ArrayList();
		try {
			con = Transaction.getConnection();

			String sqlPRS = "SELECT D.CODE\n" + "  FROM PRINTINGRECEPTIONSTICKERS PRS, DIALOGS D\n"
					+ " WHERE PRS.DIALOG_ID = D.DIALOG_ID\n" + " AND PRS.NEW = ?\n"
					+ "GROUP BY PRS.DIALOG_ID, D.CODE";

			stmt = con.prepareStatement(sqlPRS);

			stmt.setString(1, (isNew ? "Y" : "N"));
			rs = stmt.executeQuery();

			StockLabels stockLabels = null;

			while (rs.next()) {
				// Id 0 with all flags off and the current user and time, one per dialog, as
				// placeholder rows for a stockroom with no saved settings.
				stockLabels = new StockLabels(0L);
				stockLabels.setDialogName(rs.getString(1));
				stockLabels.setStockRoomID(stockRoomID);
				stockLabels.setGeneral(false);
				stockLabels.setGarments(false);
				stockLabels.setSales(false);
				stockLabels.setEmblems(false);
				stockLabels.setSystemUserID(getSysUserID());
				stockLabels.setTimestamp(new Timestamp(System.currentTimeMillis()));
				list.add(stockLabels);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

}
