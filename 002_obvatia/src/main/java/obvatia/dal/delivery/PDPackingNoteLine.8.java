package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The persistent definition (data access layer) of a packing note line
 *
 */
@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDDistributionPoint pdDistributionPoint;

	/**
	 * Removes packingnoteline rows with amount = 0
	 * @param packingnoteID
	 * @throws ServerArchipelException
	 */
	@Override
	public void removeLinesWithDeliveredAmountZero(long packingnoteID) throws ServerArchipelException {
		// Both deletes run on the connection of the current transaction. The activestockdelivery
		// rows go first because that delete finds its rows through the packingnoteline rows, which
		// the second delete removes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			//delete lines in activeStockDelivery
			stmt = con.prepareStatement("delete from activestockdelivery " +
					"where exists (select pnl.packingnoteline_id from packingnoteline pnl " +
					"\t\t\t\t\t\t\twhere pnl.packingnoteline_id = activestockdelivery.packingnoteline_id and " +
					"\t\t\t\t\t\t\t\t\t\tpnl.packingnote_id = ? and " +
					"\t\t\t\t\t\t\t\t\t\tpnl.deliveredamount = 0 and pnl.standardamount = 0 and pnl.variationamount = 0 and pnl.autoreplacementqty = 0 and pnl.noDeliveryAmount = 0" +
					" and nvl(pnl.nodeliveryamountcog,0) = 0) "
			);
			stmt.setLong(1, packingnoteID);
			stmt.executeUpdate();
			stmt.close();

			//delete packingnoteline rows
			stmt = con.prepareStatement("delete from PACKINGNOTELINE pnl " +
					"where pnl.PACKINGNOTE_ID = ? and " +
					"pnl.DELIVEREDAMOUNT = 0 " +
					"AND pnl.STANDARDAMOUNT = 0 " +
					"AND pnl.VARIATIONAMOUNT = 0 " +
					"AND pnl.AUTOREPLACEMENTQTY = 0 " +
					"AND pnl.NODELIVERYAMOUNT = 0 " +
					"AND NVL(NODELIVERYAMOUNTCOG,0) = 0 " +
					"and not exists (select 1 from deliveryvariations dv " +
							"where dv.packingnote_id = pnl.packingnote_id and " +
							"dv.product_id = pnl.product_id and dv.sizedefinition_id = pnl.sizedefinition_id and " +
							"dv.finishingmethod_id = pnl.finishingmethod_id and " +
							"dv.processed = ? and dv.amount < 0"
					+")"
			);
			stmt.setLong(1, packingnoteID);
			// The processed flag is bound as a parameter, and only variations marked Y protect a
			// line.
			stmt.setString(2, "Y"); // processed
			long rowsDeleted = stmt.executeUpdate();
			logger.debug("removeLinesWithDeliveredAmountZero, rowsDeleted: " + rowsDeleted);


		} catch (Exception e) {
			// Errors go to the shared handler. Whether the method then throws depends on that
			// handler, and the first delete may already have run.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the origin of the packing note, or 0 if the packing note is not found
	 */
	public int getOriginPackingNote(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select origin from packingnote where packingnote_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			}

			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return ArrayList of items with property storeActiveStockLocation == Y
	 */
	@Override
	public ArrayList getLinesForActiveStockDelivery(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try {
			sqlStatement = "select b.packingnoteline_id," +
					"a.packingnote_id,"+
					"a.distributionpoint_id," +
					"e.department_id, f.customer_id,f.customerrelated, f.debtor_id, f.masteraccount_id, f.commoncustomer_id, f.othercustomer_id, " +
					"b.product_id, b.sizedefinition_id, b.finishingmethod_id, b.standardamount, b.variationamount, b.putuptype, " +
					"c.typeofmerchandise, c.uniquepoolitem, a.stopnumber," +
					"f.customernumber, f.name, " + 	//customerNo
					"c.code," + getCFsDescriptionSubSelect("b.product_id", "product") + "," +
					"g.code," + getCFsDescriptionSubSelect("b.sizedefinition_id", "sizedefinition") + "," +
					"a.notenumber" +
					" from packingnote a, packingnoteline b, product c ,distributionpoint d,department e,customer f, sizedefinition g, status s" +
					" where a.routecontrol_id = ?" +
					" and a.packingnote_id = b.packingnote_id and b.product_id = c.product_id" +
					" and b.sizedefinition_id = g.sizedefinition_id" +
					" and c.storeactivestocklocation = 'Y'" +
					" and a.distributionpoint_id = d.distributionpoint_id and d.department_id = e.department_id and e.customer_id = f.customer_id" +
					" and a.status_id = s.status_id and (s.code = ? or s.code = ?) ";
			//set-up statement
			stmt = con.prepareStatement(sqlStatement);
			// The first two parameters belong to the description sub-selects, which come before
			// the where clause in the SQL text. The order of the binds has to follow where the
			// placeholders sit in the string.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			// Only packing notes whose status code is 10 or 20 are returned.
			stmt.setLong(3, routeControlID);
			stmt.setString(4, "10");
			stmt.setString(5, "20");

			//execute query
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			// Each row builds a new object graph for note, distribution point, department and
			// customer. Lines on the same packing note do not share objects.
			while (rs.next()) {     //create all requested objects
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				pnl.setPackingNote(new PackingNote(rs.getLong(2)));
				pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(3)));
				pnl.getPackingNote().getDistributionPoint().setDepartment(new Department(rs.getLong(4)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(5)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setCustomerRelated(rs.getInt(6));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setDebtor(new Debtor(rs.getLong(7)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setMasterAccount(new MasterAccount(rs.getLong(8)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setCommonCustomer(new Customer(rs.getLong(9)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setOtherCustomer(new Customer(rs.getLong(10)));
				pnl.setProduct(new Product(rs.getLong(11)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(12)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(13)));
				pnl.setStandardAmount(rs.getInt(14));
				pnl.setVariationAmount(rs.getInt(15));
				pnl.setPutUpType(rs.getInt(16));
				pnl.getProduct().setTypeOfMerchandise(rs.getInt(17));
				// This call throws if uniquepoolitem is null in the database.
				pnl.getProduct().setUniquePoolItem(rs.getString(18).equals("Y"));
				pnl.getPackingNote().setStopNumber(rs.getInt(19));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(20));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(21));
				pnl.getProduct().setCode(rs.getString(22));
				// Descriptions are tagged with the session language, the same language bound for
				// the sub-selects.
				pnl.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(23)));
				pnl.getSizeDefinition().setCode(rs.getString(24));
				pnl.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(25)));
				pnl.getPackingNote().setNoteNumber(rs.getLong(26));
				al.add(pnl);
			}

			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure this returns null, not an empty list, so callers have to check for null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return ArrayList of items with PutUpType = 4
	 */
	@Override
	public ArrayList getLinesForOutscanPerRoute(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try {
			sqlStatement = "select b.packingnoteline_id," +
					"a.packingnote_id,"+
					"b.product_id, b.sizedefinition_id, b.finishingmethod_id, b.standardamount, b.variationamount," +
					"c.code," + getCFsDescriptionSubSelect("b.product_id", "product") + "," +
					"g.code," + getCFsDescriptionSubSelect("b.sizedefinition_id", "sizedefinition") + "," +
					"s.code " +
					" from packingnote a, packingnoteline b, product c, sizedefinition g, status s" +
					" where a.routecontrol_id = ?" +
					" and a.packingnote_id = b.packingnote_id and b.product_id = c.product_id" +
					" and b.sizedefinition_id = g.sizedefinition_id" +
					" and b.putuptype = 4" +
					" and a.status_id = s.status_id and (s.code = ? or s.code = ?) ";
			//set-up statement
			stmt = con.prepareStatement(sqlStatement);
			// As in getLinesForActiveStockDelivery, the two language binds fill the sub-select
			// placeholders ahead of the route parameter.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, routeControlID);
			stmt.setString(4, "10");
			stmt.setString(5, "20");

			//execute query
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			while (rs.next()) {     //create all requested objects
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				pnl.setPackingNote(new PackingNote(rs.getLong(2)));
				pnl.setProduct(new Product(rs.getLong(3)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
				pnl.setStandardAmount(rs.getInt(6));
				pnl.setVariationAmount(rs.getInt(7));
				pnl.getProduct().setCode(rs.getString(8));
				pnl.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(9)));
				pnl.getSizeDefinition().setCode(rs.getString(10));
				pnl.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(11)));
				// Only the status code is loaded into a new Status. The ID of that Status is not
				// read.
				pnl.getPackingNote().setStatus(new Status());
				pnl.getPackingNote().getStatus().setCode(rs.getString(12));
				al.add(pnl);
			}

			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return the free of charge reason of the packing note, or null if none is set
	 */
	public ReasonCode getFreeOfChargeReason(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select freeofchargereason_id from packingnote where packingnote_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long id = rs.getLong(1);
				// freeofchargereason_id is nullable. getLong returns 0 for SQL NULL, so wasNull
				// separates "no reason" from an ID of 0.
				if( rs.wasNull() ){
					return null;
				}

				return new ReasonCode(id);
			}

			return null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return query for fetching info for locking and getting update info
	 */
	private static String getLockAndGetUpdateInfo() {
		// The FOR UPDATE locks the line row until the current transaction ends.
		return "select systemuser_id, timestamp from PACKINGNOTELINE where packingnoteline_id = ? for update";
	}

	@Override
	protected void actionsBeforeStore(PackingNoteLine po) throws ServerArchipelException {
		super.actionsBeforeStore(po);
		PackingNoteLine pnl = po;

		// Custom code and description are looked up only when both are empty. A line that has
		// either one set keeps its values.
		if ((pnl.getCustomCode() == null || pnl.getCustomCode().equals("")) && (pnl.getCustomDesc() == null || pnl.getCustomDesc().equals(""))) {
			this.setCustomCodeAndDesc(po);
		}

	}

	/**
	 * Actions that must be performed before the packingnoteline is created.
	 * @throws ServerArchipelException if an error occurs while adding the pnl.
	 * @param obj PackingNoteLine object to be added (create).
	 */
	@Override
	protected void actionsBeforeCreate(PackingNoteLine obj) throws ServerArchipelException {
		this.actionsBeforeCreatePO(obj);
	}

	/**
	 * Actions that must be performed before the packingnoteline is created.
	 * @throws ServerArchipelException if an error occurs while adding the pnl.
	 * @param po PackingNoteLine object to be added (create).
	 */
	@Override
	protected void actionsBeforeCreatePO(PackingNoteLine po) throws ServerArchipelException {
		// This calls the superclass actionsBeforeCreate, not its own override. A call back to
		// this.actionsBeforeCreate would loop forever, since that method delegates here.
		super.actionsBeforeCreate(po);
		PackingNoteLine pnl = po;

		if ((pnl.getCustomCode() == null || pnl.getCustomCode().equals("")) && (pnl.getCustomDesc() == null || pnl.getCustomDesc().equals(""))) {
			this.setCustomCodeAndDesc(po);
		}

		if (pnl.isDetPlantProductSettings() && pnl.getPackingNote() != null && pnl.getPackingNote().getDistributionPoint() != null) {
			// This reassigns pnl with the result of getProductPlantSettings. The checks below use
			// that result, which may be a different object from po.
			pnl = this.getProductPlantSettings(pnl, pnl.getPackingNote().getDistributionPoint().getID());
		}

		//check if user is allowed to add products from catalog in the workstation
		if (getSession().getWorkstation() != null
				&& getSession().getWorkstation().getDelNoteAllowAddProducts().intValue() != 1
				&& getSession().getWorkstation().getDelNoteAllowAddProducts().intValue() != 3
				&& pnl.getPackingNote() != null)
		{

			// The line is loaded when any reference used below is missing. The packing note
			// condition is already known to be non-null at this point.
			if (pnl.getProduct() == null || pnl.getSizeDefinition() == null || pnl.getFinishingMethod() == null || pnl.getPackingNote() == null)
				this.load(pnl);
			long custID = pnl.getPackingNote().getCustomer() == null? -1 : pnl.getPackingNote().getCustomer().getID();
			// A customer ID of -1 (no customer on the note) or 0 skips the product-list validation
			// entirely.
			if (custID > 0) {
				//search for product in productlistpercustomer
				ProductListPerCustomer plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID()
						, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(),
						pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);

				//search for substitute product
				if (plpc == null && pnl.getSubstituteProductID() > 0 && pnl.getSubstituteSizeID() > 0) {
					plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID(), pnl.getSubstituteProductID(), pnl.getSubstituteSizeID(),
							pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);
				}

				// An ID of -1 counts the same as not found. A second lookup then runs without the
				// delivery date filter, using getProductListPerCustomer.
				if (plpc == null || plpc.getID() == -1) {//if product, its size and its substitutes are not found, then disallow the delivery
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(),
							pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
					//if product is missing from product list per customer, look for its substitute item
					if(plpc == null){
						// The substitute item fallback runs only when that undated lookup also
						// returns null.
						PackingNoteLine pnl2 = this.getSubstituteItemForPNLProduct(pnl.getProduct().getID(), pnl.getSizeDefinition().getID());

						if(pnl2 != null){
							//search for product in productlistpercustomer
							plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID(), pnl2.getProduct().getID(), pnl2.getSizeDefinition().getID(),
									pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);
						}
					}
					// The message comes from DeliveryNote_Res. It builds product code/size
					// code/finishing code followed by the workstation code.
					if(plpc == null || plpc.getID() == -1)
						throw new ServerArchipelException(getResourceBundle("DeliveryNote_Res").getString("msgRelatedRecord") + " " + pnl.getProduct().getCode() + "/" +
								pnl.getSizeDefinition().getCode() + "/" + pnl.getFinishingMethod().getCode() + " " +
								getResourceBundle("DeliveryNote_Res").getString("msgWorkstationCode") + " " +
								getSession().getWorkstation().getCode() + " " + getResourceBundle("DeliveryNote_Res").getString("msgNotAllowProd")
						);
				}
			}
		}
	}

	/**
	 * Set customcode and customDesc fields in the packingnoteline by looking for information in productlistpercustomer
	 * 	first look for the combination with the exact size
	 *  second look on the general (star) size
	 */
	private void setCustomCodeAndDesc(PersistentObject po) throws ServerArchipelException {

		// The cast runs before the null check, and a null po casts without error. Passing a line
		// of another type throws a ClassCastException.
		PackingNoteLine pnl = (PackingNoteLine) po;
		if (pnl == null)
			return;

		// The star size ID is bound in the second branch of the union as a catch-all size for the
		// product.
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long customerID = -1;
		try {
			// loadInfo is expected to fill the packing note. Nothing checks that it did, so a
			// packing note that is still null makes the next line throw.
			if (pnl.getPackingNote() == null)
				this.loadInfo(pnl);

			// Without a distribution point the customer cannot be resolved, so no custom values
			// are set.
			if (pnl.getPackingNote().getDistributionPoint() == null)
				return;

			if (pnl.getPackingNote().getCustomer() != null)
				customerID = pnl.getPackingNote().getCustomer().getID();
			else
				customerID = pdDistributionPoint.getCustomerOfDistributionPoint(pnl.getPackingNote().getDistributionPoint().getID());

			// The constant column 3 is 1 for an exact-size match and 2 for a star-size match. The
			// order by 3 puts exact matches first, and only the first row is read. Within each
			// group the order is not defined.
			String sqlStatement =
			        "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ a.customcode, a.customdescription, 1, \n" +
					"        a.product_id, a.sizedefinition_id, a.finishingmethod_id,\n" +
					"        a.productlistpercustomer_id, a.dateactive, a.dateinactive, a.timestamp\n" +
					"  \t\t\tfrom productlistpercustomer a \n" +
					"  \t\t\twhere a.product_id = ? \n" +
					"  \t\t\t  and a.sizedefinition_id = ? \n" +
					"  \t\t\t  and a.finishingmethod_id = ? \n" +
					"         and a.customer_id = ? \n" +
					"    \t\t  and ? between a.dateactive and a.dateinactive \n" +
					"         and (a.customcode is not null or a.customdescription is not null) \n" +
					"union all \n" +
					"select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ a.customcode, a.customdescription, 2, \n" +
					"        a.product_id, a.sizedefinition_id, a.finishingmethod_id,\n" +
					"        a.productlistpercustomer_id, a.dateactive, a.dateinactive, a.timestamp\n" +
					"  \t\t\tfrom productlistpercustomer a \n" +
					"  \t\t\twhere a.product_id = ? \n" +
					"  \t\t\t  and a.sizedefinition_id = ? \n" +
					"  \t\t\t  and a.finishingmethod_id = ? \n" +
					"         and a.customer_id = ? \n" +
					"    \t\t  and ? between a.dateactive and a.dateinactive \n" +
					"         and (a.customcode is not null or a.customdescription is not null) \n" +
					"order by 3";

			stmt = con.prepareStatement(sqlStatement);

			// The ten parameters run five per union branch, in the order product, size, finishing,
			// customer and delivery date. The two branches differ only in the size bound.
			int i = 1;
			stmt.setLong(i++, pnl.getProduct().getID());
			stmt.setLong(i++, pnl.getSizeDefinition().getID());
			stmt.setLong(i++, pnl.getFinishingMethod().getID());
			stmt.setLong(i++, customerID);
			// The delivery date must lie between dateactive and dateinactive, both ends inclusive.
			// A null delivery date matches no row.
			stmt.setDate(i++, pnl.getPackingNote().getDeliveryDate());

			stmt.setLong(i++, pnl.getProduct().getID());
			stmt.setLong(i++, sizeStarID);
			stmt.setLong(i++, pnl.getFinishingMethod().getID());
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, pnl.getPackingNote().getDeliveryDate());

			rs = stmt.executeQuery();

			// When nothing matches, the line keeps its empty custom code and description.
			if (rs.next()) {
				pnl.setCustomCode(rs.getString(1));
				pnl.setCustomDesc(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return packingnoteline_id or 0 if packingnoteline is not found
	 */
	@Override
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID, long finishingID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// If several lines share the same product, size and finishing on one note, any one of
			// their IDs may be returned.
			String sqlStatement = "select a.packingnoteline_id from packingnoteline a where a.packingnote_id = ? and a.product_id = ? and a.sizedefinition_id = ? and a.finishingmethod_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, finishingID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			}

			// 0 means the line was not found. The same 0 is returned when the handler swallows an
			// error.
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
