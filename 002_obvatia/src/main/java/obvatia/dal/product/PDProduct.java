/*
 * Persists products: the PRODUCT columns are bound and read in the one fixed order of FIELDS,
 * descriptions go through two DescriptionObjectPDHelper instances, and a PRODUCT_LINK row is kept
 * in step with the product's code and group. The statement strings set in the constructor (CREATE,
 * STORE, REMOVE, LOAD and the lock query) are fields of the base class, and create, store and
 * loadInfo receive a prepared statement to bind and run. After every create and store,
 * storeDetails writes the columns and tables beside the main row (EAN, tax, modification groups,
 * emblem, plant settings, sizes, finishing methods, washing processes, OR pack). The read side
 * ranges from paged dynamic selects and bundle-product lists to single-column lookups through
 * queryValue and queryLong, which return a default for a missing row or NULL. Most query helpers
 * pass failures to ExceptionHandlerServer and then return whatever they hold.
 */
package obvatia.dal.product;

import java.sql.Timestamp;
import javax.annotation.PostConstruct;
import obvatia.dal.DescriptionObjectPDHelper;
import org.springframework.beans.factory.annotation.Autowired;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.MRPCode;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.ors.DTOProductLotNumber;
import obvatia.dto.ors.DTOProductLotNumberDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Product (PRODUCT).
 */
@Repository
public class PDProduct extends PersistenceDelegate<Product> implements IPDProduct {

	/**
	 * The 63 columns of the main row. bindValues (from CODE on) and readDataIntoObject (from
	 * PRODUCT_ID on) walk them in exactly this order, and STORE lists the same columns without
	 * PRODUCT_ID, so adding or moving a column means changing all four together and the mark count
	 * in CREATE.
	 */
	private static final String FIELDS = "PRODUCT_ID,CODE,PRODUCTGROUP_ID,TYPEOFMERCHANDISE,ACTIVE,COLOR_ID,WASHINGPROCESS_ID,SOILCOUNTMETHOD,SIZETYPE_ID,PACKINGSEQUENCE,MATERIALMAINTENANCEPROTECTION,THEORETICALWEIGHT,WEIGHINGCATEGORY_ID,RECORDPASSIVESTOCK,LEGACYPRODUCTCODE,MODEL,FABRIC_ID,SUPPLIER_ID,ALTERNATIVESIZERESERVATION,ORPACKCONTENTSALLOWED,USEGRADECATEGORYDEFECT,DELIVERFROMONPICKLISTRSC_SN,FULFILLMENTGROUP,PERCENTAGEFIRSTDELIVERY,VOLUMEUNITS,LOTNUMBERREQUIRED,FINISHINGCODE_ID,PUTUPTYPE,PRODUCTRANKING_ID,MRPCODE_ID,LOSSTURNOVERGROUP_ID,PACKINGAMOUNT,OCCUPANCYRELATED,PACK,UNIQUEPOOLITEM,MAXCARTQTY,PACKINGGROUP,PACKINGPRODUCTTYPE,STOREACTIVESTOCKLOCATION,PACKTYPE,EXTRABAG,PARENTPRODUCT_ID,SALESONLY,SIZEBREAKDOWN,SHORTDESCRIPTION,RENTTURNOVERGROUP_ID,WASHTURNOVERGROUP_ID,REPLACEMENTTURNOVERGROUP_ID,SALESTURNOVERGROUP_ID,ADVANCETURNOVERGROUP_ID,CORRECTIONSTURNOVERGROUP_ID,WASHCOGTURNOVERGROUP_ID,LOANTURNOVERGROUP_ID,RENTNOTRETTURNOVERGROUP_ID,REGISTRATIONUNIT_ID,SYSTEMUSER_ID,TIMESTAMP,GARMENTSET,SPECIALSIZE,MAXWASHES,EXCHANGEMETHOD,BENCHMARKRELEVANT,OPTIMAFACTOR";

	/**
	 * Set by the constructor and pointed at PRODUCT_DESC by initialize; every description of the
	 * product itself is stored and loaded through it.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	/** the descriptions of the product's link row (PRODUCT_LINK_DESC), stored with those of the product */
	@Autowired
	private DescriptionObjectPDHelper pdLinkDescr;

	private IPDSupplier pdSupplier;

	private IPDTaxGroup pdTaxGroup;

	private IPDPlantProductSettings pdPlantProductSettings;

	private IPDProductSize pdProductSize;

	private IPDProductFinishingMethod pdProductFinishingMethod;

	private IPDProductORPack pdProductORPack;

	/** the product's tax group per country, in the columns that IPDTaxGroup.loadRelatedTaxGroups reads */
	private static final String LOAD_PRODUCTTAX = "select PRODUCTTAX.PRODUCT_ID, PRODUCTTAX.COUNTRY_ID, COUNTRY.CODE, PRODUCTTAX.TAXGROUP_ID,"
			+ " TAXGROUP.CODE, TAXGROUP.DESCRIPTION, COUNTRY.DEFINETAX, PRODUCTTAX.SYSTEMUSER_ID, PRODUCTTAX.TIMESTAMP"
			+ " from PRODUCTTAX left outer join TAXGROUP on PRODUCTTAX.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID, COUNTRY"
			+ " where PRODUCTTAX.PRODUCT_ID = ? and PRODUCTTAX.COUNTRY_ID = COUNTRY.COUNTRY_ID order by COUNTRY.CODE";

	/**
	 * The insert puts the keys (product, country) first, while MODIFY_PRODUCTTAX binds the tax
	 * group first and the keys last; both strings are handed to the tax group delegate together.
	 */
	private static final String ADD_PRODUCTTAX = "insert into PRODUCTTAX (PRODUCT_ID, COUNTRY_ID, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";

	private static final String MODIFY_PRODUCTTAX = "update PRODUCTTAX set TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and COUNTRY_ID = ?";

	@Autowired
	public PDProduct(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// One mark per FIELDS column: create binds PRODUCT_ID at 1 and bindValues the other 62 at
		// 2 to 63.
		CREATE = "insert into PRODUCT (" + FIELDS + ") values (" + getParams(63) + ")";
		// The columns follow FIELDS without PRODUCT_ID, which comes last in the where clause;
		// bindValues from 1 fills marks 1 to 62 and returns 63, the index store uses for the ID.
		STORE = "update PRODUCT set CODE = ?, PRODUCTGROUP_ID = ?, TYPEOFMERCHANDISE = ?, ACTIVE = ?, COLOR_ID = ?, WASHINGPROCESS_ID = ?, SOILCOUNTMETHOD = ?, SIZETYPE_ID = ?, PACKINGSEQUENCE = ?, MATERIALMAINTENANCEPROTECTION = ?, THEORETICALWEIGHT = ?, WEIGHINGCATEGORY_ID = ?, RECORDPASSIVESTOCK = ?, LEGACYPRODUCTCODE = ?, MODEL = ?, FABRIC_ID = ?, SUPPLIER_ID = ?, ALTERNATIVESIZERESERVATION = ?, ORPACKCONTENTSALLOWED = ?, USEGRADECATEGORYDEFECT = ?, DELIVERFROMONPICKLISTRSC_SN = ?, FULFILLMENTGROUP = ?, PERCENTAGEFIRSTDELIVERY = ?, VOLUMEUNITS = ?, LOTNUMBERREQUIRED = ?, FINISHINGCODE_ID = ?, PUTUPTYPE = ?, PRODUCTRANKING_ID = ?, MRPCODE_ID = ?, LOSSTURNOVERGROUP_ID = ?, PACKINGAMOUNT = ?, OCCUPANCYRELATED = ?, PACK = ?, UNIQUEPOOLITEM = ?, MAXCARTQTY = ?, PACKINGGROUP = ?, PACKINGPRODUCTTYPE = ?, STOREACTIVESTOCKLOCATION = ?, PACKTYPE = ?, EXTRABAG = ?, PARENTPRODUCT_ID = ?, SALESONLY = ?, SIZEBREAKDOWN = ?, SHORTDESCRIPTION = ?, RENTTURNOVERGROUP_ID = ?, WASHTURNOVERGROUP_ID = ?, REPLACEMENTTURNOVERGROUP_ID = ?, SALESTURNOVERGROUP_ID = ?, ADVANCETURNOVERGROUP_ID = ?, CORRECTIONSTURNOVERGROUP_ID = ?, WASHCOGTURNOVERGROUP_ID = ?, LOANTURNOVERGROUP_ID = ?, RENTNOTRETTURNOVERGROUP_ID = ?, REGISTRATIONUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, GARMENTSET = ?, SPECIALSIZE = ?, MAXWASHES = ?, EXCHANGEMETHOD = ?, BENCHMARKRELEVANT = ?, OPTIMAFACTOR = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where PRODUCT_ID = ?";
		TABLENAME = "PRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCT where PRODUCT_ID = ?";
		// The for update clause locks the product row until the transaction ends while reading who
		// changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCT where PRODUCT_ID = ? for update";
	}

