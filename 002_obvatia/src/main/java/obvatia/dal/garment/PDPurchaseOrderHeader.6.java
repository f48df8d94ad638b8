package obvatia.dal.garment;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDOrderPriority pdOrderPriority;
	private IPDSDOrderLineDetail pdSDOrderLineDetail;
	private IPDIPOLineSDOLine pdIPOLineSDOLine;
	private IPDFinishingMethod pdFinishingMethod;

	@Override
	public void processStockDelivery(final PlantProcess plantProcess) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtPO = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rsPO = null;
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
				ABSUtil.getTimestampToString(plantProcess.getLastRun()), "_Ok", 3,
				plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1,
				ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);

		OrderPriority orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);

		int useAutomProcIntPO = 0;
		try {
			// If the setting cannot be read the value stays 0, so the stricter status filter (code
			// 25 only) is used.
			useAutomProcIntPO = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "AUTOMPROCINTPO");
		} catch (Exception e1) {
			ExceptionHandlerServer.handle(e1);
		}
		try {
			Timestamp today = new Timestamp(System.currentTimeMillis());
			// The "hh" pattern gives a 12-hour clock with no AM/PM marker, so 14:05 is logged as
			// 02:05.
			SimpleDateFormat sdftLog = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			log.addMessageLine(getServerResourceBundle().getString("msgGenerateInternalStockDeliveryOrders"), -1, true);
			log.addMessageLine("", -1, true);
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgSPDateTime") + ":", 15, ' ') + sdftLog.format(today), -1, true);
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgSPUser") + ":", 15, ' ') + getSession().getSysUserProfile().getName(), -1, true);
			log.addMessageLine(ABSUtil.rightPad("", 25, '-'), -1, true);
			String reasonCode = null;
			try {
				reasonCode = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "REASONCODEFORINTERNALPO");
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEFORINTERNALPO system setting for plantID = "
						+ plantProcess.getPlant().getID() + "please check !");
				ExceptionHandlerServer.handle(ex, " ");
			}

			long statusID;
			try {
				// When the status lookup fails, -1 is passed on to createWO as the status ID and
				// the run continues.
				statusID = AppServer.getInstance().getStatusID("WO", "05", this.getSession().getLocale());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				statusID = -1;
			}
			long reasonCodeID = -1L;
			try {
				if (reasonCode != null) {
					reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
				}
			} catch (Exception ex) {
				// A configured reason code that cannot be resolved aborts the whole run before any
				// order is read. A missing setting only leaves the ID at -1 and is logged below.
				throw new ServerArchipelException("The reason code \"" + reasonCode + "\" defined in system settings (REASONCODEFORINTERNALPO) "
						+ "not found in database. \n Please define an appropriate reason code using reason code screen.", ex.getMessage());
			}

			if (reasonCodeID == -1) {
				log.addMessageLine(getServerResourceBundle().getString("errorReasonCode") + reasonCode + " !", -1, true);
			}
			// Only internal purchase orders (type 1) not yet processed, with at least one line,
			// whose supplying stockroom belongs to a business unit of this plant. With
			// AUTOMPROCINTPO = 0 only status code 25 qualifies; with any other value codes 20 and
			// 25 both qualify.
			String selectStr = " SELECT DISTINCT POH.PURCHASEORDERHEADER_ID,\n" + "                POH.PURCHASEORDERNUMBER,\n"
					+ "                POH.REQUESTEDDATE,\n" + "                POH.SUPLYINGSTOCKROOM_ID,\n" + "                (SELECT MIN(CUSTOMER_ID)\n"
					+ "                   FROM CUSTOMER CU\n" + "                  WHERE CU.ORDERINGSTOCKROOM_ID = POH.STOCKROOM_ID\n"
					+ "                    AND CU.CUSTOMERTYPE = 1),\n" + "                SR.MANAGEDBYBU_ID,\n" + "                SR.CODE,\n"
					+ "                POH.REMARK,\n" + "NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD WHERE SDD.SUPPLIERDELDAY_ID =  SP.DEFAULTSUPPLIERDELDAY_ID), 1) DEFAULTDELIVERYDAYS,\n"
					+ "                POH.EXPORTDATE,\n" + "                POH.SHIPTO,\n" + "                POH.SHIPTOSTOCKROOM_ID,\n"
					+ "                POH.DELIVERYPOINT_LINK_ID,\n" + "                (SELECT A.PURCHASEORDERHEADER_ID\n"
					+ "                   FROM PURCHASEORDERADDRESSINFO A\n"
					+ "                  WHERE POH.PURCHASEORDERHEADER_ID =\n"
					+ "                        A.PURCHASEORDERHEADER_ID)\n  FROM PURCHASEORDERHEADER POH, STATUS S, STOCKROOM SR, SUPPLIER SP\n"
					+ " WHERE POH.PROCESSEDTOWORKORDER = 'N'\r\n" + "   AND POH.STATUS_ID = S.STATUS_ID\r\n" + "   AND S.STATUSTYPE = 'PO' \r\n"
					+ (useAutomProcIntPO == 0 ? "AND S.CODE = '25' " : "AND S.CODE IN ('20', '25') \n") + " \tAND POH.PURCHASEORDERTYPE = 1\r\n"
					+ "   AND SR.STOCKROOM_ID = POH.SUPLYINGSTOCKROOM_ID\r\n" + "   AND SP.SUPPLIER_ID = POH.SUPPLIER_ID\r\n" + "   AND SR.MANAGEDBYBU_ID IN\r\n"
					+ "       (SELECT BU.BUSINESSUNIT_ID FROM BUSINESSUNIT BU WHERE BU.PLANT_ID = ?)\r\n" + "   AND EXISTS\r\n"
					+ " (SELECT POL.PURCHASEORDERHEADER_ID\r\n" + "          FROM PURCHASEORDERLINE POL\r\n"
					+ "         WHERE POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID)\r\n"
					+ " ORDER BY POH.PURCHASEORDERNUMBER";

			stmtPO = con.prepareStatement(selectStr);
			stmtPO.setLong(1, plantProcess.getPlant().getID());

			String updateStr = " update purchaseorderheader set processedtoworkorder = ?  where purchaseorderheader_id= ? ";
			stmtUpdate = con.prepareStatement(updateStr);
			stmtUpdate.setString(1, "Y");
			rsPO = stmtPO.executeQuery();

			long idPOH;
			long idStock;
			long idCust;
			Date reqDate;
			long woID = 0;
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgIPONumber"), 15, ' ')
					+ ABSUtil.rightPad(getServerResourceBundle().getString("msgSDONumber"), 15, ' ') + getServerResourceBundle().getString("msgResult"), -1, true);
			log.addMessageLine(ABSUtil.rightPad("", 25, '-'), -1, true);
			// Each purchase order row is handled on its own. A failure on one row logs, removes
			// any work order already made for it, sets status 6 and moves on, so a single bad
			// order never stops the rest.
			while (rsPO.next()) {
				idPOH = rsPO.getLong(1);
				reqDate = rsPO.getDate(3);
				idStock = rsPO.getLong(4);
				if (rsPO.wasNull()) {
					idStock = -1;
				}
				idCust = rsPO.getLong(5);
				// Without an internal customer (CUSTOMERTYPE = 1) for the ordering stockroom no
				// work order can be created. The order is skipped but not marked, so it is retried
				// on later runs.
				if (rsPO.wasNull()) {
					idCust = -1;

					log.addMessageLine(getServerResourceBundle().getString("notUpdatePOH") + " number = " + rsPO.getLong(2));
					log.addMessageLine(getServerResourceBundle().getString("noIntCustomerNo") + rsPO.getString(7), -1, true);
					continue;
				}
				log.addMessageLine(ABSUtil.rightPad(String.valueOf(rsPO.getLong(2)), 15, ' '));

				long buID = rsPO.getLong(6);
				int shipTo = rsPO.getInt(11);
				long shipToStockroom = -1;
				// NULL columns are mapped to -1 through wasNull, because getLong returns 0 for SQL
				// NULL.
				shipToStockroom = rsPO.getLong(12);
				if (rsPO.wasNull()) {
					shipToStockroom = -1;
				}
				long deliveryPointLinkID = -1;
				deliveryPointLinkID = rsPO.getLong(13);
				if (rsPO.wasNull()) {
					deliveryPointLinkID = -1;
				}
				woID = createWO(con, reqDate, rsPO.getLong(2), idStock, reasonCodeID, statusID, buID, idCust, rsPO.getString(8), rsPO.getInt(9), rsPO.getDate(10),
						log, orderPriority.getID(), shipTo, shipToStockroom, deliveryPointLinkID);

				// A non-positive ID means createWO did not produce a work order, so there is
				// nothing to remove here.
				if (woID <= 0) {
					plantProcess.setStatus(6);
					continue;
				}

				// Ship-to mode 3 needs the purchase order address record (column 14). If it is
				// absent, or copying it to the work order fails, the freshly created work order is
				// removed again.
				if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING") && shipTo == 3) {
					long poAddressInfoID = rsPO.getLong(14);
					if (rsPO.wasNull()) {
						log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") + "\r\n");
						log.addMessageLine("", -1, true);
						genericRemove(woID, WorkOrder.class);
						continue;
					}

					PurchaseOrderAddressInfo purchaseOrderAddressInfo = new PurchaseOrderAddressInfo(poAddressInfoID);
					genericLoad(purchaseOrderAddressInfo);

					long workOrderShippingInfoID = createWorkOrderShippingInfo(woID, purchaseOrderAddressInfo, log);
					if (workOrderShippingInfoID < 0) {
						log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") + "\r\n");
						log.addMessageLine("", -1, true);
						genericRemove(woID, WorkOrder.class);
						continue;
					}
				}

				boolean errorOnLine = false;
				ArrayList<PurchaseOrderLine> polList = pdPurchaseOrderLine.getPurchaseOrderLineForPOH(idPOH);
				// A work order is still flagged as processed when the purchase order has no lines
				// at query time, even though the query required at least one line.
				if (polList.size() > 0) {
					for (PurchaseOrderLine pol : polList) {
						long fmID = pdFinishingMethod.getFinishingMethodIDForPOLProduct(pol.getProduct().getID());
						if (fmID <= 0) {
							log.addMessageLine("", -1, true);
							log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + getServerResourceBundle().getString("errorWOL")
									+ " " + getServerResourceBundle().getString("msgProductCode") + " " + pol.getProduct().getCode() + " "
									+ getServerResourceBundle().getString("msgFinishingMethodNotFound"), 30, ' '), -1, true);
							genericRemove(woID, WorkOrder.class);
							errorOnLine = true;
							break;
						}
						long wolID = -1;
						// An existing work order line that matches this purchase order line is
						// reused by updating its quantity, so several purchase order lines can
						// fold into one work order line.
						WorkOrderLine wol = pdWorkOrderLine.getWorkOrderLineForPOL(woID, fmID, reasonCodeID, pol);
						if (wol != null) {
							pdWorkOrderLine.updateQuantityOrdered(wol.getID(), pol.getQuantityOrderedStock());
							wolID = wol.getID();
						} else {
							wolID = createWOL(woID, pol.getProduct().getID(), pol.getSizeDefinition().getID(), fmID, pol.getQualityGrade().getID(), reasonCodeID,
									pol.isUniqueitem() ? "Y" : "N", pol.getQuantityOrderedStock(), pol.getRemark(), pol.getPrewashBySupplier(), log);
						}
						// The same -1 check covers a failed createWOL. The reuse path always
						// yields the existing line's ID.
						if (wolID < 0) {
							log.addMessageLine("", -1, true);
							log.addMessageLine(
									ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + getServerResourceBundle().getString("errorWOL") + " "
											+ getServerResourceBundle().getString("msgProductCode") + " " + pol.getProduct().getCode() + " "
											+ getServerResourceBundle().getString("msgSizeCode") + " " + pol.getSizeDefinition().getCode() + " "
											+ getServerResourceBundle().getString("msgQualityGrade") + " " + pol.getQualityGrade().getCode() + " "
											+ getServerResourceBundle().getString("msgUnique") + " " + (pol.isUniqueitem() ? "Y" : "N\r\n"), 30, ' '),
									-1, true);
							genericRemove(woID, WorkOrder.class);
							errorOnLine = true;
							break;
						}

						// The links between purchase order lines and work order lines, the
						// modifications and the line detail copies are only made when the
						// ADVANCEDPURCHASING module is present.
						if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
							try {
								pdIPOLineSDOLine.createIPOLineSDOLine(woID, wolID, pol.getID());
							} catch (Exception e) {
								log.addMessageLine("", -1, true);
								log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine")
										+ getServerResourceBundle().getString("errorIPOLineSDOLine") + " " + getServerResourceBundle().getString("msgProductCode") + " "
										+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
										+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
										+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " "
										+ (pol.isUniqueitem() ? "Y" : "N\r\n"), 30, ' '), -1, true);
								genericRemove(woID, WorkOrder.class);
								errorOnLine = true;
								break;
							}

							try {
								pdWorkOrderLine.createWorkOrderLineModifications(woID, wolID, pol.getModification1() != null ? pol.getModification1().getID() : -1,
										pol.getModification2() != null ? pol.getModification2().getID() : -1, pol.getModification3() != null ? pol.getModification3().getID() : -1);
							} catch (Exception e) {
								log.addMessageLine("", -1, true);
								log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine")
										+ getServerResourceBundle().getString("errorWOLModification") + " " + getServerResourceBundle().getString("msgProductCode") + " "
										+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
										+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
										+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " " + (pol.isUniqueitem() ? "Y" : "N") + " "
										+ getServerResourceBundle().getString("msgModification\r\n"), 30, ' '), -1, true);
								genericRemove(woID, WorkOrder.class);
								errorOnLine = true;
								break;
							}

							SelectionCriteria sc = new SelectionCriteria();
							sc.addCondition("purchaseorderline", 1, Long.valueOf(pol.getID()), 9);
							ArrayList<PurchaseOrderLineDetail> poLineDetails = genericGetAll(sc, PurchaseOrderLineDetail.class);

							if (poLineDetails != null && !poLineDetails.isEmpty()) {
								// This break only leaves the detail loop. The outer line loop
								// keeps running with errorOnLine set, against a work order that
								// has already been removed.
								for (PurchaseOrderLineDetail pold : poLineDetails) {
									try {
										pdSDOrderLineDetail.createSDOrderLineForPOLineDetail(wolID, pold);
									} catch (Exception e) {
										log.addMessageLine("", -1, true);
										log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + " "
												+ getServerResourceBundle().getString("errorSDOrderLineDetail") + " " + getServerResourceBundle().getString("msgProductCode") + " "
												+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
												+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
												+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " "
												+ (pol.isUniqueitem() ? "Y" : "N") + " " + getServerResourceBundle().getString("msgCustomer") + " " + rsPO.getString(7) + " "
												+ getServerResourceBundle().getString("msgOwned") + " " + (pold.isCustomerOwned() ? "Y" : "N") + " "
												+ getServerResourceBundle().getString("msgOrigin") + " "
												+ (pold.getOrigin() == 0 ? getServerResourceBundle().getString("msgOriginGenerated") : getServerResourceBundle().getString("msgOriginManual"))
												+ " " + getServerResourceBundle().getString("msgPrewash") + " " + (pold.getPrewash() == 1 ? "Y" : "N\r\n"), 30,
												' '), -1, true);
										genericRemove(woID, WorkOrder.class);
										errorOnLine = true;
										break;
									}
								}
							}
						}
					}
				}
				// Status 6 is set on the shared plantProcess, so one failed order marks the whole
				// run, even if later orders succeed.
				if (errorOnLine) {
					plantProcess.setStatus(6);
					continue;
				}
				log.addMessageLine(this.getServerResourceBundle().getString("createSDO") + "\r\n");

				// The order is flagged as processed only after its work order and every line step
				// succeeded. Any row that hit an error keeps 'N' and is selected again on the next
				// run.
				stmtUpdate.setLong(2, idPOH);
				stmtUpdate.executeUpdate();

				log.addMessageLine(getServerResourceBundle().getString("updatePOH") + " number = " + rsPO.getLong(2) + "\r\n");

				log.addMessageLine("");
			}
			today = new Timestamp(System.currentTimeMillis());
			log.addMessageLine("", -1, true);
			log.addMessageLine(sdftLog.format(today) + " : " + getServerResourceBundle().getString("endPSD") + "\r\n");

		} catch (Exception e) {
			log.addMessageLine("error " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			// Resources are closed in reverse order of use: the result set first, then both
			// statements. The connection comes from Transaction and is not closed here.
			try {
				if (rsPO != null) {
					rsPO.close();
				}
				if (stmtPO != null) {
					stmtPO.close();
				}
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}

}
