/*
 * Maps containers between the CONTAINER table (plus its SECONDARYCONTAINER side table) and
 * Container objects or DTOs, and answers several narrower container queries. The constructor gives
 * the base class its insert, update, delete, single-row load and lock statements. loadInfo and
 * createOrStore then bind those statements by position, and loadDetails fills the referenced
 * objects afterwards. getCollection reads a fixed 56-column join into fully linked Container
 * objects, while dynamicGetCollection reads only the columns a SelectionCriteria marks visible and
 * returns DTOs. Methods that open their own statements take the connection from
 * Transaction.getConnection, close only the result set and statement, and pass exceptions to
 * ExceptionHandlerServer; where they have a result, they then return a fallback such as null, -1
 * or false.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.delivery.DTOContainer;
import obvatia.dto.pa.PAContainerDTO;
import obvatia.dto.ra.ContainerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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

/**
 * Persistence delegate for Container, registered as a Spring repository. The SQL texts come from
 * its static helpers, and the result-set positions in each reader must stay in step with those
 * texts.
 */
@Repository
public final class PDContainer extends PersistenceDelegate<Container> implements IPDContainer {
	/**
	 * Supplies getCustomerContainerOwner, which turns a customer id into the owner-customer id
	 * that getCollection and getContainersDifferenceForDeliveryNote filter on.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Loads the distribution point, or the distribution point link, with its related records in
	 * loadDetails.
	 */
	private IPDDistributionPoint pdDistributionPoint;

	/**
	 * Fills the inherited statement fields the base class uses to create, store, remove, load and
	 * lock a row, and sets the extra-column table that dynamic queries draw on.
	 */
	public PDContainer() {
		super();
		this.CREATE = this.getSQLInsert();
		this.STORE = this.getSQLUpdate();
		this.REMOVE = this.getSQLDelete();
		this.LOAD = this.getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = this.getLockAndGetUpdateInfo();
		// Each entry lists one or more visible-column indexes from getDBColumnNameByIndex,
		// followed by one extra SQL column that is fetched when any of those indexes is visible.
		// dynamicGetCollection reads extra k as extraColumns[k] in exactly this entry order, so
		// the entries and the reader's blocks must match. Example: entry 5, {18, 19, 28, 29, link
		// id}, fetches the last link id whenever the customer-link name or number, or the
		// department-link number or description, is shown. Entry 30 ties the container-type id to
		// column 16.
		this.additionalColumnsByRowNum = new Object[][]{{17, "CONTAINER.OWNERBUSINESSUNIT_ID"}, {17, "ownerBU.CODE"}, {17, "ownerBU.DESCRIPTION"}, {17, "CONTAINER.OWNERCUSTOMER_ID"}, {17, "ownerCust.NAME"}
				, {18, 19, 28, 29, "CONTAINER.LASTDISTRIBUTIONPOINT_LINK_ID"}, {18, 19, 28, 29, "DEPARTMENT_LINK.DEPARTMENT_LINK_ID"}, {18, 19, "CUSTOMER_LINK.CUSTOMER_LINK_ID"}, {18, "CUSTOMER_LINK.NAME"}, {19, "CUSTOMER_LINK.CUSTOMERNUMBER"}
				, {20, 21, "CONTAINER.LASTBUSINESSUNIT_ID"}, {20, "prevBU.CODE"}, {21, "prevBU.DESCRIPTION"}
				, {22, 23, 30, 31, "CONTAINER.DISTRIBUTIONPOINT_ID"}, {22, 23, 30, 31, "DISTRIBUTIONPOINT.DEPARTMENT_ID"}, {22, 23, "DEPARTMENT.CUSTOMER_ID"}, {22, "CUSTOMER.NAME"}, {23, "CUSTOMER.CUSTOMERNUMBER"}
				, {24, 25, "BU.BUSINESSUNIT_ID"}, {24, "BU.CODE"}, {25, "BU.DESCRIPTION"}
				, {26, "CONTAINER.PREVSTAY_ID"}, {26, "prevSTAY.FACTORYDESCRIPTION"}
				, {27, "CONTAINER.STAY_ID"}, {27, "STAY.FACTORYDESCRIPTION"}, {27, "STAY_DESC.DESCRIPTION"}
				, {28, "DEPARTMENT_LINK.DEPARTMENTNUMBER"}, {29, "DEPARTMENT_LINK.DESCRIPTION"}
				, {30, "DEPARTMENT.DEPARTMENTNUMBER"}, {31, "DEPARTMENT.DESCRIPTION"}
				, {16, "CONTAINER.CONTAINERTYPE_ID"}, {32, "actualSTAY.STAYNR"}
		};
	}

