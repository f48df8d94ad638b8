/*
 * Stores product conversions and answers the queries that other code uses when issuing, moving or
 * converting garments and linen. A product conversion maps a customer's source product to a
 * destination product, with per-size, per-finishing-method, per-wearer-inventory and
 * per-distribution-point rows. The constructor puts the insert, update, delete, single-row select
 * and lock statements into inherited fields. The overridden loadInfo, create, store, loadDetails
 * and actions hooks supply the positional binding and handle the child collections, through
 * genericStoreAll and two child delegates. Before a status-1 conversion is updated, changed
 * destination sizes and finishing methods are copied into the customer product lines, wearer
 * inventory or distribution-point lines, and unprocessed delivery variations. Every query uses the
 * connection from Transaction.getConnection and passes its failures to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The generic type tells the PersistenceDelegate base which business object the inherited
 * statements load and store.
 */
@Repository
public final class PDProductConversion extends PersistenceDelegate<ProductConversion> implements IPDProductConversion {

	/**
	 * Child delegate for the per-wearer-inventory rows. actionsAfterStorePO clears them with
	 * removeAll before genericStoreAll writes them again, and loadDetails loads them together with
	 * their wearer details.
	 */
	private IPDProductConvWrInventory pdProductConvWrInventory;
	/**
	 * Child delegate for the distribution-point rows of a conversion. actionsAfterStorePO clears
	 * them the same way, and loadDetails loads them in the shape used for the grid.
	 */
	private IPDProductConversionCPL pdProductConversionCPL;
	/**
	 * Supplies the size star ID. The size-matching SQL uses it as the fallback source size when no
	 * row exists for the exact source size.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Used only by getAllProductConversionForScannedUI, to list the alternative sizes of a source
	 * product size.
	 */
	private IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;

