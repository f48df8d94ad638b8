/*
 * Maps garment flags between the FLAG table and Flag objects, and reads flags back as full
 * objects, light objects or DTOs for the RA and item-dispense callers. The constructor builds the
 * SQL texts CREATE, LOAD, STORE and REMOVE that the PersistenceDelegate base class runs. create
 * and store bind the Flag fields in column order and then write the per-language descriptions.
 * loadInfo and readDataIntoObject map the LOAD columns back onto a Flag, and loadDetails then
 * fills in the referenced sound, reason code, plant-option presence and attached automatic flag.
 * Every query runs on the connection from Transaction.getConnection(), and several read the
 * session's current plant and language. Whether a flag is automatic is worked out per flag from
 * the automaticflag table.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Sound;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseFlagDTO;
import obvatia.dto.ra.FlagDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for Flag; the generic persistence hooks of PersistenceDelegate are filled in
 * by the overrides below.
 */
@Repository
public class PDFlag extends PersistenceDelegate<Flag> implements IPDFlag {

	/**
	 * Constructor-injected helper that loads and stores the per-language descriptions keyed by
	 * flag id; it is used after every insert and update and on most reads.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	/**
	 * Sort-address helper; getCollection reads a flag's sort address through it and
	 * actionsAfterCreatePO writes one through it.
	 */
	private PDSortAddressFlag pdSortAddressFlag;

	@Autowired
	public PDFlag(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;

		// getParams(21) gives one placeholder per listed column, and create binds exactly 21
		// values in this order, starting with the new id.
		CREATE = "insert into FLAG (flag_id, flagtype, code, priority, "
				+ "color,includeincompletnesscheck, systemuser_id, timestamp, sound_id, showalways, "
				+ "exporttogarmentdispenser, exportgdcode, useinwebapplication, exporttopda, showonwashlist, "
				+ "recallitemfromgarmdisp, assignFlagCancelScan,DEFAULTREASONCODE_ID, prohibitdelivery, "
				+ "transfer, repair) " + "values (" + getParams(21) + ")";
		// TABLE_FIELDS contains one placeholder, the plant id in the sort-address subquery, so any
		// statement built from it must bind the plant before its own parameters. min(selectable)
		// is NULL when the flag has no automatic-flag row. Because 'N' sorts before 'Y', it is 'N'
		// as soon as one row is non-selectable: rows 'Y' and 'N' give 'N'.
		TABLE_FIELDS = "FLAG.flag_id, " + "FLAG.flagtype, " + "FLAG.code, " + "FLAG.priority, " + "FLAG.color, "
				+ "FLAG.includeincompletnesscheck, " + "FLAG.systemuser_id, " + "FLAG.timestamp, "
				+ "FLAG.sound_id, " + "FLAG.showalways, " + "FLAG.exporttogarmentdispenser, "
				+ "FLAG.exportgdcode, " + "FLAG.useinwebapplication, " + "FLAG.exporttopda, "
				+ "FLAG.showonwashlist  , (select saf.sortaddress from sortaddressperflag saf "
				+ "where saf.plant_id = ? and saf.flag_id = FLAG.flag_id) , " + "FLAG.recallitemfromgarmdisp, "
				+ "FLAG.assignFlagCancelScan," + "FLAG.DEFAULTREASONCODE_ID, " + "FLAG.prohibitdelivery, "
				+ "(select min(selectable) from automaticflag where automaticflag.flag_id = FLAG.flag_id), "
				+ "FLAG.transfer, " + "FLAG.repair ";

		// Parameters are the plant id for the sort-address subquery first and then flag_id;
		// loadInfo binds them in that order.
		LOAD = "select " + TABLE_FIELDS + "from FLAG where FLAG.flag_id = ? ";
		// Twenty SET columns followed by flag_id in the WHERE clause; store binds the id as the
		// 21st parameter.
		STORE = "update FLAG set " + "flagtype = ?, " + "code = ?, " + "priority = ?, " + "color = ?, "
				+ "includeincompletnesscheck = ?, " + "systemuser_id = ?, " + "timestamp = ?, " + "sound_id = ?, "
				+ "showalways = ?, " + "exporttogarmentdispenser = ?, " + "exportgdcode = ?, "
				+ "useinwebapplication = ? "
				+ ", exporttopda = ?, " + "showonwashlist = ?, " + "recallitemfromgarmdisp = ?, "
				+ "assignFlagCancelScan = ?, " + "DEFAULTREASONCODE_ID = ?, " + "prohibitdelivery = ?, "
				+ "transfer = ?, " + "repair = ? " + "where flag_id = ? ";

		REMOVE = "delete from FLAG where flag_id = ? ";
	}

	@PostConstruct
	public void initialize() {
		// Points the description helper at FLAG_DESC, the same table that the description
		// subqueries in this class read.
		pdDescriptionObject.initialize("FLAG_DESC");
	}