	/**
	 * Returns every matching container as a Container whose type, stay, owner, business units,
	 * distribution point chain and link chain are filled from one joined query. The optional
	 * "ownercustomer" condition is not handed to getSQLWhere; its value is resolved through
	 * pdCustomer and appended as a literal filter instead. As a side effect, the caller's
	 * SelectionCriteria loses that condition.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = this.getSQLSelectAll();
			long ownerCustomerID = 0L;
			// The condition value must be a Long. It is removed from sc so that getSQLWhere and
			// doBindVariables never see it, which keeps the placeholder count in step with the
			// binds.
			if (sc != null && sc.getConditionForField("ownercustomer") != null) {
				long customerID = (Long) sc.getConditionForField("ownercustomer").value;
				ownerCustomerID = this.pdCustomer.getCustomerContainerOwner(customerID);
				sc.removeCondition(sc.getConditionForField("ownercustomer"));
			}

			// This is null when no conditions remain. The select-all text already ends inside a
			// where clause, so further conditions are joined with AND.
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// A zero, whether from no condition or from a lookup that returned 0, adds no owner
			// filter. Example: customer 42 resolving to owner 7 appends "AND OWNERCUSTOMER_ID =
			// 7".
			if (ownerCustomerID > 0L) {
				sqlStatement = sqlStatement + " AND OWNERCUSTOMER_ID = " + String.valueOf(ownerCustomerID);
			}

			stmt = con.prepareStatement(sqlStatement);
			// The two language-id binds fill the only placeholders that come before the
			// where-clause ones, which is why criteria binding starts at position 3.
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(2, this.getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				this.doBindVariables(3, stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size serves only as the initial capacity; the list still grows as rows
			// arrive.
			al = new ArrayList(rs.getFetchSize());

			// The outer loop's body returns after the first pass, so the loop runs only once.
			while (true) {
				while (rs.next()) {
					// Positions 1 to 56 follow the select list of getSQLSelectAll one for one.
					// Adding or moving a column there shifts every later getter here.
					Container container = new Container(rs.getLong(1));
					container.setPrimaryID(rs.getString(2));
					container.setContainerType(new ContainerType(rs.getLong(3)));
					container.setTareWeight(rs.getDouble(4));
					long ownerCustomerKey = rs.getLong(5);
					// wasNull tells a null foreign key apart from id 0, so an absent reference
					// becomes null rather than an object with key 0. The same pattern repeats for
					// each nullable key below.
					if (rs.wasNull()) {
						container.setOwnerCustomer((Customer) null);
					} else {
						container.setOwnerCustomer(new Customer(ownerCustomerKey));
					}

					long ownerBuKey = rs.getLong(6);
					if (rs.wasNull()) {
						container.setOwnerBusinessUnit((BusinessUnit) null);
					} else {
						container.setOwnerBusinessUnit(new BusinessUnit(ownerBuKey));
					}

					container.setUsedByOtherBU("Y".equals(rs.getString(7)));
					container.setStay(new Stay(rs.getLong(8)));
					long distributionPointKey = rs.getLong(9);
					if (rs.wasNull()) {
						container.setDistributionPoint((DistributionPoint) null);
					} else {
						container.setDistributionPoint(new DistributionPoint(distributionPointKey));
					}

					long buKey = rs.getLong(10);
					if (rs.wasNull()) {
						container.setBusinessUnit((BusinessUnit) null);
					} else {
						container.setBusinessUnit(new BusinessUnit(buKey));
					}

					long prevStayKey = rs.getLong(11);
					if (rs.wasNull()) {
						container.setPrevStay((Stay) null);
					} else {
						container.setPrevStay(new Stay(prevStayKey));
					}

					container.setStayChangeDate(rs.getTimestamp(12));
					container.setLastInScanDate(rs.getTimestamp(13));
					container.setLastOutScanDate(rs.getTimestamp(14));
					container.setLastDisinfectionDate(rs.getTimestamp(15));
					long lastDistributionPointKey = rs.getLong(16);
					if (rs.wasNull()) {
						container.setLastDistributionPoint((DistributionPointLink) null);
					} else {
						container.setLastDistributionPoint(new DistributionPointLink(lastDistributionPointKey));
					}

					long lastBuKey = rs.getLong(17);
					if (rs.wasNull()) {
						container.setLastBusinessUnit((BusinessUnit) null);
					} else {
						container.setLastBusinessUnit(new BusinessUnit(lastBuKey));
					}

					container.setLastNoteNumber(rs.getLong(18));
					container.setNumberOfDesinfections(rs.getLong(19));
					container.setNumberOfShipments(rs.getLong(20));
					container.setNumberOfDaysAtCustPrev(rs.getLong(21));
					container.setDateActive(rs.getDate(22));
					container.setDateInactive(rs.getDate(23));
					container.setSystemUserID(rs.getLong(24));
					container.setTimestamp(rs.getTimestamp(25));
					container.setSecondaryID(rs.getString(26));
					// The container type and stay objects exist for every row, because the inner
					// joins to CONTAINERTYPE and STAY drop rows lacking either. That is why the
					// calls that fill them need no null check.
					container.getContainerType().setCode(rs.getString(27));
					container.getContainerType()
							.addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(),
									rs.getString(28)));
					// The joined owner columns are copied only when the owner key was present;
					// otherwise they are left unread.
					if (container.getOwnerCustomer() != null) {
						container.getOwnerCustomer().setNumber(rs.getLong(29));
						container.getOwnerCustomer().setName(rs.getString(30));
					}

					if (container.getOwnerBusinessUnit() != null) {
						container.getOwnerBusinessUnit().setCode(rs.getString(31));
						container.getOwnerBusinessUnit().setDescription(rs.getString(32));
					}

					container.getStay().setFactoryDescription(rs.getString(33));
					container.getStay()
							.addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(),
									rs.getString(34)));
					// Whenever the distribution point exists, Department and Customer objects are
					// created from columns 37 and 40; a null in those columns arrives as id 0.
					if (container.getDistributionPoint() != null) {
						container.getDistributionPoint().setDistributionPointNumber(rs.getLong(35));
						container.getDistributionPoint().setDescription(rs.getString(36));
						container.getDistributionPoint().setDepartment(new Department(rs.getLong(37)));
						container.getDistributionPoint().getDepartment().setNumber(rs.getLong(38));
						container.getDistributionPoint().getDepartment().setDescription(rs.getString(39));
						container.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(40)));
						container.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(41));
						container.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(42));
					}

					if (container.getPrevStay() != null) {
						container.getPrevStay().setFactoryDescription(rs.getString(43));
					}

					// The link chain mirrors the distribution point chain, using the *_LINK tables
					// joined from LASTDISTRIBUTIONPOINT_LINK_ID.
					if (container.getLastDistributionPoint() != null) {
						container.getLastDistributionPoint().setDistributionPointNumber(rs.getLong(44));
						container.getLastDistributionPoint().setDescription(rs.getString(45));
						container.getLastDistributionPoint().setDepartmentLink(new DepartmentLink(rs.getLong(46)));
						container.getLastDistributionPoint().getDepartmentLink().setDepartmentNumber(rs.getLong(47));
						container.getLastDistributionPoint().getDepartmentLink()
								.setDescription(rs.getString(48));
						container.getLastDistributionPoint().getDepartmentLink()
								.setCustomerLink(new CustomerLink(rs.getLong(49)));
						container.getLastDistributionPoint().getDepartmentLink().getCustomerLink()
								.setCustomerNumber(rs.getLong(50));
						container.getLastDistributionPoint().getDepartmentLink().getCustomerLink()
								.setName(rs.getString(51));
					}

					if (container.getBusinessUnit() != null) {
						container.getBusinessUnit().setCode(rs.getString(52));
						container.getBusinessUnit().setDescription(rs.getString(53));
					}

					if (container.getLastBusinessUnit() != null) {
						container.getLastBusinessUnit().setCode(rs.getString(54));
						container.getLastBusinessUnit().setDescription(rs.getString(55));
					}

					// PACKINGSTATUS is the last select column, after the prevBU pair.
					container.setPackingStatus(rs.getInt(56));
					al.add(container);
				}

				return al;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Translates a visible-column index into the SQL expression for that column. The indexes 0 to
	 * 34 match the columns array read in dynamicGetCollection, and any other index gives "". Index
	 * 17 falls back from the owner business unit description to the owner customer name through
	 * nvl, and 27 falls back from the stay description to the factory description. Indexes 33 and
	 * 34 are correlated counts that become flags.
	 */
	public String getDBColumnNameByIndex(int index) {
		switch (index) {
			case 0:
				return "CONTAINER.PRIMARYID";
			case 1:
				return "CONTAINER.TAREWEIGHT";
			case 2:
				return "CONTAINER.USEDBYOTHERBU";
			case 3:
				return "CONTAINER.STAYCHANGEDATE";
			case 4:
				return "CONTAINER.LASTINSCANDATE";
			case 5:
				return "CONTAINER.LASTOUTSCANDATE";
			case 6:
				return "CONTAINER.LASTDISINFECTIONDATE";
			case 7:
				return "CONTAINER.LASTNOTENUMBER";
			case 8:
				return "CONTAINER.NUMBEROFDISINFECTIONS";
			case 9:
				return "CONTAINER.NUMBEROFSHIPMENTS";
			case 10:
				return "CONTAINER.NUMBEROFDAYSATCUSTPREV";
			case 11:
				return "CONTAINER.DATEACTIVE";
			case 12:
				return "CONTAINER.DATEINACTIVE";
			case 13:
				return "SECONDARYCONTAINER.SECONDARYID";
			case 14:
				return "CONTAINER.SYSTEMUSER_ID";
			case 15:
				return "CONTAINER.TIMESTAMP";
			case 16:
				return "CONTAINERTYPE.CODE";
			case 17:
				return "nvl(ownerBU.DESCRIPTION, ownerCust.NAME)";
			case 18:
				return "CUSTOMER_LINK.NAME";
			case 19:
				return "CUSTOMER_LINK.CUSTOMERNUMBER";
			case 20:
				return "prevBU.CODE";
			case 21:
				return "prevBU.DESCRIPTION";
			case 22:
				return "CUSTOMER.NAME";
			case 23:
				return "CUSTOMER.CUSTOMERNUMBER";
			case 24:
				return "BU.CODE";
			case 25:
				return "BU.DESCRIPTION";
			case 26:
				return "prevSTAY.FACTORYDESCRIPTION";
			case 27:
				return "nvl(STAY_DESC.DESCRIPTION, STAY.FACTORYDESCRIPTION)";
			case 28:
				return "DEPARTMENT_LINK.DEPARTMENTNUMBER";
			case 29:
				return "DEPARTMENT_LINK.DESCRIPTION";
			case 30:
				return "DEPARTMENT.DEPARTMENTNUMBER";
			case 31:
				return "DEPARTMENT.DESCRIPTION";
			case 32:
				return "actualSTAY.STAYNR";
			case 33:
				return "(select count(1) from EXCHANGECART EC where EC.EXCHANGECART_ID = CONTAINER.CONTAINER_ID)";
			case 34:
				return "(select count(1) from EXCHANGECARTREPLACEMENT ECR where ECR.CONTAINER_ID = CONTAINER.CONTAINER_ID)";
		}

		return "";
	}

