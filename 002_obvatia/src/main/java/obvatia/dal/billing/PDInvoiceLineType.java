/*
 * Maps invoice line types between the INVOICELINETYPE table and InvoiceLineType objects, together
 * with their tax-group links, special-charge links, language descriptions and subtypes. The base
 * delegate drives loading and saving through the CREATE, STORE, LOAD and REMOVE statements set in
 * the constructor, calling create, store or loadInfo and then the after-create and after-store
 * hooks, which write the tax row and the special-charge links. The query methods each take the
 * transaction's connection, build and bind their own SQL, pass any exception to
 * ExceptionHandlerServer and close what they opened. Line types of type 11 get a resource-bundle
 * text instead of their stored descriptions whenever the EASYCARE module is present.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomerInvLineTypeTaxDef;
import obvatia.dal.customer.IPDCustomerInvLineTypeTogDef;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes", "unchecked"})
public final class PDInvoiceLineType
		extends PersistenceDelegate<InvoiceLineType>
		implements IPDInvoiceLineType {

	// Loads and stores descriptions for invoice line types; it is bound to INVOICELINETYPE_DESC in
	// initialize, which must run before any load or store through it.
	private final DescriptionObjectPDHelper pdDescriptionObject;
	// Loads descriptions for invoice line subtypes; it is bound to INVOICELINESUBTYPE_DESC in
	// initialize.
	private final DescriptionObjectPDHelper pdDescObjectForSubType;
	private IPDSpecialCharge pdSpecialCharge;
	private IPDCountry pdCountry;
	private IPDBusinessUnit pdBusinessUnit;


	// Result columns are line type id, country id, country code, tax group id, tax group code and
	// tax group description, and loadAllInvoiceLineTypeTax reads them by those positions. The tax
	// group is outer-joined, so a tax row without a matching group still comes back with null
	// group columns. The text ends in a space so a country filter can be appended before the ORDER
	// BY.
	private static final String LOAD_InvoiceLineTypeTAX   = "select INVOICELINETYPE_ID, INVOICELINETYPETAX.COUNTRY_ID, COUNTRY.CODE, " +
		    "        INVOICELINETYPETAX.TAXGROUP_ID, TAXGROUP.CODE, TAXGROUP.DESCRIPTION, " +
			"INVOICELINETYPETAX.SYSTEMUSER_ID, INVOICELINETYPETAX.TIMESTAMP " +
			"from INVOICELINETYPETAX left outer join TAXGROUP on (INVOICELINETYPETAX.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID), " +
			"COUNTRY " +
			"where INVOICELINETYPE_ID = ? and INVOICELINETYPETAX.COUNTRY_ID = COUNTRY.COUNTRY_ID and COUNTRY.DEFINETAX='Y' " +
			" ";
	// Kept apart from the load query so that an optional country condition can be placed between
	// the WHERE clause and the ordering.
	private static final String ORDER_BY_InvoiceLineTypeTAX = "order by COUNTRY.CODE ";
	private static final String ADD_InvoiceLineTypeTAX      = "insert into INVOICELINETYPETAX(" +
			"INVOICELINETYPE_ID, COUNTRY_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) " +
			"values (?, ?, ?, ?, ?)";
	// Parameters are the new tax group, user and timestamp first, then the line type and country
	// keys; createOrStoreTax binds them in this order.
	private static final String MODIFY_InvoiceLineTypeTAX   = "update INVOICELINETYPETAX " +
			"set TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			"where INVOICELINETYPE_ID = ? and COUNTRY_ID = ?";
	// Selects only special charges whose FIXEDAMOUNT flag is 'N'.
	public static final String LOAD_SPECIALCHARGEINVOICE    = "select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, " +
			"        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP " +
			"from INVOICELINETYPECHARGE, SPECIALCHARGE " +
			"where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " +
			"    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID " +
			"    and SPECIALCHARGE.FIXEDAMOUNT = 'N' ";
	// Parameter order is line type id, special charge id, user and timestamp, as used by
	// updateRelatedChildren in the after-create and after-store hooks.
	public static final String ADD_SPECIALCHARGEINVOICE     = "insert into INVOICELINETYPECHARGE(" +
			"INVOICELINETYPE_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) " +
			"values (?, ?, ?, ?)";

	public static final String REMOVE_SPECIALCHARGEINVOICE = "delete from INVOICELINETYPECHARGE where INVOICELINETYPE_ID = ? and SPECIALCHARGE_ID = ?";

	IPDCustomerInvLineTypeTaxDef pdCustomerInvLineTypeTaxDef;
	IPDCustomerInvLineTypeTogDef pdCustomerInvLineTypeTogDef;

	@Autowired
	public PDInvoiceLineType(DescriptionObjectPDHelper pdDescriptionObject, DescriptionObjectPDHelper pdDescObjectForSubType) {
		this.pdDescriptionObject = pdDescriptionObject;
		this.pdDescObjectForSubType = pdDescObjectForSubType;

		// The column order here is the order readDataIntoObject reads, starting at the column
		// after the id, so adding or moving a column means changing both.
		TABLE_FIELDS = "invoicelinetype_id, includeinminimumcalc, factorydescription, type, turnovergroup_id, " +
			"taxtype , defineturnovergroup, definespecialcharge, systemuser_id, timestamp, eannumber, supressprinting, includepocheck";

		// The id is the first placeholder and the other twelve follow the order createOrStore
		// binds them.
		CREATE = "insert into INVOICELINETYPE (invoicelinetype_id, includeinminimumcalc, factorydescription, type, turnovergroup_id, " +
			"taxtype , defineturnovergroup, definespecialcharge, systemuser_id, timestamp, eannumber, supressprinting, includepocheck) " +
			"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

		// The twelve updated columns come first and the id comes last, matching createOrStore,
		// which binds the id only when storing.
		STORE = "update INVOICELINETYPE set " +
		          "includeinminimumcalc = ?, factorydescription = ?, type = ?, turnovergroup_id = ?,  " +
			"taxtype = ?, defineturnovergroup = ?, definespecialcharge = ?, systemuser_id = ?, timestamp = ?, eannumber = ?,  supressprinting = ?, " +
			"includepocheck = ? " +
			" where invoicelinetype_id = ?";

		// Column 1 of this query is the id, which is why loadInfo starts readDataIntoObject at
		// column 2.
		LOAD = "select " + TABLE_FIELDS +
			"  from INVOICELINETYPE where invoicelinetype_id = ? ";

		REMOVE = "delete from INVOICELINETYPE where invoicelinetype_id = ?";

	}

	// Runs once after construction, so both description helpers know their tables before any query
	// method uses them.
	@PostConstruct
	public void initialize() {
		pdDescriptionObject.initialize("INVOICELINETYPE_DESC");
		pdDescObjectForSubType.initialize("INVOICELINESUBTYPE_DESC");
	}

	// Returns -1 when there is no session or no current business unit; otherwise the business-unit
	// delegate supplies that unit's country id.
	public long getCountryIDFromSession() throws ServerArchipelException {
		if (getSession() == null || getSession().getCurrentBusinessUnit() == null) {
			return -1L;
		}
		return pdBusinessUnit.getCountryIDFromBU(getSession().getCurrentBusinessUnit().getID());
	}

	// Any failure of the module check counts as the module being absent. The check is made again
	// on every call, including once or twice per row in the list queries.
	private boolean hasEasyCare() {
		boolean result = false;

		try {
			result = AppServer.getInstance().hasModule("EASYCARE");
		} catch (Exception e) {
			// module check failed, treat as not installed
		}

		return result;
	}

	// Builds the full list of line types with the tax group each has for the taxable country. With
	// a US tax definition that country comes from the session's business unit, otherwise from the
	// general taxable-country lookup.
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		// When no country is found, the queries below get no country filter, so a line type with
		// tax rows in several tax-defining countries can appear once per tax group.
		Country country = isTaxDefinitionUS ? pdCountry.getTaxableCountry(getCountryIDFromSession(), false) : pdCountry.getTaxableCountry();
		try {

			//first query - InvoiceLinetypes having some taxes at taxable country level
			String sqlStatement1 = "SELECT i.INVOICELINETYPE_ID, i.INCLUDEINMINIMUMCALC, i.FACTORYDESCRIPTION, i.TYPE, " +
				"\ti.TURNOVERGROUP_ID, i.TAXTYPE, i.DEFINETURNOVERGROUP, i.DEFINESPECIALCHARGE, " +
				"\ti.SYSTEMUSER_ID, i.TIMESTAMP,  " +
				"\tt.TAXGROUP_ID, x.CODE, x.DESCRIPTION, i.EANNUMBER, i.SUPRESSPRINTING, i.INCLUDEPOCHECK  " +
				" FROM invoicelinetype i left outer join (invoicelinetypetax t  " +
				"\t\t\t\t\t\t\t\t\t\t\t\tleft outer join taxgroup x on (t.taxgroup_id=x.taxgroup_id))  " +
				"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ton (i.invoicelinetype_id=t.invoicelinetype_id), country c " +
				" WHERE c.country_id=t.country_id " +
				" AND c.country_id=x.country_id " + (country != null ?
				" AND C.COUNTRY_ID = " + country.getID() : "") +
				" AND c.definetax='Y' ";

			//second query - InvoiceLinetypes without taxes at taxable country level
			String sqlStatement2 = "SELECT i.INVOICELINETYPE_ID, i.INCLUDEINMINIMUMCALC, i.FACTORYDESCRIPTION, i.TYPE, i.TURNOVERGROUP_ID, i.TAXTYPE, i.DEFINETURNOVERGROUP, i.DEFINESPECIALCHARGE, i.SYSTEMUSER_ID, i.TIMESTAMP, null, null, null, i.EANNUMBER, i.SUPRESSPRINTING, i.INCLUDEPOCHECK  " +
				"FROM invoicelinetype i " +
				"WHERE i.invoicelinetype_id NOT IN (" +
				"SELECT i.invoicelinetype_id  " +
				"FROM invoicelinetypetax t left outer join taxgroup x on (t.taxgroup_id=x.taxgroup_id), country c " +
				" WHERE i.invoicelinetype_id=t.invoicelinetype_id AND        " +
				"c.country_id=t.country_id AND c.country_id=x.country_id AND c.definetax='Y' " + (country != null ?
				" AND C.COUNTRY_ID = " + country.getID() : "");

			sqlStatement2 = sqlStatement2.concat(" )");

			String sqlStatement = sqlStatement1 + " UNION " + sqlStatement2;

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			// The fetch size serves only as the initial capacity; the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			long id;
			while (rs.next()) {
				id = rs.getLong(1);
				InvoiceLineType invoicelinetype = new InvoiceLineType(id);
				invoicelinetype.setIncludeInMinimumCalc("Y".equals(rs.getString(2)));
				invoicelinetype.setType(rs.getInt(4));
				// The type is read before this check because the replacement text depends on it;
				// the stored factory description is used only when the override does not apply.
				if (invoicelinetype.getType() == 11 && hasEasyCare()) {
					invoicelinetype.setFactoryDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));
				} else {
					invoicelinetype.setFactoryDescription(rs.getString(3));
				}
				// getLong returns 0 for a null column, so wasNull decides between no turnover
				// group and a group that is then fully loaded.
				long idTurnoverGroup = rs.getLong(5);
				if (rs.wasNull()) {
					invoicelinetype.setTurnoverGroup(null);
				} else {
					invoicelinetype.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
					genericLoadInfo(invoicelinetype.getTurnoverGroup());
				}
				invoicelinetype.setTaxType(rs.getInt(6));
				invoicelinetype.setDefineTurnoverGroup("Y".equals(rs.getString(7)));
				invoicelinetype.setDefineSpecialCharge("Y".equals(rs.getString(8)));
				invoicelinetype.setSystemUserID(rs.getLong(9));
				invoicelinetype.setTimestamp(rs.getTimestamp(10));
				// Rows from the second half have null tax columns, giving a TaxGroup with id 0 and
				// null code and description rather than no tax group.
				TaxGroup tg = new TaxGroup(rs.getLong(11));
				tg.setCode(rs.getString(12));
				tg.setDescription(rs.getString(13));
				invoicelinetype.setTaxGroup(tg);
				invoicelinetype.setEANNumber(rs.getLong(14));
				invoicelinetype.setSuppressPrinting(rs.getInt(15));
				invoicelinetype.setIncludePOCheck("Y".equals(rs.getString(16)));
				// With EASYCARE present, the stored descriptions are replaced by one entry in the
				// session language holding the resource-bundle text.
				if (invoicelinetype.getType() == 11 && hasEasyCare()) {
					DescriptionObject desc =
						new DescriptionObject('X',
							new Language(getSession().getCurrentLanguage().getID()),
							getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

					ArrayList descriptions = new ArrayList();
					descriptions.add(desc);
					invoicelinetype.setAllDescriptions(descriptions);
				} else {
					invoicelinetype.setAllDescriptions(
						pdDescriptionObject.loadDescriptions(invoicelinetype.getID()));
				}
				al.add(invoicelinetype);
			}

		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets the rows read so far, or
			// null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc) throws ServerArchipelException {
		// Passing -1 skips the exclusion of line types already linked to a contract purchase
		// order.
		return getAllInvoiceLineTypeChild(sc, -1);
	}

	@Override
	public ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc, long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The always-true 0=0 lets every later clause start with AND whether or not an earlier
			// one was added.
			String sqlStatement = "SELECT invoicelinetype_id, type, taxtype, factorydescription, systemuser_id, timestamp " +
				"FROM invoicelinetype WHERE 0=0 ";

			// exclude types already linked to the contract purchase order
			if (contractPurchaseOrderID != -1) {
				sqlStatement += " and invoicelinetype_id not in\n       (select cpoilt.invoicelinetype_id\n          from contractpoinvoicelinetype cpoilt\n         where cpoilt.contractpurchaseorder_id = ?)";
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			// The contract purchase order parameter comes before the criteria text in the SQL, so
			// it takes index 1 and the criteria bindings start after it.
			int index = 1;

			if (contractPurchaseOrderID != -1) {
				stmt.setLong(index++, contractPurchaseOrderID);
			}

			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id;
			while (rs.next()) {
				id = rs.getLong(1);
				InvoiceLineType invoicelinetype = new InvoiceLineType(id);
				invoicelinetype.setType(rs.getInt(2));
				invoicelinetype.setTaxType(rs.getInt(3));
				if (invoicelinetype.getType() == 11 && hasEasyCare()) {
					invoicelinetype.setFactoryDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

					DescriptionObject desc =
						new DescriptionObject('X',
							new Language(getSession().getCurrentLanguage().getID()),
							getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

					ArrayList descriptions = new ArrayList();
					descriptions.add(desc);
					invoicelinetype.setAllDescriptions(descriptions);
				} else {
					invoicelinetype.setFactoryDescription(rs.getString(4));
					invoicelinetype.setAllDescriptions(
						pdDescriptionObject.loadDescriptions(invoicelinetype.getID()));
				}
				invoicelinetype.setSystemUserID(rs.getLong(5));
				invoicelinetype.setTimestamp(rs.getTimestamp(6));

				al.add(invoicelinetype);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList getAllInvoiceLineTypeChildPerPlant(SelectionCriteria sc, long plantId, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate, long customerID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// A missing bound becomes the earliest or latest date ABSUtil provides, so a null start or
		// end leaves that side of the period open.
		if (customerBudgetDefStartDate == null) {
			customerBudgetDefStartDate = ABSUtil.getABSMinDate();
		}
		if (customerBudgetDefEndDate == null) {
			customerBudgetDefEndDate = ABSUtil.getABSMaxDate();
		}
		try {
			// A budget definition blocks a line type when its start or end falls inside the
			// period, or when the whole period lies inside it. With the period March to April and
			// a definition January to December, neither January nor December is in the period, but
			// both March and April lie between them, so the line type is excluded.
			String sqlStatement = "SELECT ivl.invoicelinetype_id,\n  ivl.type,\n  ivl.factorydescription,\n  ivl.systemuser_id,\n  ivl.TIMESTAMP\nFROM invoicelinetype ivl\nWHERE EXISTS\n  (SELECT *\n  FROM plantinvoicelinetype pi\n  WHERE pi.invoicelinetype_id= ivl.invoicelinetype_id\n  AND pi.plant_id            = ?\n  )\n  and not exists (\n  select 1 from customerbudgetinvlinetype cbilt, customerbudgetdefinition cbd\n  where cbilt.invoicelinetype_id = ivl.invoicelinetype_id\n  and cbd.customerbudgetdefinition_id=cbilt.customerbudgetdefinition_id\n  and( ((cbd.startdate between ? and ?)\n  or (cbd.enddate between ? and ?))\n  or ((? between cbd.startdate and cbd.enddate)\n  and (? between cbd.startdate and cbd.enddate)))   and cbd.customer_id = ? )";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			// Bind order follows the placeholders: plant, then the start and end pair three times,
			// then the customer, leaving the criteria to start at index 9.
			stmt.setLong(i++, plantId);
			stmt.setDate(i++, customerBudgetDefStartDate);
			stmt.setDate(i++, customerBudgetDefEndDate);
			stmt.setDate(i++, customerBudgetDefStartDate);
			stmt.setDate(i++, customerBudgetDefEndDate);
			stmt.setDate(i++, customerBudgetDefStartDate);
			stmt.setDate(i++, customerBudgetDefEndDate);
			stmt.setLong(i++, customerID);

			if (sqlWhere != null)
				doBindVariables(i, stmt, sc);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id;
			while (rs.next()) {
				id = rs.getLong(1);
				InvoiceLineType invoicelinetype = new InvoiceLineType(id);
				invoicelinetype.setType(rs.getInt(2));
				if (invoicelinetype.getType() == 11 && hasEasyCare()) {
					invoicelinetype.setFactoryDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

					DescriptionObject desc =
						new DescriptionObject('X',
							new Language(getSession().getCurrentLanguage().getID()),
							getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

					ArrayList descriptions = new ArrayList();
					descriptions.add(desc);
					invoicelinetype.setAllDescriptions(descriptions);
				} else {
					invoicelinetype.setFactoryDescription(rs.getString(3));
					invoicelinetype.setAllDescriptions(
						pdDescriptionObject.loadDescriptions(invoicelinetype.getID()));
				}
				invoicelinetype.setSystemUserID(rs.getLong(4));
				invoicelinetype.setTimestamp(rs.getTimestamp(5));

				al.add(invoicelinetype);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceLineType po, int idx) throws SQLException {

		InvoiceLineType invoicelinetype = po;
		invoicelinetype.setIncludeInMinimumCalc("Y".equals(rs.getString(idx++)));
		invoicelinetype.setFactoryDescription(rs.getString(idx++));
		invoicelinetype.setType(rs.getInt(idx++));
		// The factory description was already read from the row; for type 11 with EASYCARE it is
		// overwritten here, since the type is only known after that column.
		if (invoicelinetype.getType() == 11 && hasEasyCare()) {
			invoicelinetype.setFactoryDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));
		}
		// Only the turnover group's id is set here; its other fields are filled later by
		// loadDetails or by the caller.
		long idTurnoverGroup = rs.getLong(idx++);
		if (rs.wasNull()) {
			invoicelinetype.setTurnoverGroup(null);
		} else {
			invoicelinetype.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
		}
		invoicelinetype.setTaxType(rs.getInt(idx++));
		invoicelinetype.setDefineTurnoverGroup("Y".equals(rs.getString(idx++)));
		invoicelinetype.setDefineSpecialCharge("Y".equals(rs.getString(idx++)));

		invoicelinetype.setSystemUserID(rs.getLong(idx++));
		invoicelinetype.setTimestamp(rs.getTimestamp(idx++));
		invoicelinetype.setEANNumber(rs.getLong(idx++));
		invoicelinetype.setSuppressPrinting(rs.getInt(idx++));
		invoicelinetype.setIncludePOCheck("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineType po) throws Exception {
		ResultSet rs = null;
		try {
			InvoiceLineType invoicelinetype = po;
			stmt.setLong(1, invoicelinetype.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, po, 2);
			if (invoicelinetype.getType() == 11 && hasEasyCare()) {

				DescriptionObject desc =
					new DescriptionObject('X',
						new Language(getSession().getCurrentLanguage().getID()),
						getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));

				ArrayList descriptions = new ArrayList();
				descriptions.add(desc);
				invoicelinetype.setAllDescriptions(descriptions);

			} else {
				invoicelinetype.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoicelinetype.getID()));
			}
		} finally {
			try {
				DbUtils.close(rs);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
		}
	}

	@Override
	public void loadDetails(InvoiceLineType po) throws ServerArchipelException {

		InvoiceLineType inv = po;
		loadAllInvoiceLineTypeTax(inv);
		// The id is narrowed to int because getInvLineTypeSpecialCharges takes an int.
		inv.setSpecialCharges(getInvLineTypeSpecialCharges((int) inv.getID()));

		if (inv.getTurnoverGroup() != null) {
			genericLoadInfo(inv.getTurnoverGroup());
		}

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("INVOICELINETYPE", 1, Long.valueOf(inv.getID()), 9);
		inv.setSubType(genericGetAll(sc, InvoiceLineSubType.class));
	}

	// Sets the line type's tax group from the first tax row for the taxable country, chosen the
	// same way as in getCollection. With no country filter, the rows are ordered by country code
	// and the first code's tax group is taken. When no row matches, the tax group already on the
	// object is left as it was.
	private void loadAllInvoiceLineTypeTax(InvoiceLineType invoiceLineType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Country country = isTaxDefinitionUS ? pdCountry.getTaxableCountry(getCountryIDFromSession(), false) : pdCountry.getTaxableCountry();
		try {
			stmtLoadAll = con.prepareStatement(country != null ?
				LOAD_InvoiceLineTypeTAX + " AND COUNTRY.COUNTRY_ID = " + String.valueOf(country.getID()) + ORDER_BY_InvoiceLineTypeTAX : LOAD_InvoiceLineTypeTAX + ORDER_BY_InvoiceLineTypeTAX);

			stmtLoadAll.setLong(1, invoiceLineType.getID());
			rs = stmtLoadAll.executeQuery();
			if (rs.next()) {
				TaxGroup tg = new TaxGroup(rs.getLong(4));
				tg.setCode(rs.getString(5));
				tg.setDescription(rs.getString(6));
				invoiceLineType.setTaxGroup(tg);
			}
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	// Binds the columns in the order of CREATE or STORE and runs it, then saves the descriptions
	// under the resulting id. A store that updates no row fails with the NO_DATA_FOUND code before
	// the descriptions are touched.
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

		long id = 0l;
		int index = 1;
		InvoiceLineType invoicelinetype = (InvoiceLineType) po;

		if (createOperation) {
			// The new id is set on the object before the update so that the description save and
			// the after-create hook see it.
			id = getTableNextID(Transaction.getConnection(), "INVOICELINETYPE");
			stmt.setLong(index++, id);
			po.setID(id);
		}

		stmt.setString(index++, invoicelinetype.isIncludeInMinimumCalc() ? "Y" : "N");

		stmt.setString(index++, invoicelinetype.getFactoryDescription());
		stmt.setInt(index++, invoicelinetype.getType());
		if (invoicelinetype.getTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoicelinetype.getTurnoverGroup().getID());
		}

		stmt.setInt(index++, invoicelinetype.getTaxType());

		stmt.setString(index++, invoicelinetype.isDefineTurnoverGroup() ? "Y" : "N");
		stmt.setString(index++, invoicelinetype.isDefineSpecialCharge() ? "Y" : "N");

		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, not the one held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, invoicelinetype.getEANNumber());
		stmt.setInt(index++, invoicelinetype.getSuppressPrinting());

		stmt.setString(index++, invoicelinetype.isIncludePOCheck() ? "Y" : "N");

		if (!createOperation) {
			// For STORE the id fills the last placeholder, the WHERE condition.
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		id = invoicelinetype.getID();

		pdDescriptionObject.storeDescriptions(id, sysUserID, invoicelinetype.getAllDescriptions());

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	protected void actionsAfterCreatePO(InvoiceLineType obj) throws ServerArchipelException {

		InvoiceLineType inv = obj;
		createOrStoreTax(inv);
		updateRelatedChildren(ADD_SPECIALCHARGEINVOICE, REMOVE_SPECIALCHARGEINVOICE, inv.getID(), inv.getSpecialCharges());
	}

	@Override
	protected void actionsAfterStorePO(InvoiceLineType obj) throws ServerArchipelException {

		InvoiceLineType inv = obj;
		createOrStoreTax(inv);
		// updateRelatedChildren receives both the insert and the delete statement so it can add
		// and remove links to match the object's special-charge list.
		updateRelatedChildren(ADD_SPECIALCHARGEINVOICE, REMOVE_SPECIALCHARGEINVOICE, inv.getID(), inv.getSpecialCharges());

	}
	// Does nothing when the line type has no tax group. It tries an insert first; a
	// UniqueConstrainedException is taken to mean the row for that line type and country exists,
	// and an update is run instead. Any other failure is only logged, so the main save goes on.
	private void createOrStoreTax(PersistentObject obj) throws ServerArchipelException {
		InvoiceLineType type = (InvoiceLineType) obj;
		if (type.getTaxGroup() == null) return;
		try {
			createOrStoreTax(obj, true);
		} catch (UniqueConstrainedException uce) {
			createOrStoreTax(obj, false);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
	}

	// The country key comes from the tax group's own country, so the tax group must carry one. The
	// key columns are bound first for an insert and last for an update, matching the two
	// statements.
	private void createOrStoreTax(PersistentObject obj, boolean createOperation) throws ServerArchipelException {
		InvoiceLineType type = (InvoiceLineType) obj;
		PreparedStatement stmt = null;
		String sql = "";
		long sysUserID = 0;
		try {
			sysUserID = getSysUserID();

			Connection con = Transaction.getConnection();

			if (createOperation) {
				sql = ADD_InvoiceLineTypeTAX;
			} else {
				sql = MODIFY_InvoiceLineTypeTAX;
			}

			stmt = con.prepareStatement(sql);

			int index = 1;
			if (createOperation) {
				stmt.setLong(index++, type.getID());
				stmt.setLong(index++, type.getTaxGroup().getCountry().getID());
			}
			stmt.setLong(index++, type.getTaxGroup().getID());
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			if (!createOperation) {
				stmt.setLong(index++, type.getID());
				stmt.setLong(index++, type.getTaxGroup().getCountry().getID());
			}
			stmt.execute();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "system", " ", true, false);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException {
		return getInvoiceLineTypeForType(type, true);
	}

	@Override
	public InvoiceLineType getInvoiceLineTypeForType(int type, boolean loadAllObject) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The description subselect sits in the select list before the WHERE clause, so its
			// language placeholder is bound before the type.
			String sqlStatement = "SELECT " + (loadAllObject ? getTableFields() + ", "
					+ PersistenceDelegate.getCFsDescriptionSubSelect("INVOICELINETYPE.INVOICELINETYPE_ID", "INVOICELINETYPE", "?") : " INVOICELINETYPE_ID ") + "\tFROM INVOICELINETYPE " +
					" WHERE TYPE = ? ";

			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int indx = 1;
			if (loadAllObject)
				stmt.setLong(indx++, getSession().getCurrentLanguage().getID());
			stmt.setInt(indx++, type);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			InvoiceLineType invoiceLineType = new InvoiceLineType(rs.getLong(1));
			if (loadAllObject) {
				// readDataIntoObject starts at 2 and returns 14, the position of the description
				// subselect.
				int idx = readDataIntoObject(rs, invoiceLineType, 2);
				invoiceLineType.addDescription(new DescriptionObject('U',
						getSession().getCurrentLanguage(), rs.getString(idx++)));
				loadDetails(invoiceLineType);
			}
			return invoiceLineType;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("SELECT T.TURNOVERGROUP_ID, T.SALESJOURNALGROUP_ID, T.CODE, T.LEGACYCODE, " +
					" T.ACTIVE, T.SYSTEMUSER_ID, T.TIMESTAMP FROM INVOICELINETYPE I, TURNOVERGROUP T " +
					"WHERE I.TYPE = ? AND I.TURNOVERGROUP_ID = T.TURNOVERGROUP_ID");
			stmt.setInt(1, type);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			TurnoverGroup tg = new TurnoverGroup(rs.getLong(1));
			tg.setSalesJournalGroup(new SalesJournalGroup(rs.getLong(2)));
			tg.setCode(rs.getString(3));
			tg.setLegacyCode(rs.getString(4));
			// ACTIVE is stored as 'Y' or another value and only 'Y' counts as active.
			tg.setActive(rs.getString(5).equals("Y"));
			tg.setSystemUserID(rs.getLong(6));
			tg.setTimestamp(rs.getTimestamp(7));
			return tg;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	@Override
	public ArrayList getInvLineTypeSpecialCharges(int type) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			stmt = con.prepareStatement("select " + getGenericTableFields(SpecialCharge.class) + ", " +
					PersistenceDelegate.getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") + "  from INVOICELINETYPECHARGE, SPECIALCHARGE " +
					"  left outer join PLANTSPECIALCHARGE on SPECIALCHARGE.SPECIALCHARGE_id = PLANTSPECIALCHARGE.SPECIALCHARGE_id and PLANTSPECIALCHARGE.PLANT_ID = ? " +
					"where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " +
					"   and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID " +
					"   and SPECIALCHARGE.FIXEDAMOUNT = 'N'");
			// Bind order follows the SQL text: language for the description subselect, plant of
			// the current business unit for the join, then the line type id.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setInt(3, type);
			rs = stmt.executeQuery();

			while (rs.next()) {
				int idx = 1;
				SpecialCharge sp = new SpecialCharge(rs.getLong(idx++));
				// Column 1 is the special charge id; the delegate reads its fields from column 2
				// and returns the position of the description column.
				idx = pdSpecialCharge.readDataIntoObject(rs, sp, idx);
				sp.addDescription(new DescriptionObject('U',
						getSession().getCurrentLanguage(), rs.getString(idx++)));
				all.add(sp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return all;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}


	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("defineSpecialCharge"))
			return "DEFINESPECIALCHARGE";
		else if (property.equals("type"))
			return "TYPE";
		else if (property.equals("includePoCheck"))
			return "INCLUDEPOCHECK";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public long getNoOfCustGDefTaxChangedForInvoiceLineType(long invLineTypeID, long newTaxID)
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each matching customer is counted once. Only the first row's count is read,
			// and 0 is returned when no row matches.
			String sqlStatement =
				"select count(distinct a.customer_id) from customerinvlinetypetogdef a, turnovergroup tg " +
				"where a.invoicelinetype_id = ? " +
				"      and a.turnovergroup_id = tg.turnovergroup_id " +
				"      and tg.taxgroup_id <> ? " +
				"      and not exists (select * from customerinvlinetypetaxdef b " +
				"          where b.customer_id = a.customer_id and b.invoicelinetype_id = a.invoicelinetype_id) ";
				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invLineTypeID);
			stmt.setLong(2, newTaxID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next())
				return 0l;
				
			long cnt = rs.getLong(1);
			return cnt;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return 0l;

	}

	@Override
	public ArrayList getCustomerInvLineTypeTaxTurnoverDef(long customerID, long invoiceLineTypeID) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = null;
		try {
			// The language id is written into the description subselect as text, so the customer
			// is the first bound parameter and the optional line type id the second. Types 15 and
			// 18 are included only when DEFINETURNOVERGROUP is 'Y'.
			String sqlStatement = 
				"select a.invoicelinetype_id,a.type, " +
				getCFsDescriptionSubSelect("a.invoicelinetype_id", "invoicelinetype", getSession().getCurrentLanguage().getID() + "") + "," +
				"(select c.taxgroup_id from invoicelinetypetax b, taxgroup c, customer d " +
				"where b.invoicelinetype_id = a.invoicelinetype_id and b.taxgroup_id = c.taxgroup_id " +
				"and c.country_id = d.country_id and d.customer_id = ?)  " +
				"from invoicelinetype a where ((a.type <> 15 and a.type <> 18) or a.defineturnovergroup = 'Y') ";
			if (invoiceLineTypeID > 0) {
				sqlStatement += " and a.invoicelinetype_id = ? ";
			}	
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			if (invoiceLineTypeID > 0) {
				stmt.setLong(2, invoiceLineTypeID);
			}

			rs = stmt.executeQuery();
			all = new ArrayList();

			while (rs.next()) {
				CustomerInvLineTypeTaxTurnoverDef obj = new CustomerInvLineTypeTaxTurnoverDef(rs.getLong(1));
				obj.setCustomer(new Customer(customerID));
				obj.setInvLineType(new InvoiceLineType(rs.getLong(1)));
				obj.getInvLineType().setType(rs.getInt(2));
				obj.getInvLineType().addDescription(
					new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
				// A null tax group column leaves the line type without a tax group instead of
				// giving it one with id 0.
				long taxGroupID = rs.getLong(4);
				if (!rs.wasNull()) {
					obj.getInvLineType().setTaxGroup(new TaxGroup(taxGroupID));
				}
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer", 1, Long.valueOf(customerID), 9);
				sc.addCondition("invoiceLineType", 1, Long.valueOf(obj.getInvLineType().getID()), 9);
				ArrayList taxes = genericGetAll(sc, CustomerInvLineTypeTaxDef.class);
				if (taxes != null && taxes.size() > 0) {
					// Only the first customer tax definition found is kept.
					obj.setTax((CustomerInvLineTypeTaxDef)taxes.get(0));
				}
				
				SelectionCriteria sc2 = new SelectionCriteria();
				sc2.addCondition("customer", 1, Long.valueOf(customerID), 9);
				sc2.addCondition("invoiceLineType", 1, Long.valueOf(obj.getInvLineType().getID()), 9);
				ArrayList turnovers = genericGetAll(sc2, CustomerInvLineTypeTogDef.class);
				obj.setTurnovergroups(turnovers);
				all.add(obj);
				
			} 		

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return all;
	}
	
	@Override
	public Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoicelineType, int invoicelineSubTypeMin, int invoicelineSubTypeMax, SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Hashtable hs = new Hashtable();

		try {
			String descrColumn = PersistenceDelegate.getCFsDescriptionSubSelect("i.invoicelinesubtype_id", "invoicelinesubtype", getSession().getCurrentLanguage().getID() + "");

			String sqlStatement = 
				"SELECT I.SUBTYPE, I.INVOICELINESUBTYPE_ID FROM INVOICELINESUBTYPE I, INVOICELINETYPE IL\n" +
				"WHERE I.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID\n" +
				"AND Il.TYPE = ? \n" +
				"AND I.SUBTYPE >= ? AND I.SUBTYPE <= ? \n";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere + " \n");

			sqlStatement = sqlStatement.concat("ORDER BY I.SUBTYPE ASC");

			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, invoicelineType);
			stmt.setInt(2, invoicelineSubTypeMin);
			stmt.setInt(3, invoicelineSubTypeMax);

			// criteria parameters follow the three fixed ones
			if (sqlWhere != null)
				doBindVariables(4, stmt, sc);

			rs = stmt.executeQuery();

			while (rs.next()) { 
				InvoiceLineSubType ils = new InvoiceLineSubType(rs.getLong(2));
				ils.setAllDescriptions(pdDescObjectForSubType.loadDescriptions(rs.getLong(2)));
				hs.put(String.valueOf(rs.getInt(1)), ils);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return hs;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return hs;
	}

	@Override
	public ArrayList getInvoiceLineSubtypePerType(long invLineTypeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList ar = null;
		try {
			String sqlStatement = 
				"select ils.invoicelinesubtype_id, ils.subtype, ils.turnovergroup_id \n" +
				"from invoicelinesubtype ils\n" +
				"where ils.invoicelinetype_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invLineTypeID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineSubType ils = new InvoiceLineSubType(rs.getLong(1));
				ils.setSubtype(rs.getLong(2));
				long turnoverGroupID = rs.getLong(3);
				// A null turnover group column reads as 0, so only positive ids give the subtype a
				// turnover group.
				if (turnoverGroupID > 0) {
					ils.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
					genericLoadInfo(ils.getTurnoverGroup());
				}
				if (ar == null)
					ar = new ArrayList();
				ar.add(ils);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return ar;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ar;
	}
	
	@Override
	public TaxGroup getDefaultMiscTaxGroup(long invLineTypeID) throws ServerArchipelException {
		InvoiceLineType lt = new InvoiceLineType(invLineTypeID);
		loadAllInvoiceLineTypeTax(lt);
		return(lt.getTaxGroup());		
	}
	
	@Override
	public String getDescriptionByType(int invoiceLineType, long plantLanguageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select " + PersistenceDelegate.getCFsDescriptionSubSelect("INVOICELINETYPE.INVOICELINETYPE_ID", "INVOICELINETYPE", "?") + " " 
					+ "FROM INVOICELINETYPE WHERE TYPE = ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, plantLanguageID);
			stmt.setInt(2, invoiceLineType);
			
			rs = stmt.executeQuery();
			if (!rs.next()) 
				return "";
				
			return rs.getString(1);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public int getTaxType(long invLineTypeID) throws ServerArchipelException {
		final String sql = "select ilt.taxtype from invoicelinetype ilt where ilt.invoicelinetype_id = " + invLineTypeID;
		
		return (ABSUtil.toInt(selectOneColumnGeneric(sql), 0));
	}
	
	@Override
	public int getTypeForInvoiceLineTypeId(Connection conn, long invoiceLineTypeId) throws ServerArchipelException {
		final String sql = "select ilt.type from invoicelinetype ilt where ilt.invoicelinetype_id = " + invoiceLineTypeId;	
		return (ABSUtil.toInt(selectOneColumnGeneric(conn, sql), 0));
	}
}