	// ----------------------------------------------------------------------------------------
	public void store(PreparedStatement stmt, Flag obj, long sysUserID) throws Exception {
		Flag flag = obj;

		// col follows the SET list of STORE. Adding or moving a column means changing both in
		// step, or values land in the wrong columns.
		int col = 1;
		stmt.setShort(col++, flag.getFlagType());
		stmt.setString(col++, flag.getCode());
		stmt.setShort(col++, flag.getPriority());
		stmt.setString(col++, flag.getColor());
		// Booleans are stored as 'Y'/'N' strings, and the readers turn them back with equals("Y"),
		// so any other stored value reads as false.
		stmt.setString(col++, flag.isIncludeInCompletnessCheck() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		// The user id and timestamp come from the caller and the clock, not from the Flag, so each
		// update stamps the current time.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
        // A flag without a sound gets a NULL foreign key; readDataIntoObject reads NULL (and 0)
        // back as no sound.
        if (flag.getSound() == null) {
            stmt.setNull(col++, Types.NUMERIC);
        } else {
            stmt.setLong(col++, flag.getSound().getID());
        }
        stmt.setString(col++, flag.isShowAlways() ? "Y" : "N");

        stmt.setString(col++, flag.isExportToGarmentDispenser() ? "Y" : "N");
		stmt.setString(col++, flag.getExportGDCode());
		stmt.setString(col++, flag.isUseInWebApplication() ? "Y" : "N");
        
		stmt.setString(col++, flag.isExportToPDA() ? "Y" : "N");
		stmt.setString(col++, flag.isPrintOnWashList() ? "Y" : "N");
		stmt.setString(col++, flag.isRecallItemsFromGD() ? "Y" : "N");
		stmt.setString(col++, flag.isAssignFlagCancelScan() ? "Y" : "N");
        if (flag.getDefaultReasonCode() == null) {
			stmt.setNull(col++, Types.NUMERIC);
        } else {
			stmt.setLong(col++, flag.getDefaultReasonCode().getID());
        }
        stmt.setString(col++, flag.isProhibitDelivery() ? "Y" : "N");
		stmt.setInt(col++, flag.getTransfer());
		stmt.setString(col++, flag.isUsedForGarmentRepair() ? "Y" : "N");

		// The WHERE id is bound last, after all 20 SET values.
		stmt.setLong(col++, obj.getID());

		int rows = stmt.executeUpdate();
        // An update that matched no row throws before any descriptions are written, so
        // descriptions are never stored for a missing flag.
        if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

		// Descriptions are stored only after the FLAG row update succeeded, under the same flag
		// id.
		pdDescriptionObject.storeDescriptions(flag.getID(), sysUserID, flag.getAllDescriptions());
	}

	// ----------------------------------------------------------------------------------------
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		String sqlWhereStatement = null;
		boolean onlyNonAutoFlags = false;
		boolean selectAutoFlag = false;

		try {
			// selectAutoFlag and the two pseudo-conditions below are not FLAG columns. They are
			// taken out of sc before getSQLWhere builds the generic WHERE clause, so that clause
			// never contains them. Note that this changes the caller's SelectionCriteria.
			if ((sc != null) && (sc.getConditionForField("selectAutoFlag") != null)) {
				selectAutoFlag = true;
				sc.removeCondition("selectAutoFlag", 1, "null", 9);
			}

			// Column order differs from TABLE_FIELDS: showalways comes before sound_id, there is
			// no sort-address column, and selectable comes before prohibitdelivery. The row reader
			// below follows this order, not readDataIntoObject.
			String sqlStatement = "SELECT FLAG_ID, "
					+ "FLAGTYPE, "
					+ "CODE, "
					+ "PRIORITY, "
					+ "COLOR,  "
					+ "INCLUDEINCOMPLETNESSCHECK, "
					+ "SYSTEMUSER_ID, "
					+ "TIMESTAMP, "
					+ "showalways, "
					+ "sound_id,  "
					+ "EXPORTTOGARMENTDISPENSER,EXPORTGDCODE,USEINWEBAPPLICATION, "
					+ "EXPORTTOPDA, "
					+ "SHOWONWASHLIST  , "
					+ "RECALLITEMFROMGARMDISP, "
					+ "ASSIGNFLAGCANCELSCAN, "
					+ "DEFAULTREASONCODE_ID , (select min(selectable) from automaticflag where automaticflag.flag_id = FLAG.flag_id), "
					+ "prohibitdelivery, "
					+ "transfer, "
					+ "repair  "
					+ "FROM FLAG ";

			// Drops every flag that has a non-selectable automatic-flag row and marks the result
			// as non-automatic only, which later suppresses loading attached automatic flags.
			if ((sc != null) && (sc.getConditionForField("excludeNoSelectableAutoFlags") != null)) {
				sqlWhereStatement = "  NOT EXISTS (SELECT * FROM AUTOMATICFLAG AF  WHERE AF.FLAG_ID = FLAG.FLAG_ID AND   AF.SELECTABLE = 'N' ) ";
				onlyNonAutoFlags = true;
				sc.removeCondition("excludeNoSelectableAutoFlags", 1, "null", 9);
			}

			SelectionCriteria.ConditionObject co = null;
			if (sc != null) {
				// The condition value must be a Long plant id; it is written into the SQL as a
				// number literal rather than bound.
				co = sc.getConditionForField("plantFlagOptionsDefinedForPlant");
				if (co != null) {
					long plantID = ((Long) (co.value)).longValue();
					// relOperator 1 keeps flags that have plant options for the plant (EXISTS);
					// any other operator keeps flags that have none (NOT EXISTS). This clause is
					// joined with AND to the non-selectable filter when both are given.
					sqlWhereStatement = (sqlWhereStatement == null ? "" : sqlWhereStatement + " AND ")
							+ (co.relOperator == 1 ? " " : " NOT ")
							+ " EXISTS (SELECT PFO.DIALOG_ID FROM PLANTFLAGOPTIONS PFO "
							+ "                 WHERE PFO.FLAG_ID = FLAG.FLAG_ID AND "
							+ "                       PFO.PLANT_ID = " + plantID + ") ";
					sc.removeCondition(co);
				}
			}

			// The generic clause comes first, so its bind variables take the leading placeholders
			// and the hand-built clauses, which have none, follow with AND.
			String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            }
            if (sqlWhereStatement != null) {
                if (sqlWhere != null) {
					sqlStatement = sqlStatement + " AND " + sqlWhereStatement;
				} else {
					sqlStatement = sqlStatement + " WHERE " + sqlWhereStatement;
                }
            }

			stmt = conn.prepareStatement(sqlStatement);

			// Bind variables exist only for the generic clause; the hand-built clauses carry their
			// values inline.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int col = 1;
				long id = rs.getLong(col++);
				Flag flag = new Flag(id);
				flag.setFlagType(rs.getShort(col++));
				flag.setCode(rs.getString(col++));
				flag.setPriority(rs.getShort(col++));
				// The sort address is looked up per row through the helper, because this SELECT
				// has no sort-address column.
				flag.setSortAddress(pdSortAddressFlag.getSortAddress(id));
				flag.setColor(rs.getString(col++));
				flag.setIncludeInCompletnessCheck(rs.getString(col++).equals("Y"));
				flag.setSystemUserID(rs.getLong(col++));
				flag.setTimestamp(rs.getTimestamp(col++));
				flag.setShowAlways(rs.getString(col++).equals("Y"));
				// The sound id reuses id; wasNull tells a NULL sound_id apart from a real id.
				id = rs.getLong(col++);
				if (rs.wasNull()) {
					flag.setSound(null);
				} else {
					flag.setSound(new Sound(id));
				}

				// Getting all flags descriptions
				flag.setAllDescriptions(pdDescriptionObject.loadDescriptions(flag.getID()));
				// Each row may run further queries for descriptions, the sound and the reason
				// code, so a large result costs several round trips per flag.
				if (flag.getSound() != null) {
					genericLoad(flag.getSound());
				}

				flag.setExportToGarmentDispenser(rs.getString(col++).equals("Y"));
				flag.setExportGDCode(rs.getString(col++));
				flag.setUseInWebApplication(rs.getString(col++).equals("Y"));
				flag.setExportToPDA(rs.getString(col++).equals("Y"));
				flag.setPrintOnWashList(rs.getString(col++).equals("Y"));

				flag.setRecallItemsFromGD(rs.getString(col++).equals("Y"));
				flag.setAssignFlagCancelScan(rs.getString(col++).equals("Y"));

				// A set reason code is loaded right away, unlike readDataIntoObject, which leaves
				// it to loadDetails.
				id = rs.getLong(col++);
				if (rs.wasNull()) {
					flag.setDefaultReasonCode(null);
                } else {
					flag.setDefaultReasonCode(new ReasonCode(id));
					genericLoadInfo(flag.getDefaultReasonCode());
                }
                
				// NULL means no automatic-flag row, so the flag is not automatic. 'N' means at
				// least one automatic row is non-selectable.
				String selectable = rs.getString(col++);
				if (!rs.wasNull()) {
					flag.setAutoFlag(true);
					flag.setAutoNotSelectableFlag(selectable.equals("N"));
                } else {
					flag.setAutoFlag(false);
					flag.setAutoNotSelectableFlag(false);
                }
                
				flag.setProhibitDelivery(rs.getString(col++).equals("Y"));

				flag.setTransfer(rs.getInt(col++));

				flag.setUsedForGarmentRepair(rs.getString(col++).equals("Y"));

				// The attached automatic flag is fetched only when the caller asked for it and did
				// not restrict the result to non-automatic flags.
				if (!onlyNonAutoFlags && selectAutoFlag) {
					flag.setAttachedAutoFlag(getAttachedAutoFlag(flag.getID()));
                }

				al.add(flag);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
            return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// ----------------------------------------------------------------------------------------
	public ArrayList getNoAutomaticFlagCollection(SelectionCriteria sc, long flagID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// Keeps flags not used by any automatic flag other than flagID and not listed in a
			// detail of an active treatment check scheme.
			String sqlStatement = "SELECT FLAG.FLAG_ID, FLAG.FLAGTYPE, FLAG.CODE "
					+ "  FROM FLAG WHERE " + "   (FLAG.FLAG_ID NOT IN (SELECT AUTOMATICFLAG.FLAG_ID "
					+ "FROM AUTOMATICFLAG " + " WHERE AUTOMATICFLAG.FLAG_ID <> ?))"
					+ "AND (FLAG.FLAG_ID NOT IN" + "\n  (SELECT F.FLAG_ID\n  FROM FLAG F,\n    "
					+ "TREATMENTCHECKSCHEMEDETAIL tcsd, treatmentcheckscheme t\n  WHERE tcsd.flag_id = f.flag_id"
					+ "\n  and t.treatmentcheckscheme_id = tcsd.treatmentcheckscheme_id" + "\n  and t.active = 'Y'"
					+ "\n  ))";

			String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
				// The generic clause is appended after the closing bracket of the fixed
				// conditions.
				sqlStatement = sqlStatement.concat("AND " + sqlWhere);
            }

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, flagID);