	/**
	 * Runs a caller-shaped query over the same joins as getCollection, plus actualSTAY, and
	 * returns DTOs made by DTOContainer.fromContainerToDTO. For a count select it returns a
	 * one-element list holding the count. Only the FROM and WHERE text is written here;
	 * prepareDynamicSql turns it into the executed statement, with CONTAINER.CONTAINER_ID passed
	 * for both of its key arguments and this delegate supplying column names.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		// This placeholder is replaced by a fresh Container for each row.
		Container container = new Container();
		try {
			String sqlStatement = " from CONTAINER  left outer join SECONDARYCONTAINER on (SECONDARYCONTAINER.CONTAINER_ID = CONTAINER.CONTAINER_ID) "
					+ this.getCFsDescription("CONTAINER.STAY_ID", "STAY")
					+ this.getCFsDescription("CONTAINER.CONTAINERTYPE_ID", "CONTAINERTYPE")
					+ "left outer join CUSTOMER ownerCust ON (ownerCust.CUSTOMER_ID = CONTAINER.OWNERCUSTOMER_ID) left outer join BUSINESSUNIT ownerBU ON (ownerBU.BUSINESSUNIT_ID = CONTAINER.OWNERBUSINESSUNIT_ID) left outer join DISTRIBUTIONPOINT_LINK ON (CONTAINER.LASTDISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT_LINK.DISTRIBUTIONPOINT_LINK_ID)  left outer join DEPARTMENT_LINK ON (DISTRIBUTIONPOINT_LINK.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID) left outer join CUSTOMER_LINK ON (DEPARTMENT_LINK.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID) left outer join DISTRIBUTIONPOINT ON (CONTAINER.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID)  left outer join DEPARTMENT ON (DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID) left outer join CUSTOMER ON (DEPARTMENT.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) left outer join STAY prevSTAY on (prevSTAY.STAY_ID = CONTAINER.PREVSTAY_ID)  left outer join STAY actualSTAY on (actualSTAY.STAY_ID = CONTAINER.STAY_ID) left outer join BUSINESSUNIT BU ON (BU.BUSINESSUNIT_ID = CONTAINER.BUSINESSUNIT_ID) left outer join BUSINESSUNIT prevBU ON (prevBU.BUSINESSUNIT_ID = CONTAINER.LASTBUSINESSUNIT_ID) , STAY, CONTAINERTYPE  where CONTAINER.STAY_ID = STAY.STAY_ID and CONTAINER.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID ";
			String whereClause = this.getSQLWhere(sc);
			if (whereClause != null) {
				sqlStatement = sqlStatement + " and " + whereClause;
			}

			// The 35 covers indexes 0 to 34 of getDBColumnNameByIndex. extraColumns holds one flag
			// per entry of additionalColumnsByRowNum.
			boolean[] columns = this.getVisibleColumns(sc, 35);
			boolean[] extraColumns = this.getVisibleAdditionalColumns(sc);

			String sqlToExecute = this.persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement,
					"CONTAINER.CONTAINER_ID", "CONTAINER.CONTAINER_ID", this);

			stmt = con.prepareStatement(sqlToExecute);
			// The same two language binds come first and the criteria binds start at 3.
			// doBindRowLoadVariables then adds its binds after the criteria.
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(2, this.getSession().getCurrentLanguage().getID());
			if (whereClause != null) {
				this.doBindVariables(3, stmt, sc);
			}

			this.doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			// For a count select, only the first column of the first row is returned, as a Long.
			if (this.isCountSelect(sc) && rs.next()) {
				al.add(rs.getLong(1));
				return al;
			}

			// Result columns arrive in a fixed order: the container id, then each visible extra
			// column in additionalColumnsByRowNum order, then each visible regular column in index
			// order. idx walks that order.
			while (rs.next()) {
				int idx = 1;
				long id = rs.getLong(idx++);
				container = new Container(id);
				// Every visible extra advances idx even when its value has nowhere to go, such as
				// an owner business unit code when the owner id was null. This keeps later
				// positions aligned, and the same rule holds in each block below.
				if (extraColumns[0]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setOwnerBusinessUnit(new BusinessUnit(id));
					} else {
						container.setOwnerBusinessUnit((BusinessUnit) null);
					}
				}

				if (extraColumns[1]) {
					if (container.getOwnerBusinessUnit() != null) {
						container.getOwnerBusinessUnit().setCode(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[2]) {
					if (container.getOwnerBusinessUnit() != null) {
						container.getOwnerBusinessUnit().setDescription(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[3]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setOwnerCustomer(new Customer(id));
					} else {
						container.setOwnerCustomer((Customer) null);
					}
				}

				if (extraColumns[4]) {
					if (container.getOwnerCustomer() != null) {
						container.getOwnerCustomer().setName(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[5]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setLastDistributionPoint(new DistributionPointLink(id));
					} else {
						container.setLastDistributionPoint((DistributionPointLink) null);
					}
				}

				// The department link id is consumed even when no last distribution point was set,
				// and it is attached only when one was.
				if (extraColumns[6]) {
					id = rs.getLong(idx++);
					if (container.getLastDistributionPoint() != null) {
						if (!rs.wasNull()) {
							container.getLastDistributionPoint().setDepartmentLink(new DepartmentLink(id));
						} else {
							container.getLastDistributionPoint().setDepartmentLink((DepartmentLink) null);
						}
					}
				}

				// Unlike the id blocks above, this one reads without wasNull, so a null customer
				// link id becomes a CustomerLink with id 0.
				if (extraColumns[7]) {
					if (container.getLastDistributionPoint() != null
							&& container.getLastDistributionPoint().getDepartmentLink() != null) {
						container.getLastDistributionPoint().getDepartmentLink()
								.setCustomerLink(new CustomerLink(rs.getLong(idx)));
					}

					++idx;
				}

				if (extraColumns[8]) {
					if (container.getLastDistributionPoint() != null
							&& container.getLastDistributionPoint().getDepartmentLink() != null && container
							.getLastDistributionPoint().getDepartmentLink().getCustomerLink() != null) {
						container.getLastDistributionPoint().getDepartmentLink().getCustomerLink()
								.setName(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[9]) {
					if (container.getLastDistributionPoint() != null
							&& container.getLastDistributionPoint().getDepartmentLink() != null && container
							.getLastDistributionPoint().getDepartmentLink().getCustomerLink() != null) {
						container.getLastDistributionPoint().getDepartmentLink().getCustomerLink()
								.setCustomerNumber(rs.getLong(idx));
					}

					++idx;
				}

				if (extraColumns[10]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setLastBusinessUnit(new BusinessUnit(id));
					} else {
						container.setLastBusinessUnit((BusinessUnit) null);
					}
				}

				if (extraColumns[11]) {
					if (container.getLastBusinessUnit() != null) {
						container.getLastBusinessUnit().setCode(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[12]) {
					if (container.getLastBusinessUnit() != null) {
						container.getLastBusinessUnit().setDescription(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[13]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setDistributionPoint(new DistributionPoint(id));
					} else {
						container.setDistributionPoint((DistributionPoint) null);
					}
				}

				if (extraColumns[14]) {
					if (container.getDistributionPoint() != null) {
						container.getDistributionPoint().setDepartment(new Department(rs.getLong(idx)));
					}

					++idx;
				}

				if (extraColumns[15]) {
					if (container.getDistributionPoint() != null
							&& container.getDistributionPoint().getDepartment() != null) {
						container.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx)));
					}

					++idx;
				}

				if (extraColumns[16]) {
					if (container.getDistributionPoint() != null
							&& container.getDistributionPoint().getDepartment() != null && container
							.getDistributionPoint().getDepartment().getCustomer() != null) {
						container.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[17]) {
					if (container.getDistributionPoint() != null
							&& container.getDistributionPoint().getDepartment() != null && container
							.getDistributionPoint().getDepartment().getCustomer() != null) {
						container.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(idx));
					}

					++idx;
				}

				if (extraColumns[18]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setBusinessUnit(new BusinessUnit(id));
					} else {
						container.setBusinessUnit((BusinessUnit) null);
					}
				}

				if (extraColumns[19]) {
					if (container.getBusinessUnit() != null) {
						container.getBusinessUnit().setCode(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[20]) {
					if (container.getBusinessUnit() != null) {
						container.getBusinessUnit().setDescription(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[21]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setPrevStay(new Stay(id));
					} else {
						container.setPrevStay((Stay) null);
					}
				}

				if (extraColumns[22]) {
					if (container.getPrevStay() != null) {
						container.getPrevStay().setFactoryDescription(rs.getString(idx));
					}

					++idx;
				}

				// Unlike in getCollection, the stay may end up null here, so the blocks that fill
				// it check first.
				if (extraColumns[23]) {
					id = rs.getLong(idx++);
					if (!rs.wasNull()) {
						container.setStay(new Stay(id));
					} else {
						container.setStay((Stay) null);
					}
				}

				if (extraColumns[24]) {
					if (container.getStay() != null) {
						container.getStay().setFactoryDescription(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[25]) {
					if (container.getStay() != null) {
						container.getStay().addDescription(
								new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(idx)));
					}

					++idx;
				}

				if (extraColumns[26]) {
					if (container.getLastDistributionPoint() != null
							&& container.getLastDistributionPoint().getDepartmentLink() != null) {
						container.getLastDistributionPoint().getDepartmentLink().setDepartmentNumber(rs.getLong(idx));
					}

					++idx;
				}

				if (extraColumns[27]) {
					if (container.getLastDistributionPoint() != null
							&& container.getLastDistributionPoint().getDepartmentLink() != null) {
						container.getLastDistributionPoint().getDepartmentLink().setDescription(rs.getString(idx));
					}

					++idx;
				}

				if (extraColumns[28]) {
					if (container.getDistributionPoint() != null
							&& container.getDistributionPoint().getDepartment() != null) {
						container.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx));
					}

					++idx;
				}

				if (extraColumns[29]) {
					if (container.getDistributionPoint() != null
							&& container.getDistributionPoint().getDepartment() != null) {
						container.getDistributionPoint().getDepartment().setDescription(rs.getString(idx));
					}

					++idx;
				}

				// Entry 30 is tied to column 16, so whenever the type code is visible, the
				// ContainerType already exists when setCode runs below.
				if (extraColumns[30]) {
					container.setContainerType(new ContainerType(rs.getLong(idx++)));
				}

				// When no stay id was loaded, an id-less Stay is created just to carry the number.
				if (extraColumns[31]) {
					int stayNr = rs.getInt(idx++);
					if (container.getStay() == null) {
						Stay st = new Stay();
						st.setStayNr(stayNr);
						container.setStay(st);
					} else {
						container.getStay().setStayNr(stayNr);
					}
				}

				if (columns[0]) {
					container.setPrimaryID(rs.getString(idx++));
				}

				if (columns[1]) {
					container.setTareWeight(rs.getDouble(idx++));
				}

				if (columns[2]) {
					container.setUsedByOtherBU("Y".equals(rs.getString(idx++)));
				}

				if (columns[3]) {
					container.setStayChangeDate(rs.getTimestamp(idx++));
				}

				if (columns[4]) {
					container.setLastInScanDate(rs.getTimestamp(idx++));
				}

				if (columns[5]) {
					container.setLastOutScanDate(rs.getTimestamp(idx++));
				}

				if (columns[6]) {
					container.setLastDisinfectionDate(rs.getTimestamp(idx++));
				}

				if (columns[7]) {
					container.setLastNoteNumber(rs.getLong(idx++));
				}

				if (columns[8]) {
					container.setNumberOfDesinfections(rs.getLong(idx++));
				}

				if (columns[9]) {
					container.setNumberOfShipments(rs.getLong(idx++));
				}

				if (columns[10]) {
					container.setNumberOfDaysAtCustPrev(rs.getLong(idx++));
				}

				if (columns[11]) {
					container.setDateActive(rs.getDate(idx++));
				}

				if (columns[12]) {
					container.setDateInactive(rs.getDate(idx++));
				}

				if (columns[13]) {
					container.setSecondaryID(rs.getString(idx++));
				}

				if (columns[14]) {
					container.setSystemUserID(rs.getLong(idx++));
				}

				if (columns[15]) {
					container.setTimestamp(rs.getTimestamp(idx++));
				}

				if (columns[16]) {
					container.getContainerType().setCode(rs.getString(idx++));
				}

				// Columns 17 to 32 occupy result positions but are not read here, because their
				// values arrive through the extra columns; idx simply skips them.
				for (int i = 17; i < 33; ++i) {
					if (columns[i]) {
						++idx;
					}
				}

				// Each count becomes true when at least one matching row exists; zero gives false.
				if (columns[33]) {
					container.setExchangeCart(rs.getInt(idx++) > 0);
				}

				if (columns[34]) {
					container.setExchangeCartReplacement(rs.getInt(idx++) > 0);
				}

				// The conversion uses the session's current language.
				al.add(DTOContainer.fromContainerToDTO(container, this.getSession().getCurrentLanguage()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Fills a container's own columns from the single-row statement after binding its id to the
	 * only placeholder. Reading starts at position 2 because position 1 is the id the container
	 * already holds. The order follows getSQLSelectOneRecord, where PACKINGSTATUS comes before
	 * SYSTEMUSER_ID and TIMESTAMP, unlike in getSQLSelectAll. A missing row raises
	 * NoDataFoundException, and since the statement belongs to the caller, only the result set is
	 * closed.
	 */
	public void loadInfo(PreparedStatement stmt, Container po) throws Exception {
		int index = 1;
		ResultSet rs = null;

		try {
			Container container = (Container) po;
			stmt.setLong(1, container.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 2;
				container.setPrimaryID(rs.getString(index++));
				long containerTypeKey = rs.getLong(index++);
				// The container type can be null here, since this query has no join that forces
				// it.
				if (rs.wasNull()) {
					container.setContainerType((ContainerType) null);
				} else {
					container.setContainerType(new ContainerType(containerTypeKey));
				}

				container.setTareWeight(rs.getDouble(index++));
				long ownerCustomerKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setOwnerCustomer((Customer) null);
				} else {
					container.setOwnerCustomer(new Customer(ownerCustomerKey));
				}

				long ownerBuKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setOwnerBusinessUnit((BusinessUnit) null);
				} else {
					container.setOwnerBusinessUnit(new BusinessUnit(ownerBuKey));
				}

				container.setUsedByOtherBU("Y".equals(rs.getString(index++)));
				long stayKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setStay((Stay) null);
				} else {
					container.setStay(new Stay(stayKey));
				}