	/**
	 * Runs after Spring has injected both helpers; each must know its description table before any
	 * description is stored or loaded.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("PRODUCT_DESC");
		pdLinkDescr.initialize("PRODUCT_LINK_DESC");
	}

	/**
	 * The ID is drawn from the table sequence before the insert and set on the object, so the
	 * description helpers, the link row and storeDetails all key on it. Order matters: the product
	 * row first, then its descriptions, then the link row, then the link descriptions (the same
	 * list of descriptions, under the same ID), then the detail tables.
	 */
	@Override
	public long create(PreparedStatement stmt, Product o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		// Both PRODUCT_LINK_ID and PRODUCT_ID get the new ID. A product without a group binds a
		// null group ID, the subselect finds no row and PRODUCTGROUPCODE is stored as null.
		SqlHelper.execute(CREATELINK, id, id, o.getCode(), o.getProductGroup() == null ? null : o.getProductGroup().getID(), sysUserID,
				new Timestamp(System.currentTimeMillis()));
		pdLinkDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		storeDetails(o, sysUserID);
		return id;
	}

	/**
	 * bindValues returns the index after the 62 value columns, 63, where the ID of the where
	 * clause goes.
	 */
	@Override
	public void store(PreparedStatement stmt, Product o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the product is gone; an SQLException with the NO_DATA_FOUND code is
		// thrown before any description, link or detail is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		// STORELINK finds the link row through PRODUCT_ID, so it reaches the row only while the
		// link still names this product.
		SqlHelper.execute(STORELINK, o.getCode(), o.getProductGroup() == null ? null : o.getProductGroup().getID(), sysUserID,
				new Timestamp(System.currentTimeMillis()), o.getID());
		pdLinkDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		storeDetails(o, sysUserID);
	}

	/**
	 * The link row keeps code and product group code of a product under the product's ID, which the rows that name the
	 * product (PRODUCT_LINK_ID) hold; it outlives the product, whose ID it then no longer holds.
	 */
	private static final String CREATELINK = "insert into PRODUCT_LINK (PRODUCT_LINK_ID, PRODUCT_ID, CODE, PRODUCTGROUPCODE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (?, ?, ?, (select CODE from PRODUCTGROUP where PRODUCTGROUP_ID = ?), ?, ?)";
	/**
	 * Keyed on PRODUCT_ID, not PRODUCT_LINK_ID; after actionsBeforeRemovePO has cleared PRODUCT_ID
	 * this update no longer reaches the row.
	 */
	private static final String STORELINK = "update PRODUCT_LINK set CODE = ?, PRODUCTGROUPCODE = (select CODE from PRODUCTGROUP where PRODUCTGROUP_ID = ?), "
			+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";

	/**
	 * Detaches the link row from the product by setting its PRODUCT_ID to null, with the current
	 * user and time, so that the product row can be deleted while the link row and the rows naming
	 * it stay.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		SqlHelper.execute("update PRODUCT_LINK set PRODUCT_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), id);
	}

	/**
	 * Stores what the product form sets beside the columns of PRODUCT: its EAN number and sort group, its tax group
	 * per country, its modification groups and emblem specification where it holds them (an emblem type of 0 or
	 * less removes the specification), the settings of the plants it was made active in (those flagged new), the
	 * sizes and finishing methods it holds by their flags (as the size tab and the Axapta import hand them over), the
	 * washing processes it holds and its OR pack settings where it holds them.
	 */
	private void storeDetails(Product o, long sysUserID) throws ServerArchipelException {
		// One timestamp is shared by all rows this call inserts, so they carry the same time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// EANNUMBER and PRODUCTSORTGROUP_ID are outside FIELDS and written here. An EAN of 0 or
		// less is stored as NULL, and loadInfo reads NULL back as 0, so 0 round-trips as "no EAN".
		SqlHelper.execute("update PRODUCT set EANNUMBER = ?, PRODUCTSORTGROUP_ID = ? where PRODUCT_ID = ?", o.getEANNumber() > 0 ? o.getEANNumber() : null,
				o.getProductSortGroup() == null ? null : o.getProductSortGroup().getID(), o.getID());
		// Unlike the lists below, the tax groups are handed over without a null check; the
		// delegate gets both statements and decides per country between update and insert.
		pdTaxGroup.updateORCreateRelatedTaxGroups(MODIFY_PRODUCTTAX, ADD_PRODUCTTAX, o.getID(), o.getTaxGroups());
		// A null list leaves the stored groups as they are. Any other list, even an empty one,
		// replaces them: all rows of the product are deleted and each group is inserted with its
		// sequence number, so an empty list removes every group.
		if (o.getAllModificationGroups() != null) {
			SqlHelper.execute("delete from PRODUCTMODIFICATIONGROUP where PRODUCT_ID = ?", o.getID());
			for (ProductModificationGroup group : o.getAllModificationGroups())
				SqlHelper.execute("insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
						o.getID(), group.getID(), group.getSequenceNumber(), sysUserID, now);
		}
		EmblemProduct ep = o.getEmblemProduct();
		if (ep != null) {
			// The emblem row is keyed by the product's ID. It is always deleted first, and a new
			// row is inserted only for an emblem type above 0, so a type of 0 leaves the product
			// without a specification.
			SqlHelper.execute("delete from EMBLEMPRODUCT where EMBLEMPRODUCT_ID = ?", o.getID());
			if (ep.getEmblemType() > 0)
				SqlHelper.execute("insert into EMBLEMPRODUCT (EMBLEMPRODUCT_ID, EMBLEMTYPE, EMBLEMFONT_ID, TEXTCOLOR_ID, BORDERCOLOR_ID, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?, ?, ?)", o.getID(), ep.getEmblemType(), ep.getFont() == null ? null : ep.getFont().getID(),
						ep.getTextColor() == null ? null : ep.getTextColor().getID(), ep.getBorderColor() == null ? null : ep.getBorderColor().getID(), sysUserID, now);
		}
		if (o.getPlantsProductSetting() != null) {
			// The list is untyped, so each element is cast; an element of another class would fail
			// here with a ClassCastException.
			for (Object settings : o.getPlantsProductSetting()) {
				PlantProductSettings pps = (PlantProductSettings) settings;
				// storeAll takes one plant ID and a list, so each setting goes alone in a list of
				// one under its own plant's ID; settings for three plants mean three calls.
				ArrayList<PlantProductSettings> one = new ArrayList<PlantProductSettings>();
				one.add(pps);
				pdPlantProductSettings.storeAll(pps.getPlant().getID(), one);
			}
		}
		// Each null list skips its table; the size and finishing method delegates receive the
		// product's ID and the whole list.
		if (o.getAllProductSizes() != null)
			pdProductSize.storeAll(o.getID(), o.getAllProductSizes());
		if (o.getAllProductFinishingMethods() != null)
			pdProductFinishingMethod.storeAll(o.getID(), o.getAllProductFinishingMethods());
		if (o.getAllProductWashingProcesses() != null)
			storeWashingProcesses(o.getID(), o.getAllProductWashingProcesses(), sysUserID);
		// The OR pack row is keyed by the product, so the pack takes the product's ID before the
		// delegate sees it; whether a row exists already decides between store and create.
		ProductORPack orPack = o.getProductORPack();
		if (orPack != null) {
			orPack.setID(o.getID());
			if (hasORPack(o.getID()))
				pdProductORPack.store(orPack);
			else
				pdProductORPack.create(orPack);
		}
	}