			if (sqlWhere != null) {
				// Generic bind variables start at index 2, because index 1 holds flagID.
				doBindVariables(2, stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int col = 1;
				long id = rs.getLong(col++);
				Flag flag = new Flag(id);
				flag.setFlagType(rs.getShort(col++));
				flag.setCode(rs.getString(col++));

				flag.setAllDescriptions(pdDescriptionObject.loadDescriptions(flag.getID()));
				al.add(flag);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// ----------------------------------------------------------------------------------------
	public ArrayList<Flag> getAllSelectableFlagsForDialog(short flagType, ArrayList dialogCode, boolean selectable,
			boolean getAllDialogsWhereSelectable) throws ServerArchipelException {
		new SelectionCriteria();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Flag> al = null;
		// Each of the two branches of the UNION needs one placeholder per dialog code, so the
		// statement has 2 × (5 + size) parameters; for two codes that is 14.
		int size = dialogCode.size();

		try {
			conn = Transaction.getConnection();
			// Branch 1 takes general FLAGOPTIONS for dialogs where the current plant has no
			// plant-specific options. Branch 2 takes PLANTFLAGOPTIONS of that plant. The leading
			// literal tags each row with its branch. Dialog columns are not selected, so UNION
			// collapses a flag matching several dialogs in the same branch into one row. The same
			// flag can still appear once per branch. "order by 2" sorts by flag_id, because column
			// 1 is the tag.
			String sqlStatement = "select 1, "
					+ TABLE_FIELDS
					+ ", (select fd.description from flag_desc fd where fd.flag_id = flag.flag_id and fd.language_id = ?)"
					+ " from flag, flagoptions o, dialogs d"
					+ " where flag.flagtype = ? and "
					+ "       flag.flag_id = o.flag_id and "
					+ "       o.selectable = ? and "
					+ "       o.dialog_id = d.dialog_id and "
					+ "       d.code in ("
					+ getParams(size)
					+ ")"
					+ "      and not exists (select af.automaticflag_id from automaticflag af "
					+ "                      where af.flag_id = flag.flag_id and af.Selectable = 'N')"
					+ "      and not exists (select pfo.flag_id from plantflagoptions pfo \n"
					+ "                      where pfo.plant_id = ? and \n"
					+ "                            pfo.flag_id = flag.flag_id and \n"
					+ "                            pfo.dialog_id = d.dialog_id) \n"
					+ "UNION \n"
					+ "select 2, "
					+ TABLE_FIELDS
					+ ", (select fd.description from flag_desc fd where fd.flag_id = flag.flag_id and fd.language_id = ?)"
					+ " from flag, plantflagoptions o, dialogs d \n"
					+ "where flag.flagtype = ? \n"
					+ "      and flag.flag_id = o.flag_id \n"
					+ "      and o.selectable = ? \n"
					+ "      and o.dialog_id = d.dialog_id \n"
					+ "      and d.code in ("
					+ getParams(size)
					+ ")"
					+ "      and o.plant_id = ? \n"
					+ "      and not exists (select af.automaticflag_id from automaticflag af \n"
					+ "                      where af.flag_id = flag.flag_id and af.Selectable = 'N') order by 2 ";

			stmt = conn.prepareStatement(sqlStatement);

			// Binding order per branch: plant for the sort-address subquery inside TABLE_FIELDS,
			// language for the description subquery, flag type, selectable, each dialog code, and
			// the plant of the branch's own filter.
			int idx = 1;
			long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();

			// fill plant id for the first union
			long langID = getSession().getCurrentLanguage().getID();
			stmt.setLong(idx++, plantID);
			stmt.setLong(idx++, langID);
			stmt.setShort(idx++, flagType);
			stmt.setString(idx++, selectable ? "Y" : "N");
			for (int i = 0; i < dialogCode.size(); i++) {
				stmt.setString(idx++, (String) dialogCode.get(i));
            }
			stmt.setLong(idx++, plantID);

			// fill plant id for the second union
			stmt.setLong(idx++, plantID);
			stmt.setLong(idx++, langID);
			stmt.setShort(idx++, flagType);
			stmt.setString(idx++, selectable ? "Y" : "N");
			for (int i = 0; i < dialogCode.size(); i++) {
				stmt.setString(idx++, (String) dialogCode.get(i));
            }
			stmt.setLong(idx++, plantID);

			rs = stmt.executeQuery();
			al = new ArrayList<Flag>(rs.getFetchSize());
			while (rs.next()) {
				// record type: 1 = general flag options, 2 = plant specific flag options
				idx = 1;
				// Column 1 is the branch tag, column 2 the flag id, and readDataIntoObject starts
				// at column 3 (flagtype).
				int recType = rs.getInt(idx++);
				long id = rs.getLong(idx++);
				Flag flag = new Flag(id);

				// readDataIntoObject reads 22 columns and returns the next index (25 here), where
				// the description subquery column sits.
				idx = readDataIntoObject(rs, flag, idx);
				// Only the description for the session language is attached, taken from the extra
				// subquery column rather than from the description helper.
				flag.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));

				// The tag decides the source of the dialog list: general FLAGOPTIONS for branch 1,
				// PLANTFLAGOPTIONS filtered on the current plant for branch 2.
				if (getAllDialogsWhereSelectable) {
					// ---------------------------------------------
					// Load all dialogs where the flag is selectable
					try {
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("selectable", 1, "Y", 9);
						sc.addCondition("flag_id", 1, Long.valueOf(id), 9);

						ArrayList allDialogs = null;
						if (recType == 1) {
							allDialogs = genericGetAll(sc, FlagOptions.class);
						} else {
							sc.addCondition("PLANT", 1, Long.valueOf(plantID), 9);
							allDialogs = genericGetAll(sc, PlantFlagOptions.class);
						}

						flag.setAllFlagOptions(allDialogs);
					} catch (Exception ex) {
						// A failure here is only logged, so the flag is still returned, just
						// without its dialog list.
						ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot load dialogs for flag " + flag.getCode());
                    }
					// ---------------------------------------------
				}

				al.add(flag);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
            return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// ---------------------------------------------------------------------------------------------------
	public void loadInfo(PreparedStatement stmt, Flag obj) throws Exception {
		Flag flag = obj;

		int col = 1;
        // Without a current business unit or plant, -1 is bound, so the sort-address subquery
        // looks up plant -1.
        if (getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null) {
			stmt.setLong(col++, -1);
        } else {
			stmt.setLong(col++, getSession().getCurrentBusinessUnit().getPlant().getID());
        }
		stmt.setLong(col++, flag.getID());

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
            if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
			// Column 1 is flag_id, which the Flag already carries, so mapping starts at column 2.
			col = 2;
			col = readDataIntoObject(rs, flag, col);

			// Getting all flags descriptions
			flag.setAllDescriptions(pdDescriptionObject.loadDescriptions(flag.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	// ----------------------------------------------------------------------------------------

	public int readDataIntoObject(ResultSet rs, Flag po, int col) throws SQLException {
		// Reads the TABLE_FIELDS columns from flagtype on, in that exact order, and returns the
		// index after the last one read. Starting at 2, it reads columns 2 to 23 and returns 24.
		// Callers that append columns after TABLE_FIELDS continue from the returned index.
		Flag flag = (Flag) po;
		flag.setFlagType(rs.getShort(col++));
		flag.setCode(rs.getString(col++));
		flag.setPriority(rs.getShort(col++));
		flag.setColor(rs.getString(col++));
		flag.setIncludeInCompletnessCheck(rs.getString(col++).equals("Y"));
		flag.setSystemUserID(rs.getLong(col++));
		flag.setTimestamp(rs.getTimestamp(col++));
		// getLong returns 0 for SQL NULL, so both NULL and 0 mean no sound. Only the id is set;
		// loadDetails loads the rest of the sound.
		if (rs.getLong(col) == 0) {
			flag.setSound(null);
        } else {
			flag.setSound(new Sound(rs.getLong(col)));
        }
        col++;

        flag.setShowAlways(rs.getString(col++).equals("Y"));
		flag.setExportToGarmentDispenser(rs.getString(col++).equals("Y"));
		flag.setExportGDCode(rs.getString(col++));
		flag.setUseInWebApplication(rs.getString(col++).equals("Y"));
		flag.setExportToPDA(rs.getString(col++).equals("Y"));
		flag.setPrintOnWashList(rs.getString(col++).equals("Y"));
		// This is the sort-address subquery column, whose value depends on the plant bound as the
		// first parameter.
		flag.setSortAddress(rs.getString(col++));
        
		flag.setRecallItemsFromGD(rs.getString(col++).equals("Y"));
		flag.setAssignFlagCancelScan(rs.getString(col++).equals("Y"));

		// A set reason code is created with its id only; loadDetails loads its data.
		long id = rs.getLong(col++);
		if (rs.wasNull()) {
			flag.setDefaultReasonCode(null);
		} else {
			flag.setDefaultReasonCode(new ReasonCode(id));
		}

		flag.setProhibitDelivery(rs.getString(col++).equals("Y"));

		// Same rule as in getCollection: NULL means not automatic, and 'N' means not selectable.
		String selectable = rs.getString(col++);
		if (!rs.wasNull()) {
			flag.setAutoFlag(true);
			flag.setAutoNotSelectableFlag(selectable.equals("N"));
		} else {
			flag.setAutoFlag(false);
			flag.setAutoNotSelectableFlag(false);
        }

		flag.setTransfer(rs.getInt(col++));

		flag.setUsedForGarmentRepair(rs.getString(col++).equals("Y"));

		return col;
	}

	// ----------------------------------------------------------------------------------------
	public void loadDetails(Flag po) throws ServerArchipelException {
		Flag flag = po;
		// Completes a flag after loadInfo: it loads the sound and reason code that
		// readDataIntoObject created with ids only. The current business unit and its plant must
		// be set, because they are read without a null check.
		if (flag.getSound() != null) {
			genericLoad(flag.getSound());
        }
        if (flag.getDefaultReasonCode() != null) {
			genericLoadInfo(flag.getDefaultReasonCode());
        }

		flag.setHasSpecificPlantFlagOptionsForCurrentPlant(hasSpecificPlantFlagOptionsForCurrentPlant(
				getSession().getCurrentBusinessUnit().getPlant().getID(), flag.getID()));

		// An attached automatic flag already set, for example by getCollection, is kept and not
		// fetched again.
		if (flag.getAttachedAutoFlag() == null) {
			flag.setAttachedAutoFlag(getAttachedAutoFlag(flag.getID()));
        }
    }

	// ----------------------------------------------------------------------------------------
	public long create(PreparedStatement stmt, Flag obj, long sysUserID) throws Exception {
		Flag flag = obj;
		long id = 0;

		// The id is taken from getTableNextID before the insert and written onto obj at once, so
		// the caller's Flag carries its new id even though the statement has not run yet.
		id = getTableNextID(Transaction.getConnection(), "FLAG");
		int col = 1;
		stmt.setLong(col++, id);
		obj.setID(id);
		stmt.setShort(col++, flag.getFlagType());
		stmt.setString(col++, flag.getCode());
		stmt.setShort(col++, flag.getPriority());
		stmt.setString(col++, flag.getColor());
		stmt.setString(col++, flag.isIncludeInCompletnessCheck() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
        if (flag.getSound() == null) {
            stmt.setNull(col++, Types.NUMERIC);
        } else {
            stmt.setLong(col++, flag.getSound().getID());
        }
        stmt.setString(col++, flag.isShowAlways() ? "Y" : "N");
		stmt.setString(col++, flag.isExportToGarmentDispenser() ? "Y" : "N");

        stmt.setString(col++, flag.getExportGDCode());
		stmt.setString(col++, flag.isUseInWebApplication() ? "Y" : "N");
		stmt.setString(col++, flag.isExportToPDA() ? "Y" : "N");
		stmt.setString(col++, flag.isPrintOnWashList() ? "Y" : "N");
		stmt.setString(col++, flag.isRecallItemsFromGD() ? "Y" : "N");
		stmt.setString(col++, flag.isAssignFlagCancelScan() ? "Y" : "N");

		if (flag.getDefaultReasonCode() == null) {
			stmt.setNull(col++, Types.NUMERIC);
        } else {
			stmt.setLong(col++, flag.getDefaultReasonCode().getID());
        }
		stmt.setString(col++, flag.isProhibitDelivery() ? "Y" : "N");
		stmt.setInt(col++, flag.getTransfer());
		stmt.setString(col++, flag.isUsedForGarmentRepair() ? "Y" : "N");

		// Descriptions are written only after the FLAG insert, under the same new id.
		stmt.execute();

		pdDescriptionObject.storeDescriptions(id, sysUserID, flag.getAllDescriptions());

		return id;
	}

	// ---------------------------------------------------------------------------------------------------
	public ArrayList getAllFlagsNoAutomatic(short flagType, boolean exportToPDA) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			conn = Transaction.getConnection();
			// Lists flags of the given type that no automatic flag references, optionally only
			// those exported to the PDA, ordered by code.
			String sqlStatement = "select f.flag_id from flag f " + " where f.flagtype = ? "
					+ " and not exists (select * from automaticflag af where af.flag_id = f.flag_id) ";

			if (exportToPDA) {
				sqlStatement += " and f.exporttopda = 'Y' ";
			}

			sqlStatement += " order by f.code ";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setShort(1, flagType);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				Flag flag = new Flag(id);
				// Each id is fully loaded through the base-class loadInfo, one query per flag,
				// before its descriptions are set.
				loadInfo(flag);

				flag.setAllDescriptions(pdDescriptionObject.loadDescriptions(flag.getID()));
				al.add(flag);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// ---------------------------------------------------------------------------------------------------
	protected void actionsBeforeStorePO(Flag obj) throws ServerArchipelException {
		Flag flag = (Flag) obj;

		// A flag without a sound needs no preparation.
		if (flag.getSound() == null) {
			return;
        }

		long ids = flag.getSound().getID();
        // An id of -1 marks a sound not yet in the database. It is created through genericCreate
        // and the returned id is written back, so when store and create bind
        // flag.getSound().getID() as sound_id, they bind a stored sound's id.
        if (ids == -1) {
            ids = genericCreate(flag.getSound());
        }
        flag.getSound().setID(ids);
	}

	// ---------------------------------------------------------------------------------------------------
	protected void actionsBeforeCreatePO(Flag obj) throws ServerArchipelException {
		Flag flag = (Flag) obj;

		if (flag.getSound() == null) {
			return;
        }

		// Same preparation as before a store: a sound with id -1 is created first, so create binds
		// a real sound_id.
		long ids = flag.getSound().getID();
        if (ids == -1) {
            ids = genericCreate(flag.getSound());
        }
        flag.getSound().setID(ids);
	}

	// ---------------------------------------------------------------------------------------------------
	protected void actionsAfterCreatePO(Flag obj) throws ServerArchipelException {
		Flag flag = (Flag) obj;

		// The sort address is not a FLAG column. It is kept through the sort-address helper under
		// the flag id, which create has set by this point.
		pdSortAddressFlag.storeSortAddress(flag.getID(), flag.getSortAddress());
	}

	// ---------------------------------------------------------------------------------------------------

	protected void actionsAfterStorePO(Flag obj) throws ServerArchipelException {
		// Updates store the sort address the same way as inserts.
		actionsAfterCreatePO(obj);
	}

	// ---------------------------------------------------------------------------------------------------
	public String getDBColumnByProperty(String property) {
		// Maps a property name to its column with exact, case-sensitive matching. Note that
		// printonwashlist maps to the SHOWONWASHLIST column. Any other name throws
		// IllegalArgumentException.
		if (property.equals("flagType")) {
			return "FLAG.FLAGTYPE";
        }
        if (property.equals("useinwebapplication")) {
            return "FLAG.USEINWEBAPPLICATION";
        }
        if (property.equals("exporttopda")) {
            return "FLAG.EXPORTTOPDA";
        }
        if (property.equals("printonwashlist")) {
            return "FLAG.SHOWONWASHLIST";
        }
		if (property.equals("DEFAULTREASONCODE_ID")) {
			return "FLAG.DEFAULTREASONCODE_ID";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
    }

	// ---------------------------------------------------------------------------------------------------
	private boolean hasSpecificPlantFlagOptionsForCurrentPlant(long plantID, long flagID)
			throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasSettings = false;

		try {
			// True as soon as one PLANTFLAGOPTIONS row exists for the plant and flag, for any
			// dialog.
			String sqlStatement = "select p.dialog_id from PLANTFLAGOPTIONS p where p.plant_id = ? and p.flag_id = ?";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			stmt.setLong(2, flagID);

			rs = stmt.executeQuery();
            if (rs.next()) {
                hasSettings = true;
            }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return hasSettings;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return hasSettings;
	}

	// ---------------------------------------------------------------------------------------------------
	public ArrayList<Flag> getAllFlagsForWeb(int flatType, long webUserLanguageId, boolean isMoveEmp)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Flag f = null;
		ArrayList<Flag> ret = null;

		try {
			// A flatType of 0 or less means every flag type. isMoveEmp drops flags that have a
			// non-selectable automatic-flag row. Only columns 1 to 4 are read below, and
			// descriptions come from the helper.
			String sqlStatement = "SELECT f.flag_id, f.flagtype, f.code, f.priority, (SELECT fd.description FROM flag_desc fd WHERE fd.language_id = ? AND fd.flag_id = f.flag_id)\n"
					+ "FROM flag f\n"
					+ "WHERE f.useinwebapplication = 'Y' \n"
					+ (flatType > 0 ? " AND f.flagtype = ? " : " ")
					+ (isMoveEmp ? "and (not exists (select 1 from automaticflag af "
							+ "where f.flag_id = af.flag_id and af.selectable='N'))" : " ") + " ORDER BY f.code ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, webUserLanguageId);
			// The type placeholder exists only when flatType > 0, so it must be bound only then,
			// right after the language.
			if (flatType > 0) {
				stmt.setInt(idx++, flatType);
            }

			ret = new ArrayList<Flag>();
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				f = new Flag(rs.getLong(idx++));
				f.setFlagType(rs.getShort(idx++));
				f.setCode(rs.getString(idx++));
				f.setPriority(rs.getShort(idx++));
				f.setAllDescriptions(pdDescriptionObject.loadDescriptions(f.getID()));
				ret.add(f);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return ret;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ret;
	}

	// ---------------------------------------------------------------------------------------------------
	public boolean areFlagsForWebAvailable() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Counts web-enabled flags of type 4 that have no non-selectable automatic-flag row;
			// any count above zero returns true.
			String sqlStatement = "select count(*)\n" + "  from flag f\n" + " where f.useinwebapplication = ?\n"
					+ "   and f.flagtype = ?\n" + "   and not exists (select 1\n" + "          from automaticflag af\n"
					+ "         where af.selectable = ?\n" + "           and af.flag_id = f.flag_id)";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(idx++, "Y");
			stmt.setInt(idx++, 4);
			stmt.setString(idx++, "N");
			rs = stmt.executeQuery();
            if (!rs.next()) {
				return false;
            }
			return rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	// ---------------------------------------------------------------------------------------------------
	public Flag getFlagForPlantFlagSettings(long flagID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Flag f = null;

		try {
			// Groups the plant options of one flag into one row holding the highest user id and
			// the latest timestamp. Each MAX is taken on its own, so the user id need not come
			// from the row with the latest timestamp.
			String sqlStatement = "SELECT PLANTFLAGOPTIONS.FLAG_ID, \n" + "       MAX(PLANTFLAGOPTIONS.SYSTEMUSER_ID), "
					+ "MAX(PLANTFLAGOPTIONS.TIMESTAMP) \n" + "FROM PLANTFLAGOPTIONS \n" + "WHERE PLANTFLAGOPTIONS.FLAG_ID"
					+ " = ? \n" + "GROUP BY PLANTFLAGOPTIONS.FLAG_ID ";

			stmt = con.prepareStatement(sqlStatement);

			getSession().getCurrentLanguage();
			int index = 1;
			stmt.setLong(index++, flagID);

			rs = stmt.executeQuery();

			// No PLANTFLAGOPTIONS row means no group, so the method returns null.
			if (rs.next()) {
				index = 1;
				f = new Flag(rs.getLong(index++));
				// Load all info
				load(f);
				// That is reqd for timestamp
				f.setSystemUserID(rs.getLong(index++));
				f.setTimestamp(rs.getTimestamp(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return f;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return f;
	}

	public long getFlagForFlagGarments(String flagCode) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long id = 0;

		try {
			conn = Transaction.getConnection();

			// Finds a type-1, web-enabled flag with the given code that is either not automatic or
			// has at least one selectable automatic-flag row. If none matches, the result stays 0;
			// if several match, the first row wins.
			String sqlStatement = "select f.flag_id \n"
					+ "from flag f \n"
					+ "where f.flagtype = ? \n"
					+ "      and f.useinwebapplication = ? \n"
					+ "      and f.code = ? \n"
					+ "      and (not exists (select 1 from automaticflag af where af.flag_id = f.flag_id) \n"
					+ "             or \n           exists (select 1 from automaticflag af where af.flag_id = f.flag_id"
					+ " and af.Selectable = ?) ) \n";

			stmt = conn.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setInt(idx++, 1);
			stmt.setString(idx++, "Y");
			stmt.setString(idx++, flagCode);
			stmt.setString(idx++, "Y");

			rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return id;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return id;
	}

	// ----------------------------------------------------------------------------------------------------
	private AutomaticFlag getAttachedAutoFlag(long flagID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The flag id is concatenated into the SQL as a number rather than bound.
		String sqlStatement = "SELECT a.automaticflag_id, a.event, a.flag_id, a.systemuser_id,a.timestamp,"
				+ "a.selectable,a.plant_id,a.deletable,a.transferable "
				+ "FROM automaticflag a " + "WHERE a.flag_id = " + flagID;
		AutomaticFlag autoFlag = null;

		try {
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			// Only the first automaticflag row of the flag is mapped; with no row, null is
			// returned.
			if (rs.next()) {
				int index = 1;
				autoFlag = new AutomaticFlag(rs.getLong(index++));
				autoFlag.setEvent(rs.getString(index++));
				autoFlag.setFlag(new Flag(rs.getLong(index++)));
				autoFlag.setSystemUserID(rs.getLong(index++));
				autoFlag.setTimestamp(rs.getTimestamp(index++));
				autoFlag.setSelectable("Y".equalsIgnoreCase(rs.getString(index++)));
				autoFlag.setPlantID(rs.getLong(index++));
				autoFlag.setDeletable("Y".equalsIgnoreCase(rs.getString(index++)));
				autoFlag.setTransferable("Y".equalsIgnoreCase(rs.getString(index++)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return autoFlag;
	}

	public Flag getFlagForAutomaticFlagID(long autoFlagID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The automatic-flag id is concatenated into the SQL as a number.
		String sqlStatement = "SELECT a.flag_id FROM automaticflag a " + "WHERE a.automaticflag_id = " + autoFlagID;
		Flag flag = null;

		try {
			stmt = conn.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			if (rs.next()) {
				// getLong gives 0 for a NULL flag_id, so an automatic flag without a flag returns
				// null instead of a loaded Flag.
				if (rs.getLong(1) > 0) {
					flag = new Flag(rs.getLong(1));
					load(flag);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return flag;
	}

	/**
	 * Returns the action for the flag in the OutScan dialog: 3 if delivery is prohibited,
	 * 2 if acceptance is asked, 1 if confirmation is needed, otherwise 0.
	 */
	public short getFlagOptsForPackingAssistantPoolScan(long flag_ID) throws ServerArchipelException {
		short action = 0;
		// NVL makes a plant-specific OutScan option win over the general one. For example,
		// PROHIBITDELIVERY 'N', PFO.ASKACCEPT NULL and FO.ASKACCEPT 'Y' give 2. The left joins
		// keep the flag row even when neither options table has an OutScan entry. The WHERE 0 = 0
		// condition is always true, so the filtering comes from the criteria passed with the
		// statement.
		String sqlString = " SELECT DECODE(F.PROHIBITDELIVERY, "
				+ "              'Y', "
				+ "              3, "
				+ "              DECODE(NVL(PFO.ASKACCEPT, FO.ASKACCEPT), "
				+ "                     'Y', "
				+ "                     '2', "
				+ "                     DECODE(NVL(PFO.CONFIRM, FO.CONFIRM), 'Y', '1', 0))) "
				+ "  FROM FLAG F "
				+ "  LEFT OUTER JOIN (SELECT PLANTFLAGOPTIONS.FLAG_ID, "
				+ "                          PLANTFLAGOPTIONS.DIALOG_ID, "
				+ "                          PLANTFLAGOPTIONS.CONFIRM, "
				+ "                          PLANTFLAGOPTIONS.ASKACCEPT, "
				+ "                          D.CODE "
				+ "                     FROM PLANTFLAGOPTIONS, DIALOGS D "
				+ "                    WHERE D.DIALOG_ID = PLANTFLAGOPTIONS.DIALOG_ID "
				+ "                      AND UPPER(D.CODE) = UPPER('OutScan') ) PFO ON PFO.FLAG_ID = "
				+ "                                                            F.FLAG_ID "
				+ "   LEFT OUTER JOIN (SELECT FLAGOPTIONS.FLAG_ID, "
				+ "                           FLAGOPTIONS.DIALOG_ID, "
				+ "                           FLAGOPTIONS.CONFIRM, "
				+ "                           FLAGOPTIONS.ASKACCEPT, "
				+ "                           D.CODE "
				+ "                      FROM FLAGOPTIONS, DIALOGS D "
				+ "                     WHERE D.DIALOG_ID = FLAGOPTIONS.DIALOG_ID "
				+ "                       AND UPPER(D.CODE) = UPPER('OutScan') ) FO ON FO.FLAG_ID = "
				+ "                                                            F.FLAG_ID "
				+ " WHERE 0 = 0 ";
		SelectionCriteria sc = new SelectionCriteria();
		// The filter is on the flag itself, so a flag without OutScan options still returns a
		// row.
		sc.addCondition("F.FLAG_ID", 1, Long.valueOf(flag_ID), 9);
		// The single value is turned into an int with 0 as the fallback passed to ABSUtil.toInt,
		// then narrowed to short.
		action = (short) ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);
		return action;
	}

	public ArrayList<FlagDTO> getAllFlagsForRA() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FlagDTO> list = null;

		String sqlStatement = null;

		try {
			// Type-1 flags exported to the PDA, without non-selectable automatic flags. The
			// description is in the session language, or the flag code when no description exists.
			sqlStatement = "select f.flag_id, f.flagtype, \n"
					+ "       nvl((select description \n"
					+ "        from flag_desc fd \n"
					+ "             where fd.flag_id=f.flag_id \n"
					+ "               and fd.language_id = ?), f.code) flagdescription\n"
					+ "from flag f\n"
					+ "where f.exporttopda='Y'\n"
					+ "  and f.flagtype=1\n"
					+ "  and not exists (select 1 from automaticflag a where a.flag_id=f.flag_id and a.selectable='N')\n"; // exclude non-selectable automatic flags

			stmt = con.prepareStatement(sqlStatement);

			// The only placeholder is the session language for the description subquery.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			list = new ArrayList<FlagDTO>(rs.getFetchSize());

			while (rs.next()) {
				FlagDTO flDTO = new FlagDTO();
				flDTO.setId(rs.getLong(1));
				flDTO.setFlagType(rs.getInt(2));
				flDTO.setFlagDescription(rs.getString(3));
				list.add(flDTO);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
            // Unlike the other readers, a handled SQL failure here returns null rather than a
            // partial list.
            return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return list;

	}

	public List<ItemDispenseFlagDTO> getAllFlagsForGarments(long languageId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ItemDispenseFlagDTO> flagList = new ArrayList<ItemDispenseFlagDTO>();

		try {
			// Every type-1 flag with its description in the given language, or its code when that
			// description is missing. No automatic-flag or export filter applies.
			String sqlStatement = "select F.FLAG_ID, \r\n" + 
					"       NVL((select FD.DESCRIPTION \r\n" + 
					"             from FLAG_DESC FD \r\n" + 
					"            where FD.LANGUAGE_ID = ? \r\n" + 
					"              and FD.FLAG_ID = F.FLAG_ID), \r\n" + 
					"           F.CODE) \r\n" + 
					"  from FLAG F \r\n" + 
					" where F.FLAGTYPE = ? \r\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, languageId);
			// The second placeholder is the flag type, fixed at 1.
			stmt.setInt(2, 1);

			rs = stmt.executeQuery();

			while (rs.next()) {
				ItemDispenseFlagDTO flag = new ItemDispenseFlagDTO();
				flag.setId(rs.getLong(1));
				flag.setDescription(rs.getString(2));
				flagList.add(flag);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return flagList;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return flagList;
	}

	/**
	 * @return the flags of the criteria that no automatic flag uses, the given flag excepted
	 */
	@Override
	public ArrayList getAllNoAutomaticFlags(SelectionCriteria sc, long flagID) throws ServerArchipelException {
		// Collects the distinct flag ids used by automatic flags other than flagID. NULL ids are
		// left out.
		ArrayList<Long> automatic = new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select distinct FLAG_ID from AUTOMATICFLAG where FLAG_ID is not null and FLAG_ID <> ?");
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();
			while (rs.next())
				automatic.add(Long.valueOf(rs.getLong(1)));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		ArrayList<Flag> flags = new ArrayList<Flag>();
		// The exclusion is applied in memory to the result of getCollection(sc). For example,
		// automatic flags on ids 5 and 7 with flagID 7 leave the set {5}, so the collection [5, 7,
		// 9] becomes [7, 9].
		for (Object o : getCollection(sc))
			if (!automatic.contains(Long.valueOf(((Flag) o).getID())))
				flags.add((Flag) o);
		return flags;
	}
}