				long distributionPointKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setDistributionPoint((DistributionPoint) null);
				} else {
					container.setDistributionPoint(new DistributionPoint(distributionPointKey));
				}

				long buKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setBusinessUnit((BusinessUnit) null);
				} else {
					container.setBusinessUnit(new BusinessUnit(buKey));
				}

				long prevStayKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setPrevStay((Stay) null);
				} else {
					container.setPrevStay(new Stay(prevStayKey));
				}

				container.setStayChangeDate(rs.getTimestamp(index++));
				container.setLastInScanDate(rs.getTimestamp(index++));
				container.setLastOutScanDate(rs.getTimestamp(index++));
				container.setLastDisinfectionDate(rs.getTimestamp(index++));
				long lastDistributionPointKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setLastDistributionPoint((DistributionPointLink) null);
				} else {
					container.setLastDistributionPoint(new DistributionPointLink(lastDistributionPointKey));
				}

				long lastBuKey = rs.getLong(index++);
				if (rs.wasNull()) {
					container.setLastBusinessUnit((BusinessUnit) null);
				} else {
					container.setLastBusinessUnit(new BusinessUnit(lastBuKey));
				}

				container.setLastNoteNumber(rs.getLong(index++));
				container.setNumberOfDesinfections(rs.getLong(index++));
				container.setNumberOfShipments(rs.getLong(index++));
				container.setNumberOfDaysAtCustPrev(rs.getLong(index++));
				container.setDateActive(rs.getDate(index++));
				container.setDateInactive(rs.getDate(index++));
				container.setPackingStatus(rs.getInt(index++));
				container.setSystemUserID(rs.getLong(index++));
				container.setTimestamp(rs.getTimestamp(index++));
			} else {
				throw new NoDataFoundException(
						"No data found while searching in table CONTAINER for id " + container.getID(), "");
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

		}

	}

	/**
	 * Fills in the references that loadInfo leaves as bare keys. The secondary id comes from
	 * SECONDARYCONTAINER, the owner and business units come through genericLoadInfo, and the
	 * distribution point and its link come through pdDistributionPoint. The stay and container
	 * type are passed without a null check, so a container reaching this method needs both.
	 */
	public void loadDetails(Container po) throws ServerArchipelException {
		Container container = po;
		container.setSecondaryID(this.getSecondaryID(container.getID()));
		if (container.getOwnerCustomer() != null) {
			this.genericLoadInfo(container.getOwnerCustomer());
		}

		if (container.getOwnerBusinessUnit() != null) {
			this.genericLoadInfo(container.getOwnerBusinessUnit());
		}

		if (container.getBusinessUnit() != null) {
			this.genericLoadInfo(container.getBusinessUnit());
		}

		if (container.getLastBusinessUnit() != null) {
			this.genericLoadInfo(container.getLastBusinessUnit());
		}

		if (container.getDistributionPoint() != null) {
			this.pdDistributionPoint.loadRelatedInfo(container.getDistributionPoint());
		}

		if (container.getLastDistributionPoint() != null) {
			this.pdDistributionPoint.loadRelatedInfoLink(container.getLastDistributionPoint());
		}

		this.genericLoadInfo(container.getStay());
		if (container.getPrevStay() != null) {
			this.genericLoadInfo(container.getPrevStay());
		}

		this.genericLoadInfo(container.getContainerType());
	}

	/**
	 * Binds one container to the insert or update statement and executes it, returning the new id
	 * on create and 0 on store. Both operations share one binding order. On create the new id
	 * takes position 1 and every value shifts up by one; on store the container id is bound last,
	 * for the where clause. Example: the insert binds 26 positions with TIMESTAMP at 26, while the
	 * update binds PRIMARYID at 1, TIMESTAMP at 25 and the id at 26.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0L;
		int index = 1;
		Container container = (Container) po;
		if (createOperation) {
			try {
				// A failure to obtain the next id surfaces as an SQLException carrying the
				// localized message rather than the original exception.
				id = this.getTableNextID(Transaction.getConnection(), "CONTAINER");
			} catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			// The id is set on the container before execute, so the container holds it even if the
			// insert then fails.
			container.setID(id);
			stmt.setLong(1, container.getID());
			++index;
		}

		stmt.setString(index++, container.getPrimaryID());
		// Each optional reference is bound as SQL NULL when absent. index is advanced after the
		// if/else, so both branches write the same position.
		if (container.getContainerType() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getContainerType().getID());
		}

		++index;
		stmt.setDouble(index++, container.getTareWeight());
		if (container.getOwnerCustomer() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getOwnerCustomer().getID());
		}

		++index;
		if (container.getOwnerBusinessUnit() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getOwnerBusinessUnit().getID());
		}

		++index;
		stmt.setString(index++, container.isUsedByOtherBU() ? "Y" : "N");
		if (container.getStay() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getStay().getID());
		}

		++index;
		if (container.getDistributionPoint() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getDistributionPoint().getID());
		}

		++index;
		if (container.getBusinessUnit() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getBusinessUnit().getID());
		}

		++index;
		if (container.getPrevStay() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getPrevStay().getID());
		}

		++index;
		stmt.setTimestamp(index++, container.getStayChangeDate());
		stmt.setTimestamp(index++, container.getLastInScanDate());
		stmt.setTimestamp(index++, container.getLastOutScanDate());
		stmt.setTimestamp(index++, container.getLastDisinfectionDate());
		if (container.getLastDistributionPoint() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getLastDistributionPoint().getID());
		}

		++index;
		if (container.getLastBusinessUnit() == null) {
			stmt.setNull(index, 2);
		} else {
			stmt.setLong(index, container.getLastBusinessUnit().getID());
		}

		++index;
		stmt.setLong(index++, container.getLastNoteNumber());
		stmt.setLong(index++, container.getNumberOfDesinfections());
		stmt.setLong(index++, container.getNumberOfShipments());
		stmt.setLong(index++, container.getNumberOfDaysAtCustPrev());
		stmt.setDate(index++, container.getDateActive());
		stmt.setDate(index++, container.getDateInactive());
		stmt.setInt(index++, container.getPackingStatus());
		// The row records the caller's user id and the current server time, not values held on the
		// container.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Only the update has a where-clause placeholder.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		stmt.execute();
		return id;
	}

	/**
	 * Delegates to createOrStore and returns the id that was assigned and set on the container.
	 */
	public long create(PreparedStatement stmt, Container po, long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Delegates to createOrStore; the returned 0 is discarded.
	 */
	public void store(PreparedStatement stmt, Container po, long sysUserID) throws Exception {
		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Builds the 56-column select that getCollection consumes by position. STAY and CONTAINERTYPE
	 * are joined in the where clause, so containers lacking either never appear, while all other
	 * references are outer joins that may come back null. The text ends inside a where clause, so
	 * callers append with AND. The literal holds no placeholders, so the two that callers bind
	 * with the language id sit in the getCFsDescription fragments.
	 */
	private static String getSQLSelectAll() {
		return "select CONTAINER.CONTAINER_ID, PRIMARYID, CONTAINER.CONTAINERTYPE_ID, TAREWEIGHT,  OWNERCUSTOMER_ID, OWNERBUSINESSUNIT_ID, USEDBYOTHERBU, CONTAINER.STAY_ID,  CONTAINER.DISTRIBUTIONPOINT_ID, CONTAINER.BUSINESSUNIT_ID, CONTAINER.PREVSTAY_ID, STAYCHANGEDATE,  LASTINSCANDATE, LASTOUTSCANDATE, LASTDISINFECTIONDATE, LASTDISTRIBUTIONPOINT_LINK_ID,  LASTBUSINESSUNIT_ID, LASTNOTENUMBER, NUMBEROFDISINFECTIONS, NUMBEROFSHIPMENTS,  NUMBEROFDAYSATCUSTPREV, CONTAINER.DATEACTIVE, CONTAINER.DATEINACTIVE, CONTAINER.SYSTEMUSER_ID,  CONTAINER.TIMESTAMP, SECONDARYID,  CONTAINERTYPE.CODE, CONTAINERTYPE_DESC.DESCRIPTION,  ownerCust.CUSTOMERNUMBER, ownerCust.NAME,  ownerBU.CODE, ownerBU.DESCRIPTION,  STAY.FACTORYDESCRIPTION, STAY_DESC.DESCRIPTION,  DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT.DESCRIPTION,  DEPARTMENT.DEPARTMENT_ID, DEPARTMENT.DEPARTMENTNUMBER, DEPARTMENT.DESCRIPTION,  CUSTOMER.CUSTOMER_ID, CUSTOMER.CUSTOMERNUMBER, CUSTOMER.NAME,  prevSTAY.FACTORYDESCRIPTION,  DISTRIBUTIONPOINT_LINK.DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT_LINK.DESCRIPTION,  DEPARTMENT_LINK.DEPARTMENT_LINK_ID, DEPARTMENT_LINK.DEPARTMENTNUMBER, DEPARTMENT_LINK.DESCRIPTION,  CUSTOMER_LINK.CUSTOMER_LINK_ID, CUSTOMER_LINK.CUSTOMERNUMBER, CUSTOMER_LINK.NAME,  BU.CODE, BU.DESCRIPTION,  prevBU.CODE, prevBU.DESCRIPTION, CONTAINER.PACKINGSTATUS from CONTAINER  left outer join SECONDARYCONTAINER on (SECONDARYCONTAINER.CONTAINER_ID = CONTAINER.CONTAINER_ID) "
				+ getCFsDescription("CONTAINER.STAY_ID", "STAY")
				+ getCFsDescription("CONTAINER.CONTAINERTYPE_ID", "CONTAINERTYPE")
				+ "left outer join CUSTOMER ownerCust ON (ownerCust.CUSTOMER_ID = CONTAINER.OWNERCUSTOMER_ID) left outer join BUSINESSUNIT ownerBU ON (ownerBU.BUSINESSUNIT_ID = CONTAINER.OWNERBUSINESSUNIT_ID) left outer join DISTRIBUTIONPOINT_LINK ON (CONTAINER.LASTDISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT_LINK.DISTRIBUTIONPOINT_LINK_ID)  left outer join DEPARTMENT_LINK ON (DISTRIBUTIONPOINT_LINK.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID) left outer join CUSTOMER_LINK ON (DEPARTMENT_LINK.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID) left outer join DISTRIBUTIONPOINT ON (CONTAINER.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID)  left outer join DEPARTMENT ON (DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID) left outer join CUSTOMER ON (DEPARTMENT.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) left outer join STAY prevSTAY on (prevSTAY.STAY_ID = CONTAINER.PREVSTAY_ID) left outer join BUSINESSUNIT BU ON (BU.BUSINESSUNIT_ID = CONTAINER.BUSINESSUNIT_ID) left outer join BUSINESSUNIT prevBU ON (prevBU.BUSINESSUNIT_ID = CONTAINER.LASTBUSINESSUNIT_ID) , STAY, CONTAINERTYPE  where CONTAINER.STAY_ID = STAY.STAY_ID and CONTAINER.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID ";
	}

	/**
	 * This is the single-row select that loadInfo reads: 26 columns with the id first.
	 */
	private static String getSQLSelectOneRecord() {
		return "select CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, TAREWEIGHT, OWNERCUSTOMER_ID, OWNERBUSINESSUNIT_ID, USEDBYOTHERBU, STAY_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, PREVSTAY_ID, STAYCHANGEDATE, LASTINSCANDATE, LASTOUTSCANDATE, LASTDISINFECTIONDATE, LASTDISTRIBUTIONPOINT_LINK_ID, LASTBUSINESSUNIT_ID, LASTNOTENUMBER, NUMBEROFDISINFECTIONS, NUMBEROFSHIPMENTS, NUMBEROFDAYSATCUSTPREV, DATEACTIVE, DATEINACTIVE, PACKINGSTATUS, SYSTEMUSER_ID,  TIMESTAMP from CONTAINER where CONTAINER_ID = ?";
	}

	/**
	 * The 26 listed columns match getParams(26), and createOrStore binds them in this order.
	 */
	private static String getSQLInsert() {
		return "insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, TAREWEIGHT, OWNERCUSTOMER_ID, OWNERBUSINESSUNIT_ID, USEDBYOTHERBU, STAY_ID, DISTRIBUTIONPOINT_ID, BUSINESSUNIT_ID, PREVSTAY_ID, STAYCHANGEDATE, LASTINSCANDATE, LASTOUTSCANDATE, LASTDISINFECTIONDATE, LASTDISTRIBUTIONPOINT_LINK_ID, LASTBUSINESSUNIT_ID, LASTNOTENUMBER, NUMBEROFDISINFECTIONS, NUMBEROFSHIPMENTS, NUMBEROFDAYSATCUSTPREV, DATEACTIVE, DATEINACTIVE, PACKINGSTATUS, SYSTEMUSER_ID, TIMESTAMP ) values ( "
				+ getParams(26) + " )";
	}

	/**
	 * Has 25 set placeholders followed by the id in the where clause, in the insert's order minus
	 * the id.
	 */
	private static String getSQLUpdate() {
		return "update CONTAINER set PRIMARYID = ?, CONTAINERTYPE_ID = ?, TAREWEIGHT = ?, OWNERCUSTOMER_ID = ?, OWNERBUSINESSUNIT_ID = ?, USEDBYOTHERBU = ?, STAY_ID = ?, DISTRIBUTIONPOINT_ID = ?, BUSINESSUNIT_ID = ?, PREVSTAY_ID = ?, STAYCHANGEDATE = ?, LASTINSCANDATE = ?, LASTOUTSCANDATE = ?, LASTDISINFECTIONDATE = ?, LASTDISTRIBUTIONPOINT_LINK_ID = ?, LASTBUSINESSUNIT_ID = ?, LASTNOTENUMBER = ?, NUMBEROFDISINFECTIONS = ?, NUMBEROFSHIPMENTS = ?, NUMBEROFDAYSATCUSTPREV = ?, DATEACTIVE = ?, DATEINACTIVE = ?, PACKINGSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where CONTAINER_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from CONTAINER where CONTAINER_ID = ? ";
	}

	/**
	 * Locks the row with FOR UPDATE for the rest of the transaction and returns the user id and
	 * timestamp last written to it.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CONTAINER where CONTAINER_ID = ? for update ";
	}

	/**
	 * Finds a container by id code, trying PRIMARYID first and then SECONDARYID, and loads it
	 * fully through load. It returns null when neither query matches or after a handled error, and
	 * only the first row of each query is used.
	 */
	public PersistentObject getContainer(String idCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select container_id from container where primaryid = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			Container container;
			if (rs.next()) {
				container = new Container(rs.getLong(1));
				this.load(container);
				return container;
			}

			// The first pair is closed before its variables are reused; the finally block then
			// closes whichever pair is current.
			DbUtils.close(rs, stmt);
			sqlStatement = "select container_id from secondarycontainer where secondaryid = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			container = new Container(rs.getLong(1));
			this.load(container);
			return container;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the first SECONDARYID found for the container, or null when there is none or after a
	 * handled error.
	 */
	public String getSecondaryID(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement("SELECT SECONDARYID FROM SECONDARYCONTAINER WHERE CONTAINER_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return !rs.next() ? null : rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Overwrites either the primary id on CONTAINER or the secondary id on SECONDARYCONTAINER, and
	 * stamps the session user and the current time on that row. When no secondary row exists, the
	 * update changes nothing and raises no error; addSecondaryID is what creates that row.
	 */
	public void changeIDCode(long id, String newIDCode, boolean isPrimary) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			String sqlStatement = "";
			if (isPrimary) {
				sqlStatement = "UPDATE CONTAINER SET PRIMARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE CONTAINER_ID = ? ";
			} else {
				sqlStatement = "UPDATE SECONDARYCONTAINER SET SECONDARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE CONTAINER_ID = ? ";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, newIDCode);
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, id);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Returns the container's PRIMARYID, or null when the id is unknown or after a handled error.
	 */
	public String getPrimaryID(long id) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			con = Transaction.getConnection();
			String sqlStatement = "SELECT PRIMARYID FROM CONTAINER WHERE CONTAINER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return !rs.next() ? null : rs.getString(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Inserts a new SECONDARYCONTAINER row stamped with the session user and the current time.
	 * Each call adds another row, and getSecondaryID reads only the first one found.
	 */
	public void addSecondaryID(long id, String newIDCode) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			String sqlStatement = " insert into SECONDARYCONTAINER (CONTAINER_ID, SECONDARYID, SYSTEMUSER_ID, TIMESTAMP) values ( ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.setString(2, newIDCode);
			stmt.setLong(3, this.getSysUserID());
			stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Maps a criteria property name to the column it filters on; unknown names give null, and a
	 * null name throws NullPointerException. "customer" is the customer reached through the
	 * current distribution point and department, and "lastcustomer" is the one reached through the
	 * last link chain. Both therefore need those joins in the query being filtered.
	 */
	public String getDBColumnByProperty(String property) {
		if (property.equals("businessUnit")) {
			return "CONTAINER.BUSINESSUNIT_ID";
		} else if (property.equals("ownerBusinessUnit")) {
			return "CONTAINER.OWNERBUSINESSUNIT_ID";
		} else if (property.equals("stay")) {
			return "CONTAINER.STAY_ID";
		} else if (property.equals("secondaryID")) {
			return "SECONDARYCONTAINER.SECONDARYID";
		} else if (property.equals("tareWeight")) {
			return "CONTAINER.TAREWEIGHT";
		} else if (property.equals("primaryID")) {
			return "CONTAINER.PRIMARYID";
		} else if (property.equals("customer")) {
			return "CUSTOMER.CUSTOMER_ID";
		} else if (property.equals("usedByOtherBU")) {
			return "CONTAINER.USEDBYOTHERBU";
		} else if (property.equals("lastInScanDate")) {
			return "CONTAINER.LASTINSCANDATE";
		} else if (property.equals("lastOutScanDate")) {
			return "CONTAINER.LASTOUTSCANDATE";
		} else if (property.equals("lastDisinfectionDate")) {
			return "CONTAINER.LASTDISINFECTIONDATE";
		} else if (property.equals("numberOfDesinfections")) {
			return "CONTAINER.NUMBEROFDISINFECTIONS";
		} else if (property.equals("numberOfShipments")) {
			return "CONTAINER.NUMBEROFSHIPMENTS";
		} else if (property.equals("numberOfDaysAtCustPrev")) {
			return "CONTAINER.NUMBEROFDAYSATCUSTPREV";
		} else if (property.equals("dateActive")) {
			return "CONTAINER.DATEACTIVE";
		} else if (property.equals("dateInactive")) {
			return "CONTAINER.DATEINACTIVE";
		} else if (property.equals("lastDistributionPoint")) {
			return "CONTAINER.LASTDISTRIBUTIONPOINT_LINK_ID";
		} else if (property.equals("stayNr")) {
			return "STAY.STAYNR";
		} else {
			return property.equals("lastcustomer") ? "CUSTOMER_LINK.CUSTOMER_LINK_ID" : null;
		}
	}

	/**
	 * Returns the id of a container matching sc, or -1 when nothing matches or after a handled
	 * error; with several matches only the first row counts. sc must be non-null. The
	 * "primaryORsecondaryID" condition is removed from the caller's sc and compared against both
	 * id columns.
	 */
	public long getContainerID(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// "WHERE 0 = 0" lets every later condition start with AND.
			String sqlStatement = "SELECT CONTAINER.CONTAINER_ID FROM CONTAINER LEFT OUTER JOIN SECONDARYCONTAINER ON CONTAINER.CONTAINER_ID = SECONDARYCONTAINER.CONTAINER_ID WHERE 0 = 0 ";
			SelectionCriteria.ConditionObject co = sc.getConditionForField("primaryORsecondaryID");
			String idCode = null;
			if (co != null) {
				idCode = (String) co.value;
				sc.removeCondition(co);
				sqlStatement = sqlStatement
						+ " AND (CONTAINER.PRIMARYID = ? OR  SECONDARYCONTAINER.SECONDARYID = ? ) ";
			}

			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			if (co != null) {
				stmt.setString(1, idCode);
				stmt.setString(2, idCode);
			}

			if (sqlWhere != null) {
				// the remaining criteria follow the two id placeholders only when they are present
				this.doBindVariables(co != null ? 3 : 1, stmt, sc);
			}

			rs = stmt.executeQuery();
			return !rs.next() ? -1L : rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Counts containers that are active today and have no owner business unit, whose last link
	 * chain leads to customerID as customer link, whose stay has the fixed type and is not the
	 * excluded stay number, and whose primary id is not in excludeContainers. Returns a
	 * two-element list: the count in the null-owner group first and the count in the non-null
	 * owner group second. Both are zero when nothing matches, and the result is null after a
	 * handled error.
	 */
	public ArrayList getContainersDifferenceForDeliveryNote(long customerID, ArrayList excludeContainers)
			throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count_1 = 0;
		int count_2 = 0;

		try {
			long ownerCustomerID = this.pdCustomer.getCustomerContainerOwner(customerID);
			con = Transaction.getConnection();
			String additWhere = "";
			if (excludeContainers != null && excludeContainers.size() > 0) {
				// The loop's update step appends "?" after each element, so three exclusions give
				// " and a.primaryid not in (?,?,?)".
				for (Iterator it = excludeContainers.iterator(); it.hasNext(); additWhere = additWhere + "?") {
					it.next();
					if (additWhere.equals("")) {
						additWhere = " and a.primaryid not in (";
					} else {
						additWhere = additWhere + ",";
					}
				}

				additWhere = additWhere + ")";
			}

			String sqlStatement = "select count(*),a.ownercustomer_id from container a, stay b, department_link c, distributionpoint_link d where a.dateactive <= ? and a.dateinactive >= ? and nvl(a.ownerbusinessunit_id, 0) = 0 and (a.ownercustomer_id = ? or nvl(a.ownercustomer_id, 0) = 0) and a.lastdistributionpoint_link_id = d.distributionpoint_link_id and d.department_link_id = c.department_link_id and c.customer_link_id = ? and a.stay_id = b.stay_id and b.staytype = ? and b.staynr <> ? "
					+ additWhere + " group by a.ownercustomer_id ";
			stmt = con.prepareStatement(sqlStatement);
			// Both bounds get today's date, so a container counts only when dateactive is on or
			// before today and dateinactive on or after it.
			stmt.setDate(1, new Date(System.currentTimeMillis()));
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			// Rows with no owner customer are admitted alongside those owned by the resolved owner
			// id.
			stmt.setLong(3, ownerCustomerID);
			stmt.setLong(4, customerID);
			stmt.setInt(5, 2);
			stmt.setInt(6, 20);
			if (excludeContainers != null && excludeContainers.size() > 0) {
				// The exclusions bind from position 7, after the six fixed parameters, in
				// iteration order and by toString.
				int paramIndex = 7;
				for (Object excluded : excludeContainers) {
					stmt.setString(paramIndex++, excluded.toString());
				}
			}
			rs = stmt.executeQuery();

			// The null-owner group goes to count_1 and any other group to count_2; if there are
			// several such groups, the last one read wins.
			while (rs.next()) {
				int count = rs.getInt(1);
				// The value is read only so that wasNull can test it.
				rs.getLong(2);
				if (rs.wasNull()) {
					count_1 = count;
					continue;
				}
				count_2 = count;
			}

			ArrayList all = new ArrayList();
			all.add(count_1);
			all.add(count_2);
			return all;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns true when the BUSINESSUNIT table has more than one row. The count query yields a
	 * single row, so with a count of 1 the loop calls next again, finds no row and returns false,
	 * while a count of 3 returns true at once. It also returns false after a handled error.
	 */
	public boolean hasMoreBU() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select count(*) from businessunit";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			int count;
			do {
				if (!rs.next()) {
					return false;
				}

				count = rs.getInt(1);
			} while (count <= 1);

			return true;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sums three sub-counts in one query selected from dual, each joining the packing note to its
	 * distribution point, department and customer. It returns false when no row comes back or
	 * after a handled error.
	 */
	public boolean checkOwnedCustomerForPackingAssistant(long packingNoteID, long customerOwnedID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select (select count(0)           from PACKINGNOTE       PN,                DISTRIBUTIONPOINT DP,                DEPARTMENT        DEP,                CUSTOMER          C          where PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID            AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID            AND DEP.CUSTOMER_ID = C.CUSTOMER_ID            and pn.packingnote_id = ?            and c.customer_id = ?) +        (select count(0)           from PACKINGNOTE       PN,                DISTRIBUTIONPOINT DP,                DEPARTMENT        DEP,                CUSTOMER          C,                Customer          D          where PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID            AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID            AND DEP.CUSTOMER_ID = C.CUSTOMER_ID            and pn.packingnote_id = ?            and d.customer_id = ?            and c.debtor_id = d.customer_id) +        (select count(0)           from PACKINGNOTE       PN,                DISTRIBUTIONPOINT DP,                DEPARTMENT        DEP,                CUSTOMER          C,                Customer          M          where PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID            AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID            AND DEP.CUSTOMER_ID = C.CUSTOMER_ID            and pn.packingnote_id = ?            and m.customer_id = ?            and c.masteraccount_id = m.customer_id)   from dual ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The six placeholders alternate packing note id and customer id, one pair per
			// sub-count.
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, customerOwnedID);
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, customerOwnedID);
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, customerOwnedID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			} else {
				int count = rs.getInt(1);
				// The three counts match the customer directly, as debtor and as master account;
				// any total above 0 gives true.
				return count <= 0 ? false : true;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Lists one ContainerDTO per id code for each container whose current distribution point's
	 * department has a customer id that appears as customer_link_id in a stop of the route
	 * control. The first half of the union yields primary ids and the second yields secondary ids,
	 * so a container with a secondary id gives two entries. Rows are ordered by customer and
	 * container type; an empty list means no match, and null means a handled error.
	 */
	public ArrayList<ContainerDTO> getContainersForRAExport(long routeControlID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContainerDTO> containers = new ArrayList();

		try {
			con = Transaction.getConnection();
			String sqlStatement = "select d.customer_id, \n       c.containertype_id,\n       c.primaryid containerID\n  from container c, \n       distributionpoint dp, \n       department d\n where dp.distributionpoint_id = c.distributionpoint_id\n   and d.department_id = dp.department_id\n   and d.customer_id in\n (select s.customer_link_id \n   from stop s\n  where s.routecontrol_id = ?) \n union all\n select d.customer_id, \n       c.containertype_id,\n       sc.secondaryid containerID\n  from container c, \n       secondarycontainer sc,\n       distributionpoint dp, \n       department d\n where dp.distributionpoint_id = c.distributionpoint_id\n   and d.department_id = dp.department_id\n   and sc.container_id = c.container_id\n   and d.customer_id in\n (select s.customer_link_id \n   from stop s\n  where s.routecontrol_id = ?) \n order by customer_id, \n         containertype_id  \n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);
			// The route control id is bound once for each half of the union.
			stmt.setLong(2, routeControlID);
			rs = stmt.executeQuery();

			ContainerDTO cont;
			// The loop's update step adds each filled DTO after the body has set its fields.
			for (cont = null; rs.next(); containers.add(cont)) {
				cont = new ContainerDTO();
				cont.setCustomerID(rs.getLong(1));
				cont.setContainerTypeID(rs.getLong(2));
				cont.setIDCode(rs.getString(3));
			}

			return containers;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sets the packing status and stamps the session user and the current time. An unknown id
	 * updates no rows and raises no error.
	 */
	public void updatePackingStatus(long containerID, int status) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			String sqlStatement = "";
			sqlStatement = "UPDATE CONTAINER SET PACKINGSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE CONTAINER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, status);
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, containerID);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Looks up a container by primary id together with the packing note whose NOTENUMBER equals
	 * its LASTNOTENUMBER, that note's status code and the name of the parking employee. It returns
	 * null when no container has that id, and when several notes match, only the first row is
	 * used. Because the joins are outer, a container with no such note still yields a DTO, with a
	 * null status and name and a plant department id of 0.
	 */
	public PAContainerDTO getContainerForPA(String containerPrimaryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PAContainerDTO paContainerDTO = null;

		try {
			String sqlStatement1 = "select C.PRIMARYID,\r\n       C.LASTNOTENUMBER,\r\n       S.CODE,\r\n       C.DATEACTIVE,\r\n       C.DATEINACTIVE,\r\n       PN.PLANTDEPARTMENT_ID,\r\n       PN.TIMESTAMP,\r\n       E.NAME\r\n  from CONTAINER C\r\n  left outer join PACKINGNOTE PN\r\n    on C.LASTNOTENUMBER = PN.NOTENUMBER\r\n  left outer join STATUS S\r\n    on S.STATUS_ID = PN.STATUS_ID\r\n  left outer join EMPLOYEE E\r\n    on PN.PARKEDBYEMPLOYEE_ID = E.EMPLOYEE_ID\r\n where C.PRIMARYID = ?";
			stmt = con.prepareStatement(sqlStatement1);
			int index = 1;
			stmt.setString(index++, containerPrimaryID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The index is reset because the same counter was used for binding.
				index = 1;
				paContainerDTO = new PAContainerDTO();
				paContainerDTO.setPrimaryID(rs.getString(index++));
				paContainerDTO.setLastNoteNumber(rs.getLong(index++));
				paContainerDTO.setPnStatus(rs.getString(index++));
				paContainerDTO.setDateActive(rs.getDate(index++));
				paContainerDTO.setDateInactive(rs.getDate(index++));
				paContainerDTO.setPNPlantDepartmentID(rs.getLong(index++));
				paContainerDTO.setDnTimestamp(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
				paContainerDTO.setEmployeeName(rs.getString(index++));
			}
		} catch (Exception e) {
			// If handle returns, the DTO may be null or only partly filled.
			ExceptionHandlerServer.handle(e);
			return paContainerDTO;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return paContainerDTO;
	}
}
