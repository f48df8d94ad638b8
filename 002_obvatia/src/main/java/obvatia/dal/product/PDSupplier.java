/*
 * Reads and writes supplier records in the SUPPLIER table and answers a set of supplier lookups.
 * The constructor fills the inherited CREATE, STORE, LOAD and REMOVE templates. create, store and
 * loadInfo then bind or read those placeholders by position, so the order of columns in each
 * template must match the order of the bind and read calls. The before and after hooks keep the
 * dependent data in step: address, contact persons, delivery days, supplier document and EDI
 * settings. On create, the address is written first, then the SUPPLIER row, then the dependents,
 * and finally the default delivery day reference. The query methods take the connection from
 * Transaction.getConnection(), pass errors to ExceptionHandlerServer and close cursors through
 * DbUtils.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierDocument;
import obvatia.bl.product.SupplierEDISettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDSupplierDelDays;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for Supplier rows. It holds three helper delegates for contact persons,
 * delivery days and EDI settings, and uses them while loading and saving.
 */
@Repository
public final class PDSupplier extends PersistenceDelegate<Supplier> implements IPDSupplier {

	/**
	 * CREATE names 32 columns and needs 32 placeholders, bound in the same order by create. It
	 * leaves out defaultdeliverydays and defaultsupplierdelday_id; updateDefaultSupplierDelDays
	 * sets those after the insert. STORE sets 33 columns and takes the key as its 34th
	 * placeholder.
	 */
	public PDSupplier() {
		CREATE = "insert into SUPPLIER (supplier_id, suppliernumber, name, fax, phone, email "
				+ "\t, website, address_id, creditornumber, orderformremark "
				+ "\t, currency_id, systemuser_id, timestamp, averageshipmentcosts, sendpurchaseorder"
				+ ",printpriceonpo, "
				+ " discountpercdays, discountwithindays, discountpercoverall, paymentterms, deliveryterms, country_id, "
				+ " filelayout, formlayout_id, finexport, suppliertype, supplyingstockroom_id,"
				+ " dateactive, dateinactive, "
				+ " shipmenttype_id, modificationsbysupplier, electronicdatatransfer) values ("
				+ getParams(32) + ")";
		STORE = "update SUPPLIER set suppliernumber = ?, name = ?, fax = ?, phone = ?, "
				+ " email = ?, website = ?, address_id = ?, creditornumber = ?, "
				+ " orderformremark = ?, currency_id = ?, systemuser_id = ?, timestamp = ?, "
				+ " averageshipmentcosts = ?, sendpurchaseorder = ?, printpriceonpo = ?, "
				+ " discountpercdays = ?, discountwithindays = ?, discountpercoverall = ?, paymentterms = ?, deliveryterms = ?, "
				+ " country_id = ?, filelayout = ? , formlayout_id = ?, finexport =?, suppliertype =?, supplyingstockroom_id =?, "
				+ "  defaultdeliverydays = ?, defaultsupplierdelday_id = ?, dateactive = ?, dateinactive = ?, "
				+ " shipmenttype_id = ?, modificationsbysupplier = ?, "
				+ " electronicdatatransfer = ? where supplier_id = ?";
		// The first selected column is supplier_id. loadInfo skips it because its index already
		// stands at 2 after binding the key. LOAD reads defaultsupplierdelday_id but not
		// defaultdeliverydays.
		LOAD = "select supplier_id, suppliernumber, name, fax, phone, email "
				+ "\t, website, address_id, creditornumber, orderformremark "
				+ "\t, currency_id, systemuser_id, timestamp, averageshipmentcosts, sendpurchaseorder, printpriceonpo, "
				+ " discountpercdays, discountwithindays, discountpercoverall, paymentterms, deliveryterms, country_id, "
				+ " filelayout, formlayout_id, finexport, suppliertype, supplyingstockroom_id, defaultsupplierdelday_id "
				+ " , dateactive, dateinactive, "
				+ " shipmenttype_id, modificationsbysupplier, electronicdatatransfer "
				+ " from SUPPLIER where supplier_id = ? ";
		// Deletes only the SUPPLIER row by key; no dependent table is named in this statement.
		REMOVE = "delete from SUPPLIER where supplier_id = ?";
	}

	/**
	 * Used by loadDetails to fetch the contact persons belonging to a supplier ID.
	 */
	private IPDContactPerson pdContactPerson;
	/**
	 * Used to create the default delivery days after an insert, to load a supplier's delivery day
	 * list, and to fill the default delivery day in loadInfo.
	 */
	private IPDSupplierDelDays pdSupplierDelDays;

	/**
	 * Looked up by supplier ID in actionsBeforeStorePO and loadDetails. EDI settings carry the
	 * supplier's own ID as their ID.
	 */
	private IPDSupplierEDISettings pdSupplierEDISettings;

	/**
	 * Runs after the SUPPLIER row is updated. It writes the address when one is set, then both
	 * lists keyed by the supplier ID. A supplier without an address leaves any earlier address row
	 * untouched here.
	 */
	@Override
	protected void actionsAfterStorePO(Supplier obj) throws ServerArchipelException {
		Supplier supplier = obj;
		Address address = obj.getAddress();
		if (address != null) {
			genericStore(address);
		}

		genericStoreAll(supplier.getID(), supplier.getAllContactPersons());

		genericStoreAll(supplier.getID(), supplier.getAllDelDays());
	}

	/**
	 * Runs with the ID that create has already put on the supplier. The delivery day list is
	 * stored before defaults are considered, and updateDefaultSupplierDelDays must come after
	 * both, so that it can find the 1-day row wherever it came from.
	 */
	@Override
	protected void actionsAfterCreatePO(Supplier obj) throws ServerArchipelException {
		Supplier supplier = obj;

		genericStoreAll(supplier.getID(), supplier.getAllContactPersons());
		genericStoreAll(supplier.getID(), supplier.getAllDelDays());

		// create the default delivery days
		if (supplier.getAllDelDays() != null && supplier.getAllDelDays().isEmpty()) {
			// Only a non-null empty list triggers the default rows. A null list skips them, and
			// the later update then finds a 1-day row only if one already exists.
			pdSupplierDelDays.createDefaultSupplierDelDays(supplier.getID());
		}

		// Points the new row at its 1-day SUPPLIERDELDAY entry; create did not write those two
		// columns.
		updateDefaultSupplierDelDays(supplier.getID());

		// create supplier document if needed
		if (supplier.getSupplierDocument() != null) {
			// The document needs the new supplier ID as its foreign key before it can be inserted.
			supplier.getSupplierDocument().setSupplierID(supplier.getID());
			genericCreate(supplier.getSupplierDocument());
		}

		if (supplier.getEdiSettings() != null) {
			// EDI settings are keyed by the supplier ID itself, so there is at most one such
			// object per supplier in this flow.
			supplier.getEdiSettings().setID(supplier.getID());
			genericCreate(supplier.getEdiSettings());
		}
	}

