package obvatia.dal.garment;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderShippingInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderShippingInfo pdWorkOrderShippingInfo;

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		String sqlStatement;

		try {
			con = Transaction.getConnection();

			//Update WorkOrder Line Emblem
			sqlStatement = "update workorderlineemblem " 
								+ "set purchaseorderline_id = null " 
						 + " where purchaseorderline_id in " 
								+ " (select purchaseorderline_id from purchaseorderline where purchaseorderheader_id = ? ) ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);		

			stmt.executeUpdate();
			// Closed here so the statement can be reused for the second update. The finally block
			// closes it again.
			DbUtils.close(stmt);

			//Update WorkOrder Line 
			sqlStatement = "update workorderline " 
							+ "set purchaseorderline_id = null " 
						 + " where purchaseorderline_id in " 
							+ " (select purchaseorderline_id from purchaseorderline where purchaseorderheader_id = ? ) ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);		

			stmt.executeUpdate();
			DbUtils.close(stmt);
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean hasPlantCompanyConnected(long purchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			// This filters on plantcompany_id, comparing it with the value passed in.
			stmt = con.prepareStatement("select  ph.plantcompany_id from purchaseorderheader ph where ph.plantcompany_id = ? ");
			stmt.setLong(1, purchaseOrderID);
				
			rs = stmt.executeQuery();
			// Returns true when at least one header row matches, and false when none does or when
			// the query fails.
			if (rs.next()){
				result = true;
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList checkIfExistsPOLWithoutTaxCodes(ArrayList poHeaderList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList resultList = new ArrayList();

		try {
			//Tramite un Iterator ricavo le stringhe concatenate degli ID del PurchaseOrder
			//Gli ID sono separati da una virgola

			Iterator<PurchaseOrderHeader> itPOH = poHeaderList.iterator();
			// Builds a leading-comma list of header IDs. For IDs 12, 34 and 56 this gives
			// ",12,34,56".
			StringBuilder stringBuilder = new StringBuilder(); 
			while (itPOH.hasNext()) {
				PurchaseOrderHeader poh = itPOH.next();
				ABSUtil.concatenateStringsToStringBuilder(stringBuilder,new String[]{"," + poh.getID()});
			}

			String poHeadersID = stringBuilder.toString();
			// Replaces only the leading comma, so ",12,34,56" becomes " 12,34,56", which fits
			// straight into the IN (...) clause.
			poHeadersID = poHeadersID.replaceFirst(",", " ");

			//Preparo la stringa Sql Statement mettendo come filtro gli ID degli headers
			String selectStr = "select distinct poh.purchaseordernumber " +
							   "from purchaseorderline pol, purchaseorderheader poh " +
							   "where  pol.purchaseorderheader_id = poh.purchaseorderheader_id and " +
							          "nvl(pol.taxcode, ' ') = ' '  and poh.purchaseorderheader_id in  " +
							          "(" + poHeadersID + ") ";

			stmt = con.prepareStatement(selectStr);

			rs = stmt.executeQuery();

			while (rs.next()){
				// Collects purchase order numbers, not header IDs. Each number appears once
				// because of the distinct.
				resultList.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// The caller gets null on failure, as opposed to an empty list when every line has a
			// tax code.
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return resultList;
	}

	/**
	 * Reads one line row by column position. Both line queries in getPOHForPosExport must keep the
	 * same 17-column order. Returns null if reading fails.
	 */
	private PurchaseOrderLine setPOL(ResultSet rs, PurchaseOrderHeader poh, long seq) throws ServerArchipelException{
		PurchaseOrderLine pol = null;
		try{
			pol = new PurchaseOrderLine(rs.getLong(1));
			pol.setQuantityOrdered(rs.getInt(2));
			pol.setQuantityCancelled(rs.getInt(3));
			pol.setPurchaseOrderHeader(poh);
			// Column 4 is the supplier product code and column 15 the description from the outer
			// join.
			pol.setSupplierProductCode(rs.getString(4) +  rs.getString(15) + ""); //Concateno il SupplierProductCode con la SupplierProductDescription
			pol.setProduct(new Product(rs.getLong(5)));
			pol.getProduct().setCode(rs.getString(6));
			pol.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
			pol.getSizeDefinition().setCode(rs.getString(8));
			pol.setPurchasePrice(rs.getDouble(9));
			pol.setPacking(rs.getInt(10));

			long turnoverGroupID = rs.getLong(11);
			// getLong returns 0 for SQL NULL, so wasNull is what tells "no turnover group" apart
			// from an ID of 0.
			if(rs.wasNull()){
				pol.setTurnoverGroup(null);
			} else{
				pol.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
			}

			pol.setRemark(rs.getString(12));
			pol.setTaxCode(rs.getString(13));

			// The turnover group code is read only when a group exists. Otherwise column 14 comes
			// from the outer join and is null.
			if(pol.getTurnoverGroup() != null){
				pol.getTurnoverGroup().setCode(rs.getString(14));
			}
			pol.setFinExpQtyOrdered(rs.getLong(16));
			pol.setFinExpQtyCancelled(rs.getLong(17));
			// The sequence number, counted from 1 within each header, is stored in the
			// confirmation user field.
			pol.setConfirmationUser_id(seq);
			return pol;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
    }

	@Override
	public ArrayList getPOHForPosExport() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null, stmtPOLAll = null, stmtPOL = null;
		ResultSet rs = null, rsPOLALL = null, rsPOL = null;
		ArrayList result = new ArrayList();

		String sqlStatementPOLAll = "";
		try {
			// Loads purchase order headers with a PO status whose code is not 5, for suppliers
			// flagged for export, ordered by purchase order number.
			String sqlStatement = " select poh.purchaseorderheader_id, poh.purchaseordernumber, poh.finexpdate, poh.status_id, "
								+ " st.code, poh.timestamp, "
								+ " s.supplier_id, s.suppliernumber, poh.approvaldate, poh.businessunit_id, "
								+ " poh.remark , bu.plant_id, p.address_id, s.paymentterms, bu.code , approvaluser_id " 
								+ " from purchaseorderheader poh, supplier s, status st, businessunit bu, plant p "
								+ " where bu.plant_id = p.plant_id and "
								+ "         bu.businessunit_id = poh.businessunit_id and"
								+ "        poh.supplier_id = s.supplier_id and "
								+ "        s.finexport = 'Y' and poh.status_id = st.status_id and "
								+ "        st.statustype ='PO' and st.code != 5 "
								+ " order by poh.purchaseordernumber ";
			
			stmt = con.prepareStatement(sqlStatement);
		    rs = stmt.executeQuery();	
			result = new ArrayList();
			//Headers already exported load only the lines not yet exported or changed since;
			//the other headers load all their lines
			sqlStatementPOLAll = " select pol.purchaseorderline_id , pol.quantityordered , pol.quantitycancelled, "
								+ "  pol.supplierproductcode, pl.product_link_id, pl.code, sdl.sizedefinition_link_id, sdl.code, "
				    			+ "  pol.purchaseprice, pol.packing, pol.turnovergroup_id, pol.remark , pol.taxcode, " 
				    			+ "  tg.code  , sp.supplierproductdescription, pol.finexpqtyordered, pol.finexpqtycancelled "
				    			+ "   from purchaseorderline pol "
								+ "       left outer join supplierproduct sp on sp.supplierproductcode = pol.supplierproductcode and "
								+ "                        sp.suppliersizecode = pol.suppliersizecode and sp.supplier_id = ? "
								+ "	    left outer join turnovergroup tg on tg.turnovergroup_id = pol.turnovergroup_id, "
				    			+ "  product_link pl, sizedefinition_link sdl  "
				    			+ "  where pol.product_link_id = pl.product_link_id and "
				    			+ "  pol.sizedefinition_link_id = sdl.sizedefinition_link_id  and "
				    			+ "  pol.purchaseorderheader_id = ?"
				    			+ " order by pol.purchaseorderline_id";
			
			String sqlStatementPOL = " select   pol.purchaseorderline_id , pol.quantityordered , pol.quantitycancelled, "
								+ "  pol.supplierproductcode, pl.product_link_id, pl.code, sdl.sizedefinition_link_id, sdl.code, pol.purchaseprice, "
								+ "  pol.packing, pol.turnovergroup_id , pol.remark ,  pol.taxcode, "
								+ "  tg.code  , sp.supplierproductdescription, pol.finexpqtyordered, pol.finexpqtycancelled "
				    			+ "   from purchaseorderline pol "
								+ "       left outer join supplierproduct sp on sp.supplierproductcode = pol.supplierproductcode and "
								+ "                        sp.suppliersizecode = pol.suppliersizecode and sp.supplier_id = ? "
								+ "	    left outer join turnovergroup tg on tg.turnovergroup_id = pol.turnovergroup_id, "
				    			+ "        product_link pl, sizedefinition_link sdl "
				    			+ " where   pol.purchaseorderheader_id = ? and "
				    			+ "      pol.product_link_id = pl.product_link_id and "
				    			+ "   pol.sizedefinition_link_id = sdl.sizedefinition_link_id and "
				    			+ "   ( "
								+ "    (nvl(pol.finexpdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy')) "
				    			+ "   or (pol.finexpqtyordered <> pol.quantityordered) "
				    			+ "     or (pol.finexpqtycancelled <> pol.quantitycancelled) "
				    			+ " ) "
				    			+ " order by pol.purchaseorderline_id";
			
			stmtPOL = con.prepareStatement(sqlStatementPOL);
			stmtPOLAll = con.prepareStatement(sqlStatementPOLAll);

			ArrayList pol_List = null;
			while (rs.next()){
				PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(1));
				poh.setPurchaseOrderNumber(rs.getLong(2));
				Date pohDate = rs.getDate(3);
				if (rs.wasNull()){
					poh.setFinExpDate(null);
				}else{
					poh.setFinExpDate(pohDate);
				}
				Status s = new Status(rs.getLong(4));
				s.setStatusType("PO");
				s.setCode(rs.getString(5));
				poh.setStatus(s);
				poh.setTimestamp(rs.getTimestamp(6));
				
				poh.setSupplier(new Supplier(rs.getLong(7)));
				pol_List = new ArrayList();
				// The line sequence restarts at 1 for every header.
				long seq = 1;
				// All lines are loaded when the header has no export date, when its export date
				// equals the maximum date, or when its status code is "50" and it has been
				// modified since the export, meaning its export date is earlier than its
				// timestamp. Otherwise only new or changed lines are loaded.
				if(!(poh.getFinExpDate() == null || 
						ABSUtil.compareSQLDates(poh.getFinExpDate(), ABSUtil.getABSMaxDate()) == 0 ||
						("50".equals(poh.getStatus().getCode()) && ABSUtil.compareSQLDates(poh.getFinExpDate(), poh.getTimestamp()) < 0))){
					stmtPOL.setLong(1, poh.getSupplier().getID());
					stmtPOL.setLong(2, poh.getID());

					// The previous header's result set is closed before the shared statement is
					// executed again.
					if(rsPOL != null ){
						rsPOL.close();
					}

					rsPOL = stmtPOL.executeQuery();
					while (rsPOL.next()) {
						pol_List.add(setPOL(rsPOL, poh, seq++));
					}
				}else{
					stmtPOLAll.setLong(1, poh.getSupplier().getID());
					stmtPOLAll.setLong(2, poh.getID());
					
					if(rsPOLALL != null ){
						rsPOLALL.close();
					}
					
					rsPOLALL = stmtPOLAll.executeQuery();
					while (rsPOLALL.next()) {
						 pol_List.add(setPOL(rsPOLALL, poh, seq++));
					}
				}
				// A header with no lines to export is left out of the result, and its remaining
				// columns are then never read.
				if(pol_List != null && pol_List.size() > 0){
					poh.setAllPurchaseOrderLines(pol_List);
					
					poh.getSupplier().setSupplierNumber(rs.getInt(8));
				
					poh.setApprovalDate(rs.getDate(9));
					
					poh.setBusinessUnit(new BusinessUnit(rs.getLong(10)));
					poh.setRemark(rs.getString(11));
					poh.getBusinessUnit().setPlant(new Plant(rs.getLong(12)));
					Address adr = new Address(rs.getLong(13));
					poh.getBusinessUnit().getPlant().setAddress(adr);
					// Fills in the plant address from its ID through the generic loader.
					genericLoad(poh.getBusinessUnit().getPlant().getAddress());
					poh.getSupplier().setPaymentTerms(rs.getString(14));
					poh.getBusinessUnit().setCode(rs.getString(15)); //Imposto il BusinessUnit Code nel PurchaseOrderHeader in quanto non presente.

					long approval_id = rs.getLong(16);
					if(!rs.wasNull()) {
						poh.setApprovalUser_id(approval_id);
					} else {
						// -999 marks a header that has no approval user.
						poh.setApprovalUser_id(-999);
					}

					result.add(poh);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			try{
				DbUtils.close(rs, stmt);
				if(rsPOLALL != null){
					rsPOLALL.close();
				}
				if(stmtPOLAll != null){
					stmtPOLAll.close();
				}
				if(rsPOL != null){
					rsPOL.close();
				}
				if(stmtPOL != null){
					stmtPOL.close();
				}
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public void updatePOHForPosExport(long pohID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		long sysUserID = getSession().getSysUserProfile().getID();

		// One instant is used for both FINEXPDATE and TIMESTAMP. Because of this, the "export date
		// before timestamp" test in getPOHForPosExport only fires after a later update moves the
		// timestamp forward.
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

		try {
			// U P D A T E   P U R C H A S E O R D E R H E A D E R
			sqlStatement = "UPDATE PURCHASEORDERHEADER \n" +
					" SET FINEXPDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
					" WHERE PURCHASEORDERHEADER_ID = ? " ;	

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			// The parameter order follows the SET list: export date, user, timestamp, then the
			// key.
			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, pohID);
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Any failure is logged and not thrown. In that case the ID of the default WorkOrderLine built
	 * here is returned, so the caller must check the result.
	 */
	private long createWOL(long woID, 
								long prodID,
								long sizeID,
								long fmID,
								long reqGradeID,
								long reasonCodeID, 
								String uniqueItem, 
								int qrtOrdered, 
								String instructions, 
								int prewash, 
								ScheduledProcessLogFile log) throws ServerArchipelException {

		WorkOrderLine wol = new WorkOrderLine();
		try{
			wol = pdWorkOrderLine.createWOLForInternalPO(woID,							
									prodID,
									sizeID,
									fmID,
									reqGradeID,
									reasonCodeID, 
									uniqueItem, 
									qrtOrdered, 
									instructions, 
									prewash);
		} catch(Exception ex){
			log.addMessageLine(getServerResourceBundle().getString("errorSDOLine")	+ 
						getServerResourceBundle().getString("errorWOL") + " for work order id  = " + woID + " : " + ex.getMessage() , -1, true);
		}

		return wol.getID();
	}

	
	/**
	 * Only SQLException is caught and logged. Then the ID of the default WorkOrder is returned.
	 * Other exceptions propagate.
	 */
	private long createWO(Connection con, Date requestedDate, 
								long purchaseOrder, 
								long stockRoomID, 
								long reasonCodeID, 
								long statusID,
								long buID, 
								long idCust, 
								String remark, 
								int supplierDefaultDeliveryDays, 
								Date exportDate, 
								ScheduledProcessLogFile log, 
								long priorityID, 
								int shipTo, 
								long shipToStockroomID, 
								long deliveryPointLinkID) throws ServerArchipelException {
		WorkOrder wo = new WorkOrder();
		try {
			wo = pdWorkOrder.createWOForInternalPO(con, requestedDate,
										purchaseOrder,  
										stockRoomID, 
										reasonCodeID, 
										statusID,
										buID,  
										idCust, 
										remark, 
										supplierDefaultDeliveryDays,	
										exportDate, 
										priorityID,	
										shipTo,
										shipToStockroomID,
										deliveryPointLinkID);

			// The work order number is padded to 15 characters so the log lines stay in columns.
			log.addMessageLine( ABSUtil.rightPad(String.valueOf(wo.getWorkOrderNumber()),15,' '));
		} catch (SQLException ex) {
			log.addMessageLine(getServerResourceBundle().getString("errorWOH") + ex.getMessage(), -1, true);
		}
		return wo.getID();
	}
	
	/**
	 * As with createWOL, a failure is logged and the default object's ID is returned in its place.
	 */
	private long createWorkOrderShippingInfo(long woID, PurchaseOrderAddressInfo poai, ScheduledProcessLogFile log) 
																			throws ServerArchipelException {
		WorkOrderShippingInfo workOrderShippingInfo = new WorkOrderShippingInfo();
		try{
			workOrderShippingInfo = pdWorkOrderShippingInfo.createWOShippingInfoFromPOAddressInfo (woID,poai);
			log.addMessageLine(getServerResourceBundle().getString("createWOShippingInfo") 
					+" id = " + workOrderShippingInfo.getID());
		} catch(Exception ex){
			log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") 
					+ " for work order id  = " + woID + " : " + ex.getMessage());
		}

		return workOrderShippingInfo.getID();
		

	}
}