	private static boolean hasORPack(long productID) throws ServerArchipelException {
		// True when a PRODUCTORPACK row names the product; SqlHelper.row gives null for no row.
		return SqlHelper.row("select 1 from PRODUCTORPACK where PRODUCT_ID = ?", productID) != null;
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Product o, long sysUserID) throws SQLException {
		// Binding starts at CODE, the second FIELDS column. Each nullable reference is bound as a
		// NUMERIC NULL or its ID, and flags as "Y"/"N", except USEGRADECATEGORYDEFECT, which is
		// bound as 1/0, the form readDataIntoObject reads back.
		stmt.setString(idx++, o.getCode());
		if (o.getProductGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductGroup().getID());
		}
		stmt.setInt(idx++, o.getTypeOfMerchandise());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		if (o.getColor() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getColor().getID());
		}
		if (o.getWashingProcess() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWashingProcess().getID());
		}
		stmt.setInt(idx++, o.getSoilCountMethod());
		if (o.getSizeType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeType().getID());
		}
		stmt.setInt(idx++, o.getPackingSequence());
		stmt.setInt(idx++, o.getMaterialMaintenanceProtection());
		stmt.setDouble(idx++, o.getTheoreticalWeight());
		if (o.getWeighingCategory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWeighingCategory().getID());
		}
		stmt.setString(idx++, o.isRecordPassiveStock() ? "Y" : "N");
		stmt.setString(idx++, o.getLegacyProductCode());
		stmt.setString(idx++, o.isModel() ? "Y" : "N");
		if (o.getFabric() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFabric().getID());
		}
		if (o.getSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSupplier().getID());
		}
		stmt.setString(idx++, o.isAlternativeSizeReservation() ? "Y" : "N");
		stmt.setInt(idx++, o.getOrPackContentsAllowed());
		stmt.setInt(idx++, o.isUseGradeCategoryDefect() ? 1 : 0);
		stmt.setInt(idx++, o.getDeliverFromOnPickListRSCSN());
		stmt.setInt(idx++, o.getFulFillmentGroup());
		stmt.setInt(idx++, o.getPercentageFirstDelivery());
		stmt.setFloat(idx++, o.getVolumeUnits());
		stmt.setString(idx++, o.isLotNumberRequired() ? "Y" : "N");
		if (o.getFinishingCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingCode().getID());
		}
		stmt.setInt(idx++, o.getPutUpType());
		if (o.getProductRanking() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductRanking().getID());
		}
		if (o.getMrpCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getMrpCode().getID());
		}
		if (o.getLossTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getLossTurnoverGroup().getID());
		}
		// Bound as a short, matching the getShort that readDataIntoObject uses for PACKINGAMOUNT.
		stmt.setShort(idx++, o.getPackingAmount());
		stmt.setString(idx++, o.isOccupancyRelated() ? "Y" : "N");
		stmt.setString(idx++, o.isPack() ? "Y" : "N");
		stmt.setString(idx++, o.isUniquePoolItem() ? "Y" : "N");
		stmt.setInt(idx++, o.getMaxCartQty());
		stmt.setInt(idx++, o.getPackingGroup());
		stmt.setInt(idx++, o.getPackingProductType());
		stmt.setString(idx++, o.isStoreActiveStockLocation() ? "Y" : "N");
		stmt.setInt(idx++, o.getPackType());
		stmt.setString(idx++, o.isExtraBag() ? "Y" : "N");
		if (o.getParentProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getParentProduct().getID());
		}
		stmt.setString(idx++, o.isSalesOnly() ? "Y" : "N");
		stmt.setString(idx++, o.isSizeBreakDown() ? "Y" : "N");
		stmt.setString(idx++, o.getShortDescription());
		if (o.getRentTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRentTurnoverGroup().getID());
		}
		if (o.getWashTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWashTurnoverGroup().getID());
		}
		if (o.getReplacementTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReplacementTurnoverGroup().getID());
		}
		if (o.getSalesTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSalesTurnoverGroup().getID());
		}
		if (o.getAdvanceTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getAdvanceTurnoverGroup().getID());
		}
		if (o.getCorrectionsTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCorrectionsTurnoverGroup().getID());
		}
		if (o.getWashCOGTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWashCOGTurnoverGroup().getID());
		}
		if (o.getLoanTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getLoanTurnoverGroup().getID());
		}
		if (o.getRentNotRetTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRentNotRetTurnoverGroup().getID());
		}
		if (o.getRegistrationUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRegistrationUnit().getID());
		}
		// User and timestamp sit in the middle of the list (columns 56 and 57 of FIELDS), not at
		// the end, so their place must follow FIELDS; the time is the JVM clock at binding.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.isGarmentSet() ? "Y" : "N");
		stmt.setString(idx++, o.isSpecialSize() ? "Y" : "N");
		stmt.setInt(idx++, o.getMaxWashes());
		stmt.setInt(idx++, o.getExchangeMethod());
		stmt.setString(idx++, o.isBenchmarkRelevant() ? "Y" : "N");
		stmt.setInt(idx++, o.getOptimaFactor());
		// With idx 1 (store) this returns 63, and with idx 2 (create) it returns 64, after 62
		// bound values either way.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Product o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is LOAD, whose only mark is the product ID.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row becomes an SQLException with the NO_DATA_FOUND code, the same signal store
			// gives for a missing product.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The main row is read first; descriptions, emblem, tax groups, modification groups
			// and the EAN/sort group columns each take a further query. The OR pack is not loaded
			// here but by loadDetails.
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			o.setEmblemProduct(loadEmblemProduct(o.getID()));
			o.setTaxGroups(pdTaxGroup.loadRelatedTaxGroups(LOAD_PRODUCTTAX, o.getID()));
			o.setAllModificationGroups(loadAllModificationGroups(o.getID()));
			// A missing row or a NULL EAN gives 0 and a NULL sort group gives null, mirroring how
			// storeDetails writes them.
			Object[] row = SqlHelper.row("select EANNUMBER, PRODUCTSORTGROUP_ID from PRODUCT where PRODUCT_ID = ?", o.getID());
			o.setEANNumber(row == null || row[0] == null ? 0 : ((Number) row[0]).longValue());
			o.setProductSortGroup(row == null || row[1] == null ? null : new ProductSortGroup(((Number) row[1]).longValue()));
		} finally {
			// Only the result set is closed here; the statement was handed in and belongs to the
			// caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public void storeWashingProcesses(long productID, ArrayList washingProcesses, long sysUserID) throws ServerArchipelException {
		// Replaces the product's washing processes: all rows are deleted, then each process is
		// inserted, so an empty list removes them all. The timestamp here comes from the database
		// clock (SYSDATE), unlike the JVM time used elsewhere in this class.
		SqlHelper.execute("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?", productID);
		for (Object wp : washingProcesses)
			SqlHelper.execute("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, SYSDATE)",
					productID, ((WashingProcess) wp).getID(), sysUserID);
	}

	/** the product's OR pack settings, null for a product without them */
	@Override
	public void loadDetails(Product o) throws ServerArchipelException {
		// A pack object is created only when a PRODUCTORPACK row exists, and only then is it
		// loaded through the delegate.
		o.setProductORPack(hasORPack(o.getID()) ? new ProductORPack(o.getID()) : null);
		if (o.getProductORPack() != null)
			pdProductORPack.loadInfo(o.getProductORPack());
	}

	/** @return the emblem part of an emblem product, null for a product without one */
	private EmblemProduct loadEmblemProduct(long productID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select EMBLEMTYPE, EMBLEMFONT_ID, TEXTCOLOR_ID, BORDERCOLOR_ID from EMBLEMPRODUCT where EMBLEMPRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			// A product without an EMBLEMPRODUCT row gets null, the same state storeDetails leaves
			// for an emblem type of 0 or less.
			if (!rs.next()) {
				return null;
			}
			EmblemProduct ep = new EmblemProduct(productID);
			ep.setEmblemType(rs.getInt(1));
			// getLong gives 0 for NULL, so each wasNull check keeps a missing font or colour as
			// null rather than an object with ID 0.
			long fontID = rs.getLong(2);
			if (!rs.wasNull()) {
				ep.setFont(new EmblemFont());
				ep.getFont().setID(fontID);
			}
			long textColorID = rs.getLong(3);
			ep.setTextColor(rs.wasNull() ? null : new Color(textColorID));
			long borderColorID = rs.getLong(4);
			ep.setBorderColor(rs.wasNull() ? null : new Color(borderColorID));
			return ep;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Product o, int idx) throws SQLException {
		// Reads the 63 FIELDS columns in their order and returns idx plus 63; from 1 it returns
		// 64, the index where dynamicGetCollection finds its extra columns.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		// Each nullable reference is read as a number first and then checked with wasNull, since
		// getLong turns NULL into 0.
		long productGroupID = rs.getLong(idx++);
		o.setProductGroup(rs.wasNull() ? null : new ProductGroup(productGroupID));
		o.setTypeOfMerchandise(rs.getInt(idx++));
		// Any value other than "Y", including NULL, reads as false.
		o.setActive("Y".equals(rs.getString(idx++)));
		long colorID = rs.getLong(idx++);
		o.setColor(rs.wasNull() ? null : new Color(colorID));
		long washingProcessID = rs.getLong(idx++);
		o.setWashingProcess(rs.wasNull() ? null : new WashingProcess(washingProcessID));
		o.setSoilCountMethod(rs.getInt(idx++));
		long sizeTypeID = rs.getLong(idx++);
		o.setSizeType(rs.wasNull() ? null : new SizeType(sizeTypeID));
		o.setPackingSequence(rs.getInt(idx++));
		o.setMaterialMaintenanceProtection(rs.getInt(idx++));
		o.setTheoreticalWeight(rs.getDouble(idx++));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setRecordPassiveStock("Y".equals(rs.getString(idx++)));
		o.setLegacyProductCode(rs.getString(idx++));
		o.setModel("Y".equals(rs.getString(idx++)));
		long fabricID = rs.getLong(idx++);
		o.setFabric(rs.wasNull() ? null : new Fabric(fabricID));
		long supplierID = rs.getLong(idx++);
		o.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		o.setAlternativeSizeReservation("Y".equals(rs.getString(idx++)));
		o.setOrPackContentsAllowed(rs.getInt(idx++));
		// Read as 1/0, the form bindValues writes, not as "Y"/"N".
		o.setUseGradeCategoryDefect(rs.getInt(idx++) == 1);
		o.setDeliverFromOnPickListRSCSN(rs.getInt(idx++));
		o.setFulFillmentGroup(rs.getInt(idx++));
		o.setPercentageFirstDelivery(rs.getInt(idx++));
		o.setVolumeUnits(rs.getFloat(idx++));
		o.setLotNumberRequired("Y".equals(rs.getString(idx++)));
		long finishingCodeID = rs.getLong(idx++);
		o.setFinishingCode(rs.wasNull() ? null : new FinishingCode(finishingCodeID));
		o.setPutUpType(rs.getInt(idx++));
		long productRankingID = rs.getLong(idx++);
		o.setProductRanking(rs.wasNull() ? null : new ProductRanking(productRankingID));
		long mrpCodeID = rs.getLong(idx++);
		o.setMrpCode(rs.wasNull() ? null : new MRPCode(mrpCodeID));
		long lossTurnoverGroupID = rs.getLong(idx++);
		o.setLossTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(lossTurnoverGroupID));
		o.setPackingAmount(rs.getShort(idx++));
		o.setOccupancyRelated("Y".equals(rs.getString(idx++)));
		o.setPack("Y".equals(rs.getString(idx++)));
		o.setUniquePoolItem("Y".equals(rs.getString(idx++)));
		o.setMaxCartQty(rs.getInt(idx++));
		o.setPackingGroup(rs.getInt(idx++));
		o.setPackingProductType(rs.getInt(idx++));
		o.setStoreActiveStockLocation("Y".equals(rs.getString(idx++)));
		o.setPackType(rs.getInt(idx++));
		o.setExtraBag("Y".equals(rs.getString(idx++)));
		long parentProductID = rs.getLong(idx++);
		o.setParentProduct(rs.wasNull() ? null : new Product(parentProductID));
		o.setSalesOnly("Y".equals(rs.getString(idx++)));
		o.setSizeBreakDown("Y".equals(rs.getString(idx++)));
		o.setShortDescription(rs.getString(idx++));
		long rentTurnoverGroupID = rs.getLong(idx++);
		o.setRentTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(rentTurnoverGroupID));
		long washTurnoverGroupID = rs.getLong(idx++);
		o.setWashTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(washTurnoverGroupID));
		long replacementTurnoverGroupID = rs.getLong(idx++);
		o.setReplacementTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(replacementTurnoverGroupID));
		long salesTurnoverGroupID = rs.getLong(idx++);
		o.setSalesTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(salesTurnoverGroupID));
		long advanceTurnoverGroupID = rs.getLong(idx++);
		o.setAdvanceTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(advanceTurnoverGroupID));
		long correctionsTurnoverGroupID = rs.getLong(idx++);
		o.setCorrectionsTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(correctionsTurnoverGroupID));
		long washCOGTurnoverGroupID = rs.getLong(idx++);
		o.setWashCOGTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(washCOGTurnoverGroupID));
		long loanTurnoverGroupID = rs.getLong(idx++);
		o.setLoanTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(loanTurnoverGroupID));
		long rentNotRetTurnoverGroupID = rs.getLong(idx++);
		o.setRentNotRetTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(rentNotRetTurnoverGroupID));
		long registrationUnitID = rs.getLong(idx++);
		o.setRegistrationUnit(rs.wasNull() ? null : new RegistrationUnit(registrationUnitID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setGarmentSet("Y".equals(rs.getString(idx++)));
		o.setSpecialSize("Y".equals(rs.getString(idx++)));
		o.setMaxWashes(rs.getInt(idx++));
		o.setExchangeMethod(rs.getInt(idx++));
		o.setBenchmarkRelevant("Y".equals(rs.getString(idx++)));
		o.setOptimaFactor(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> result = new ArrayList<Product>();
		try {
			// getSQLWhere gives null when the criteria hold no conditions; only then are the where
			// clause and its bind variables left out.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product o = new Product();
				readDataIntoObject(rs, o, 1);
				// Descriptions are loaded with one more query for each product read.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// When handle returns, the list holds the products read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The products of the product table (ProductTable) with their description and their group's code and description;
	 * the flag selectOnlyForPlant (Y) keeps the products that have settings for the session's plant, the flag
	 * forCentralStockRoom adds the default stock room of those settings. The other conditions name the properties of
	 * getDBColumnByProperty. A count select (begin row 0) gives the number of rows, else the rows of the range by code.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Both flags are taken out of the criteria before getSQLWhere runs, so they never become
		// column conditions. forCentralStockRoom counts as set when present, whatever its value;
		// selectOnlyForPlant only when its value is "Y".
		SelectionCriteria.ConditionObject onlyForPlant = sc.getAndRemoveCondition("selectOnlyForPlant");
		boolean forPlant = onlyForPlant != null && "Y".equals(onlyForPlant.value);
		boolean forCentralStockRoom = sc.getAndRemoveCondition("forCentralStockRoom") != null;
		Language language = getSession().getCurrentLanguage();
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		String sqlWhere = getSQLWhere(sc);
		// The fixed "1 = 1" lets the where clause stand whether or not the plant exists-condition
		// and the criteria add anything.
		String fromWhere = " from PRODUCT where "
				+ (forPlant ? "exists (select 1 from PLANTPRODUCTSETTINGS PPS where PPS.PRODUCT_ID = PRODUCT.PRODUCT_ID and PPS.PLANT_ID = ?) and " : "")
				+ "1 = 1" + (sqlWhere != null ? " and " + sqlWhere : "");
		// The three scalar subselects add DESCRIPTION, PRODUCTGROUPCODE and
		// PRODUCTGROUPDESCRIPTION after the FIELDS columns; two of them take the language as a
		// mark.
		StringBuilder columns = new StringBuilder("select " + FIELDS
				+ ", (select DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = PRODUCT.PRODUCT_ID and D.LANGUAGE_ID = ?) DESCRIPTION"
				+ ", (select CODE from PRODUCTGROUP G where G.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID) PRODUCTGROUPCODE"
				+ ", (select DESCRIPTION from PRODUCTGROUP_DESC D where D.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID and D.LANGUAGE_ID = ?) PRODUCTGROUPDESCRIPTION");
		String[] stockRoomColumns = { "PPS.FIXEDSTOCKROOM", "S.STOCKROOM_ID", "S.CODE", "S.NAME" };
		// With the flag, four scalar subselects follow, aliased STOCKROOM0 to STOCKROOM3, each
		// reading one column of the plant's settings and their default stock room and each with
		// its own plant mark; without settings or a default stock room they give NULL.
		for (int i = 0; forCentralStockRoom && i < stockRoomColumns.length; i++)
			columns.append(", (select ").append(stockRoomColumns[i]).append(" from PLANTPRODUCTSETTINGS PPS left outer join STOCKROOM S on S.STOCKROOM_ID = PPS.DEFAULTSTOCKROOM_ID"
					+ " where PPS.PRODUCT_ID = PRODUCT.PRODUCT_ID and PPS.PLANT_ID = ?) STOCKROOM").append(i);
		String sqlStatement = persistenceDelegateHelper.prepareDynamicSql(sc, fromWhere, null, "PRODUCT.PRODUCT_ID", this,
				columns + fromWhere + " order by PRODUCT.CODE, PRODUCT.PRODUCT_ID");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Marks are bound in text order. With both flags and a normal select: 1 and 2 the
			// language, 3 to 6 the plant for the stock-room columns, 7 the plant for the
			// exists-condition, then the criteria from 8 on, then the row range.
			int index = 1;
			// the marks of the select list (none in a count select), then those of the where clause
			if (!isCountSelect(sc)) {
				stmt.setLong(index++, language.getID());
				stmt.setLong(index++, language.getID());
				for (int i = 0; forCentralStockRoom && i < stockRoomColumns.length; i++)
					stmt.setLong(index++, plantID);
			}
			if (forPlant)
				stmt.setLong(index++, plantID);
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			if (isCountSelect(sc)) {
				// A count select returns a list holding the one count, or an empty list when the
				// query gave no row.
				if (rs.next())
					result.add(Long.valueOf(rs.getLong(1)));
				return result;
			}
			while (rs.next()) {
				Product o = new Product();
				int idx = readDataIntoObject(rs, o, 1);
				// After FIELDS, idx is 64: the description is at 64, the group code at 65 and the
				// group description at 66, and the stock-room columns start at 67.
				o.setDescription(rs.getString(idx++));
				if (o.getProductGroup() != null) {
					o.getProductGroup().setCode(rs.getString(idx));
					o.getProductGroup().addDescription(new DescriptionObject('X', language, rs.getString(idx + 1)));
				}
				// The two group columns are skipped even for a product without a group, so the
				// stock-room columns stay at the same indexes.
				idx += 2;
				if (forCentralStockRoom) {
					o.setFixedStockRoom("Y".equals(rs.getString(idx++)));
					long stockRoomID = rs.getLong(idx++);
					// A NULL stock room ID leaves the default stock room unset; FIXEDSTOCKROOM is
					// still read, and NULL reads as false.
					if (!rs.wasNull())
						o.setDefaultStockroom(new StockRoom(stockRoomID, rs.getString(idx), rs.getString(idx + 1)));
				}
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * the selection criteria name columns by their own names or by their properties (productGroup the column
	 * PRODUCTGROUP_ID), a column of the product's group as productGroup.<property>
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// A property such as "productGroup.code" becomes a subselect on the product's group for
		// the column PDProductGroup maps "code" to.
		if (property.startsWith("productGroup.")) {
			return "(select " + PDProductGroup.getDBColumnByPropertyName(property.substring("productGroup.".length()))
					+ " from PRODUCTGROUP where PRODUCTGROUP.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID)";
		}
		String column = super.getDBColumnByProperty(property);
		// A property the base class cannot map is used as the column name itself, so conditions
		// may name columns directly.
		return column != null ? column : property;
	}

	/**
	 * Takes the filters on products out of the criteria (as the purchase request's ranking and MRP code lists send
	 * them): filterOnProductSupplier (the products' preferred supplier, none for -1), filterOnProductGroups (their
	 * groups, a list of IDs as "3,7,12"; none for a list without IDs), filterSDISupplier (a list of the stock room and the supplier, -1 for any: the
	 * products with a stock definition in the stock room, of that default supplier; or of the preferred supplier when
	 * both are given).
	 * @return the condition that a product (P) of the column meets them, its values added to params; null for none
	 */
	static String productFilters(SelectionCriteria sc, String column, List<Object> params) {
		// Each filter is removed from the criteria as it is read, so the caller's later
		// getSQLWhere does not see it again; a null sc yields no filter.
		SelectionCriteria.ConditionObject supplier = sc == null ? null : sc.getAndRemoveCondition("filterOnProductSupplier");
		SelectionCriteria.ConditionObject groups = sc == null ? null : sc.getAndRemoveCondition("filterOnProductGroups");
		SelectionCriteria.ConditionObject sdi = sc == null ? null : sc.getAndRemoveCondition("filterSDISupplier");
		if (supplier == null && groups == null && sdi == null)
			return null;
		// The correlation column is the given column minus a leading "alias." part: for
		// "L.PRODUCT_ID" the condition starts "exists (select 1 from PRODUCT P where P.PRODUCT_ID
		// = L.PRODUCT_ID".
		StringBuilder sql = new StringBuilder("exists (select 1 from PRODUCT P where P." + column.replaceFirst("^\\w+\\.", "") + " = " + column);
		long supplierID = supplier == null ? -1 : ((Number) supplier.value).longValue();
		if (groups != null) {
			String marks = "";
			// Only entries made of digits count, trimmed: "3, x,7" gives the marks "?, ?" and the
			// parameters 3 and 7. A list without any ID adds "1 = 0", which no product meets.
			for (String id : groups.value.toString().split(",")) {
				if (id.trim().matches("\\d+")) {
					marks += (marks.isEmpty() ? "?" : ", ?");
					params.add(Long.valueOf(id.trim()));
				}
			}
			sql.append(marks.isEmpty() ? " and 1 = 0" : " and P.PRODUCTGROUP_ID in (" + marks + ")");
		}
		List<?> stock = sdi == null ? null : (List<?>) sdi.value;
		// The stock filter applies only to a list of exactly two entries; any other size is
		// ignored and only the supplier filter remains.
		if (stock != null && stock.size() == 2) {
			// The default supplier is bound twice: once for the "? < 0" test that lets -1 match
			// any supplier, once for the comparison itself.
			long sdiSupplierID = ((Number) stock.get(1)).longValue();
			sql.append(" and (exists (select 1 from STOCKDEFINITIONPERITEM SDI where SDI.PRODUCT_ID = P.PRODUCT_ID and SDI.STOCKROOM_ID = ?"
					+ " and (? < 0 or SDI.DEFAULTSUPPLIER_ID = ?))").append(supplierID > 0 ? " or P.SUPPLIER_ID = ?)" : ")");
			params.add(((Number) stock.get(0)).longValue());
			params.add(sdiSupplierID);
			params.add(sdiSupplierID);
		} else if (supplierID > 0) {
			sql.append(" and P.SUPPLIER_ID = ?");
		}
		if (supplierID > 0)
			params.add(supplierID);
		// The closing parenthesis closes the "exists (" that opened the condition.
		return sql.append(')').toString();
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Product> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> result = new ArrayList<Product>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by setObject in the order given, one per mark.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product o = new Product();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** gives the customer the product group of the product (PRODUCTGROUPPERCUSTOMER) and the activity of the group (CUSTOMERACTIVITIES), processed and invoiced by the session's business unit, where the customer has them not yet */
	@Override
	public void createPgpcAndCustomerActivities(Product product, Customer customer) throws ServerArchipelException {
		// A missing product or one without a group gives -1, and then nothing is written.
		long groupID = queryLong("select PRODUCTGROUP_ID from PRODUCT where PRODUCT_ID = ?", -1, product.getID());
		if (groupID < 0)
			return;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The group is added for the customer, as active, only when the customer lacks it; an
		// existing row, active or not, is left unchanged.
		if (queryValue("select 1 from PRODUCTGROUPPERCUSTOMER where CUSTOMER_ID = ? and PRODUCTGROUP_ID = ?", customer.getID(), groupID) == null)
			update("insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, 'Y', ?, ?)",
					customer.getID(), groupID, getSysUserID(), now);
		long activityID = queryLong("select ACTIVITY_ID from PRODUCTGROUP where PRODUCTGROUP_ID = ?", -1, groupID);
		// Stops when the group has no activity or the customer already has that activity.
		if (activityID < 0 || queryValue("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ACTIVITY_ID = ?", customer.getID(), activityID) != null)
			return;
		// The session's business unit is stored as the process, internal processing and invoice
		// business unit alike.
		long buID = getSession().getCurrentBusinessUnit().getID();
		update("insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID, INVOICEBUSINESSUNIT_ID,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", customer.getID(), activityID, buID, buID, buID, getSysUserID(), now);
	}

	/**
	 * The products with each of their active sizes (one BundleProduct a size, ordered by product
	 * and size), or the product when productID is one; for a count select (begin row 0) the number of
	 * rows; else the rows of the range of the selection criteria, whose conditions name the columns
	 * PRODUCT_ID, CODE, SHORTDESCRIPTION, PACK, SIZEDEFINITION_ID and SIZECODE.
	 */
	@Override
	public ArrayList dynamicGetBundleProductsCollection(SelectionCriteria sc, long productID, String shortDesc, boolean distinct) throws ServerArchipelException {
		return bundleProducts(sc, -1, productID, shortDesc, distinct);
	}

	/** as dynamicGetBundleProductsCollection, over the product, size and finishing method lines of the customer's product list */
	@Override
	public ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria sc, long customerID, String shortDesc, boolean distinct) throws ServerArchipelException {
		return bundleProducts(sc, customerID, -1, shortDesc, distinct);
	}

	@Override
	public ArrayList<BundleProduct> getAllBundleProducts(long customerID, long productID, String shortDesc, boolean distinct) throws ServerArchipelException {
		return bundleProducts(null, customerID, productID, shortDesc, distinct);
	}

	/**
	 * The bundle products: of the customer's product list (with its finishing methods) when
	 * customerID is one, else of every active product (or the one of productID) with its active
	 * sizes; with the short description when one is given (as a pattern); each product, size and
	 * finishing method once when distinct. sc, when given, filters and pages them.
	 */
	private ArrayList bundleProducts(SelectionCriteria sc, long customerID, long productID, String shortDesc, boolean distinct) throws ServerArchipelException {
		// Two shapes of select. For a customer, the product list lines that are active (no
		// DATEINACTIVE or one in the future), with their finishing method when there is one.
		// Otherwise the products' sizes that are active (a NULL ACTIVE counts as active), filtered
		// to one product only when productID is above 0; the casts give the finishing method
		// columns a type, since that branch has no such join. Both shapes end with the same
		// activity and short description conditions.
		String sql = "select " + (distinct ? "distinct " : "") + "P.PRODUCT_ID, P.CODE, P.SHORTDESCRIPTION, P.PACK, SD.SIZEDEFINITION_ID, SD.CODE SIZECODE, "
				+ (customerID > 0 ? "FM.FINISHINGMETHOD_ID, FM.CODE FMCODE from PRODUCTLISTPERCUSTOMER L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID "
						+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID "
						+ "left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID "
						+ "where L.CUSTOMER_ID = ? and (L.DATEINACTIVE is null or L.DATEINACTIVE > SYSDATE)"
						: "cast(null as NUMBER(19)) FINISHINGMETHOD_ID, cast(null as VARCHAR2(255)) FMCODE from PRODUCT P "
								+ "join PRODUCTSIZE PS on PS.PRODUCT_ID = P.PRODUCT_ID and NVL(PS.ACTIVE, 'Y') = 'Y' "
								+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID where (? <= 0 or P.PRODUCT_ID = ?)")
				+ " and NVL(P.ACTIVE, 'Y') = 'Y' and (? is null or upper(P.SHORTDESCRIPTION) like upper(?))";
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		// Wrapping the select as BP lets the criteria name its output columns, such as SIZECODE,
		// and gives one order for every use.
		sql = "select * from (" + sql + ") BP" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE, PRODUCT_ID, SIZECODE, FMCODE";
		boolean count = sc != null && isCountSelect(sc);
		if (count) {
			sql = "select count(1) from (" + sql + ")";
		} else if (sc != null) {
			// The paging wrapper adds two marks, the upper bound on rownum first and the lower
			// bound on rnum second.
			sql = "select * from (select dynamicsql.*, rownum rnum from (" + sql + ") dynamicsql where rownum <= ?) where rnum >= ?";
		}
		ArrayList result = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int idx = 1;
			// Marks are bound in text order: the customer, or the product ID twice, then the
			// pattern twice, then the criteria, then the row range.
			if (customerID > 0) {
				stmt.setLong(idx++, customerID);
			} else {
				stmt.setLong(idx++, productID);
				stmt.setLong(idx++, productID);
			}
			// "shirt" becomes "%shirt%", matched upper case on both sides. A null or empty text
			// binds null, and "? is null" then lets every row through.
			String pattern = shortDesc == null || shortDesc.isEmpty() ? null : "%" + shortDesc + "%";
			stmt.setString(idx++, pattern);
			stmt.setString(idx++, pattern);
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (count) {
					// For a count select each row gives one count; the select yields a single row.
					result.add(Long.valueOf(rs.getLong(1)));
					continue;
				}
				BundleProduct bp = new BundleProduct(rs.getLong(1));
				bp.setCode(rs.getString(2));
				bp.setShortDescription(rs.getString(3));
				bp.setPack("Y".equals(rs.getString(4)));
				// Descriptions are loaded with one more query for each row.
				bp.setAllDescriptions(pdDescr.loadDescriptions(bp.getID()));
				ProductSize size = new ProductSize(rs.getLong(5));
				size.setCode(rs.getString(6));
				bp.addProductSize(size);
				// Without a customer the finishing method column is always NULL, so no finishing
				// method is added.
				long fmID = rs.getLong(7);
				if (!rs.wasNull()) {
					ProductFinishingMethod fm = new ProductFinishingMethod(fmID);
					fm.setCode(rs.getString(8));
					bp.addProductFinishingMethod(fm);
				}
				result.add(bp);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the products on the product lists of the customers, each once, by code */
	@Override
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		// idList turns the customer IDs into the text of the in list; an empty list gives "-1",
		// which keeps the statement valid.
		return select("select " + FIELDS + " from PRODUCT where PRODUCT_ID in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID in ("
				+ idList(customerIDs) + ")) order by CODE");
	}

	/** the products that the delivery history of the customers names, each once, by code */
	@Override
	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PRODUCT where PRODUCT_ID in (select PRODUCT_LINK_ID from DELIVERYHISTORY where CUSTOMER_LINK_ID in ("
				+ idList(customerIDs) + ")) order by CODE");
	}

	/** the products of the residential items of the customer's clients, with their descriptions in the session's language, by code */
	@Override
	public ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException {
		return residentialProducts(customerID, getSession().getCurrentLanguage().getID());
	}

	/** the active garments (type of merchandise 2) that are products of the contract, each once, by code */
	@Override
	public ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long contractID, int contractGarmentRentSpecification) throws ServerArchipelException {
		return select("select " + FIELDS + " from PRODUCT where TYPEOFMERCHANDISE = 2 and NVL(ACTIVE, 'Y') = 'Y' and PRODUCT_ID in "
				+ "(select PRODUCT_ID from CONTRACTPRODUCT where CONTRACT_ID = ?) order by CODE", contractID);
	}

	@Override
	public ArrayList<BundleProduct> getBundleProductsCollection(long productID, String shortDesc, boolean distinct) throws ServerArchipelException {
		return bundleProducts(null, -1, productID, shortDesc, distinct);
	}

	@Override
	public ArrayList<BundleProduct> getBundleProductsCollectionForCustomer(long customerID, String shortDesc, boolean distinct) throws ServerArchipelException {
		return bundleProducts(null, customerID, -1, shortDesc, distinct);
	}

	@Override
	public ArrayList getCollectionForProductLotNumber(long productID, String lotNumber, boolean showOnlyAvailable, long businessUnitID) throws ServerArchipelException {
		// the lot numbers received in stock per business unit, product and size (of the product and the business unit, -1
		// any; the lot number as a pattern, empty any); available: more received than packed into packs (LOTNUMBER of the
		// pack contents)
		ArrayList<DTOProductLotNumber> lots = new ArrayList<DTOProductLotNumber>();
		// The available quantity is the receipts of a business unit, product, size and lot, a NULL
		// quantity counting 1, minus the quantities packed into pack contents of the same product,
		// size and lot, again NULL counting 1. Receipts of 10 and NULL with packs of 4 give 11 - 4
		// = 7. The description falls back to the short description. A non-empty lot number is used
		// as given in the like, so it matches as a pattern only with its own wildcards.
		for (Object[] r : SqlHelper.rows("select R.PROCESSBUSINESSUNIT_ID, R.PRODUCT_LINK_ID, R.SIZEDEFINITION_LINK_ID, R.LOTNUMBER, P.CODE, NVL((select "
				+ "PD.DESCRIPTION from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ?), P.SHORTDESCRIPTION), sum(NVL(R.QUANTITY, 1)) "
				+ "- NVL((select sum(NVL(C.QTYNONUNIQUE, 1)) from UNIQUEORPACKCONTENTS C where C.PRODUCT_ID = R.PRODUCT_LINK_ID and C.SIZEDEFINITION_ID = "
				+ "R.SIZEDEFINITION_LINK_ID and TO_CHAR(C.LOTNUMBER) = R.LOTNUMBER), 0) from RECEIVEINSTOCKHISTORY R join PRODUCT P on P.PRODUCT_ID = "
				+ "R.PRODUCT_LINK_ID where R.LOTNUMBER is not null and (? < 0 or R.PRODUCT_LINK_ID = ?) and (? < 0 or R.PROCESSBUSINESSUNIT_ID = ?) and "
				+ "R.LOTNUMBER like ? group by R.PROCESSBUSINESSUNIT_ID, R.PRODUCT_LINK_ID, R.SIZEDEFINITION_LINK_ID, R.LOTNUMBER, P.PRODUCT_ID, P.CODE, "
				+ "P.SHORTDESCRIPTION order by P.CODE, R.LOTNUMBER", getSession().getCurrentLanguage().getID(), productID, productID, businessUnitID,
				businessUnitID, lotNumber == null || lotNumber.isEmpty() ? "%" : lotNumber)) {
			// With showOnlyAvailable, lots whose remainder is 0 or less are left out; otherwise
			// every lot is listed.
			if (showOnlyAvailable && ((Number) r[6]).doubleValue() <= 0) {
				continue;
			}
			DTOProductLotNumber lot = new DTOProductLotNumber();
			// A NULL business unit or size becomes -1.
			lot.setBusinessUnitID(r[0] == null ? -1 : ((Number) r[0]).longValue());
			lot.setProductID(((Number) r[1]).longValue());
			lot.setSizeDefinitionID(r[2] == null ? -1 : ((Number) r[2]).longValue());
			lot.setLotNumber((String) r[3]);
			lot.setProductCode((String) r[4]);
			lot.setProductDescription((String) r[5]);
			lots.add(lot);
		}
		return lots;
	}

	@Override
	public ArrayList getCollectionForProductLotNumberDetails(long businessUnitID, long productID, String lotNumber, long sizeDefinitionID, int receivedOrUsed) throws ServerArchipelException {
		// 1: the receipts in stock of the lot (in the business unit, -1 any), with stockroom, place, purchase order and
		// supplier; 2: the packs it was packed into
		String sql = receivedOrUsed == 1
				? "select TO_CHAR(R.RECEIVEDATE, 'YYYY-MM-DD'), S.CODE, S.NAME, R.ROWCODE, R.LOCATIONCODE, R.PURCHASEORDERNUMBER, SU.NAME, SU.SUPPLIERNUMBER, "
						+ "R.QUANTITY, U.USERNAME, R.TIMESTAMP from RECEIVEINSTOCKHISTORY R left join STOCKROOM S on S.STOCKROOM_ID = R.STOCKROOM_ID left join "
						+ "SUPPLIER SU on SU.SUPPLIER_ID = (select max(POH.SUPPLIER_ID) from PURCHASEORDERHEADER POH where POH.PURCHASEORDERNUMBER = "
						+ "R.PURCHASEORDERNUMBER) left join SYSTEMUSER U on U.SYSTEMUSER_ID = R.SYSTEMUSER_ID where R.PRODUCT_LINK_ID = ? and "
						+ "R.SIZEDEFINITION_LINK_ID = ? and R.LOTNUMBER = ? and (? < 0 or R.PROCESSBUSINESSUNIT_ID = ?) order by R.RECEIVEDATE"
				: "select TO_CHAR(C.TIMESTAMP, 'YYYY-MM-DD'), null, null, null, null, null, null, null, NVL(C.QTYNONUNIQUE, 1), U.USERNAME, C.TIMESTAMP "
						+ "from UNIQUEORPACKCONTENTS C left join SYSTEMUSER U on U.SYSTEMUSER_ID = C.SYSTEMUSER_ID where C.PRODUCT_ID = ? and "
						+ "C.SIZEDEFINITION_ID = ? and TO_CHAR(C.LOTNUMBER) = ? and ? = ? order by C.TIMESTAMP";
		ArrayList<DTOProductLotNumberDetails> details = new ArrayList<DTOProductLotNumberDetails>();
		for (Object[] r : SqlHelper.rows(sql, productID, sizeDefinitionID, lotNumber, businessUnitID, businessUnitID)) {
			DTOProductLotNumberDetails d = new DTOProductLotNumberDetails();
			d.setDate((String) r[0]);
			d.setStockRoomCode((String) r[1]);
			d.setStockRoomName((String) r[2]);
			d.setRowCode((String) r[3]);
			d.setLocationCode((String) r[4]);
			// NULL purchase order and supplier numbers become 0.
			d.setPurchaseOrderNumber(r[5] == null ? 0 : ((Number) r[5]).intValue());
			d.setSupplierName((String) r[6]);
			d.setSupplierNumber(r[7] == null ? 0 : ((Number) r[7]).intValue());
			d.setQuantity(r[8]);
			d.setUsername(r[9]);
			d.setTimestamp((java.sql.Timestamp) r[10]);
			details.add(d);
		}
		return details;
	}

	@Override
	public String getDescription(long productID, long currentLanguageID) throws ServerArchipelException {
		return pdDescr.getDescription(productID, currentLanguageID);
	}

	@Override
	public int getFulfillmentGroup(long productID) throws ServerArchipelException {
		// queryLong gives 0 for a missing product and for a NULL column alike.
		return (int) queryLong("select FULFILLMENTGROUP from PRODUCT where PRODUCT_ID = ?", 0, productID);
	}

	/** the garments (type of merchandise 2) of the customer's product list, each once, with their descriptions in the language, by code */
	@Override
	public ArrayList<Product> getGarmentsForWeb(long customerID, long languageID) throws ServerArchipelException {
		// The language is passed twice: once for the description objects built by
		// codeAndDescription, once as the first mark of the select.
		return codeAndDescription("select P.PRODUCT_ID, P.CODE, PD.DESCRIPTION from PRODUCT P left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID "
				+ "and PD.LANGUAGE_ID = ? where P.TYPEOFMERCHANDISE = 2 and P.PRODUCT_ID in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?) "
				+ "order by P.CODE", languageID, languageID, customerID);
	}

	/** the internal processing business unit of the customer's activity of the product's group at the process business unit, or null */
	@Override
	public BusinessUnit getInternalProcessingBusinessUnitForProduct(long processBUID, long customerID, long productID) throws ServerArchipelException {
		// With several matching activities only the first row read is used; none gives -1 and so
		// null.
		long buID = queryLong("select CA.INTERNALPROCESSINGBU_ID from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG, PRODUCT P where P.PRODUCT_ID = ?"
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?", -1,
				productID, customerID, processBUID);
		return buID < 0 ? null : new BusinessUnit(buID);
	}

	/** the business unit that invoices the product to the customer: that of the customer's activity of the product's group, or null */
	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerID, long productID) throws ServerArchipelException {
		return activityBusinessUnit("INVOICEBUSINESSUNIT_ID", customerID, productID);
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerID, long productID, boolean flag, boolean flag2) throws ServerArchipelException {
		return activityBusinessUnit("INVOICEBUSINESSUNIT_ID", customerID, productID);
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnit(long customerID, long productID, boolean flag, boolean flag2, boolean flag3) throws ServerArchipelException {
		return activityBusinessUnit("INVOICEBUSINESSUNIT_ID", customerID, productID);
	}

	/** the customer's delivery days of linen (type of merchandise 1), with their delivery types */
	@Override
	public ArrayList<DeliveryDay> getLinenDeliveryDays(long customerID) throws ServerArchipelException {
		ArrayList<DeliveryDay> days = new ArrayList<DeliveryDay>();
		// The delivery type is the first character of the column; a NULL or empty type leaves the
		// day's default.
		for (Object[] row : SqlHelper.rows("select DAY_ID, DELIVERYTYPE from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = 1 order by DAY_ID",
				customerID)) {
			DeliveryDay day = new DeliveryDay();
			day.setID(((Number) row[0]).longValue());
			String type = (String) row[1];
			if (type != null && !type.isEmpty())
				day.setDeliveryType(type.charAt(0));
			days.add(day);
		}
		return days;
	}

	@Override
	public String getLinkDescription(long productID, long plantLanguageID) throws ServerArchipelException {
		return pdLinkDescr.getDescription(productID, plantLanguageID);
	}

	/** the number of the customers' tax definitions of the product whose tax group is another than the new one */
	@Override
	public long getNoOfCustGDefTaxChangedForProduct(long productID, long newTaxID) throws ServerArchipelException {
		// NVL makes a NULL tax group count as -1: it counts as changed for any new tax ID except
		// -1.
		return queryLong("select count(*) from CUSTOMERPRODUCTTAXDEF where PRODUCT_ID = ? and NVL(TAXGROUP_ID, -1) <> ?", 0, productID, newTaxID);
	}

	@Override
	public int getORPackContentsAllowed(long productID) throws ServerArchipelException {
		return (int) queryLong("select ORPACKCONTENTSALLOWED from PRODUCT where PRODUCT_ID = ?", 0, productID);
	}

	@Override
	public int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException {
		return (int) queryLong("select PACKINGSEQUENCE from PRODUCT where PRODUCT_ID = ?", 0, productID);
	}

	/** the product's parent product, or -1 */
	@Override
	public long getParentProductId(long productID) throws ServerArchipelException {
		return queryLong("select PARENTPRODUCT_ID from PRODUCT where PRODUCT_ID = ?", -1, productID);
	}

	/** the business unit that processes the product for the customer: that of the customer's activity of the product's group, or null */
	@Override
	public BusinessUnit getProcessBusinessUnit(long customerID, long productID) throws ServerArchipelException {
		return activityBusinessUnit("PROCESSBUSINESSUNIT_ID", customerID, productID);
	}

	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException {
		return activityBusinessUnit("PROCESSBUSINESSUNIT_ID", customerID, productID);
	}

	@Override
	public String getProductDescriptionForProduct(long pID) throws ServerArchipelException {
		return pdDescr.getDescription(pID, getSession().getCurrentLanguage().getID());
	}

	/** the product with its fabric and colour loaded (with their descriptions) and its remark for the web; null when there is none */
	@Override
	public Product getProductFabricInfo(long productID, long languageID) throws ServerArchipelException {
		Product product = getProductMinimalInfo(productID);
		if (product == null)
			return null;
		if (product.getFabric() != null)
			genericLoadInfo(product.getFabric());
		if (product.getColor() != null)
			genericLoadInfo(product.getColor());
		product.setRemarkForWeb((String) queryValue("select REMARKFORWEB from PRODUCT where PRODUCT_ID = ?", productID));
		return product;
	}

	/** the product's fabric (code and description in the session's language), an empty array when it has none */
	@Override
	public DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> fabrics = new ArrayList<DTOCodeDesc>();
		for (Object[] row : SqlHelper.rows("select F.FABRIC_ID, F.CODE, (select FD.DESCRIPTION from FABRIC_DESC FD where FD.FABRIC_ID = F.FABRIC_ID "
				+ "and FD.LANGUAGE_ID = ?) from PRODUCT P join FABRIC F on F.FABRIC_ID = P.FABRIC_ID where P.PRODUCT_ID = ?",
				getSession().getCurrentLanguage().getID(), productID)) {
			fabrics.add(new DTOCodeDesc(((Number) row[0]).longValue(), (String) row[1], (String) row[2]));
		}
		return fabrics.toArray(new DTOCodeDesc[0]);
	}

	@Override
	public LAProductDTO getProductForLACustomerProduct(long productID) throws ServerArchipelException {
		// the product as a count of a customer's product sends it (the product alone): with its first active size (by
		// sequence) and its first finishing method; -1 where it has none
		LAProductDTO product = new LAProductDTO();
		product.setProductID(productID);
		// SqlHelper.queryLong takes the first row, which the order by makes the active size with
		// the lowest sequence number, ties broken by size ID.
		product.setSizeDefinitionID(SqlHelper.queryLong(-1, "select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ? and NVL(ACTIVE, 'Y') = 'Y' "
				+ "order by SEQUENCENUMBER, SIZEDEFINITION_ID", productID));
		// min picks the lowest finishing method ID.
		product.setFinishingMethodID(SqlHelper.queryLong(-1, "select min(FINISHINGMETHOD_ID) from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?", productID));
		return product;
	}

	/** the product with its columns and descriptions, or null */
	@Override
	public Product getProductMinimalInfo(long parentProductID) throws ServerArchipelException {
		// All FIELDS columns and the descriptions of the one product are loaded, through the same
		// path as the other list queries.
		ArrayList<Product> list = select("select " + FIELDS + " from PRODUCT where PRODUCT_ID = ?", parentProductID);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ArrayList getProductsForExportToIndaut(long currentLanguageID) throws ServerArchipelException {
		// the active products with a product group and a registration unit (the article file names both), with their codes
		ArrayList<Product> products = select("select " + FIELDS + " from PRODUCT where NVL(ACTIVE, 'Y') = 'Y' and PRODUCTGROUP_ID is not null "
				+ "and REGISTRATIONUNIT_ID is not null order by CODE");
		HashMap<Long, Object[]> codes = new HashMap<Long, Object[]>();
		// The codes of all products come from one query, held by product ID in a map, rather than
		// one query per product.
		for (Object[] row : SqlHelper.rows("select P.PRODUCT_ID, PG.CODE, RU.CODE from PRODUCT P, PRODUCTGROUP PG, REGISTRATIONUNIT RU where "
				+ "PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and RU.REGISTRATIONUNIT_ID = P.REGISTRATIONUNIT_ID")) {
			codes.put(((Number) row[0]).longValue(), row);
		}
		for (Product product : products) {
			Object[] row = codes.get(product.getID());
			// A product whose group or unit row is missing has no entry in the map and gets null
			// codes.
			product.getProductGroup().setCode(row == null ? null : (String) row[1]);
			product.getRegistrationUnit().setCode(row == null ? null : (String) row[2]);
		}
		return products;
	}

	@Override
	public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException {
		return residentialProducts(customerID, languageID);
	}

	/** the products of the residential items of the customer's clients (code and description in the language), by code */
	private ArrayList<Product> residentialProducts(long customerID, long languageID) throws ServerArchipelException {
		return codeAndDescription("select P.PRODUCT_ID, P.CODE, PD.DESCRIPTION from PRODUCT P left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID "
				+ "and PD.LANGUAGE_ID = ? where P.PRODUCT_ID in (select URIP.PRODUCT_ID from UNIQUERESIDENTIALITEM URI, UNIQUERESIDENTIALITEMPRODUCT URIP, "
				+ "CLIENT CL where URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID and CL.CLIENT_ID = URI.CLIENT_ID and CL.CUSTOMER_ID = ?) "
				+ "order by P.CODE", languageID, languageID, customerID);
	}

	/** the products of the rows (ID, code, description in the language of the first parameter) */
	private static ArrayList<Product> codeAndDescription(String sql, long languageID, Object... parameters) throws ServerArchipelException {
		// The language is only used for the description objects; the caller must also pass it
		// among the parameters where its select has a language mark.
		ArrayList<Product> result = new ArrayList<Product>();
		for (Object[] row : SqlHelper.rows(sql, parameters)) {
			Product p = new Product(((Number) row[0]).longValue());
			p.setCode((String) row[1]);
			p.addDescription(new DescriptionObject('X', new Language(languageID), (String) row[2]));
			result.add(p);
		}
		return result;
	}

	/** the loaded supplier of the product, or null */
	@Override
	public Supplier getSupplierInfo(long productID) throws ServerArchipelException {
		// -1 stands for a missing product or one without a supplier.
		long supplierID = queryLong("select SUPPLIER_ID from PRODUCT where PRODUCT_ID = ?", -1, productID);
		if (supplierID < 0)
			return null;
		Supplier supplier = new Supplier(supplierID);
		pdSupplier.load(supplier);
		return supplier;
	}

	/** the product's default treatment check scheme (its ID only), or null */
	@Override
	public TreatmentCheckScheme getTreatmentCheckScheme(long productID) throws ServerArchipelException {
		long id = queryLong("select TREATMENTCHECKSCHEME_ID from PRODUCT where PRODUCT_ID = ?", -1, productID);
		return id < 0 ? null : new TreatmentCheckScheme(id);
	}

	@Override
	public int getTypeOfMerchandise(long productID) throws ServerArchipelException {
		return (int) queryLong("select TYPEOFMERCHANDISE from PRODUCT where PRODUCT_ID = ?", 0, productID);
	}

	@Override
	public int getTypeOfMerchandiseForContractProduct(long cpID) throws ServerArchipelException {
		return (int) queryLong("select P.TYPEOFMERCHANDISE from PRODUCT P, CONTRACTPRODUCT CP where CP.PRODUCT_ID = P.PRODUCT_ID and CP.CONTRACTPRODUCT_ID = ?", 0, cpID);
	}

	@Override
	public int getTypeOfMerchandiseForPLPC(long plpcID) throws ServerArchipelException {
		return (int) queryLong("select P.TYPEOFMERCHANDISE from PRODUCT P, PRODUCTLISTPERCUSTOMER L where L.PRODUCT_ID = P.PRODUCT_ID"
				+ " and L.PRODUCTLISTPERCUSTOMER_ID = ?", 0, plpcID);
	}

	@Override
	public boolean isAlternativeSizeReservation(long productID) throws ServerArchipelException {
		return "Y".equals(queryValue("select ALTERNATIVESIZERESERVATION from PRODUCT where PRODUCT_ID = ?", productID));
	}

	@Override
	public boolean isRecordPassiveStock(long productID) throws ServerArchipelException {
		return "Y".equals(queryValue("select RECORDPASSIVESTOCK from PRODUCT where PRODUCT_ID = ?", productID));
	}

	/** the modification groups of the product, in their sequence */
	@Override
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productID) throws ServerArchipelException {
		ArrayList<ProductModificationGroup> result = new ArrayList<ProductModificationGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select MODIFICATIONGROUP_ID, SEQUENCENUMBER from PRODUCTMODIFICATIONGROUP where PRODUCT_ID = ?"
					+ " order by SEQUENCENUMBER");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductModificationGroup pmg = new ProductModificationGroup();
				// The group's own ID is set from MODIFICATIONGROUP_ID, the value storeDetails
				// writes back for each group.
				pmg.setID(rs.getLong(1));
				pmg.setSequenceNumber(rs.getInt(2));
				result.add(pmg);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void loadPackType(Product product) throws ServerArchipelException {
		// A missing product or a NULL column gives pack type 0.
		product.setPackType((int) queryLong("select PACKTYPE from PRODUCT where PRODUCT_ID = ?", 0, product.getID()));
	}

	/** the business unit of the column of the customer's activity (CUSTOMERACTIVITIES) of the product's group, or null */
	private BusinessUnit activityBusinessUnit(String column, long customerID, long productID) throws ServerArchipelException {
		// The column name is pasted into the text, so only column names fixed in this class are
		// passed. With several matching activities the first row read decides.
		long buID = queryLong("select CA." + column + " from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG, PRODUCT P where P.PRODUCT_ID = ?"
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ?", -1, productID, customerID);
		return buID < 0 ? null : new BusinessUnit(buID);
	}

	/** @return the first column of the first row, or null when there is none */
	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			// Only the first column of the first row is read; further rows are ignored.
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When handle returns, null is returned, as for no row.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the first column of the first row as a number, or ifNone when there is none or it is null */
	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		Object v = queryValue(sql, params);
		// A NULL column is treated like no row, so a product without a parent gives -1 from
		// getParentProductId.
		return v == null ? ifNone : ((Number) v).longValue();
	}

	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// Returns the number of rows changed, or 0 when handle returns after a failure.
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static String idList(ArrayList<Long> ids) {
		StringBuilder sb = new StringBuilder();
		// Joins the IDs with commas, [4, 9] giving "4,9".
		for (Long id : ids)
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		// An empty list gives "-1" so that the in list is never empty, which would not be valid
		// SQL.
		return sb.length() == 0 ? "-1" : sb.toString();
	}
}