	/**
	 * Binds STORE positions 1 to 33 in column order, then the key as 34. Nullable strings and
	 * references become SQL NULL. Currency has no null branch, so a supplier must carry a currency
	 * before it is stored.
	 */
	@Override
	public void store(PreparedStatement stmt, Supplier supplier, long sysUserID) throws Exception {

		int index = 1;
		stmt.setInt(index++, supplier.getSupplierNumber());
		stmt.setString(index++, supplier.getName());
		String fax = supplier.getFax();
		if (fax == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, fax);
		}
		String phone = supplier.getPhone();
		if (phone == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, phone);
		}
		String email = supplier.getEMail();
		if (email == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, email);
		}
		String website = supplier.getWebSite();
		if (website == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, website);
		}
		Address address = supplier.getAddress();
		if (address == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, address.getID());
		}
		String creditorNumber = supplier.getCreditorNumber();
		if (creditorNumber == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, creditorNumber);
		}
		String remark = supplier.getOrderFormRemark();
		if (remark == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, remark);
		}
		stmt.setLong(index++, supplier.getCurrency().getID());
		stmt.setLong(index++, sysUserID);
		// Timestamp and systemuser_id are overwritten on every store with the current time and the
		// calling user.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, supplier.getAverageShipmentCost());
		stmt.setInt(index++, supplier.getSendPurchaseOrder());
		// Booleans are stored as "Y" or "N"; loadInfo turns "Y" back into true.
		stmt.setString(index++, supplier.isPrintPriceOnPO() ? "Y" : "N");
		stmt.setInt(index++, supplier.getDiscountPercDays());
		stmt.setInt(index++, supplier.getDiscountWithin());
		stmt.setInt(index++, supplier.getDiscountOverall());
		stmt.setString(index++, supplier.getPaymentTerms());
		stmt.setString(index++, supplier.getDeliveryTerms());
		Country country = supplier.getCountry();
		if (country == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, country.getID());
		}
		stmt.setInt(index++, supplier.getFileLayout());
		FormLayout formLayout = supplier.getFormLayout();
		if (formLayout == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, formLayout.getID());
		}
		stmt.setString(index++, supplier.isFinExport() ? "Y" : "N");
		stmt.setInt(index++, supplier.getSupplierType());

		StockRoom stockroom = supplier.getSupplyingStockroom();
		if (stockroom == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stockroom.getID());
		}

		SupplierDelDays sdd = supplier.getDeliveryDay();

		// Without a delivery day, or with the placeholder that loadInfo() builds when that column
		// is null, the supplier is stored with one default delivery day and no linked SUPPLIERDELDAY row.
		if (sdd != null && sdd.getID() != -1) {
			// Positions 27 and 28 of STORE: the days go to defaultdeliverydays and the ID goes to
			// defaultsupplierdelday_id.
			stmt.setInt(index++, sdd.getDays());
			stmt.setLong(index++, sdd.getID());
		} else {
			stmt.setInt(index++, 1);
			stmt.setNull(index++, Types.NUMERIC);
		}

		stmt.setDate(index++, supplier.getDateactive());
		stmt.setDate(index++, supplier.getDateinactive());

		ShipmentType shipmentType = supplier.getShipmentType();
		if (shipmentType == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, shipmentType.getID());
		}

		stmt.setInt(index++, supplier.getModificationsBySupplier());

		stmt.setInt(index++, supplier.getElectronicDataTransfer());

		// The key fills the where clause, which is the last placeholder.
		stmt.setLong(index++, supplier.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows means no SUPPLIER row has this ID. That case is raised as an
		// SQLException carrying NO_DATA_FOUND as the vendor code.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Syncs the supplier document and EDI settings before the row update. A document with an ID
	 * above -1 is stored directly. Otherwise the supplier's existing document of DOCUMENTTYPE 1 is
	 * looked up and its ID adopted, so the row is updated rather than a second one inserted; only
	 * when none exists is a new one created.
	 */
	@Override
	protected void actionsBeforeStorePO(Supplier supplier) throws ServerArchipelException {
		if (supplier.getSupplierDocument() != null) {
			if (supplier.getSupplierDocument().getID() > -1) {
				genericStore(supplier.getSupplierDocument());
			} else {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("SUPPLIER_ID", 1, supplier.getID(), 9);
				sc.addCondition("DOCUMENTTYPE", 1, 1, 9);
				// Only the first match is used; if there are several, the others are left
				// unchanged.
				ArrayList al = genericGetAll(sc, SupplierDocument.class);
				if (al.size() > 0) {
					supplier.getSupplierDocument().setID(((SupplierDocument) al.get(0)).getID());
					genericStore(supplier.getSupplierDocument());
				} else {
					genericCreate(supplier.getSupplierDocument());
				}
			}
		}

		// Fetched before the branch, because both the store-or-create choice and the removal
		// depend on whether a row exists.
		SupplierEDISettings existingEDISettings = pdSupplierEDISettings.getForSupplier(supplier.getID());

		if (supplier.getEdiSettings() != null) {

			if (existingEDISettings != null) {
				// Both branches set the ID to the supplier ID, so the EDI row stays keyed by its
				// supplier.
				supplier.getEdiSettings().setID(supplier.getID());
				genericStore(supplier.getEdiSettings());
			} else {
				supplier.getEdiSettings().setID(supplier.getID());
				genericCreate(supplier.getEdiSettings());
			}

		} else {
			if (existingEDISettings != null) {
				// Clearing the settings on the object deletes the stored row on the next store.
				genericRemove(supplier.getID(), SupplierEDISettings.class);
			}
		}

	}

	/**
	 * Returns a light list holding only ID, number and name. Filters come from sc: the mere
	 * presence of notDefinedForSupplier, product_id and sizedefinition_id as Long,
	 * supplyingstockroom_id as Long, and onlyactive as Boolean. A null sc returns every supplier.
	 */
	@Override
	public ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Supplier> ret = null;

		boolean notDefinedForSupplier = false;
		long product_id = -1;
		long sizedefinition_id = -1;
		long supplyingstockroom_id = -1;
		boolean onlyActive = false;

		Date currentdate = new Date(System.currentTimeMillis());

		if (sc != null) {
			// Only the presence of this condition counts; its value is never read.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("notDefinedForSupplier");
			if (co != null) {
				notDefinedForSupplier = true;
			}
			co = sc.getConditionForField("product_id");
			if (co != null) {
				// These casts run before the try block, so a value of another type throws
				// ClassCastException straight to the caller instead of passing through
				// ExceptionHandlerServer.
				product_id = (Long) co.value;
			}
			co = sc.getConditionForField("sizedefinition_id");
			if (co != null) {
				sizedefinition_id = (Long) co.value;
			}

		}
		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("supplyingstockroom_id");
			if (co != null) {
				supplyingstockroom_id = (Long) co.value;
			}
			co = sc.getConditionForField("onlyactive");
			if (co != null) {
				onlyActive = (Boolean) co.value;
			}
		}

		try {

			// "WHERE 1 = 1" lets each optional filter be appended with a leading "and", whichever
			// filters apply.
			String sqlStatement = "SELECT SUPPLIER_ID, suppliernumber, name FROM SUPPLIER WHERE 1 = 1 ";

			if (supplyingstockroom_id > 0) {
				// nvl maps NULL to -1, so suppliers with no supplying stockroom pass the filter.
				// With stockroom 5, a NULL row compares -1 != 5 and is kept, while a row with 5 is
				// dropped. A plain NULL != 5 would be unknown, and the row would be lost.
				sqlStatement += " and nvl(SUPPLYINGSTOCKROOM_ID, -1) != ? ";
			}

			// Applied only when the flag and both IDs are present; if the flag is set but one ID
			// is missing, the filter is silently left out.
			if (notDefinedForSupplier && product_id != -1 && sizedefinition_id != -1) {
				sqlStatement += " and SUPPLIER_ID not in "
						+ " (SELECT SUPPLIERPRODUCT.SUPPLIER_ID from SUPPLIERPRODUCT "
						+ "where   SUPPLIERPRODUCT.SIZEDEFINITION_ID = ? AND SUPPLIERPRODUCT.PRODUCT_ID = ? ) ";
			}

			if (onlyActive) {
				// Both ends are inclusive, so a supplier whose DATEINACTIVE is today is kept. A
				// NULL in either date column fails the comparison and excludes that supplier.
				sqlStatement += " and SUPPLIER.DATEACTIVE <= ? and  SUPPLIER.DATEINACTIVE >= ? ";
			}

			stmt = con.prepareStatement(sqlStatement);
			int i = 1;

			// Binding must follow the append order, because the positions shift with the active
			// filters. With only onlyActive, the dates take positions 1 and 2. With all filters,
			// the stockroom takes 1, size 2, product 3 and the dates 4 and 5.
			if (supplyingstockroom_id > 0) {
				stmt.setLong(i++, supplyingstockroom_id);
			}

			if (notDefinedForSupplier && product_id != -1 && sizedefinition_id != -1) {
				// same order as the placeholders: size definition first, then product
				stmt.setLong(i++, sizedefinition_id);
				stmt.setLong(i++, product_id);
			}

			if (onlyActive) {
				stmt.setDate(i++, currentdate);
				stmt.setDate(i++, currentdate);
			}

			rs = stmt.executeQuery();
			Supplier supplier = null;
			// The fetch size only sets the initial capacity; the list still grows as rows are
			// added.
			ret = new ArrayList<Supplier>(rs.getFetchSize());
			while (rs.next()) {
				i = 1;
				supplier = new Supplier(rs.getLong(i++));
				supplier.setSupplierNumber(rs.getInt(i++));
				supplier.setName(rs.getString(i++));
				ret.add(supplier);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// ret is still null if an exception happens before the list is built and the handler
		// returns normally.
		return ret;
	}

	/**
	 * Uses the same filter parsing and SQL shape as getCollectionForCombo, but selects only IDs
	 * and fills each supplier through the inherited load. The result holds full suppliers, and
	 * each row costs its own load call.
	 */
	@Override
	public ArrayList<Supplier> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Supplier> al = null;

		boolean notDefinedForSupplier = false;
		long product_id = -1;
		long sizedefinition_id = -1;
		long supplyingstockroom_id = -1;
		boolean onlyActive = false;

		Date currentdate = new Date(System.currentTimeMillis());

		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("notDefinedForSupplier");
			if (co != null) {
				notDefinedForSupplier = true;
			}
			co = sc.getConditionForField("product_id");
			if (co != null) {
				product_id = (Long) co.value;
			}
			co = sc.getConditionForField("sizedefinition_id");
			if (co != null) {
				sizedefinition_id = (Long) co.value;
			}

		}
		if (sc != null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("supplyingstockroom_id");
			if (co != null) {
				supplyingstockroom_id = (Long) co.value;
			}
			co = sc.getConditionForField("onlyactive");
			if (co != null) {
				onlyActive = (Boolean) co.value;
			}
		}

		try {

			// Same "1 = 1" base, so every optional filter below can start with "and".
			String sqlStatement = "SELECT SUPPLIER_ID FROM SUPPLIER WHERE 1 = 1 ";

			if (supplyingstockroom_id > 0) {
				// Same nvl rule: suppliers without a supplying stockroom are kept, and only those
				// whose stockroom equals the given ID are dropped.
				sqlStatement += " and nvl(SUPPLYINGSTOCKROOM_ID, -1) != ? ";
			}

			if (notDefinedForSupplier && product_id != -1 && sizedefinition_id != -1) {
				sqlStatement += " and SUPPLIER_ID not in (SELECT SUPPLIERPRODUCT.SUPPLIER_ID from SUPPLIERPRODUCT "
						+ "where   SUPPLIERPRODUCT.SIZEDEFINITION_ID = ? AND SUPPLIERPRODUCT.PRODUCT_ID = ? ) ";
			}

			if (onlyActive) {
				// Inclusive on both dates, matching getCollectionForCombo but not
				// getSupplierForCombo.
				sqlStatement += " and SUPPLIER.DATEACTIVE <= ? and  SUPPLIER.DATEINACTIVE >= ? ";
			}

			stmt = con.prepareStatement(sqlStatement);
			int i = 1;

			if (supplyingstockroom_id > 0) {
				stmt.setLong(i++, supplyingstockroom_id);
			}

			if (notDefinedForSupplier && product_id != -1 && sizedefinition_id != -1) {
				// same order as the placeholders: size definition first, then product
				stmt.setLong(i++, sizedefinition_id);
				stmt.setLong(i++, product_id);
			}

			if (onlyActive) {
				stmt.setDate(i++, currentdate);
				stmt.setDate(i++, currentdate);
			}

			rs = stmt.executeQuery();

			Supplier supplier = null;

			al = new ArrayList<Supplier>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				supplier = new Supplier(id);
				// Each supplier is loaded while the cursor over the IDs is still open.
				load(supplier);
				al.add(supplier);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Expects a supplier already filled by loadInfo, whose references are ID-only objects; this
	 * method fills them in. Address, form layout, stockroom and shipment type are skipped when
	 * null. It then replaces both lists and attaches the first type-1 document and any EDI
	 * settings.
	 */
	@Override
	public void loadDetails(Supplier obj) throws ServerArchipelException {
		Supplier supplier = obj;

		if (supplier.getAddress() != null) {

			genericLoadInfo(supplier.getAddress());
		}
		// Currency and country are passed on without the null check the other references get.
		genericLoadInfo(supplier.getCurrency());
		genericLoadInfo(supplier.getCountry());
		// Both lists are replaced with fresh loads by supplier ID, so any unsaved in-memory
		// entries are dropped.
		supplier.setAllContactPersons(pdContactPerson.loadAllForSupplier(supplier.getID()));
		supplier.setAllDelDays(pdSupplierDelDays.loadAllForSupplier(supplier.getID()));

		if (supplier.getFormLayout() != null) {
			genericLoadInfo(supplier.getFormLayout());
		}

		if (supplier.getSupplyingStockroom() != null) {
			genericLoadInfo(supplier.getSupplyingStockroom());
		}

		if (supplier.getShipmentType() != null) {
			genericLoadInfo(supplier.getShipmentType());
		}

		// load supplierDocument

		SelectionCriteria sc = new SelectionCriteria();
		// Same criteria as actionsBeforeStorePO, so loading and storing agree on which document
		// belongs to the supplier.
		sc.addCondition("SUPPLIER_ID", 1, supplier.getID(), 9);
		sc.addCondition("DOCUMENTTYPE", 1, 1, 9);
		ArrayList al = genericGetAll(sc, SupplierDocument.class);
		if (al.size() > 0) {
			supplier.setSupplierDocument((SupplierDocument) al.get(0));
		}

		// Sets null when no EDI row exists. actionsBeforeStorePO later reads null as "remove any
		// stored settings".
		supplier.setEdiSettings(pdSupplierEDISettings.getForSupplier(supplier.getID()));

	}

	/**
	 * Binds the key and copies the LOAD columns into the supplier in order. After the bind, index
	 * is 2, which is the suppliernumber column, so supplier_id is never re-read. A missing row
	 * raises an SQLException with NO_DATA_FOUND. Reference columns become ID-only objects or null.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Supplier obj) throws Exception {
		Supplier supplier = obj;
		ResultSet rs = null;
		try {
			int index = 1;
			stmt.setLong(index++, supplier.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				supplier.setSupplierNumber(rs.getInt(index++));
				supplier.setName(rs.getString(index++));
				String fax = rs.getString(index++);
				// wasNull reports only the most recent read, so it must be checked right after
				// each column.
				if (rs.wasNull()) {
					fax = null;
				}
				supplier.setFax(fax);
				String phone = rs.getString(index++);
				if (rs.wasNull()) {
					phone = null;
				}
				supplier.setPhone(phone);

				String email = rs.getString(index++);
				if (rs.wasNull()) {
					email = null;
				}
				supplier.setEMail(email);

				String website = rs.getString(index++);
				if (rs.wasNull()) {
					website = null;
				}
				supplier.setWebSite(website);

				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing address
				// from ID 0.
				long idAddress = rs.getLong(index++);
				if (rs.wasNull()) {
					supplier.setAddress(null);
				} else {
					supplier.setAddress(new Address(idAddress));
				}

				String creditorNumber = rs.getString(index++);
				if (rs.wasNull()) {
					creditorNumber = null;
				}
				supplier.setCreditorNumber(creditorNumber);

				String orderFormRemark = rs.getString(index++);
				if (rs.wasNull()) {
					orderFormRemark = null;
				}
				supplier.setOrderFormRemark(orderFormRemark);

				// There is no null check here: a NULL currency_id becomes a Currency with ID 0.
				supplier.setCurrency(new Currency(rs.getLong(index++)));
				supplier.setSystemUserID(rs.getLong(index++));
				supplier.setTimestamp(rs.getTimestamp(index++));

				supplier.setAverageShipmentCost(rs.getDouble(index++));
				supplier.setSendPurchaseOrder(rs.getInt(index++));
				// Any value other than "Y", including NULL, reads as false.
				supplier.setPrintPriceOnPO("Y".equals(rs.getString(index++)));

				supplier.setDiscountPercDays(rs.getInt(index++));
				supplier.setDiscountWithin(rs.getInt(index++));
				supplier.setDiscountOverall(rs.getInt(index++));
				supplier.setPaymentTerms(rs.getString(index++));
				supplier.setDeliveryTerms(rs.getString(index++));

				long countryID = rs.getLong(index++);
				if (rs.wasNull()) {
					supplier.setCountry(null);
				} else {
					supplier.setCountry(new Country(countryID));
				}

				supplier.setFileLayout(rs.getInt(index++));
				long idFormLayout = rs.getLong(index++);
				if (rs.wasNull()) {
					supplier.setFormLayout(null);
				} else {
					supplier.setFormLayout(new FormLayout(idFormLayout));
				}

				supplier.setFinExport(rs.getString(index++).equals("Y"));

				supplier.setSupplierType(rs.getInt(index++));

				long idSupplyingStockroom = rs.getLong(index++);
				if (rs.wasNull()) {
					supplier.setSupplyingStockroom(null);
				} else {
					supplier.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
				}

				// Only the reference ID is read here. The day count comes from the SUPPLIERDELDAY
				// row through pdSupplierDelDays, because LOAD does not select defaultdeliverydays.
				long supplierDelDaysID = rs.getLong(index++);

				SupplierDelDays sdd = new SupplierDelDays(supplierDelDaysID);
				if (!rs.wasNull()) {
					pdSupplierDelDays.loadInfo(sdd);
				} else {
					// Even a NULL reference yields a non-null delivery day object (ID -1, 1 day),
					// so callers never get null from getDeliveryDay after a load.
					sdd.setID(-1);
					sdd.setDays(1);
				}

				supplier.setDeliveryDay(sdd);

				// The dates come after the delivery day column, matching their place in LOAD.
				supplier.setDateactive(rs.getDate(index++));
				supplier.setDateinactive(rs.getDate(index++));

				long idShipmentType = rs.getLong(index++);
				if (rs.wasNull()) {
					supplier.setShipmentType(null);
				} else {
					supplier.setShipmentType(new ShipmentType(idShipmentType));
				}

				supplier.setModificationsBySupplier(rs.getInt(index++));

				supplier.setElectronicDataTransfer(rs.getInt(index++));

			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			// Only the result set is closed; the statement was passed in and is left to the
			// caller.
			DbUtils.close(rs);
		}
	}

	/**
	 * The address must be inserted first, because create binds address.getID() into address_id.
	 */
	@Override
	protected void actionsBeforeCreatePO(Supplier obj) throws ServerArchipelException {
		Supplier supplier = obj;
		// 1. create Address
		Address address = supplier.getAddress();
		if (address != null) {
			genericCreate(address);
		}
	}

	/**
	 * Takes a new key from getTableNextID for SUPPLIER and puts it on the object before any other
	 * bind, so the after-create hook can use it. It then binds the 32 CREATE placeholders in
	 * column order and returns the assigned ID.
	 */
	@Override
	public long create(PreparedStatement stmt, Supplier po, long sysUserID) throws Exception {

		Supplier supplier = po;

		int index = 1;
		long id = 0;

		id = getTableNextID(Transaction.getConnection(), "SUPPLIER");
		stmt.setLong(index++, id);
		po.setID(id);

		stmt.setInt(index++, supplier.getSupplierNumber());
		stmt.setString(index++, supplier.getName());
		String fax = supplier.getFax();
		if (fax == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, fax);
		}
		String phone = supplier.getPhone();
		if (phone == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, phone);
		}
		String email = supplier.getEMail();
		if (email == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, email);
		}
		String website = supplier.getWebSite();
		if (website == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, website);
		}
		Address address = supplier.getAddress();
		if (address == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, address.getID());
		}
		String creditorNumber = supplier.getCreditorNumber();
		if (creditorNumber == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, creditorNumber);
		}
		String remark = supplier.getOrderFormRemark();
		if (remark == null) {
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setString(index++, remark);
		}
		stmt.setLong(index++, supplier.getCurrency().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, supplier.getAverageShipmentCost());
		stmt.setInt(index++, supplier.getSendPurchaseOrder());
		stmt.setString(index++, supplier.isPrintPriceOnPO() ? "Y" : "N");
		stmt.setInt(index++, supplier.getDiscountPercDays());
		stmt.setInt(index++, supplier.getDiscountWithin());
		stmt.setInt(index++, supplier.getDiscountOverall());
		stmt.setString(index++, supplier.getPaymentTerms());
		stmt.setString(index++, supplier.getDeliveryTerms());
		// Country must be set on create; unlike store, there is no branch that writes NULL.
		stmt.setLong(index++, supplier.getCountry().getID());
		stmt.setInt(index++, supplier.getFileLayout());
		FormLayout formLayout = supplier.getFormLayout();
		if (formLayout == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, formLayout.getID());
		}

		stmt.setString(index++, supplier.isFinExport() ? "Y" : "N");
		stmt.setInt(index++, supplier.getSupplierType());
		StockRoom supplyingStockroom = supplier.getSupplyingStockroom();
		if (supplyingStockroom == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, supplyingStockroom.getID());
		}

		stmt.setDate(index++, supplier.getDateactive());
		stmt.setDate(index++, supplier.getDateinactive());
		ShipmentType shipmentType = supplier.getShipmentType();
		if (shipmentType == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, shipmentType.getID());
		}

		stmt.setInt(index++, supplier.getModificationsBySupplier());

		stmt.setInt(index++, supplier.getElectronicDataTransfer());

		// The execute result is ignored; success means only that no exception was thrown.
		stmt.execute();

		// po and supplier are the same object, so this is the ID assigned above.
		return supplier.getID();
	}

	/**
	 * Map from DTO field name to DB table and field name.
	 *
	 * @throws IllegalArgumentException
	 *             if we can't find a DB column for the passed in property.
	 */
	public static String getDBColumnByPropertyName(final String property) {

		// Matching is exact and case-sensitive, so "Name" or "suppliernumber" fall through to the
		// exception. A null property fails at this first equals call with a NullPointerException.
		if (property.equals("name")) {
			return "SUPPLIER.NAME";
		}

		if (property.equals("supplierNumber")) {
			return "SUPPLIER.SUPPLIERNUMBER";
		}

		throw new IllegalArgumentException("Wrong column property " + property);

	}

	/**
	 * Finds the stockroom that serves the current business unit with the lowest PRIORITY value,
	 * then the suppliers linked to it under buyer code "AC". The one with the lowest supplier
	 * number is wrapped with that stockroom; null is returned when none matches.
	 */
	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockRoomSupplier stockRoomSupplier = null;

		try {

			String sqlStatement = " SELECT SS.SUPPLIER_ID, SS.STOCKROOM_ID, S.SUPPLIERTYPE, S.SUPPLIERNUMBER, S.NAME, S.DATEACTIVE, S.DATEINACTIVE, "
					+ " S.SHIPMENTTYPE_ID "
					+ " FROM STOCKROOMSUPPLIER SS, SUPPLIER S WHERE "
					+ " SS.SUPPLIER_ID=S.SUPPLIER_ID AND SS.BUYERCODE = ? "
					+ " AND SS.STOCKROOM_ID= "
					+ " ( "
					+ "   SELECT SBU.STOCKROOM_ID "
					+ "   FROM STOCKROOMSSERVICINGBU SBU, BUSINESSUNIT BU "
					+ "   WHERE BU.BUSINESSUNIT_ID = SBU.BUSINESSUNIT_ID "
					+ "          AND BU.BUSINESSUNIT_ID = ? "
					+ "    AND SBU.PRIORITY="
					+ "      ( "
					+ "      SELECT MIN(SBU.PRIORITY) "
					+ "     FROM STOCKROOMSSERVICINGBU SBU, BUSINESSUNIT BU "
					+ "     WHERE BU.BUSINESSUNIT_ID = SBU.BUSINESSUNIT_ID "
					+ "            AND BU.BUSINESSUNIT_ID = ? "
					+ "    ) "
					+ "  ) "
					+ "  ORDER BY S.SUPPLIERNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Placeholder order: the buyer code, then the business unit ID once for each of the
			// two nested selects.
			stmt.setString(idx++, "AC");
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				// The wrapper is built in memory with ID -1 and holds only the supplier and
				// stockroom read from this row.
				stockRoomSupplier = new StockRoomSupplier(-1l);
				stockRoomSupplier.setSupplier(new Supplier(rs.getLong(1)));
				stockRoomSupplier.setStockroom(new StockRoom(rs.getLong(2)));
				stockRoomSupplier.getSupplier().setSupplierType(rs.getInt(3));
				stockRoomSupplier.getSupplier().setSupplierNumber(rs.getInt(4));
				stockRoomSupplier.getSupplier().setName(rs.getString(5));
				stockRoomSupplier.getSupplier().setDateactive(rs.getDate(6));
				stockRoomSupplier.getSupplier().setDateinactive(rs.getDate(7));
				long shipmentType_id = rs.getLong(8);
				// A NULL shipment type leaves the reference null instead of creating a
				// ShipmentType with ID 0.
				if (!rs.wasNull()) {
					stockRoomSupplier.getSupplier().setShipmentType(new ShipmentType(shipmentType_id));
				} else {
					stockRoomSupplier.getSupplier().setShipmentType(null);
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stockRoomSupplier;

	}

	/**
	 * Returns the default supplier from stockdefinitionperitem for the product, the ownership flag
	 * and the size. Customer and stockroom filters are optional. Null is returned when nothing
	 * matches, and only the first row is used.
	 */
	@Override
	public Supplier getSupplierForWorkOrderLine(long stockRoomID, long productID, boolean customerOwned,
			long customerID, long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;

		try {
			String sqlStatement = "select b.supplier_id, b.currency_id, b.suppliertype, "
					+ " (select srs.buyercode from stockroomsupplier srs where srs.supplier_id=b.supplier_id and srs.stockroom_id=a.stockroom_id ), "
					+ " b.suppliernumber, b.name, b.dateactive, b.dateinactive, a.stockroom_id "
					+ " from stockdefinitionperitem a, supplier b "
					+ " where   a.defaultsupplier_id = b.supplier_id and a.product_id = ? "
					+ " and a.customerowned = ? "
					+ " and a.sizedefinition_id = ? ";
			if (customerID > 0) {
				sqlStatement += " and a.customer_id = ? ";
			} else {
				// Without a positive customer ID, only rows whose customer_id is NULL or 0
				// qualify, as nvl turns NULL into 0.
				sqlStatement += " and nvl(a.customer_id, 0) = 0 ";
			}
			if (stockRoomID > 0) {
				sqlStatement += " and a.stockroom_id = ? ";
			} else {
				// Without a stockroom ID, the current business unit's stockroom with the lowest
				// priority is used. For example, with priorities 1 and 2, the priority-1 stockroom
				// is chosen.
				sqlStatement += " and a.stockroom_id = "
						+ " ( "
						+ " SELECT SBU.STOCKROOM_ID "
						+ " FROM  STOCKROOMSSERVICINGBU SBU "
						+ "  WHERE SBU.BUSINESSUNIT_ID = ? "
						+ " AND SBU.PRIORITY = "
						+ " ( "
						+ " SELECT MIN(PRIORITY) "
						+ " FROM STOCKROOMSSERVICINGBU SBU2 "
						+ " WHERE SBU2.BUSINESSUNIT_ID = ? "
						+ " ) "
						+ " ) ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// Binding order: product, Y/N flag, size, the optional customer, then either the
			// stockroom or the business unit twice, mirroring the clause order above.
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setString(idx++, (customerOwned ? "Y" : "N"));
			stmt.setLong(idx++, sizeDefinitionID);
			if (customerID > 0) {
				stmt.setLong(idx++, customerID);
			}
			if (stockRoomID > 0) {
				stmt.setLong(idx++, stockRoomID);
			} else {
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

			}
			rs = stmt.executeQuery();

			if (!rs.next()) {
				// Returns null here; the finally block still closes the cursor.
				return supplier;
			}
			int index = 1;
			supplier = new Supplier(rs.getLong(index++));
			supplier.setCurrency(new Currency(rs.getLong(index++)));
			supplier.setSupplierType(rs.getInt(index++));
			// The buyer code comes from the per-row subquery on STOCKROOMSUPPLIER for this
			// supplier and stockroom, and is null when no link exists.
			supplier.setBuyerCode(rs.getString(index++));
			supplier.setSupplierNumber(rs.getInt(index++));
			supplier.setName(rs.getString(index++));
			supplier.setDateactive(rs.getDate(index++));
			supplier.setDateinactive(rs.getDate(index++));
			// The supplying stockroom is set from stockdefinitionperitem's stockroom_id, not from
			// SUPPLIER.supplyingstockroom_id.
			supplier.setSupplyingStockroom(new StockRoom(rs.getLong(index++)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return supplier;
	}

	/**
	 * Counts STOCKROOMSUPPLIER links for the given stockroom and supplier pair.
	 */
	@Override
	public boolean existsStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException {
		long count = -1;

		String sqlString = " SELECT COUNT(1) FROM STOCKROOMSUPPLIER SS WHERE 1 = 1 ";

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SS.STOCKROOM_ID", 1, stockRoomID, 9);
		sc.addCondition("SS.SUPPLIER_ID", 1, supplierID, 9);

		count = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);

		// Only a positive count returns true, so the -1 fallback given to ABSUtil.toInt also gives
		// false.
		return count > 0;
	}

	/**
	 * Lists suppliers through their STOCKROOMSUPPLIER links, ordered by number. With no positive
	 * stockroom ID the stockroom filter drops away, and a supplier linked to several stockrooms
	 * then appears once per link. DATEINACTIVE is compared with a strict >, so a supplier inactive
	 * from today is excluded here but kept by getCollection. Returns an empty list rather than
	 * null when nothing matches.
	 */
	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Supplier> suppliers = new ArrayList<Supplier>();
		try {
			String sqlStatement = "select S.SUPPLIER_ID, S.SUPPLIERNUMBER, S.NAME, S.SUPPLIERTYPE "
					+ "  from STOCKROOMSUPPLIER SS, SUPPLIER S "
					+ " where SS.SUPPLIER_ID = S.SUPPLIER_ID "
					+ (stockRoomID > 0 ? "   and SS.STOCKROOM_ID = ? " : "")
					+ (onlyActive ? "   and S.DATEACTIVE <= ? "
							+ "   and S.DATEINACTIVE > ? " : "")
					+ " order by S.SUPPLIERNUMBER ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binding follows the same conditions that added the optional fragments, so positions
			// stay aligned.
			if (stockRoomID > 0) {
				stmt.setLong(idx++, stockRoomID);
			}
			if (onlyActive) {
				Date currentDate = new Date(System.currentTimeMillis());
				stmt.setDate(idx++, currentDate);
				stmt.setDate(idx++, currentDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				Supplier s = new Supplier(rs.getLong(idx++));
				s.setSupplierNumber(rs.getInt(idx++));
				s.setName(rs.getString(idx++));
				s.setSupplierType(rs.getInt(idx++));
				suppliers.add(s);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return suppliers;
	}

	/**
	 * Fills only the ID and number; returns null when the number is unknown. If several rows share
	 * the number, the first one returned wins.
	 */
	@Override
	public Supplier getSupplierByNumber(int supplierNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = " SELECT S.SUPPLIER_ID "
					+ " FROM SUPPLIER S WHERE S.SUPPLIERNUMBER = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, supplierNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Supplier s = new Supplier(rs.getLong(1));
				s.setSupplierNumber(supplierNumber);
				return s;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Lists internal suppliers linked to the stockroom that do not yet have an internal supply
	 * chain for the grade category. With a positive sdiID the check is against that stock
	 * definition; otherwise it is against chains in the same stockroom. Each supplier is fully
	 * loaded through loadInfo.
	 */
	@Override
	public ArrayList<Supplier> getAllInternalSuppliersForSupplyChains(long stockRoomID, long sdiID, int gradeCategory)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Supplier> suppliers = new ArrayList<Supplier>();
		try {
			String sqlStatement = "SELECT S.SUPPLIER_ID "
					+ "  FROM STOCKROOMSUPPLIER SRS, SUPPLIER S "
					+ " WHERE SRS.STOCKROOM_ID = ? "
					+ "   AND SRS.SUPPLIER_ID = S.SUPPLIER_ID "
					+ "   AND S.SUPPLIERTYPE = ? "
					+ "    AND NOT EXISTS "
					+ "       (SELECT 1 "
					+ "          FROM INTERNALSUPPLYCHAIN ISC "
					+ "         WHERE ISC.GRADECATEGORY = ? AND ISC.SUPPLIER_ID = S.SUPPLIER_ID "
					+ (sdiID > 0 ? " AND ISC.STOCKDEFINITIONPERITEM_ID = ? " : " AND ISC.STOCKROOM_ID = SRS.STOCKROOM_ID")
					+ ")\n ORDER BY S.SUPPLIERNUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Order: stockroom, supplier type, grade category, then sdiID only when its clause was
			// added.
			stmt.setLong(idx++, stockRoomID);
			stmt.setInt(idx++, 1); // Supplier type - internal
			stmt.setInt(idx++, gradeCategory);
			if (sdiID > 0) {
				stmt.setLong(idx++, sdiID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				Supplier s = new Supplier(rs.getLong(idx++));
				// Runs a separate load per supplier while the outer cursor stays open.
				loadInfo(s);
				suppliers.add(s);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return suppliers;
	}

	/**
	 * On success, returns two strings. The first is the first supplier of the given type whose
	 * supplying stockroom matches; the second is the first customer of that type whose ordering
	 * stockroom matches. Each is "number - name", or "" when absent. For example, supplier 120
	 * "North" with no customer gives ["120 - North", ""].
	 */
	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(final long stockRoomID, final int type)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			String sqlStatement = "SELECT S.SUPPLIERNUMBER, S.NAME "
					+ "  FROM SUPPLIER S WHERE S.SUPPLIERTYPE = ? "
					+ "   AND S.SUPPLYINGSTOCKROOM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setInt(idx++, type);
			stmt.setLong(idx++, stockRoomID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The number is read as a string and concatenated unchanged.
				result.add(rs.getString(1) + " - " + rs.getString(2));
			} else {
				result.add("");
			}
			// The first statement and result set are closed before their variables are reused;
			// finally only closes the second pair.
			stmt.close();
			rs.close();

			sqlStatement = "SELECT C.CUSTOMERNUMBER, C.NAME "
					+ "  FROM CUSTOMER C WHERE C.CUSTOMERTYPE = ? "
					+ "   AND C.ORDERINGSTOCKROOM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setInt(idx++, type);
			stmt.setLong(idx++, stockRoomID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result.add(rs.getString(1) + " - " + rs.getString(2));
			} else {
				result.add("");
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns -1 when no supplier row exists. Because getLong yields 0 for SQL NULL, a supplier
	 * without a supplying stockroom returns 0, so callers must handle both values.
	 */
	@Override
	public long getSupplyingStockroomForSupplier(long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long suppyingStockroomID = -1;
		try {
			String sqlStatement = "SELECT s.supplyingstockroom_id FROM supplier s WHERE s.supplier_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				suppyingStockroomID = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return suppyingStockroomID;
	}

	/**
	 * Finds the type-1 supplier whose supplying stockroom has the given code, and fills the
	 * supplier's number and name plus the stockroom's name. The code is copied from the argument,
	 * not read back. Only the first row is used, and null is returned when none matches.
	 */
	@Override
	public Supplier getInternalSupplierForStockroomCode(String stockroomCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;
		try {
			String sqlStatement = " SELECT s.supplier_id, s.suppliernumber, s.name, st.stockroom_id, st.name \n "
					+ " FROM supplier s, stockroom st \n"
					+ " WHERE s.supplyingstockroom_id = st.stockroom_id \n"
					+ "    AND s.suppliertype = ? \n"
					+ "   AND st.code = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			// The type is bound with setLong here, while getInternalSupplierForStockroom binds the
			// same value 1 with setInt.
			stmt.setLong(1, 1);
			stmt.setString(2, stockroomCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				supplier = new Supplier(rs.getLong(index++));

				supplier.setSupplierNumber(rs.getInt(index++));
				supplier.setName(rs.getString(index++));
				supplier.setSupplyingStockroom(new StockRoom(rs.getLong(index++)));
				supplier.getSupplyingStockroom().setName(rs.getString(index++));
				supplier.getSupplyingStockroom().setCode(stockroomCode);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return supplier;
	}

	/**
	 * The int type is widened to long on return. The result is -1 when the supplier is missing and
	 * 0 when its SUPPLIERTYPE is NULL.
	 */
	@Override
	public long getSupplierType(long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int supplierType = -1;
		try {
			String sqlStatement = "SELECT S.SUPPLIERTYPE FROM SUPPLIER S WHERE S.SUPPLIER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				supplierType = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return supplierType;

	}

	/**
	 * Lists suppliers of type 0 that are linked to the stockroom and have an aggregated supplier
	 * product size mapped to the given product and size. With no DISTINCT, a supplier appears once
	 * per matching combination of rows; for example, two linked AGGSUPPLIERPRODUCT rows return it
	 * twice.
	 */
	@Override
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID,
			long laundrySizeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Supplier> suppliers = new ArrayList<Supplier>();

		try {
			String sqlStatement = "select S.SUPPLIER_ID, \n"
					+ "       S.SUPPLIERNUMBER, \n"
					+ "       S.NAME, \n"
					+ "       S.SUPPLIERTYPE, \n"
					+ "       S.DATEACTIVE, \n"
					+ "       S.DATEINACTIVE \n"
					+ "  from SUPPLIER                 S, \n"
					+ "       STOCKROOMSUPPLIER        SS, \n"
					+ "       AGGSUPPLIERPRODUCT       AGSP, \n"
					+ "       AGGSUPPLIERPRODUCTSIZE   AGGSPS, \n" + "       PRODSIZEAGGSUPPLPRODSIZE PSPS \n"
					+ " where S.SUPPLIER_ID = SS.SUPPLIER_ID \n" + "   and S.SUPPLIER_ID = AGSP.SUPPLIER_ID \n"
					+ "   and AGSP.AGGSUPPLIERPRODUCT_ID = AGGSPS.AGGSUPPLIERPRODUCT_ID \n"
					+ "   and AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID = PSPS.AGGSUPPLIERPRODUCTSIZE_ID \n"
					+ "   and SS.STOCKROOM_ID = ? \n"
					+ "   and S.SUPPLIERTYPE = ?  \n"
					+ "   and PSPS.PRODUCT_ID = ? \n"
					+ "   and PSPS.SIZEDEFINITION_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, stockroomID);
			// Type 0 is bound here, while the internal lookups in this class bind 1.
			stmt.setInt(index++, 0);
			stmt.setLong(index++, laundryProductID);
			stmt.setLong(index++, laundrySizeID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				Supplier supplier = new Supplier(rs.getLong(index++));
				supplier.setSupplierNumber(rs.getInt(index++));
				supplier.setName(rs.getString(index++));
				supplier.setSupplierType(rs.getInt(index++));
				supplier.setDateactive(rs.getDate(index++));
				supplier.setDateinactive(rs.getDate(index++));
				suppliers.add(supplier);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return suppliers;
	}

	/**
	 * Returns the first type-1 supplier serving the stockroom, with its currency ID and exchange
	 * rate, or null. The inner join with CURRENCY drops a supplier whose currency row is missing.
	 */
	@Override
	public Supplier getInternalSupplierForStockroom(long stockroomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;

		try {
			String sqlStatement = "select S.SUPPLIER_ID, C.CURRENCY_ID, C.EXCHANGERATE \n" + "  from SUPPLIER S, CURRENCY C \n"
					+ " where S.CURRENCY_ID = C.CURRENCY_ID \n" + "   and S.SUPPLIERTYPE = ? \n"
					+ "   and S.SUPPLYINGSTOCKROOM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, 1);
			stmt.setLong(index++, stockroomID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				supplier = new Supplier(rs.getLong(index++));
				supplier.setCurrency(new Currency(rs.getLong(index++)));
				supplier.getCurrency().setExchangeRate(rs.getDouble(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return supplier;
	}

	/**
	 * Fills only the name and currency ID; returns null when the supplier row does not exist.
	 */
	@Override
	public Supplier getSupplierMinimalInfo(final long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;

		try {
			String sqlStatement = "select S.NAME, S.CURRENCY_ID \n" + "  from SUPPLIER S \n"
					+ " where S.SUPPLIER_ID =  ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				supplier = new Supplier(supplierID);
				supplier.setName(rs.getString(index++));
				supplier.setCurrency(new Currency(rs.getLong(index++)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return supplier;
	}

	/**
	 * This method must be invoked immediately after creation of the supplier
	 * 
	 * @param supplierID
	 * @throws ServerArchipelException
	 */
	private void updateDefaultSupplierDelDays(long supplierID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Sets defaultdeliverydays to 1 and points defaultsupplierdelday_id at the supplier's
			// SUPPLIERDELDAY row with DELIVERYDAYS 1. With no such row the reference becomes NULL.
			// The subquery must return at most one row, or the database rejects the update.
			String sqlStatement = " update SUPPLIER S "
					+ "set S.DEFAULTSUPPLIERDELDAY_ID = (select SD.SUPPLIERDELDAY_ID from SUPPLIERDELDAY SD where SD.SUPPLIER_ID = S.SUPPLIER_ID and SD.DELIVERYDAYS = 1), "
					+ "S.DEFAULTDELIVERYDAYS = 1 "
					+ " where S.SUPPLIER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, supplierID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when the owning supplier's default delivery days equals sdd's day count, or its default
	 * reference equals sdd's ID. For example, a supplier defaulting to 1 day matches any 1-day
	 * sdd, even one with another ID. sdd.getSupplier() must be set.
	 */
	@Override
	public boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareStatement("select 1 \n"
					+ "  from SUPPLIER SU \n"
					+ " where (SU.DEFAULTDELIVERYDAYS = ? or SU.DEFAULTSUPPLIERDELDAY_ID = ?) \n"
					+ "   and SU.SUPPLIER_ID = ?");
			stmt.setInt(1, sdd.getDays());
			stmt.setLong(2, sdd.getID());
			stmt.setLong(3, sdd.getSupplier().getID());

			rs = stmt.executeQuery();

			// The row check runs before finally closes the cursor.
			return rs.next();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "");
			// Returned when the handler returns normally, so the caller cannot tell an error from
			// "no match".
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
