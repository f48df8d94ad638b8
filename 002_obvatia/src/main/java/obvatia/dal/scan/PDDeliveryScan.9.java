package obvatia.dal.scan;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {



    /**
     * Clean up of old delivery scans.
     *
     * @param plantprocess the plant process of the clean-up job
     * @param cleanUpdeliveryScans the number of weeks to keep
     */
    @Override
    public void cleanUpDeliveryScans(PlantProcess plantprocess, int cleanUpdeliveryScans)
        throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        String sqlStatement1 = null;
        ResultSet rs = null;
        boolean tooOldData = false;

        AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
        long absLogProcessJobID = -1;
        int systemSettingLogDestination = 1;

        ScheduledProcessLogFile logOk = null;
        try {
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
                // Log destination is 2 when the job also writes to file, otherwise 0. It stays 1
                // when the plant process has no log job.
                systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile() ? 2 : 0);
            }

            //Generate a logfile for this job
            logOk = new ScheduledProcessLogFile(
                plantprocess.getProcess().getLogFileName(),
                ABSUtil.getTimestampToString(plantprocess.getLastRun()),
                null,
                3,
                absLogProcessJobID,
                systemSettingLogDestination);

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_1"), 40, ' ') + ": " + plantprocess.getPlant().getCode());

            // Adds 35 days to the oldest scan that is already on a packing note for this plant.
            // Scans without a packing note are never counted here and never deleted below.
            sqlStatement1 =
                " select \n" +
                "   min(ds.scantimestamp) + 35 " +
                "   from deliveryscan ds " +
                "   where exists (select 1 " +
                "          from businessunit b " +
                "         where b.businessunit_id = ds.businessunit_id " +
                "           and b.plant_id = ? ) " +
                "   and ds.packingnote_id is not null";

            stmt = con.prepareStatement( sqlStatement1 );
            stmt.setLong( 1, plantprocess.getPlant().getID() );

            rs = stmt.executeQuery();
            Date minDate = null;
            Date currentDate = new Date( ( new java.util.Date() ).getTime() );
            if ( rs.next() ) {
                minDate = rs.getDate(1);
            }

            DbUtils.close( rs, stmt );

            // With no packed scans for this plant there is nothing to delete. The return still
            // passes through finally, so the log file is ended.
            if ( minDate == null ) {
                logOk.addMessageLinePlusNewLine(
                    ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_5"), 40, ' '));

                return;
            }

            // Keep cleanUpdeliveryScans weeks, counted so today is day one. For example, 8 weeks
            // gives today plus (1 - 56) = today minus 55 days.
            Date cleanUpDate = ABSUtil.getDatePlusDays(currentDate, ( 1 - ( cleanUpdeliveryScans * 7 ) ) );
            // The limit is the oldest scan plus 35 days. If that is earlier than the retention
            // date, this run deletes only up to the limit, so each run removes at most about five
            // weeks of scans.
            if ( minDate.compareTo( cleanUpDate ) < 0 ) {
                tooOldData = true;
            }

            // Applies the same plant and packing-note filter as the minimum query, so the date
            // limit matches the rows that are deleted.
            sqlStatement =
                " delete /*+ index(ds, XSP1DELIVERYSCAN) */ deliveryscan ds " +
                " where exists (select 1 from businessunit b where b.businessunit_id = ds.businessunit_id " +
                "and b.plant_id = ?) " +
                "       and  ds.packingnote_id is not null " +
                "       and ds.scantimestamp < ?  ";

            stmt = con.prepareStatement( sqlStatement );

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_1"), 40, ' ') + ": " + String.valueOf(cleanUpdeliveryScans) );

            SimpleDateFormat df = new SimpleDateFormat( "dd-MM-yyyy" );

            stmt.setLong(1, plantprocess.getPlant().getID() );

            String logDate;
            // The date bound on the delete is the retention date, or the oldest scan plus 35 days
            // when tooOldData is set. The log shows the same date that was bound.
            if ( !tooOldData ) {
                stmt.setDate( 2, cleanUpDate );
                logDate = df.format( cleanUpDate );
            }
            else {
                stmt.setDate( 2, minDate );
                logDate = df.format( minDate );
                logOk.addMessageLinePlusNewLine(
                    ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_4"), 40, ' '));
            }

            // The number of deleted rows is logged as the last line.
            int x = stmt.executeUpdate();

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_3"), 40, ' ') + ": " + logDate );

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_2"), 40, ' ') + ": " + String.valueOf(x) );

        } catch (Exception e) {
            ExceptionHandlerServer.handle( e );

        } finally {
            try {
                DbUtils.close( rs, stmt );

                logOk.end();
            } catch (Exception e) {
                ExceptionHandlerServer.handle( e );
            }
        }
    }

    /**
     * Retrieves all possibilities for a restore from a packing note.
     *
     * @param packingNoteID the id of the packingnote
     * @param poolItem the status of the usual item or the pool item
     *
     * @return an ArrayList with deliveryScan objects
     */
    @Override
    public ArrayList getAllDeliveryScansForRestoreORPacks(long packingNoteID, int poolItem)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try {
            String sqlStatement =
                "SELECT DISTINCT UI.UNIQUEITEM_ID,\n" +
                "                DS.CUSTOMER_LINK_ID,\n" +
                "                DS.DISTRIBUTIONPOINT_LINK_ID,\n" +
                "                RC.ROUTECONTROL_ID,\n" +
                "                RC.ROUTE_ID \n" +
                "  FROM PACKINGNOTE PN, UNIQUEITEM UI , DELIVERYSCAN DS\n " +
				" left outer join ROUTECONTROL RC on DS.ROUTECONTROL_ID = RC.ROUTECONTROL_ID \n" +
				" WHERE DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
                "   AND PN.PACKINGNOTE_ID = ? \n" +
                "   AND UI.POOLITEM = ? \n" +
                "   AND DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID";

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, packingNoteID );
            stmt.setInt(2, poolItem );

            rs = stmt.executeQuery();
            while (rs.next()) {
                DeliveryScan deliveryscan = new DeliveryScan();
                // Rows are DISTINCT on item, customer, distribution point and route control, so
                // the same item can appear more than once with different route controls.
                deliveryscan.setUniqueItemLink( new  UniqueItemLink(rs.getLong(1)));
                deliveryscan.setCustomerLink(new  CustomerLink( rs.getLong(2) ) );
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(3)));
                long id11 = rs.getLong(4);
                // The route control comes from a left outer join. A SQL NULL reads as 0, so
                // wasNull separates "no route control" from a real ID.
                if (rs.wasNull()) {
                    deliveryscan.setRouteControl( null );
				} else {
                    deliveryscan.setRouteControl( new RouteControl( id11 ) );
                    deliveryscan.getRouteControl().setRoute( new Route( rs.getLong(5) ) );
				}
                al.add(deliveryscan);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e );
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }



    /**
     * Creates or updates  deliveryscans based on uniqueitems outscanned in a outscansort-batchjob
     *
     * @param uniqueItem the unique item
     *
     * @throws ServerArchipelException
     */
    @Override
    public void createOrUpdateDeliveryScansFromOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The batch job's plant department is read directly, so this call needs a current
            // batch job with a plant department.
            long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
            String sqlStatement = null;

            // Today's scan of this item in this plant department cycles its OUTSCANNODELIVERY
            // flag: 0 becomes 1, 3 becomes 2, and any other value becomes 0.
            sqlStatement = "UPDATE DELIVERYSCAN DS " +
                                    "SET DS.OUTSCANNODELIVERY = ( CASE WHEN DS.OUTSCANNODELIVERY = 0 THEN 1                                                    \t\t\t\t\t\t\t\tELSE DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) END )" +
                                    "\t,TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
                                    " WHERE TRUNC (DS.SCANTIMESTAMP) = ? AND DS.UNIQUEITEM_LINK_ID = ? AND DS.PLANTDEPARTMENT_ID = ? ";

            stmt = con.prepareStatement( sqlStatement );

            int idx = 1;

            stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
            stmt.setLong( idx++, getSysUserID() );
            stmt.setDate( idx++, ABSUtil.getTruncSysdate() );
            stmt.setLong( idx++, uniqueItem.getID() );
            stmt.setLong( idx++, plantDepID );

            int rows = stmt.executeUpdate();
            // No scan of this item today in this department, so a new scan is built and stored
            // instead.
            if ( rows < 1 ) {

                DeliveryScan ds = makeDeliveryScan( uniqueItem );
                create( ds );

            }

        } catch ( Exception e ) {
                ExceptionHandlerServer.handle( e );
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Builds a delivery scan for a uniqueitem that is outscanned within the dispatchsort job
     *
     * @param uniqueItem the unique item to outscan in the dispatchsort job
     *
     * @return the delivery scan, not yet stored
     */
    @Override
    public DeliveryScan makeDeliveryScan( UniqueItem uniqueItem ) throws ServerArchipelException{

        DeliveryScan deliveryScan = new DeliveryScan();

        // Only non-pool items are accepted. The wearer employment read below comes from the
        // non-pool view of the item.
        UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;

        Timestamp timestamp = new Timestamp( System.currentTimeMillis() );

        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
        deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        //we need to know to which deliverypoint this uniqueitem will be delivered
        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(getDeliveryPointForMakeDeliveryScan(uinp.getWearerEmployment().getID())));

        deliveryScan.setProductLink(new ProductLink( uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

        deliveryScan.setRouteControl(null);
        deliveryScan.setPackingNote(null);
        // A scan from stock never carries a previous stay. In other cases the item's previous stay
        // is copied over.
        if (uniqueItem.isDeliveryFromStock()) {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        } else {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }
        deliveryScan.setReasonCode(null);

        long plantDepartmentID = -1;
        // Uses the batch job's plant department when a batch job with a department is running.
        // Otherwise the session's current plant department is used.
        if (  getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getPlantDepartment() != null){
            plantDepartmentID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
        } else {
            plantDepartmentID = getSession().getCurrentPlantDepartmentID();
        }

        deliveryScan.setPlantDepartment(new PlantDepartment(plantDepartmentID));

            //Washing is charged unless the item comes from stock and the customer is not charged for the first issue


        if (deliveryScan.isFromStock() && !uniqueItem.getCustomer().isChargeWashFirstIssue()) {
            deliveryScan.setChargeWashing(false);
        } else {
            deliveryScan.setChargeWashing(true);
        }

      deliveryScan.setLocker( uinp.getWearerEmployment().getLocker() );

      return deliveryScan;
    }


    /**
     *  Returns the id of the deliverypoint based on wearer_employment
     *
     * @param wearerEmployment_id wearerEmployment_id
     *
     * @return long deliveryPointId
     */
     public long getDeliveryPointForMakeDeliveryScan( long wearerEmployment_id ) throws ServerArchipelException {
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         long deliverypointId = -1;

         try {
             String sqlStatement = null;

             //The deliverypoint of the locker, garment dispenser or wearer employment, else the one of the distributionpoint
             sqlStatement = "SELECT COALESCE(WEDP.DELIVERYPOINT_ID, DIP.DELIVERYPOINT_ID) "+
             "FROM  DELIVERYPOINT WEDP, DISTRIBUTIONPOINT DIP, WEAREREMPLOYMENT WE " +
             "LEFT OUTER JOIN LOCKER L ON L.LOCKER_ID = WE.LOCKER_ID " +
             "    LEFT OUTER JOIN GARMENTDISPENSER G ON G.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID " +
             "    LEFT OUTER JOIN DELIVERYPOINT D ON D.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID " +
             "WHERE WE.WEAREREMPLOYMENT_ID = ? AND " +
             "      (WEDP.DELIVERYPOINT_ID = L.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = G.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = D.DELIVERYPOINT_ID)" +
             "      AND WE.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID ";

             stmt = con.prepareStatement( sqlStatement );
             stmt.setLong( 1, wearerEmployment_id );

             rs = stmt.executeQuery();
             // Only the first row is used when several delivery points match.
             if ( rs.next() ) {
                deliverypointId = rs.getLong( 1 );
             }
         } catch ( Exception e ) {
                ExceptionHandlerServer.handle( e );
         } finally {
            DbUtils.close(rs, stmt);
         }

         return deliverypointId;
     }


/**
	 * Counts today's deliveryscans of this uniqueitem
	 *
	 * @param uniqueItemID the id of the uniqueitem
	 *
	 * @return countNormal = number of deliveryscans for UIN without 'no delivery reason'
	 */
	@Override
	public long getDeliveryScanCountForNoDeliveryReason(long uniqueItemID, long plantDepartmentID) throws ServerArchipelException {
    	long countNormal = 0;

		// Counts only scans whose OUTSCANNODELIVERY is 0 or 2, that is, scans that will be
		// delivered.
		String sqlString = " SELECT  COUNT (0) FROM DELIVERYSCAN DS WHERE DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition( "DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf( uniqueItemID ), 9 );
		// Restricts the count to scans made today. plantDepartmentID is not used in the filter.
		sc.addCondition( "GETDATEONLY(DS.SCANTIMESTAMP)", 1, new Date( System.currentTimeMillis() ), 9 );

        // Gives -1 when the result cannot be converted to a number.
        countNormal = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), -1 );

		return countNormal;
	}

    /**
     * Wraps one stop in a list and uses the list version.
     */
    @Override
    public void updateDeliveryScansForCancelOrMoveStop(long stopID, long newRouteControlId) throws ServerArchipelException {
        ArrayList stopList = new ArrayList();
        stopList.add(new Stop(stopID));
        updateDeliveryScansForCancelOrMoveStop(stopList, newRouteControlId);
    }

    @Override
    public void updateDeliveryScansForCancelOrMoveStop(ArrayList stopList, long newRouteControlId) throws ServerArchipelException {

        // A null or empty stop list does nothing, which also avoids an empty IN () clause.
        if ((stopList == null) || (stopList.size() == 0)) { return; }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Selects only scans not yet on a packing note, NULL or 0, that belong to the stop's
            // route control and customer. A stop without a delivery point matches every delivery
            // point of that customer.
            sqlStatement =
                "SELECT ds.businessunit_id, ds.uniqueitem_link_id, ds.scantimestamp \n"+
                "FROM deliveryscan ds, STOP s \n"+
                "WHERE ds.routecontrol_id = s.routecontrol_id \n"+
                "      AND NVL(DS.PACKINGNOTE_ID, 0) = 0 \n"+
                "      AND ds.customer_link_id = s.customer_link_id \n"+
                "      AND (NVL(s.deliverypoint_id, 0) = 0 OR s.deliverypoint_id = ds.deliverypoint_link_id) \n"+
                "      AND s.stop_id IN ("+getParams(stopList.size())+") ";

			stmt = con.prepareStatement( sqlStatement );
			// There is one placeholder per stop, bound in list order starting at 1.
			for(int i=0; i < stopList.size(); i++) {
				stmt.setLong( i+1, ((Stop)stopList.get(i)).getID() );
			}
			rs = stmt.executeQuery();

            sqlStatement =
                "UPDATE deliveryscan ds \n"+
                "SET ds.routecontrol_id = ?, ds.systemuser_id = ?, ds.timestamp = ? \n"+
                "WHERE ds.businessunit_id = ? \n" +
                "      AND ds.uniqueitem_link_id = ? \n" +
                "      AND ds.scantimestamp = ? ";

			stmtUpdate = con.prepareStatement( sqlStatement );

			int idx = 1;
            long businessUnitId = -1, uniqueItemId = -1;
            Timestamp scanTimestamp = null;

            while ( rs.next() ) {

                idx = 1;
                businessUnitId = rs.getLong( idx++ );
                uniqueItemId = rs.getLong( idx++ );
                scanTimestamp = rs.getTimestamp( idx++ );

                idx = 1;
                // The update statement is reused for every selected row, so its parameters are
                // reset each time.
                stmtUpdate.clearParameters();
                // A route control ID of 0 or below clears the scan's route control, as for a
                // cancelled stop. A positive ID moves the scans to that route control.
                if ( newRouteControlId > 0 ) {
                    stmtUpdate.setLong( idx++, newRouteControlId );
                } else {
                    stmtUpdate.setNull( idx++, Types.NUMERIC );
                }
                stmtUpdate.setLong( idx++, getSession().getSysUserProfile().getID() );
                stmtUpdate.setTimestamp( idx++, new Timestamp ( System.currentTimeMillis() ) );

                stmtUpdate.setLong( idx++, businessUnitId );
                stmtUpdate.setLong( idx++, uniqueItemId );
                stmtUpdate.setTimestamp( idx++, scanTimestamp );
                stmtUpdate.executeUpdate();
            }


		} catch (SQLException e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if ( stmtUpdate != null ) {
					stmtUpdate.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}

}