	/**
	 * Builds the statement texts once per instance and stores them in the inherited fields.
	 * createOrStore and loadInfo bind and read by position, so the placeholder and column counts
	 * here must stay in step with them.
	 */
	public PDProductConversion() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Runs with the conversion ID already set by createOrStore, so each child collection is
	 * written under that ID. The order is sizes, finishing methods, wearer inventories, then
	 * distribution-point lines.
	 */
	@Override
	protected void actionsAfterCreatePO(ProductConversion obj) throws ServerArchipelException {
		ProductConversion productConversion = obj;
		// sizes
		genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionSizes());
		// finishing methods
		genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionFMs());
		// wearer inventory
		genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionWearerInventories());
		// plpc
		genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionCPLs());

	}

	/**
	 * After an update, the child rows are written again unless the conversion has status 2; in
	 * that case only the header row changes.
	 */
	@Override
	protected void actionsAfterStorePO(ProductConversion obj) throws ServerArchipelException {
		ProductConversion productConversion = obj;
		if (productConversion.getStatus() != 2) {
			// sizes
			genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionSizes());
			// finishing methods
			genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionFMs());
			// wearer inventory
			pdProductConvWrInventory.removeAll(productConversion.getID(), false);
			// The removeAll just above has cleared the stored wearer-inventory rows, so this call
			// writes the object's list as the complete set. Sizes and finishing methods get no
			// such delete before their store.
			genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionWearerInventories());
			// plpc
			pdProductConversionCPL.removeAll(productConversion.getID(), false);
			genericStoreAll(productConversion.getID(), productConversion.getAllProductConversionCPLs());
		}
	}

	/**
	 * Only a status-1 conversion has its dependent records realigned. Both helpers compare the
	 * child rows still in the database with the lists on the object. They therefore must run
	 * before the new size and finishing-method rows are written, or they would find no difference.
	 */
	@Override
	protected void actionsBeforeStorePO(ProductConversion obj) throws ServerArchipelException {
		ProductConversion productConversion = obj;

		if (productConversion.getStatus() == 1) {
			// first check size if they were changed
			actionsBeforeStoreForPCSizes(productConversion);
			// then check finishing method if they were changed also
			actionsBeforeStoreForPCFinishingMethods(productConversion);
		}

	}

	/**
	 * Finds each source size whose destination changed and moves the records built on the old
	 * destination to the new one. Example: the stored row maps source 40 to 42 and the object now
	 * maps 40 to 44. The loop sees 42 != 44 and updates the destination customer product line from
	 * 42 to 44. It then updates either the phase-in wearer inventory (category 0) or the phase-in
	 * distribution-point lines and unprocessed delivery variations (any other category).
	 */
	private void actionsBeforeStoreForPCSizes(ProductConversion productConversion)
		throws ServerArchipelException {

		// map the new source sizes to their destination sizes
		ProductConversionSize pcs = null;
		// Keyed by source size ID, with the new destination size ID as value. If the object lists
		// a source size twice, the last destination wins.
		HashMap<Long, Long> mapProductConversionSizes = new HashMap<Long, Long>();
		Iterator it = null;
		ArrayList newPcs = productConversion.getAllProductConversionSizes();
		if (newPcs != null) {
			it = newPcs.iterator();
			while (it.hasNext()) {
				pcs = (ProductConversionSize) it.next();
				mapProductConversionSizes.put(Long.valueOf(pcs.getSourceSizeDefinition().getID()), Long.valueOf(pcs.getDestinationSizeDefinition().getID()));
			}
		}

		ArrayList existingPcs = genericLoadAll(productConversion.getID(),
											   ProductConversionSize.class);
		// If any stored size row has the size star as its source, the wearer-inventory update
		// below gets an extra NOT EXISTS filter.
		if (existingPcs != null) {
			long sizeStarId = pdSizeDefinition.getSizeStarID();
			boolean hasSizeStar = false;
			it = existingPcs.iterator();
			// The scan stops at the first size-star row; later rows are not examined.
			while (!hasSizeStar && it.hasNext()) {
				pcs = (ProductConversionSize) it.next();
				hasSizeStar = (pcs.getSourceSizeDefinition().getID() == sizeStarId);
			}
			Connection con = Transaction.getConnection();
			String sqlStatement;
			PreparedStatement stmt = null, stmt2 = null, stmt3 = null;
			ResultSet rs = null;

			try {
				// Targets the destination customer product line of the conversion line whose
				// source line has the old source size and whose destination line has the old
				// destination size. The subquery is compared with =, so it must yield at most one
				// row.
				sqlStatement = "UPDATE productlistpercustomer plpc SET plpc.sizedefinition_id = ?, plpc.systemuser_id = ?, plpc.timestamp = ? \n" +
					"WHERE plpc.productlistpercustomer_id = (SELECT pcl.destinationplpc_id \n" +
					"                                        FROM productconversionline pcl, productlistpercustomer splpc, productlistpercustomer dplpc \n" +
					"                                        WHERE pcl.productconversion_id = ? AND pcl.sourceplpc_id = splpc.productlistpercustomer_id \n" +
					"                                              AND splpc.sizedefinition_id = ? \n" +
					"                                              AND pcl.destinationplpc_id = dplpc.productlistpercustomer_id \n" +
					"                                              AND dplpc.sizedefinition_id = ?) ";

				stmt = con.prepareStatement(sqlStatement);

				// Category 0 updates wearer inventory. Any other category updates
				// distribution-point lines and delivery variations, which is why stmt3 is only
				// prepared on that branch and stays null for category 0.
				if (productConversion.getProductCategory() == 0) {
					// the same but on wearer inventory
					sqlStatement = "UPDATE wearerinventory wi \n" +
						"SET wi.sizedefinition_id = ?, wi.systemuser_id = ?, wi.timestamp = ?\n" +
						"WHERE wi.wearerinventory_id IN (SELECT pow.phaseinwearerinventory_id FROM phaseoutwearerinventory pow WHERE pow.productconversionsize_id = ?) \n";
					// With a size-star row present, this skips phase-in inventories whose
					// phase-out inventory has its own ProductConvWrInventory row. A size chosen
					// for one wearer inventory is therefore not overwritten by the general size
					// mapping.
					if (hasSizeStar) {
						sqlStatement += "      AND NOT EXISTS (SELECT 1 FROM productconvwrinventory pcw, phaseoutwearerinventory pow \n" +
							"                      WHERE pcw.wearerinventory_id = pow.phaseoutwearerinventory_id \n" +
							"                            AND pow.phaseinwearerinventory_id = wi.wearerinventory_id) ";
					}
					stmt2 = con.prepareStatement(sqlStatement);
				}
				else {
					// the same but on productlistperdistribpoint
					sqlStatement = "UPDATE productlistperdistribpoint pldp\n" +
						"   SET pldp.sizedefinition_id = ?,\n" +
						"       pldp.systemuser_id     = ?,\n" +
						"       pldp.timestamp         = ?\n" +
						" WHERE pldp.sizedefinition_id = ?\n" +
						"   AND pldp.productlistperdistribpoint_id IN\n" +
						"       (SELECT pocpl.phaseinpldp_id\n" +
						"          FROM phaseoutcpl pocpl, productconversioncpl pccpl\n" +
						"         WHERE pocpl.phaseoutpldp_id = pccpl.productlistperdistribpoint_id\n" +
						"           AND pccpl.productconversion_id = ?)";
					// Matches distribution-point lines that still have the old destination size
					// and are phase-in lines of this conversion through phaseoutcpl. The old size
					// and the conversion ID are bound for each changed row in the loop.
					stmt2 = con.prepareStatement(sqlStatement);
					// same update on deliveryvariations
					sqlStatement = "UPDATE deliveryvariations dv\n" +
						"   SET dv.sizedefinition_id = ?,\n" +
						"       dv.systemuser_id     = ?,\n" +
						"       dv.timestamp         = ?\n" +
						" WHERE dv.sizedefinition_id = ?\n" +
						"   AND dv.processed = 'N'\n" +
						"   AND dv.productconversioncpl_id IN\n" +
						"       (SELECT pccpl.productconversioncpl_id\n" +
						"          FROM productconversioncpl pccpl\n" +
						"         WHERE pccpl.productconversion_id = ?)";
					// Only variations with processed = 'N' change; variations already processed
					// keep their size.
					stmt3 = con.prepareStatement(sqlStatement);
				}

				// Second pass over the stored rows, comparing each old destination with the new
				// one from the map. A pair that has not changed issues no SQL.
				it = existingPcs.iterator();
				while (it.hasNext()) {
					pcs = (ProductConversionSize) it.next();
					long oldDestinationSizeId = pcs.getDestinationSizeDefinition().getID();
					// Every stored source size must also appear in the object's list. Otherwise
					// the map lookup returns null, the unboxing throws, and the outer catch ends
					// the whole pass.
					long newDestinationSizeId = ((Long) mapProductConversionSizes.get(Long.valueOf(pcs.getSourceSizeDefinition().getID()))).longValue();
					if (oldDestinationSizeId != newDestinationSizeId) {
						// need to update
						try {
							int idx = 1;
							// The same statement is reused for every changed row, so
							// clearParameters drops the previous row's values. Bind order: new
							// size, user, timestamp, then conversion ID, source size and old
							// destination size for the subquery.
							stmt.clearParameters();
							// productlistpercustomer
							stmt.setLong(idx++, newDestinationSizeId);
							stmt.setLong(idx++, getSysUserID());
							stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
							stmt.setLong(idx++, pcs.getProductConversion().getID());
							stmt.setLong(idx++, pcs.getSourceSizeDefinition().getID());
							stmt.setLong(idx++, pcs.getDestinationSizeDefinition().getID());
							// execute update
							stmt.executeUpdate();
						}
						catch (SQLException e) {
							// A primary key or duplicate index violation is ignored, and the
							// method moves on to the next update. Any other SQL error closes the
							// three statements and is rethrown to the outer catch.
							if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
								|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
								// we are violating the uniqueness
							}
							else {
								DbUtils.close(stmt);
								if (stmt2 != null) {
									stmt2.close();
								}
								if (stmt3 != null) {
									stmt3.close();
								}
								throw e;
							}
						}

						try {
							int idx = 1;
							// Runs even after a uniqueness violation on the customer product line
							// above. For category 0 the fourth value is the size row's own ID,
							// matched against phaseoutwearerinventory.productconversionsize_id.
							// For other categories it is the old destination size, followed by the
							// conversion ID.
							stmt2.clearParameters();
							// wearerinventory or productlistperdistribpoint
							stmt2.setLong(idx++, newDestinationSizeId);
							stmt2.setLong(idx++, getSysUserID());
							stmt2.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
							if (productConversion.getProductCategory() == 0) {
								stmt2.setLong(idx++, pcs.getID());
							}
							else {
								stmt2.setLong(idx++, oldDestinationSizeId);
								stmt2.setLong(idx++, pcs.getProductConversion().getID());
							}
							stmt2.executeUpdate();
						}
						catch (SQLException e) {
							if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
								|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
								// we are violating the uniqueness
							}
							else {
								DbUtils.close(stmt);
								if (stmt2 != null) {
									stmt2.close();
								}
								if (stmt3 != null) {
									stmt3.close();
								}
								throw e;
							}
						}

						// The delivery-variation statement was prepared only for categories other
						// than 0.
						if (productConversion.getProductCategory() != 0) {
							try {
								int idx = 1;
								// Binds new size, user, timestamp, old destination size and
								// conversion ID, matching the five placeholders of the
								// deliveryvariations update.
								stmt3.clearParameters();
								// deliveryvariations
								stmt3.setLong(idx++, newDestinationSizeId);
								stmt3.setLong(idx++, getSysUserID());
								stmt3.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
								stmt3.setLong(idx++, oldDestinationSizeId);
								stmt3.setLong(idx++, pcs.getProductConversion().getID());
								stmt3.executeUpdate();
							}
							catch (SQLException e) {
								if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
									|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
									// we are violating the uniqueness
								}
								else {
									DbUtils.close(stmt);
									if (stmt2 != null) {
										stmt2.close();
									}
									if (stmt3 != null) {
										stmt3.close();
									}
									throw e;
								}
							}
						}

					}
				}
			}
			catch (Exception e) {
				// Any failure, including a rethrown SQL error, skips all remaining rows; the
				// finally block then closes whatever statements are still open.
				ExceptionHandlerServer.handle(e);
			}
			finally {
				try {
					DbUtils.close(rs, stmt);
					if (stmt2 != null) {
						stmt2.close();
					}
					if (stmt3 != null) {
						stmt3.close();
					}
				}
				catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}

		}
	}

	/**
	 * Does for finishing methods what actionsBeforeStoreForPCSizes does for sizes. A stored source
	 * finishing method whose destination differs from the object's new one is moved to the new
	 * destination: first on the customer product line, then on wearer inventory or on
	 * distribution-point lines and unprocessed delivery variations. Unlike the size variant there
	 * is no size-star check, and the wearer-inventory update also matches on the old finishing
	 * method.
	 */
	private void actionsBeforeStoreForPCFinishingMethods(ProductConversion productConversion)
		throws ServerArchipelException {

		// map the new source finishing methods to their destination finishing methods
		ProductConversionFM pcfm = null;
		// Keyed by source finishing method ID, with the new destination finishing method ID as
		// value; a repeated source keeps the last destination.
		HashMap<Long, Long> mapProductConversionFMs = new HashMap<Long, Long>();
		Iterator it = null;
		ArrayList newPcFM = productConversion.getAllProductConversionFMs();
		if (newPcFM != null) {
			it = newPcFM.iterator();
			while (it.hasNext()) {
				pcfm = (ProductConversionFM) it.next();
				mapProductConversionFMs.put(Long.valueOf(pcfm.getSourceFM().getID()), Long.valueOf(pcfm.getDestinationFM().getID()));
			}
		}

		ArrayList existingPcFM = genericLoadAll(productConversion.getID(),
												ProductConversionFM.class);
		if (existingPcFM != null) {

			Connection con = Transaction.getConnection();
			String sqlStatement;
			PreparedStatement stmt = null, stmt2 = null, stmt3 = null;
			ResultSet rs = null;

			try {
				// Uses the same single-row subquery as the size variant, but matches the finishing
				// method of the source and destination product lines instead of their size.
				sqlStatement = "UPDATE productlistpercustomer plpc\n" +
					"   SET plpc.finishingmethod_id = ?,\n" +
					"       plpc.systemuser_id = ?,\n" +
					"       plpc.timestamp = ? \n" +
					"WHERE plpc.productlistpercustomer_id = (SELECT pcl.destinationplpc_id \n" +
					"                                          FROM productconversionline pcl,\n" +
					"                                               productlistpercustomer splpc,\n" +
					"                                               productlistpercustomer dplpc \n" +
					"                                         WHERE pcl.productconversion_id = ?" +
					"                                           AND pcl.sourceplpc_id = splpc.productlistpercustomer_id \n" +
					"                                           AND splpc.finishingmethod_id = ? \n" +
					"                                           AND pcl.destinationplpc_id = dplpc.productlistpercustomer_id \n" +
					"                                           AND dplpc.finishingmethod_id = ?) ";

				stmt = con.prepareStatement(sqlStatement);

				// Finds category-0 phase-in inventories through any size row of this conversion
				// and requires them to still carry the old finishing method. That is why stmt2
				// takes five values here, while the size variant's wearer statement takes four.
				if (productConversion.getProductCategory() == 0) {
					// the same but on wearer inventory
					sqlStatement = "UPDATE wearerinventory wi \n" +
						"   SET wi.finishingmethod_id = ?,\n" +
						"       wi.systemuser_id = ?,\n" +
						"       wi.timestamp = ?\n" +
						"WHERE wi.finishingmethod_id = ?\n" +
						"  AND wi.wearerinventory_id IN\n" +
						"     (SELECT pow.phaseinwearerinventory_id\n" +
						"        FROM phaseoutwearerinventory pow,\n" +
						"             productconversionsize pcs\n" +
						"       WHERE pow.productconversionsize_id = pcs.productconversionsize_id\n" +
						"         AND pcs.productconversion_id = ?)";
					stmt2 = con.prepareStatement(sqlStatement);
				}
				else {
					// the same but on productlistperdistribpoint
					sqlStatement = "UPDATE productlistperdistribpoint pldp\n" +
						"   SET pldp.finishingmethod_id = ?,\n" +
						"       pldp.systemuser_id     = ?,\n" +
						"       pldp.timestamp         = ?\n" +
						" WHERE pldp.finishingmethod_id = ?\n" +
						"   AND pldp.productlistperdistribpoint_id IN\n" +
						"       (SELECT pocpl.phaseinpldp_id\n" +
						"          FROM phaseoutcpl pocpl, productconversioncpl pccpl\n" +
						"         WHERE pocpl.phaseoutpldp_id = pccpl.productlistperdistribpoint_id\n" +
						"           AND pccpl.productconversion_id = ?)";
					// Distribution-point lines are matched through phaseoutcpl exactly as for
					// sizes, but filtered on the old finishing method.
					stmt2 = con.prepareStatement(sqlStatement);
					// same update on deliveryvariations
					sqlStatement = "UPDATE deliveryvariations dv\n" +
						"   SET dv.finishingmethod_id = ?,\n" +
						"       dv.systemuser_id     = ?,\n" +
						"       dv.timestamp         = ?\n" +
						" WHERE dv.finishingmethod_id = ?\n" +
						"   AND dv.processed = 'N'\n" +
						"   AND dv.productconversioncpl_id IN\n" +
						"       (SELECT pccpl.productconversioncpl_id\n" +
						"          FROM productconversioncpl pccpl\n" +
						"         WHERE pccpl.productconversion_id = ?)";
					// As with sizes, only delivery variations with processed = 'N' take the new
					// finishing method.
					stmt3 = con.prepareStatement(sqlStatement);
				}

				it = existingPcFM.iterator();
				while (it.hasNext()) {
					pcfm = (ProductConversionFM) it.next();
					long oldDestinationFMId = pcfm.getDestinationFM().getID();
					// As with sizes, a stored source finishing method missing from the object's
					// list makes this unboxing throw and ends the pass.
					long newDestinationFMId = ((Long) mapProductConversionFMs.get(Long.valueOf(pcfm.getSourceFM().getID()))).longValue();
					if (oldDestinationFMId != newDestinationFMId) {
						// need to update
						try {
							int idx = 1;
							// Bind order: new finishing method, user, timestamp, conversion ID,
							// source finishing method, old destination finishing method.
							stmt.clearParameters();
							// productlistpercustomer
							stmt.setLong(idx++, newDestinationFMId);
							stmt.setLong(idx++, getSysUserID());
							stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
							stmt.setLong(idx++, pcfm.getProductConversion().getID());
							stmt.setLong(idx++, pcfm.getSourceFM().getID());
							stmt.setLong(idx++, pcfm.getDestinationFM().getID());
							// execute update
							stmt.executeUpdate();
						}
						catch (SQLException e) {
							if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
								|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
								// we are violating the uniqueness
							}
							else {
								DbUtils.close(stmt);
								if (stmt2 != null) {
									stmt2.close();
								}
								if (stmt3 != null) {
									stmt3.close();
								}
								throw e;
							}
						}

						try {
							int idx = 1;
							// Both categories bind the same five values here, in this order: new
							// finishing method, user, timestamp, old finishing method, conversion
							// ID.
							stmt2.clearParameters();
							// wearerinventory or productlistperdistribpoint
							stmt2.setLong(idx++, newDestinationFMId);
							stmt2.setLong(idx++, getSysUserID());
							stmt2.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
							stmt2.setLong(idx++, oldDestinationFMId);
							stmt2.setLong(idx++, pcfm.getProductConversion().getID());
							stmt2.executeUpdate();
						}
						catch (SQLException e) {
							if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
								|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
								// we are violating the uniqueness
							}
							else {
								DbUtils.close(stmt);
								if (stmt2 != null) {
									stmt2.close();
								}
								if (stmt3 != null) {
									stmt3.close();
								}
								throw e;
							}
						}

						if (productConversion.getProductCategory() != 0) {
							try {
								int idx = 1;
								stmt3.clearParameters();
								// deliveryvariations
								stmt3.setLong(idx++, newDestinationFMId);
								stmt3.setLong(idx++, getSysUserID());
								stmt3.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
								stmt3.setLong(idx++, oldDestinationFMId);
								stmt3.setLong(idx++, pcfm.getProductConversion().getID());
								stmt3.executeUpdate();
							}
							catch (SQLException e) {
								if ( (e.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)
									|| (e.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)) {
									// we are violating the uniqueness
								}
								else {
									DbUtils.close(stmt);
									if (stmt2 != null) {
										stmt2.close();
									}
									if (stmt3 != null) {
										stmt3.close();
									}
									throw e;
								}
							}
						}

					}
				}
			}

			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			finally {
				try {
					DbUtils.close(rs, stmt);
					if (stmt2 != null) {
						stmt2.close();
					}
					if (stmt3 != null) {
						stmt3.close();
					}
				}
				catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}

		}
	}

	/**
	 * Lists conversions with the codes and session-language descriptions of the source and
	 * destination products and their size types, narrowed by the selection criteria. The four
	 * language placeholders appear first in the text, so doBindVariables starts binding the
	 * criteria values at index 5.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// Each getCFsDescriptionSubSelect call with "?" adds one language placeholder. Adding
			// or removing a description column means changing the number of language setLong calls
			// below to match.
			sqlStatement = " " +
				" select pc.productconversion_id, " +
				"         pc.sourceproduct_id, " +
				"         pc.startdate, " +
				"         pc.status, " +
				"         pc.systemuser_id, " +
				"         pc.timestamp, " +
				"         pc.customer_link_id, " +
				"         pc.customerselection, " +
				"         pc.destinationproduct_id, " +
				"         p1.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("p1.product_id", "product", "?") +
				",          p2.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("p2.product_id", "product", "?") +
				", \t\t\t\t\ts1.sizetype_id, " +
				"         s1.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("s1.sizetype_id", "sizetype", "?") +
				", " +
				"         s2.sizetype_id, " +
				"         s2.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("s2.sizetype_id", "sizetype", "?") +
				"         , pc.destinationemblemtemplate_id " +
				"         , pc.productcategory " +
				"    from productconversion pc, product p1, product p2, sizetype s1, sizetype s2 " +
				"   where p1.product_id = pc.sourceproduct_id " +
				"     and p2.product_id = pc.destinationproduct_id " +
				"     and s1.sizetype_id = p1.sizetype_id " +
				"     and s2.sizetype_id = p2.sizetype_id " +
				" ";

			// A null WHERE text keeps only the join conditions. Otherwise the text is appended
			// with AND, and its values are bound after the four language IDs.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}

			rs = stmt.executeQuery();
			ProductConversion productconversion = null;
			SizeType st = null;
			long emblemTemplateId = -1;
			// The fetch size only sets the list's starting capacity; one conversion is added per
			// result row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Columns are read strictly in select order: nine conversion columns, two product
				// code and description pairs, two size-type ID, code and description triples, the
				// emblem template, then the product category.
				int index = 1;
				productconversion = new ProductConversion(rs.getLong(index++));
				productconversion.setSourceProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
				productconversion.setStartDate(rs.getDate(index++));
				productconversion.setStatus(rs.getInt(index++));
				productconversion.setSystemUserID(rs.getLong(index++));
				productconversion.setTimestamp(rs.getTimestamp(index++));
				productconversion.setCustomer(new Customer(rs.getLong(index++)));
				productconversion.setCustomerSelection(rs.getInt(index++));
				productconversion.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
				productconversion.getSourceProduct().setCode(rs.getString(index++));
				// Each description is attached as a DescriptionObject with flag 'U' in the session
				// language; only that one language is loaded.
				productconversion.getSourceProduct().addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				productconversion.getDestinationProduct().setCode(rs.getString(index++));
				productconversion.getDestinationProduct().addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				st = new SizeType(rs.getLong(index++));
				st.setCode(rs.getString(index++));
				st.addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				productconversion.getSourceProduct().setSizeType(st);

				st = new SizeType(rs.getLong(index++));
				st.setCode(rs.getString(index++));
				st.addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				productconversion.getDestinationProduct().setSizeType(st);

				// getLong returns 0 for SQL NULL, so wasNull decides whether a destination emblem
				// template is attached at all.
				emblemTemplateId = rs.getLong(index++);
				if (!rs.wasNull()) {
					productconversion.setDestinationEmblemTemplate(new EmblemTemplate(emblemTemplateId));
				}

				productconversion.setProductCategory(rs.getInt(index++));

				al.add(productconversion);

			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Fills the destination product, its code and the start date into conversions already held in
	 * the map, with one IN placeholder per map entry. Each matched conversion also gets fresh
	 * empty lists for sizes and finishing methods. The loaded values reach the caller through the
	 * map's objects.
	 */
	@Override
	public ArrayList loadInfoForAllProdConversions(HashMap allProdConv) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			sqlStatement = " " +
				" select pc.productconversion_id, " +
				"\t\t\t\t\tprod_dest.product_id, " +
				"\t\t\t\t\tprod_dest.code, " +
				"\t\t\t\t\tpc.startdate     from productconversion pc, product prod_dest    where prod_dest.product_id = pc.destinationproduct_id      and pc.productconversion_id in (" + PersistenceDelegate.getParams(allProdConv.size()) + ")";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// IDs are bound in the order the map's values iterate; any order works because the IN
			// list does not depend on order.
			Iterator it = allProdConv.values().iterator();
			while (it.hasNext()) {
				ProductConversion pc = (ProductConversion)it.next();
				stmt.setLong(idx++, pc.getID());
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// The row's ID is looked up as a Long, so the map must be keyed by Long.valueOf of
				// each conversion's ID, or this lookup finds nothing.
				ProductConversion pc = (ProductConversion)allProdConv.get(Long.valueOf(rs.getLong(index++)));
				// setting the destination info
				pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
				pc.getDestinationProduct().setCode(rs.getString(index++));
				pc.setStartDate(rs.getDate(index++));
				pc.setAllProductConversionSizes(new ArrayList());
				pc.setAllProductConversionFMs(new ArrayList());

			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Maps the three selection property names accepted for conversions to PC-aliased columns, the
	 * alias used in getCollection's select. Any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("STATUS")) {
			return "PC.STATUS";
		}
		else if (property.equals("CUSTOMERLINK")) {
			return "PC.CUSTOMER_LINK_ID";
		}
		else if (property.equals("CUSTOMERSELECTION")) {
			return "PC.CUSTOMERSELECTION";
		}
		else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Fills the scalar fields of one conversion from the LOAD statement. index starts at 1 for the
	 * single ID placeholder and is 2 afterwards, so reading begins at the second column and skips
	 * PRODUCTCONVERSION_ID, which the object already holds. A missing row raises an SQLException
	 * with NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt, final ProductConversion po) throws Exception {
		ProductConversion productconversion = po;

		ResultSet rs = null;
		try {
			int index = 1;
			stmt.setLong(index++, productconversion.getID());
			rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// setting scalar attributes
			productconversion.setSourceProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
			productconversion.setStartDate(rs.getDate(index++));
			productconversion.setStatus(rs.getInt(index++));
			productconversion.setSystemUserID(rs.getLong(index++));
			productconversion.setTimestamp(rs.getTimestamp(index++));
			productconversion.setCustomer(new Customer(rs.getLong(index++)));
			productconversion.setCustomerSelection(rs.getInt(index++));
			productconversion.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
			// Unlike getCollection, a NULL template here clears any template already on the
			// object. Reloading a conversion whose template was removed therefore does not keep
			// the stale one.
			long emblemTemplateId = rs.getLong(index++);
			if (!rs.wasNull()) {
				productconversion.setDestinationEmblemTemplate(new EmblemTemplate(emblemTemplateId));
			}
			else {
				productconversion.setDestinationEmblemTemplate(null);
			}

			productconversion.setProductCategory(rs.getInt(index++));

		}
		finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the four child collections, then loads the source product, destination product and
	 * emblem template in full. The null checks let a conversion lacking any of those references
	 * load without error.
	 */
	@Override
	public void loadDetails(ProductConversion po) throws ServerArchipelException {
		ProductConversion productConversion = po;

		productConversion.setAllProductConversionSizes(genericLoadAll(productConversion.getID(),
			ProductConversionSize.class));

		productConversion.setAllProductConversionFMs(genericLoadAll(productConversion.getID(),
			ProductConversionFM.class));

		productConversion.setAllProductConversionWearerInventories(
				pdProductConvWrInventory.loadAllIncludingWearerDetails(productConversion));

		productConversion.setAllProductConversionCPLs(pdProductConversionCPL.loadAllForPCCPLGrid(productConversion));

		if (productConversion.getSourceProduct() != null) {
			genericLoad(productConversion.getSourceProduct());
		}

		if (productConversion.getDestinationProduct() != null) {
			genericLoad(productConversion.getDestinationProduct());
		}

		if (productConversion.getDestinationEmblemTemplate() != null) {
			genericLoadInfo(productConversion.getDestinationEmblemTemplate());
		}
	}

	/**
	 * Binds the header columns for either the insert or the update statement and runs it. On
	 * create, the ID from getTableNextID is set on the object and bound at position 1, so index
	 * moves to 2. Ten header values follow, filling the eleven placeholders of getSQLInsert. On
	 * update, the same ten values take positions 1 to 10 and the ID goes to 11 for the WHERE
	 * clause. Returns the new ID on create, 0 on update.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po,
							  final long sysUserID, final boolean createOperation) throws Exception {

		long id = 0;
		int index = 1;
		ProductConversion productconversion = (ProductConversion) po;

		if (createOperation == true) {
			// If creating then compute the ID.
			try {
				// Any failure getting the next ID is replaced by an SQLException carrying the
				// localized msgFail_to_get_nextID text.
				id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSION");
			}
			catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			productconversion.setID(id);
			stmt.setLong(1, productconversion.getID());
			index++;
		}

		stmt.setLong(index++, productconversion.getSourceProduct().getID());
		stmt.setDate(index++, productconversion.getStartDate());
		stmt.setInt(index++, productconversion.getStatus());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current server time, not the value held on the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, productconversion.getCustomer().getID());
		stmt.setInt(index++, productconversion.getCustomerSelection());
		stmt.setLong(index++, productconversion.getDestinationProduct().getID());
		if (productconversion.getDestinationEmblemTemplate() != null) {
			stmt.setLong(index++, productconversion.getDestinationEmblemTemplate().getID());
		}
		else {
			// A missing emblem template is written as SQL NULL, which loadInfo turns back into
			// null through wasNull.
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, productconversion.getProductCategory());

		// If updating set the ID for the WHERE clause
		if (createOperation == false) {
			stmt.setLong(index++, po.getID());
		}

		// An update that matched no row raises NO_DATA_FOUND, so a conversion whose row is gone is
		// reported rather than passed over.
		int rows = stmt.executeUpdate();
		if (createOperation == false) {
			// If storing and nothing was updated, throw an exception with data not found.
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		return id;
	}

	/**
	 * Deletes every conversion row with status 0 in one statement; this code does not touch any
	 * child rows. Errors go to handleWithLogOnly instead of handle.
	 */
	@Override
	public void deleteNewConversions() throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt =
				conn.prepareStatement(" delete " +
									  "   from productconversion pc " +
									  "  where pc.status = ? ");
			stmt.setLong(1, 0L);

			stmt.executeUpdate();
			stmt.close();

		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		finally {
			try {
				DbUtils.close(stmt);
			}
			catch (Exception e1) {
				ExceptionHandlerServer.handle(e1, getSession().getSysUserProfile().getName());
			}
		}
	}

	// create, store
	@Override
	public long create(final PreparedStatement stmt, final ProductConversion po, final long sysUserID) throws Exception {
		// create and store both delegate to createOrStore; the flag chooses between ID generation
		// and binding the ID for the WHERE clause.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(final PreparedStatement stmt, final ProductConversion po, final long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select PC.PRODUCTCONVERSION_ID, " +
			"PC.SOURCEPRODUCT_ID, " +
			"PC.STARTDATE, " +
			"PC.STATUS, " +
			"PC.SYSTEMUSER_ID, " +
			"PC.TIMESTAMP, " +
			" " +
			"PC.CUSTOMER_LINK_ID, " +
			"PC.CUSTOMERSELECTION, " +
			"PC.DESTINATIONPRODUCT_ID, " +
			"PC.DESTINATIONEMBLEMTEMPLATE_ID " +
			" , SPROD.CODE " +
			" from PRODUCTCONVERSION PC, PRODUCT SPROD " +
			" where PC.SOURCEPRODUCT_ID = SPROD.PRODUCT_ID "
		;
	}

	/**
	 * getSQLSelectOneRecord prepares the SQL selection statement for a single product conversion.
	 */
	private static String getSQLSelectOneRecord() {
		// Column order here is the order loadInfo reads in: the ID in column 1, then the header
		// fields, with PRODUCTCATEGORY last.
		return
			" select PRODUCTCONVERSION_ID, " +
			"SOURCEPRODUCT_ID, " +
			"STARTDATE, " +
			"STATUS, " +
			"SYSTEMUSER_ID, " +
			"TIMESTAMP, " +
			" " +
			"CUSTOMER_LINK_ID, " +
			"CUSTOMERSELECTION, " +
			"DESTINATIONPRODUCT_ID, " +
			"DESTINATIONEMBLEMTEMPLATE_ID, " +
			" PRODUCTCATEGORY " +
			" from PRODUCTCONVERSION " +
			" where PRODUCTCONVERSION_ID = ? "
		;
	}

	/**
	 * Eleven placeholders in the listed column order; createOrStore binds the ID first and the
	 * other ten in the same sequence.
	 */
	private static String getSQLInsert() {
		return
			" insert " +
			"into PRODUCTCONVERSION " +
			" (PRODUCTCONVERSION_ID, SOURCEPRODUCT_ID, STARTDATE, STATUS, SYSTEMUSER_ID, TIMESTAMP, " +
			" CUSTOMER_LINK_ID, CUSTOMERSELECTION, DESTINATIONPRODUCT_ID, DESTINATIONEMBLEMTEMPLATE_ID, " +
			" PRODUCTCATEGORY) " +
			" values ( " +
			getParams(11) +
			" )";
	}

	/**
	 * Ten SET placeholders followed by the ID, which createOrStore binds last when createOperation
	 * is false.
	 */
	private static String getSQLUpdate() {
		return " update PRODUCTCONVERSION " +
			" set " +
			" SOURCEPRODUCT_ID = ?, STARTDATE = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
			" CUSTOMER_LINK_ID = ?, CUSTOMERSELECTION = ?, DESTINATIONPRODUCT_ID = ?, DESTINATIONEMBLEMTEMPLATE_ID = ?, " +
			" PRODUCTCATEGORY = ? " +
			" where PRODUCTCONVERSION_ID = ? "
		;
	}

	private static String getSQLDelete() {
		return " delete " +
			"from PRODUCTCONVERSION " +
			"where PRODUCTCONVERSION_ID = ? "
		;
	}

	/**
	 * SELECT ... FOR UPDATE locks the conversion row until the transaction ends and returns the
	 * user and timestamp of the last write.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP " +
			"from PRODUCTCONVERSION " +
			"where PRODUCTCONVERSION_ID = ? for update ";
	}

	/**
	 * Reads the price history for one priceType: 1 for wash prices and 2 for rent prices, both by
	 * customer product line; 3 for replacement prices and 4 for sales prices, both by customer,
	 * product and size. Any other value returns an empty list. Every price is built with ID -1 and
	 * DB flag 'I'. Example: priceType 3 binds customerId, productId and sizeId and ignores plpcId.
	 */
	@Override
	public ArrayList getAllPrices(int priceType, long plpcId, long customerId, long productId, long sizeId)
		throws ServerArchipelException {

		ArrayList result = new ArrayList();

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			sqlStatement = "";
			GenericPrice gp = null;
			int idx = 1;
			switch (priceType) {
				case 1:
					sqlStatement = "SELECT timestamp, systemuser_id, price, startdate, pricetype FROM customerwashprice WHERE productlistpercustomer_id = ?";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, plpcId);
					rs = stmt.executeQuery();

					while (rs.next()) {
						idx = 1;
						gp = new CustomerWashPrice(-1);
						gp.setTimestamp(rs.getTimestamp(idx++));
						gp.setSystemUserID(rs.getLong(idx++));
						gp.setPrice(rs.getDouble(idx++));
						gp.setStartDate(rs.getDate(idx++));
						((CustomerWashPrice) gp).setPriceType(rs.getInt(idx++));
						gp.setDbFlag('I');
						result.add(gp);
					}
					break;

				case 2:
					sqlStatement = "SELECT timestamp, systemuser_id, price, startdate, changesperweek, typeofrent, invoicefrequencynumber FROM CUSTOMERRENTPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ?";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, plpcId);
					rs = stmt.executeQuery();

					while (rs.next()) {
						idx = 1;
						gp = new CustomerRentPrice(-1);
						gp.setTimestamp(rs.getTimestamp(idx++));
						gp.setSystemUserID(rs.getLong(idx++));
						gp.setPrice(rs.getDouble(idx++));
						gp.setStartDate(rs.getDate(idx++));
						((CustomerRentPrice) gp).setChangesPerWeek(rs.getInt(idx++));
						((CustomerRentPrice) gp).setTypeOfRent(rs.getInt(idx++));
						((CustomerRentPrice) gp).setInvoiceFrequencyNumber(rs.getInt(idx++));
						gp.setDbFlag('I');
						result.add(gp);
					}
					break;

				case 3:
					// This select puts the start date first, so its read order differs from the
					// other three cases. The customer ID is copied from the argument rather than
					// read from the row.
					sqlStatement = "SELECT startdate, price, systemuser_id, timestamp FROM CUSTOMERREPLACEMENTPRICE WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, customerId);
					stmt.setLong(idx++, productId);
					stmt.setLong(idx++, sizeId);
					rs = stmt.executeQuery();

					while (rs.next()) {
						idx = 1;
						gp = new CustomerReplacementPrice(-1);
						gp.setStartDate(rs.getDate(idx++));
						gp.setPrice(rs.getDouble(idx++));
						gp.setSystemUserID(rs.getLong(idx++));
						gp.setTimestamp(rs.getTimestamp(idx++));
						((CustomerReplacementPrice) gp).setCustomerID(customerId);
						gp.setDbFlag('I');
						result.add(gp);
					}
					break;

				case 4:
					sqlStatement = "SELECT timestamp, systemuser_id, price, startdate FROM CUSTOMERSALESPRICE WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, customerId);
					stmt.setLong(idx++, productId);
					stmt.setLong(idx++, sizeId);
					rs = stmt.executeQuery();

					while (rs.next()) {
						idx = 1;
						gp = new CustomerSalesPrice(-1);
						gp.setTimestamp(rs.getTimestamp(idx++));
						gp.setSystemUserID(rs.getLong(idx++));
						gp.setPrice(rs.getDouble(idx++));
						gp.setStartDate(rs.getDate(idx++));
						((CustomerSalesPrice) gp).setCustomerID(customerId);
						gp.setDbFlag('I');
						result.add(gp);
					}
					break;

				default:
					break;
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public String checkCustomerPriceForProductSize(String tableToCheck,
												   long customerId,
												   long productId,
												   long sizeId,
												   boolean checkToExist) throws ServerArchipelException {
		// Wraps the single table name in a one-element array so the array variant does the work.
		String[] tablesToCheck = new String[1];
		tablesToCheck[0] = tableToCheck;
		return checkCustomerPriceForProductSize(tablesToCheck, customerId, productId, sizeId, checkToExist);
	}

	/**
	 * Searches each named table, in array order, for a row with this customer, product and size.
	 * With checkToExist true it returns the first table that has such a row; with false, the first
	 * table that lacks one. Null means no table met the test, or the array was null or empty.
	 * Example: tables {A, B}, checkToExist false, A has the row and B does not: A is passed over
	 * and B is returned.
	 */
	@Override
	public String checkCustomerPriceForProductSize(String[] tablesToCheck,
												   long customerId,
												   long productId,
												   long sizeId,
												   boolean checkToExist) throws ServerArchipelException {
		if (tablesToCheck == null || tablesToCheck.length == 0) {
			return null;
		}

		String result = null;

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			for (int i = 0; i < tablesToCheck.length; i++) {
				// The table name is concatenated into the SQL, and its key column is named as the
				// table name plus _ID.
				sqlStatement = "SELECT " + tablesToCheck[i] + "_ID FROM " + tablesToCheck[i] +
					" WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerId);
				stmt.setLong(2, productId);
				stmt.setLong(3, sizeId);
				rs = stmt.executeQuery();

				if (!checkToExist && !rs.next()) {
					return tablesToCheck[i];
				}
				if (checkToExist && rs.next()) {
					return tablesToCheck[i];
				}
				// Closes each table's statement before the next iteration. An early return leaves
				// the last statement and result set to the finally block.
				DbUtils.close(rs, stmt);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public String checkCustomerPriceForPlpc(String tableToCheck,
											long plpcId,
											boolean checkToExist) throws ServerArchipelException {
		String[] tablesToCheck = new String[1];
		tablesToCheck[0] = tableToCheck;
		return checkCustomerPriceForPlpc(tablesToCheck, plpcId, checkToExist);
	}

	/**
	 * Same first-match rule as checkCustomerPriceForProductSize, but each table is searched by
	 * PRODUCTLISTPERCUSTOMER_ID alone.
	 */
	@Override
	public String checkCustomerPriceForPlpc(String[] tablesToCheck,
											long plpcId,
											boolean checkToExist) throws ServerArchipelException {
		if (tablesToCheck == null || tablesToCheck.length == 0) {
			return null;
		}

		String result = null;

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			for (int i = 0; i < tablesToCheck.length; i++) {
				sqlStatement = "SELECT PRODUCTLISTPERCUSTOMER_ID FROM " + tablesToCheck[i] +
					" WHERE PRODUCTLISTPERCUSTOMER_ID = ? ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, plpcId);
				rs = stmt.executeQuery();

				if (!checkToExist && !rs.next()) {
					return tablesToCheck[i];
				}
				if (checkToExist && rs.next()) {
					return tablesToCheck[i];
				}
				DbUtils.close(rs, stmt);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Makes the lines, sizes, finishing methods, wearer inventories, distribution point lines and the
	 * destination of the old phase-out product conversion follow those of the new product conversion.
	 */
	@Override
	public void updatePhaseOutProductConversion(long oldPhaseOutProductConversionId,
		long newPhaseOutProductConversionId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			sqlStatement = "";
			int rowsUpdated = 0;
			// Each statement below changes rows of the old conversion whose destination equals a
			// source of the new conversion, setting them to the new conversion's destination. The
			// EXISTS clause keeps rows with no match from being set to NULL. Example: an old line
			// A to B and a new line B to C leave the old line as A to C.
			int idx = 1;
			// line
			sqlStatement = "UPDATE productconversionline pcl2 \n" +
				"SET pcl2.destinationplpc_id = (SELECT distinct pcl.destinationplpc_id \n" +
				"                               FROM productconversionline pcl \n" +
				"                               WHERE pcl.productconversion_id = ? \n" +
				"                                     AND pcl.sourceplpc_id = pcl2.destinationplpc_id) \n" +
				"WHERE pcl2.productconversion_id = ? and exists \n" +
				"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t(SELECT pcl.destinationplpc_id \n" +
				"                               FROM productconversionline pcl \n" +
				"                               WHERE pcl.productconversion_id = ? \n" +
				"                                     AND pcl.sourceplpc_id = pcl2.destinationplpc_id) \n";

			// Bind order: new ID for the SET subquery, old ID for the rows being changed, new ID
			// for EXISTS. DISTINCT collapses several new lines with the same destination into one
			// value.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// sizes
			sqlStatement = "UPDATE productconversionsize pcs2 \n" +
				"SET pcs2.destinationsizedefinition_id = (SELECT pcs.destinationsizedefinition_id \n" +
				"                                         FROM productconversionsize pcs \n" +
				"                                         WHERE pcs.productconversion_id = ? \n" +
				"                                               AND pcs.sourcesizedefinition_id = pcs2.destinationsizedefinition_id) \n" +
				"WHERE pcs2.productconversion_id = ? \n" +
				" and exists \n" +
				" (SELECT pcs.destinationsizedefinition_id \n" +
				"                                         FROM productconversionsize pcs \n" +
				"                                         WHERE pcs.productconversion_id = ? \n" +
				"                                               AND pcs.sourcesizedefinition_id = pcs2.destinationsizedefinition_id)";
			// Same pattern for sizes: an old destination size equal to a new source size takes the
			// new destination size.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// finishing methods
			sqlStatement = "UPDATE productconversionFM pcfm2 \n" +
				"SET pcfm2.destinationfinmethod_id = (SELECT pcfm.destinationfinmethod_id \n" +
				"                                         FROM productconversionFM pcfm \n" +
				"                                         WHERE pcfm.productconversion_id = ? \n" +
				"                                               AND pcfm.sourcefinmethod_id = pcfm2.destinationfinmethod_id) \n" +
				"WHERE pcfm2.productconversion_id = ? \n" +
				" and exists \n" +
				" (SELECT pcfm.destinationfinmethod_id \n" +
				"                                         FROM productconversionFM pcfm \n" +
				"                                         WHERE pcfm.productconversion_id = ? \n" +
				"                                               AND pcfm.sourcefinmethod_id = pcfm2.destinationfinmethod_id)";
			// Same pattern for finishing methods, matching on destinationfinmethod_id and
			// sourcefinmethod_id.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// wearerinventory
			sqlStatement = "UPDATE productconvwrinventory pcwi2 \n" +
				"SET pcwi2.destinationwisizedefinition_id = (SELECT pcwi.destinationwisizedefinition_id \n" +
				"                                            FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" +
				"                                            WHERE pcwi.productconversion_id = ? \n" +
				"                                                  AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" +
				"                                                  AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) \n" +
				"    , pcwi2.destinationwiemblemtemplate_id = (SELECT pcwi.destinationwiemblemtemplate_id \n" +
				"                                              FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" +
				"                                              WHERE pcwi.productconversion_id = ? \n" +
				"                                                    AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" +
				"                                                    AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) \n" +
				"WHERE pcwi2.productconversion_id = ? \n" +
				"      AND EXISTS (SELECT pcwi.destinationwisizedefinition_id \n" +
				"                  FROM productconvwrinventory pcwi, phaseoutwearerinventory po \n" +
				"                  WHERE pcwi.productconversion_id = ?\n" +
				"                        AND pcwi.wearerinventory_id = po.phaseinwearerinventory_id \n" +
				"                        AND po.phaseoutwearerinventory_id = pcwi2.wearerinventory_id) " +
				"";
			// Suppose wearer inventory W of the old conversion was phased into inventory W1 of the
			// new conversion. Then W's row receives W1's destination size and emblem template.
			// Binds: new ID twice for the two SET subqueries, old ID for the rows, new ID for
			// EXISTS.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// also for phaseoutwearerinventory
			sqlStatement = "UPDATE phaseoutwearerinventory po2 \n" +
				"SET po2.phaseinwearerinventory_id = (SELECT po.phaseinwearerinventory_id \n" +
				"                                     FROM phaseoutwearerinventory po \n" +
				"                                     WHERE po.phaseoutwearerinventory_id = po2.phaseinwearerinventory_id) \n" +
				"WHERE po2.phaseoutwearerinventory_id IN (SELECT pcwi2.wearerinventory_id \n" +
				"                                         FROM productconvwrinventory pcwi2 \n" +
				"                                         WHERE pcwi2.productconversion_id = ?) \n" +
				"      AND EXISTS (SELECT po.phaseinwearerinventory_id FROM phaseoutwearerinventory po \n" +
				"                  WHERE po.phaseoutwearerinventory_id = po2.phaseinwearerinventory_id) " +
				"";
			// Shortens the phase-out chain: W phased into W1, and W1 phased into W0, becomes W
			// phased into W0. It must run after the update above, which still needs the W to W1
			// link to find W1's row.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// plpc
			sqlStatement = "UPDATE productconversioncpl pccpl2 \n" +
				"SET pccpl2.newrentalquantity = (SELECT pccpl.newrentalquantity \n" +
				"                                  FROM productconversioncpl pccpl, phaseoutcpl po \n" +
				"                                 WHERE pccpl.productconversion_id = ? \n" +
				"                                   AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" +
				"                                   AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) \n" +
				"   , pccpl2.remark = (SELECT pccpl.remark \n" +
				"                        FROM productconversioncpl pccpl, phaseoutcpl po \n" +
				"                       WHERE pccpl.productconversion_id = ? \n" +
				"                         AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" +
				"                         AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) \n" +
				"WHERE pccpl2.productconversion_id = ? \n" +
				"      AND EXISTS (SELECT 1 \n" +
				"                    FROM productconversioncpl pccpl, phaseoutcpl po \n" +
				"                   WHERE pccpl.productconversion_id = ?\n" +
				"                     AND pccpl.productlistperdistribpoint_id = po.phaseinpldp_id \n" +
				"                     AND po.phaseoutpldp_id = pccpl2.productlistperdistribpoint_id) ";
			// Copies the rental quantity and remark from the new conversion's distribution-point
			// row that the old row was phased into. The bind pattern is the same as the
			// wearer-inventory copy.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			// where plpc
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			sqlStatement = "UPDATE phaseoutcpl po2 \n" +
				"SET po2.phaseinpldp_id = (SELECT po.phaseinpldp_id \n" +
				"                            FROM phaseoutcpl po \n" +
				"                           WHERE po.phaseoutpldp_id = po2.phaseinpldp_id) \n" +
				"WHERE po2.phaseoutpldp_id IN (SELECT pccpl2.productlistperdistribpoint_id \n" +
				"                               FROM productconversioncpl pccpl2 \n" +
				"                              WHERE pccpl2.productconversion_id = ?) \n" +
				"      AND EXISTS (SELECT po.phaseinpldp_id FROM phaseoutcpl po \n" +
				"                  WHERE po.phaseoutpldp_id = po2.phaseinpldp_id) ";
			// Shortens the distribution-point phase-out chain the same way, again after the copy
			// that depends on the old link.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

			// productconversion
			sqlStatement = "UPDATE productconversion pc2 \n" +
				"SET pc2.destinationproduct_id = (SELECT pc.destinationproduct_id FROM productconversion pc WHERE pc.productconversion_id = ?) \n" +
				"    , pc2.destinationemblemtemplate_id = (SELECT pc.destinationemblemtemplate_id FROM productconversion pc WHERE pc.productconversion_id = ?) \n" +
				"WHERE pc2.productconversion_id = ? ";
			// Finally, the old conversion takes the destination product and emblem template of the
			// new one. Binds: new ID, new ID, old ID.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, newPhaseOutProductConversionId);
			stmt.setLong(idx++, oldPhaseOutProductConversionId);
			rowsUpdated = stmt.executeUpdate();
			DbUtils.close(stmt);

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * get the product conversion of the customer whose destination is the given product
	 */
	@Override
	public long getPhaseOutProductConversion(long customerId, long sourceProductId)
		throws ServerArchipelException {
		long ret = -1;
		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// No status or date filter applies. If several conversions match, the first row the
			// database returns wins; -1 means none matched.
			sqlStatement = "SELECT pc2.productconversion_id FROM productconversion pc2 WHERE pc2.customer_link_id = ? AND pc2.destinationproduct_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, sourceProductId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ret = rs.getLong(1);
			}
		}
		catch (Exception e) {
			ret = -1;
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}


	/**
	 * Finds all conversions of the customer and loads each one fully through load. The source and
	 * destination product filters are added only when those IDs are above 0. Example:
	 * sourceProductId 0 and destinationProductId 7 give the customer condition plus the
	 * destination condition, so two values are bound.
	 */
	@Override
	public List<ProductConversion> getProductConversion(long customerId, long sourceProductId, long destinationProductId) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		String sqlStatement = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductConversion> result = new ArrayList<ProductConversion>();
		try {
			sqlStatement = "select " +
				"PC.PRODUCTCONVERSION_ID " +
				"from PRODUCTCONVERSION PC " +
				"where PC.CUSTOMER_LINK_ID = ?" +
				(sourceProductId > 0 ? " and pc.SOURCEPRODUCT_ID = ?" : "") +
				(destinationProductId > 0 ? " and pc.DESTINATIONPRODUCT_ID = ?" : "");

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerId);
			// The bind order follows the optional clauses, so these tests must use the same
			// conditions that built the SQL text.
			if (sourceProductId > 0) {
				stmt.setLong(idx++, sourceProductId);
			}
			if (destinationProductId > 0) {
				stmt.setLong(idx++, destinationProductId);
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				ProductConversion pc = new ProductConversion(rs.getLong(1));
				load(pc);
				result.add(pc);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
		return result;
	}

	/**
	 * Finds status-1 conversions of the customer from the source product to the destination
	 * product in which the given wearer inventory, in the source size, was phased out into an
	 * inventory of the destination product in the destination size. DISTINCT keeps one ID per
	 * conversion, and each one is then loaded fully.
	 */
	public List<ProductConversion> getProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId,long wearerInvId) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		String sqlStatement = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductConversion> result = new ArrayList<ProductConversion>();
		try {
			sqlStatement = "select distinct pc.productconversion_id\n" +
					"  from PRODUCTCONVERSION       PC,\n" +
					"       sizedefinition          s,\n" +
					"       wearerinventory         wi,\n" +
					"       PhaseOutWearerInventory pco,\n" +
					"       wearerinventory         wphasein\n" +
					" where PC.CUSTOMER_LINK_ID = ? and\n" +
					"  pc.SOURCEPRODUCT_ID = ? and\n" +
					"  pc.DESTINATIONPRODUCT_ID = ? and\n" +
					"  pc.sourceproduct_id = wi.product_id and\n" +
					"  pc.destinationproduct_id = wphasein.product_id and\n" +
					"  pco.phaseinwearerinventory_id=wphasein.wearerinventory_id and\n" +
					"  pco.phaseoutwearerinventory_id=wi.wearerinventory_id and \n" +
					"  pc.status = ? and\n" +
					"  wi.sizedefinition_id = ? and\n" +
					"  wphasein.sizedefinition_id = ? and\n" +
					"  wi.wearerinventory_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, sourceProductId);
			stmt.setLong(idx++, destinationProductId);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, sourceSizeDefId);
			stmt.setLong(idx++, destinationSizeDefId);
			stmt.setLong(idx++, wearerInvId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				ProductConversion pc = new ProductConversion(rs.getLong(1));
				load(pc);
				result.add(pc);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
		return result;
	}

	/**
	 * Delegates to the three-argument finder and reports whether it found at least one conversion.
	 */
	@Override
	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId) throws ServerArchipelException {
		try {
			return !getProductConversion(customerId, sourceProductId, destinationProductId).isEmpty();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	/**
	 * Same check, using the six-argument finder with sizes and a wearer inventory.
	 */
	@Override
	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException {
		try {
			return !getProductConversion(customerId, sourceProductId, destinationProductId,sourceSizeDefId,destinationSizeDefId,wearerInvId).isEmpty();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return false;
	}

	/**
	 * Builds a FROM/WHERE fragment that links a wearer inventory to conversions whose source
	 * customer product line has the same product and finishing method, and either the same size or
	 * the size bound at the second placeholder. The first placeholder is the customer. replaceAll
	 * rewrites the WI alias to the caller's alias. withProduct adds the PRODUCT P join on the
	 * destination product.
	 */
	public static String getSqlProdConvForWearerInventoryCustomer(String param, boolean withProduct) {
		String ret = " FROM PRODUCTLISTPERCUSTOMER PLPC,  PRODUCTCONVERSIONLINE PCL, PRODUCTCONVERSION PC" +(withProduct ? ", PRODUCT P " :"")+
			" WHERE PLPC.CUSTOMER_ID = ? "+
			" AND PLPC.PRODUCT_ID = WI.PRODUCT_ID "+
			"AND (case when PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID then 1\n" +
			" \t\t\t\twhen PLPC.SIZEDEFINITION_ID = ? then 1\n " +
			"\t\t\t\telse 0 end) = 1"+
			"AND PLPC.FINISHINGMETHOD_ID = " +
			"WI.FINISHINGMETHOD_ID " +
			"AND PCL.SOURCEPLPC_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
			"AND PC.PRODUCTCONVERSION_ID = PCL.PRODUCTCONVERSION_ID " + (withProduct ? "AND PC.DESTINATIONPRODUCT_ID = P.PRODUCT_ID " : "");
		ret = ret.replaceAll("WI.", param+".");
		return ret;
	}

	/**
	 * Builds a fragment that goes from a wearer inventory through its employment and wearer to the
	 * customer's product line and conversion line. destination true matches the line's destination
	 * product line; false matches its source. The size placeholder comes first in the text and
	 * param is placed where the inventory ID goes, so a caller passing "?" binds the size first
	 * and the inventory second.
	 */
	public static String getSqlProdConvForWearerInventory(String param, boolean destination) {
		return "FROM WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI, PRODUCTLISTPERCUSTOMER PLPC, " +
			"PRODUCTCONVERSIONLINE PCL, PRODUCTCONVERSION PC, PRODUCT P " +
			"WHERE WE.WEARER_ID = W.WEARER_ID AND  WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "+
			"AND " +
			"PLPC.CUSTOMER_ID = W.CUSTOMER_ID " +
			"AND PLPC.PRODUCT_ID = WI.PRODUCT_ID " +
			"AND (PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID OR PLPC.SIZEDEFINITION_ID = ?) " +
			"AND  PLPC.FINISHINGMETHOD_ID = " +
			"WI.FINISHINGMETHOD_ID " +
			"AND " + (destination ? "PCL.DESTINATIONPLPC_ID" : "PCL.SOURCEPLPC_ID") + " = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
			"AND PC.PRODUCTCONVERSION_ID = PCL.PRODUCTCONVERSION_ID " +
			"AND PC.DESTINATIONPRODUCT_ID = P.PRODUCT_ID "+
			"AND WI.WEARERINVENTORY_ID = " + param + " ";

	}

	/**
	 * Defaults to matching the source side of the conversion line.
	 */
	@Override
	public ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, final long sizestarID) throws ServerArchipelException {
		return getProductConversionForWearerInventory(wearerInventoryID, sizestarID, false);
	}

	/**
	 * Returns the first conversion found through getSqlProdConvForWearerInventory, filled with
	 * only its ID, destination product and code, and start date. Returns null when nothing
	 * matches; the catch block returns null after calling the handler.
	 */
	@Override
	public ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, final long sizestarID, boolean destination) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion productConversion = null;
		String sqlStatement = null;
		try {

			//1. найти ид продакт конверсион, соответствующей пл+пж продакт конверсион линии, куда прикреплен переданный w-based
			sqlStatement = "SELECT PC.PRODUCTCONVERSION_ID, PC.DESTINATIONPRODUCT_ID, P.CODE, PC.STARTDATE "+getSqlProdConvForWearerInventory("?", destination);
			stmt = con.prepareStatement(sqlStatement);
			// The size star goes to placeholder 1 and the wearer inventory to placeholder 2,
			// matching the fragment's order. A product line whose size is the size star therefore
			// accepts a wearer inventory of any size.
			stmt.setLong(1, sizestarID);
			stmt.setLong(2, wearerInventoryID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				productConversion= new ProductConversion(rs.getLong(index++));
				productConversion.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(index++)));
				productConversion.getDestinationProduct().setCode(rs.getString(index++));
				productConversion.setStartDate(rs.getDate(index++));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return productConversion;
	}


	/**
	 * Counts conversion lines that use this customer product line as source or destination,
	 * ignoring conversions with status 2. Returns 0 when no row comes back, and the catch returns
	 * 0 after the handler.
	 */
	@Override
	public int getNumberOfDependentRecords(ProductListPerCustomer plpc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int id;

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement;
			sqlStatement = "  select count(1) " +
						   "    from productconversionline pcl, productconversion pc " +
						   "   where (pcl.sourceplpc_id = ? or pcl.destinationplpc_id = ?) " +
						   "     and pc.productconversion_id = pcl.productconversion_id " +
						   "     and pc.status <> ? ";

			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;

			// wherepart
			stmt.setLong(bindNo++, plpc.getID());
			stmt.setLong(bindNo++, plpc.getID());
			stmt.setInt(bindNo++, 2);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return 0;
			}

			id = rs.getInt(1);
			return id;

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * True when the customer has a status-1 conversion whose source product appears in the wearer
	 * inventory of the given employment. count(*) always returns one row, so the result depends on
	 * the count being above 0.
	 */
	@Override
	public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean ret = false;

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "";
			sqlStatement = "  select  count(*) " +
						   "    from productconversion pc " +
						   "   where " +
						   "   pc.customer_link_id = ? " +
						   "    and exists ( " +
						   "        select 1 " +
						   "          from wearerinventory wi, weareremployment we " +
						   "         where wi.weareremployment_id = we.weareremployment_id " +
						   "           and we.weareremployment_id = ? " +
						   "           and wi.product_id = pc.sourceproduct_id " +
						   "        ) " +
						   "    and pc.status = ? ";


			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;

			stmt.setLong(bindNo++, customerID);
			stmt.setLong(bindNo++, wearerEmploymentID);
			stmt.setInt(bindNo++, 1);

			rs = stmt.executeQuery();
			ret = (rs.next() && rs.getInt(1) > 0);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return ret;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * Without addMode, a type-1 conversion is tried first and type 2 is the fallback; with addMode
	 * only type 2 is queried. Example: addMode false with no type-1 match returns the result of
	 * the second call, which may be null.
	 */
	@Override
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, long distributionPointId) throws ServerArchipelException {
		DTOProductConversion dtopc = null;
		if (!addMode) {
			// check for productconvlines
			dtopc = getProductConversionDTO(customerID, productID, addMode, 1, distributionPointId);
			if (dtopc != null) {
				return dtopc;
			}
		}
		// check for phaseout
		dtopc = getProductConversionDTO(customerID, productID, addMode, 2, distributionPointId);
		return dtopc;
	}

	/**
	 * Passes false for ignoreProductConversionStartDate, so the start-date condition stays in the
	 * query.
	 */
	@Override
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int type, long distributionPointId) throws ServerArchipelException  {
		return getProductConversionDTO(customerID, productID, addMode, type, distributionPointId, false);
	}

	/**
	 * Returns the first status-1 conversion for the customer as a DTO, or null. The product is
	 * matched on the source side for type 1 or addMode, and on the destination side otherwise. The
	 * start date must be after today, except for type 1 without addMode, which needs a date today
	 * or earlier. ignoreProductConversionStartDate drops the date test entirely. A
	 * distributionPointId above 0 also requires a conversion row for a line of that distribution
	 * point.
	 */
	@Override
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int type, long distributionPointId, boolean ignoreProductConversionStartDate) throws ServerArchipelException  {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOProductConversion dtopc = null;
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "";
			String startDateCondition = " pc.startdate > ? ";
			if (!addMode && type == 1) {
				startDateCondition = " pc.startdate <= ? ";
			}
			// Two language placeholders sit in the description subselects, ahead of the WHERE
			// values, which is why languageID is bound twice first.
			sqlStatement = "  select  prod_source.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("prod_source.product_id", "product") + " prod_source_Desc , prod_destination.code , " + PersistenceDelegate.getCFsDescriptionSubSelect("prod_destination.product_id", "product") + " prod_destination_Desc , pc.startdate"
				+	" ,  pc.destinationemblemtemplate_id, et.code, et.description"
				+" , pc.productconversion_ID, prod_destination.product_id "
				+ "    from productconversion pc left outer join emblemtemplate et on et.emblemtemplate_id=pc.destinationemblemtemplate_id  , product prod_source, product prod_destination "
				+ "   where  " + ((type == 1 || addMode == true) ? " pc.SOURCEPRODUCT_ID = ? " : " pc.destinationproduct_id = ? ")
				+ "    and pc.customer_link_id = ? "
				+ (ignoreProductConversionStartDate ? "" : "and " + startDateCondition)
				+ "    and pc.status = ? "
				+ " and pc.SOURCEPRODUCT_ID = prod_source.product_id "
				+ " and pc.destinationproduct_id = prod_destination.product_id " +
					(distributionPointId > 0 ? (" and exists (select 1\n" +
					"               from productconversioncpl pccpl, productlistperdistribpoint pldp\n" +
					"              where pccpl.productconversion_id = pc.productconversion_id\n" +
					"                and pccpl.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n" +
					"                and pldp.distributionpoint_id = ?)") : "");
			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;

			stmt.setLong(bindNo++, languageID);
			stmt.setLong(bindNo++, languageID);

			// wherepart
			stmt.setLong(bindNo++, productID);
			stmt.setLong(bindNo++, customerID);
			if (!ignoreProductConversionStartDate) {
				// The date is bound only when its condition is in the text, which keeps the later
				// positions aligned.
				stmt.setDate(bindNo++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(bindNo++, 1); //status
			if (distributionPointId > 0) {
				stmt.setLong(bindNo++, distributionPointId);
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				dtopc = new DTOProductConversion(-1);
				dtopc.setType(type);
				// addMode and type 1 report the destination product's code and description
				// (columns 3 and 4). A type-2 lookup, matched on the destination, reports the
				// source product (columns 1 and 2). In every case the DTO shows the end of the
				// conversion opposite the product that was searched for.
				if (addMode == true) {
					dtopc.setCode(rs.getString(3));
					dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(4));
				}
				else if (type == 1) {
					dtopc.setCode(rs.getString(3));
					dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(4));
				}
				else {
					dtopc.setCode(rs.getString(1));
					dtopc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(2));
				}
				dtopc.setStartDate(rs.getDate(5));
				// With no emblem template, the outer join yields NULL and getLong returns 0 here.
				dtopc.setEmblemTemplateID(rs.getLong(6));
				dtopc.setEmblemTemplateCode(rs.getString(7));
				dtopc.setEmblemTemplateDescription(rs.getString(8));
				dtopc.setID(rs.getLong(9));
				dtopc.setProductID(rs.getLong(10));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return dtopc;
	}

	/**
	 * Returns the status-1 conversion of the customer from the given source product whose start
	 * date is on or before the work order's request date. A negative work order ID returns null
	 * without running a query. Only the first matching row is used.
	 */
	@Override
	public ProductConversion getProductConversionWO(long customerID, long productID, long workorderID) throws ServerArchipelException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		if (workorderID < 0) {
			return null;
		}
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = " SELECT PC.productconversion_ID, PC.DestinationProduct_ID,  PC.DestinationEmblemTemplate_ID, pc.startDate "
								+ "    from productconversion pc, workorder wo "
								+ "   where  PC.SOURCEPRODUCT_ID = ? " 
								+ "    and pc.customer_link_id = ? "
								+ "     and wo.workorder_id = ? "
								+ "    and pc.status = ? "
								+ " and pc.startdate <= wo.requestdate ";
			
			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;

			stmt.setLong(bindNo++, productID);
			stmt.setLong(bindNo++, customerID);
			stmt.setLong(bindNo++, workorderID);
			stmt.setInt(bindNo++, 1);
			rs = stmt.executeQuery();
			if (rs.next()) {
					pc = new ProductConversion(rs.getLong(1));
					pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(2)));
					long idEmblemTemplate = rs.getLong(3);
					if (!rs.wasNull()) {
						pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
					}
					pc.setStartDate(rs.getDate(4));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pc;
	}

	/**
	 * Finds a status-1 conversion for the product, on the source side when checkSource is true and
	 * the destination side otherwise. The customer is matched directly, through its debtor or
	 * through its master account, according to each conversion's customerselection of 0, 1 or 2.
	 * checkDate 1 requires a start after today, 2 a start today or earlier, and 0 adds no date
	 * condition.
	 */
	@Override
	public ProductConversion getProductConversionForMoveWearer(long customerID, long productID, int checkDate, boolean checkSource) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		String startDateCondition = "  ";
		if (checkDate == 1) {
			startDateCondition = " and pc.startdate > ? ";
		}
		else if (checkDate == 2){
			startDateCondition = " and pc.startdate <= ? ";
		}
		try {
			Connection con = Transaction.getConnection();
			// The destination code comes from a scalar subquery, so no product join is needed.
			String sqlStatement = "SELECT pc.productconversion_id," +
				"       pc.destinationproduct_id," +
				"       (select code from product where product_id = pc.destinationproduct_id) destinationproduct_code," +
				"       pc.destinationemblemtemplate_id," +
				"       pc.startdate" +
				"  FROM productconversion pc" +
				" " +
				" JOIN customer c ON " +
				"           ((pc.customerselection = 0 AND pc.customer_link_id = c.customer_id)" +
				"               OR (pc.customerselection = 1 AND pc.customer_link_id = c.debtor_id)" +
				"               OR (pc.customerselection = 2 AND pc.customer_link_id = c.masteraccount_id)) " +
				"WHERE " + (checkSource ? "pc.sourceproduct_id" : "pc.destinationproduct_id") + " = ?" +
				"   AND c.customer_id = ?" +
				"   AND pc.status = ?" + startDateCondition;
			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;
			stmt.setLong(bindNo++, productID);
			stmt.setLong(bindNo++, customerID);
			stmt.setInt(bindNo++, 1);
			if (checkDate > 0) {
				stmt.setDate(bindNo++, new Date(System.currentTimeMillis()));
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
					pc = new ProductConversion(rs.getLong(1));
					pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(2)));
					pc.getDestinationProduct().setCode(rs.getString(3));
					long idEmblemTemplate = rs.getLong(4);
					if (!rs.wasNull()) {
						pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
					}
					pc.setStartDate(rs.getDate(5));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pc;
	}



	/**
	 * Works out what a wearer inventory of the source product becomes on issue. The result is a
	 * ProductConversionSize holding the conversion, the destination size, the ID of a matching
	 * phase-in inventory and a destination finishing method. The destination size is the first
	 * non-null of three: the per-inventory row's size, the size row for the exact source size,
	 * then the size-star row. Example: no per-inventory row, no row for source 40, but a star row
	 * to 44 gives 44.
	 */
	@Override
	public ProductConversionSize getProductConversionForIssue(long customerID,
															  long sourceProductID,
															  long wearerInventoryID,
															  long sourceSizeDefinitionID,
															  int checkDate,
															  boolean checkSource) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		ProductConversionSize pcs = null;
		String startDateCondition = "  ";
		final long languageID = getSession().getCurrentLanguage().getID();
		// The size star ID is written directly into the SQL text, so it takes none of the bound
		// positions.
		final long sizeStarID = pdSizeDefinition.getSizeStarID();

		if (checkDate == 1) {
			startDateCondition = " and pc.startdate > ? ";
		}
		else if (checkDate == 2){
			startDateCondition = " and pc.startdate <= ? ";
		}
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = " SELECT PC.productconversion_ID, PC.DestinationProduct_ID,  PC.DestinationEmblemTemplate_ID, pc.startDate, " +
				"        coalesce(wri.destsize, " +
				"                 (select pcs.destinationsizedefinition_id " +
				"                     from productconversionsize pcs " +
				"                    where pcs.productconversion_id = pc.productconversion_id " +
				"                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
				"                (select pcs.destinationsizedefinition_id " +
				"                   from productconversionsize pcs " +
				"                 where pcs.productconversion_id = pc.productconversion_id " +
				"                    and ( pcs.sourcesizedefinition_id = "+sizeStarID+" ) )),  " +
				" destprod.code, " + PersistenceDelegate.getCFsDescriptionSubSelect("destprod.product_id", "product") + " destprod_Desc  "+
				", "+
				" coalesce(wri.code,\n" +
				"          (select sddest.code\n" +
				"             from productconversionsize pcs, sizedefinition sddest\n" +
				"            where pcs.productconversion_id = pc.productconversion_id\n" +
				"            and sddest.sizedefinition_id = pcs.destinationsizedefinition_id\n" +
				"                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
				"          (select sddest.code\n" +
				"             from productconversionsize pcs, sizedefinition sddest\n" +
				"            where pcs.productconversion_id = pc.productconversion_id\n" +
				"            and sddest.sizedefinition_id = pcs.destinationsizedefinition_id\n" +
				"                    and (pcs.sourcesizedefinition_id = "+sizeStarID+" ) ) ), "+
				" " + PersistenceDelegate.getCFsDescriptionSubSelect("coalesce(wri.destsize, (select pcs.destinationsizedefinition_id from productconversionsize pcs where pcs.productconversion_id = pc.productconversion_id and pcs.sourcesizedefinition_id = ?), (select pcs.destinationsizedefinition_id from productconversionsize pcs where pcs.productconversion_id = pc.productconversion_id and pcs.sourcesizedefinition_id = " + sizeStarID + "))", "sizedefinition") + " sizedefinition_Desc "+
				", " +
				"(select wiphasein.wearerinventory_id\n" +
				"    from wearerinventory wiphasein, wearerinventory wi" +
				"    where wi.wearerinventory_id = ?" +
				"      and wiphasein.product_id = PC.DestinationProduct_ID" +
				"      and wiphasein.sizedefinition_id =" +
				"          coalesce(wri.destsize, " +
				"                 (select pcs.destinationsizedefinition_id " +
				"                     from productconversionsize pcs " +
				"                    where pcs.productconversion_id = pc.productconversion_id " +
				"                    and ( pcs.sourcesizedefinition_id = ? ) ), " +
				"                (select pcs.destinationsizedefinition_id " +
				"                   from productconversionsize pcs " +
				"                 where pcs.productconversion_id = pc.productconversion_id " +
				"                    and ( pcs.sourcesizedefinition_id = " + sizeStarID + "  ) ))"+
				"      and NVL(wiphasein.WEAREREMPLOYMENT_ID, 0) ="+
				"          NVL(wi.weareremployment_id, 0))" +
				"   from productconversion pc" +
				"   left outer join " +
				"(select wi.sizedefinition_id destsize, " +
				"                          wi.wearerinventory_id, " +
				"                          wriin.productconversion_id, " +
				"\t\t\t\t\t\t\t\t\t\t\t\t sd.code " +
				"                     from ProductConvWrInventory wriin, wearerinventory wi , sizedefinition sd " +
				"                    where wriin.wearerinventory_id = wi.wearerinventory_id " +
				"                   and sd.sizedefinition_id=wi.sizedefinition_id ) wri " +
				"    on wri.productconversion_id = pc.productconversion_id" +
				"    and wri.wearerinventory_id = ? , product destprod " +
				"  where  pc.SOURCEPRODUCT_ID = ? " +
				"    and pc.customer_link_id = ? " +
				"  and pc.DestinationProduct_ID = destprod.product_id " +
				"    and pc.status = ? "+
				startDateCondition;

			stmt = con.prepareStatement(sqlStatement);
			// The bind order follows the placeholders in the text: source size, language, source
			// size, source size, language, wearer inventory, source size (phase-in subquery), wearer inventory
			// (join), source product, customer, status, then the optional date. The size star ID
			// is written into the text, not bound.
			int bindNo = 1;
			// sizedestination condition by productconversionsizestar
			stmt.setLong(bindNo++, sourceSizeDefinitionID);
			stmt.setLong(bindNo++, languageID);
			// sizedestination description by productconversionsizestar
			stmt.setLong(bindNo++, sourceSizeDefinitionID);
			stmt.setLong(bindNo++, sourceSizeDefinitionID);
			stmt.setLong(bindNo++, languageID);
			// wearerinventoryID
			stmt.setLong(bindNo++, wearerInventoryID);
			// product destination
			stmt.setLong(bindNo++, sourceSizeDefinitionID);  // for serving productConversionSize conversion with *
			// wearer inventory of the conversion join
			stmt.setLong(bindNo++, wearerInventoryID);
			// sourceproduct
			stmt.setLong(bindNo++, sourceProductID);
			// customer
			stmt.setLong(bindNo++, customerID);
			// status
			stmt.setInt(bindNo++, 1);
			// startdate
			if (checkDate > 0) {
				stmt.setDate(bindNo++, new Date(System.currentTimeMillis()));
			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				pc = new ProductConversion(rs.getLong(1));
				pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(2)));
				long idEmblemTemplate = rs.getLong(3);
				if (!rs.wasNull()) {
					pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
				}
				pc.setStartDate(rs.getDate(4));
				// dest size
				pcs = new ProductConversionSize();
				pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(5)));
				pc.getDestinationProduct().setCode(rs.getString(6));
				pc.getDestinationProduct().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(7));
				// A NULL size code is stored as an empty string.
				pcs.getDestinationSizeDefinition().setCode(rs.getString(8)!=null?rs.getString(8):"");
				pcs.getDestinationSizeDefinition().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));

				// The destination size row's ID is set to the ID of an existing phase-in inventory
				// with the destination product and size in the same employment. NVL maps a missing
				// employment to 0, so two inventories without an employment also match. When no
				// such inventory exists, the ID stays as constructed.
				long idWIPhaseIn = rs.getLong(10);
				if (!rs.wasNull()) {
					pcs.setID(idWIPhaseIn);
				}
				SelectionCriteria sc = new SelectionCriteria();
				// The destination finishing method is taken from an inventory in the same
				// employment that has the destination product and size. The wearer inventory ID is
				// written into the text, while product and size go through the criteria.
				// ABSUtil.toInt is given -1 as its fallback argument.
				String sqlDestFM = " select wi.finishingmethod_id " +
					"from wearerinventory wi where "+
					" wi.weareremployment_id = ( select a.weareremployment_id from wearerinventory a where a.wearerinventory_id = " + wearerInventoryID + " ) ";
				sc.addCondition("wi.product_id", 1, Long.valueOf(pc.getDestinationProduct().getID()), 9);
				sc.addCondition("wi.sizedefinition_id", 1, Long.valueOf(pcs.getDestinationSizeDefinition().getID()), 9);
				int fmID = ABSUtil.toInt(selectOneColumnGeneric(sqlDestFM, sc),-1);
				pcs.setDestinationFinishingMethodID(fmID);
				pcs.setProductConversion(pc);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pcs;
	}


	/**
	 * Returns the same shape as getProductConversionForIssue, derived from a work order line. The
	 * line's wearer employment, source product and size lead to the phased-out inventory. Its
	 * phase-in inventory then supplies the destination product, size, ID and finishing method. The
	 * quality grade join only requires that the line's requested grade exists.
	 */
	@Override
	public ProductConversionSize getProductConversionForIssueSubstitute(long workorderlineId, int checkDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		ProductConversionSize pcs = null;
		String startDateCondition = "  ";
		final long languageID = getSession().getCurrentLanguage().getID();

		if (checkDate == 1) {
			startDateCondition = " and pc.startdate > ? ";
		}
		else if (checkDate == 2){
			startDateCondition = " and pc.startdate <= ? ";
		}
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select   PC.productconversion_ID, \n" +
								"                            PC.DestinationProduct_ID, \n" +
								"                            PC.DestinationEmblemTemplate_ID, \n" +
								"                            pc.startDate, \n" +
								"                            destsize.sizedefinition_id, \n" +
								"                           (select destprod.code from product destprod where destprod.product_id=wphasein.product_id) destprodcode,\n" +
								"                            ( select pd.description from product_desc pd where pd.product_id=wphasein.product_id and pd.language_id= ? )  proddesc, \n" +
								"                            destsize.code, \n" +
								"                            " + PersistenceDelegate.getCFsDescriptionSubSelect("destsize.sizedefinition_id", "sizedefinition") + " sdddesc, \n" +
								"                             wphasein.wearerinventory_id, \n" +
								"                            wphasein.finishingmethod_id \n" +
								"from  workorder wo, workorderline wol, wearerinventory wi, wearerinventory wphasein,\n" +
								"     PhaseOutWearerInventory pco, productconversion pc,\n" +
								"     sizedefinition destsize, qualitygrade qq " +
								"          where wo.workorder_id=wol.workorder_id\n" +
								"      and wo.weareremployment_link_id= wi.weareremployment_id\n" +
								"      and wi.wearerinventory_id=pco.phaseoutwearerinventory_id\n" +
								"      and pco.phaseinwearerinventory_id=wphasein.wearerinventory_id\n" +
								"      and wo.weareremployment_link_id=wphasein.weareremployment_id\n" +
								"      and wphasein.product_id=pc.destinationproduct_id\n" +
								"      and wphasein.sizedefinition_id=destsize.sizedefinition_id\n" +
								"      and pc.sourceproduct_id=wol.product_link_id\n" +
								"      and wi.product_id = pc.sourceproduct_id\n" +
								"      and wi.sizedefinition_id=wol.sizedefinition_link_id\n" +
								"      and wi.product_id=wol.product_link_id\n" +
								"      and wo.customer_link_id=pc.customer_link_id\n" +
								"      and pc.status= ?\n" +
								"      and wol.requestedgrade_id=qq.qualitygrade_id\n" +
								"      and wol.workorderline_id = ? " +
								startDateCondition;

			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;
			// The two language IDs serve the product description subselect and the size
			// description subselect, both of which come before the WHERE values.
			stmt.setLong(bindNo++, languageID);
			stmt.setLong(bindNo++, languageID);
			// status
			stmt.setInt(bindNo++, 1);
			// workorderlineid
			stmt.setLong(bindNo++, workorderlineId);
			// startdate
			if (checkDate > 0) {
				stmt.setDate(bindNo++, new Date(System.currentTimeMillis()));
			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				pc = new ProductConversion(rs.getLong(1));
				pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(2)));
				long idEmblemTemplate = rs.getLong(3);
				if (!rs.wasNull()) {
					pc.setDestinationEmblemTemplate(new EmblemTemplate(idEmblemTemplate));
				}
				pc.setStartDate(rs.getDate(4));
				// dest size
				pcs = new ProductConversionSize();
				pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(5)));
				pc.getDestinationProduct().setCode(rs.getString(6));
				pc.getDestinationProduct().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(7));
				pcs.getDestinationSizeDefinition().setCode(rs.getString(8)!=null?rs.getString(8):"");
				pcs.getDestinationSizeDefinition().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(9));

				long idWIPhaseIn = rs.getLong(10);
				if (!rs.wasNull()) {
					pcs.setID(idWIPhaseIn);
				}
				// Here the finishing method is read from the phase-in inventory itself, with no
				// second query.
				pcs.setDestinationFinishingMethodID(rs.getLong(11));
				pcs.setProductConversion(pc);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pcs;
	}


	/**
	 * Linen counterpart, based on distribution-point lines. A work order line leads to the
	 * distribution point's line for the source product and size. Its phase-out link leads to the
	 * phase-in line of the destination product at the same distribution point, whose size is
	 * returned. Only the conversion ID, destination product and size are filled in.
	 */
	@Override
	public ProductConversionSize getProductConversionForLinen(long workorderlineId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		ProductConversionSize pcs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select pc.productconversion_id,\n" +
				"\t\t\t\tpc.destinationproduct_id,\n" +
				"       pldpphasein.sizedefinition_id\n" +
				"  from workorder               wo,\n" +
				"       workorderline           wol,\n" +
				"       productlistperdistribpoint pldp,\n" +
				"       productlistperdistribpoint pldpphasein,\n" +
				"       PhaseOutCPL             pco,\n" +
				"       productconversion       pc\n" +
				" where wo.workorder_id = wol.workorder_id\n" +
				"   and pc.sourceproduct_id = wol.product_link_id\n" +
				"   and pldp.product_id = pc.sourceproduct_id\n" +
				"   and pldp.product_id = wol.product_link_id\n" +
				"   and pldp.sizedefinition_id = wol.sizedefinition_link_id\n" +
				"   and pco.phaseoutpldp_id = pldp.productlistperdistribpoint_id\n" +
				"   and pco.phaseinpldp_id = pldpphasein.productlistperdistribpoint_id\n" +
				"   and wo.distributionpoint_link_id = pldp.distributionpoint_id\n" +
				"   and wo.distributionpoint_link_id = pldpphasein.distributionpoint_id\n" +
				"   and pldpphasein.product_id = pc.destinationproduct_id\n" +
				"   and wo.customer_link_id = pc.customer_link_id\n" +
				"   and pc.status = ?\n" +
				"   and wol.workorderline_id = ?\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// status
			stmt.setInt(idx++, 1);
			// workorderlineid
			stmt.setLong(idx++, workorderlineId);

			rs = stmt.executeQuery();
			if (rs.next()) {
				idx = 1;
				pc = new ProductConversion(rs.getLong(idx++));
				pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(idx++)));
				// dest size
				pcs = new ProductConversionSize();
				pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				pcs.setProductConversion(pc);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pcs;
	}

	/**
	 * Garment counterpart that uses no phase-out record. The destination size comes from the
	 * conversion's size row for the work order line's size. There is no size-star fallback, so
	 * nothing is returned when that exact row is missing.
	 */
	@Override
	public ProductConversionSize getProductConversionForGarment(long workorderlineId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		ProductConversionSize pcs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "select pc.productconversion_id,\n" +
				"\t\t\t\t pc.destinationproduct_id,\n" +
				"       pcs.destinationsizedefinition_id\n" +
				"  from workorder               wo,\n" +
				"       workorderline           wol,\n" +
				"       productconversionsize   pcs,\n" +
				"       productconversion       pc\n" +
				" where wo.workorder_id = wol.workorder_id\n" +
				"   and pc.sourceproduct_id = wol.product_link_id\n" +
				"   and pcs.sourcesizedefinition_id = wol.sizedefinition_link_id\n" +
				"   and pcs.productconversion_id = pc.productconversion_id\n" +
				"   and wo.customer_link_id = pc.customer_link_id\n" +
				"   and pc.status = ?\n" +
				"   and wol.workorderline_id = ?\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// status
			stmt.setInt(idx++, 1);
			// workorderlineid
			stmt.setLong(idx++, workorderlineId);

			rs = stmt.executeQuery();
			if (rs.next()) {
				idx = 1;
				pc = new ProductConversion(rs.getLong(idx++));
				pc.setDestinationProduct(new obvatia.bl.product.Product(rs.getLong(idx++)));
				// dest size
				pcs = new ProductConversionSize();
				pcs.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				pcs.setProductConversion(pc);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pcs;
	}

	/**
	 * For one conversion, source product, source size and source finishing method, returns the
	 * destination product, size and finishing method as three Longs in that order. The list is
	 * empty when the size or finishing-method mapping is absent.
	 */
	@Override
	public ArrayList getPhaseOutDestinationProdSizeFM(long sourceProductID, long sizeDefID, long finMethodID, long prodConvID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversion pc = null;
		ArrayList result = new ArrayList();

		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = "SELECT PC.DESTINATIONPRODUCT_ID,\n" +
				"       PCS.DESTINATIONSIZEDEFINITION_ID,\n" +
				"       PCFM.DESTINATIONFINMETHOD_ID\n" +
				"  FROM PRODUCTCONVERSION     PC,\n" +
				"       PRODUCTCONVERSIONSIZE PCS,\n" +
				"       PRODUCTCONVERSIONFM   PCFM\n" +
				" WHERE PC.PRODUCTCONVERSION_ID = PCS.PRODUCTCONVERSION_ID\n" +
				"   AND PC.PRODUCTCONVERSION_ID = PCFM.PRODUCTCONVERSION_ID\n" +
				"   AND PC.SOURCEPRODUCT_ID = ?\n" +
				"   AND PCS.SOURCESIZEDEFINITION_ID = ?\n" +
				"   AND PCFM.SOURCEFINMETHOD_ID = ?\n" +
				"   AND PC.PRODUCTCONVERSION_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;
			// sourceproduct
			stmt.setLong(bindNo++, sourceProductID);
			// source size
			stmt.setLong(bindNo++, sizeDefID);
			// source finishing method
			stmt.setLong(bindNo++, finMethodID);
			// productconversion
			stmt.setLong(bindNo++, prodConvID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				long destinationProdID = rs.getLong(1);
				long destinationSizeID = rs.getLong(2);
				long destinationFinMethodID = rs.getLong(3);
				result.add(Long.valueOf(destinationProdID));
				result.add(Long.valueOf(destinationSizeID));
				result.add(Long.valueOf(destinationFinMethodID));
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}


	/**
	 * For one wearer inventory, lists the status-1 conversions of the customer to the given
	 * destination product through which it was phased out, keyed by source product and inventory
	 * size. The value is [size] when that size equals destSizeID; otherwise it is -1 followed by
	 * the source size's alternative sizes. Example: source size 40 and destSizeID 44 give -1
	 * followed by each alternative of 40.
	 */
	@Override
	public HashMap<ProductSizeDTO, ArrayList<Long>> getAllProductConversionForScannedUI(long custID,
																						long destProdID,
																						long destSizeID,
																						long wiID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		String sqlStatement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		HashMap<ProductSizeDTO, ArrayList<Long>> result = new HashMap<ProductSizeDTO, ArrayList<Long>>();
		ArrayList<Long> lResult = new ArrayList<Long>();

		try {
			sqlStatement = "SELECT DISTINCT pc.productconversion_id,\n" +
				"                pc.sourceproduct_id,\n" +
				"                wi.sizedefinition_id\n" +
				"  FROM PRODUCTCONVERSION       PC,\n" +
				"       sizedefinition          s,\n" +
				"       wearerinventory         wi,\n" +
				"       PhaseOutWearerInventory pco,\n" +
				"       wearerinventory         wphasein\n" +
				" WHERE PC.CUSTOMER_LINK_ID = ?\n" +
				"   and pc.DESTINATIONPRODUCT_ID = ?\n" +
				"   and pc.sourceproduct_id = wi.product_id\n" +
				"   and pc.destinationproduct_id = wphasein.product_id\n" +
				"   and pco.phaseinwearerinventory_id = wphasein.wearerinventory_id\n" +
				"   and pco.phaseoutwearerinventory_id = wi.wearerinventory_id\n" +
				"   and pc.status = ?\n" +
				"   and wi.wearerinventory_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, custID);
			stmt.setLong(idx++, destProdID);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, wiID);

			rs = stmt.executeQuery();
			while (rs.next()) {

				lResult = new ArrayList<Long>();
				long sourceProdId = rs.getLong(2);
				long sourceSizeId = rs.getLong(3);

				ProductSizeDTO sourceProdSize = new ProductSizeDTO();
				sourceProdSize.setProduct_id(sourceProdId);
				sourceProdSize.setSize_id(sourceSizeId);

				// -1 marks in the list that the inventory size is not the requested destination
				// size; the alternatives follow it.
				if (sourceSizeId == destSizeID) {
					lResult.add(sourceSizeId);
				}
				else {
					lResult.add(Long.valueOf(-1));
					// get all the alternative sizes
					ArrayList alternativeSizes = pdAlternativeSizeDefinition.getAllAlternativeSizesForProductSize(sourceSizeId, sourceProdId);
					Iterator itAlt = alternativeSizes.iterator();
					while (itAlt.hasNext()) {
						SizeDefinition sd = (SizeDefinition) itAlt.next();
						lResult.add(Long.valueOf(sd.getID()));
					}
				}
				result.put(sourceProdSize, lResult);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
		return result;
	}


	/**
	 * Lists status-1 conversions of the customer that started today or earlier and whose source
	 * product appears among the given standard inventories, with the code and description of both
	 * products. One IN placeholder is added per standard inventory. The two language IDs are bound
	 * first because their description subselects come before the WHERE clause. The returned
	 * ProductConversion objects carry no ID.
	 */
	@Override
	public ArrayList<ProductConversion> getOldPhaseOutProductForStandardInventorys(long custID,
																				  ArrayList<? extends StandardInventory> stds) throws
		ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversion> result = new ArrayList<ProductConversion>();
		try {

			// active conversions of the given source products that started today or earlier
			Connection con = Transaction.getConnection();
			String sqlStatement =
				"select pc.startdate, pc.sourceproduct_id, (select p.code from product p where p.product_id = pc.sourceproduct_id) ," +
				(PersistenceDelegate.getCFsDescriptionSubSelect("pc.sourceproduct_id", "product", "?")) +
				",  pc.destinationproduct_id, (select p.code from product p where p.product_id = pc.destinationproduct_id) ," +
				(PersistenceDelegate.getCFsDescriptionSubSelect("pc.destinationproduct_id", "product", "?")) +
				" from productconversion pc " +
				"where pc.customer_link_id = ? and pc.sourceproduct_id in (" +
				PersistenceDelegate.getParams(stds.size()) +
				")and pc.status = ? and pc.startdate <= ? ";

			stmt = con.prepareStatement(sqlStatement);
			int bindNo = 1;

			stmt.setLong(bindNo++, getSession().getCurrentLanguage().getID());
			stmt.setLong(bindNo++, getSession().getCurrentLanguage().getID());
			// customer
			stmt.setLong(bindNo++, custID);
			Iterator it = stds.iterator();
			while (it.hasNext()) {
				StandardInventory std = (StandardInventory) it.next();
				stmt.setLong(bindNo++, std.getProduct().getID());
			}

			// status
			stmt.setLong(bindNo++, 1L);
			stmt.setDate(bindNo++, new Date(System.currentTimeMillis()));

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				Date startDate = rs.getDate(index++);
				ProductConversion p = new ProductConversion();
				p.setSourceProduct(new Product(rs.getLong(index++)));
				p.getSourceProduct().setCode(rs.getString(index++));
				p.getSourceProduct().addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));//descriptions
				p.setDestinationProduct( new Product(rs.getInt(index++)));
				p.getDestinationProduct().setCode(rs.getString(index++));
				p.getDestinationProduct().addDescription(new DescriptionObject ('U', getSession().getCurrentLanguage(), rs.getString(index++)));//descriptions
				p.setStartDate(startDate);
				result.add(p);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

}
