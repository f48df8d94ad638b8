package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for delivery scans, used here to collect the undispatched scans that a
 * delivery note can be built from.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

    /**
     * Builds one query from many optional filters, binds its parameters in exactly the order the
     * placeholders were appended, and maps each row to a DeliveryScan. With soilAndClean the
     * result also includes delivery variations and clean count deliveries through UNION branches.
     * The deliveryscan rows are then locked with a second statement, because Oracle rejects FOR
     * UPDATE on a query with set operators. Any change to a filter must be mirrored in the SQL
     * building, in the main binding block and, for the deliveryscan part, in the lock binding
     * block.
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerId, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog,
                                                     final boolean calledFromBatchDNDialog, final boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, final long internalBusinessUnitId,
                                                     final long internalPlantDepartmentId, int plantDepartmentSelection, final int deliveryDateSelectionMode, final ArrayList<Long> deliveryPoints, final boolean useRouteDateOnly,
                                                     final long garmentBatchID, final SelectionCriteria sc, final boolean fromOSB, final long cleanroomBatchID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String lockStatement = "";
        int idx = 1;
        ArrayList deliveryScans = new ArrayList();
        boolean calledFromTSPacking = false;
        boolean hasInternalCalc;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
            final boolean hasCleanroomBatchesModule = AppServer.getInstance().hasModule("CLEANROOMBATCHES");
            // The route date filter only applies to the three dialogs, with the SCANBYROUTE
            // setting on and selection mode 1. If it applies, its date is the first placeholder
            // and must be bound first.
            final boolean applyRouteDateFilter = (calledFromScansAndCountsDialog || calledFromBatchDNDialog || calledFromOutscanDialog)
                                                 && AppServer.getBooleanSettingValue("SCANBYROUTE")
                                                 && deliveryDateSelectionMode == 1;

            long processingPlantID = PDDeliveryScan.this.pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID); //plant for processing business unit
            final long internalPlantId = hasInternalCalc ? PDDeliveryScan.this.pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1; //plant for internal processing business unit
            ArrayList<Long> shipmentListLineIDsClause = null;

            // These two conditions are removed from sc so they are not applied as ordinary
            // criteria. This mutates the caller's SelectionCriteria.
            if (sc != null) {
                //Extract the selection conditions that are applied separately below
                SelectionCriteria.ConditionObject co = sc.getConditionForField("TSPacking");
                if (co != null) {
                    calledFromTSPacking = true;
                    sc.removeCondition(co);
                }
                //Take the shipmentlistline_id condition to apply it as a subquery
                co = sc.getConditionForField("shipmentlistline_id");
                if (co != null) {
                    // The condition value is expected to hold the list of shipment list line ids.
                    // Any other type fails the cast when the list is used.
                    shipmentListLineIDsClause = (ArrayList<Long>) co.value;
                    sc.removeCondition(co);
                }
            }

            String sqlStatement = "select d.customer_link_id, d.distributionpoint_link_id, d.routecontrol_id, d.scantimestamp, d.uniqueitem_link_id \n"
                                  + "       , d.deliverypoint_link_id, ddpy.code, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id \n"
                                  + "       , s.deliverypoint_id, sdpy.code, p.packingsequence, s.distributionpointnumber ,s.remarkondeliverynote, s.remarkonpackingnote \n"
                                  + "       , e.departmentnumber, c.customernumber, d.chargewashing, d.fromstock, u.customerowned, 0, d.outscannodelivery \n"
                                  + "from deliveryscan d left outer join uniqueitem u "
                                  + " on d.uniqueitem_link_id = u.uniqueitem_id \n"
                                  + "     , distributionpoint s, product p, department e, customer c,  deliverypoint_link ddpy, deliverypoint sdpy \n"
                                  + "where nvl(d.packingnote_id, 0) = 0 \n" /* yet to be dispatched */
                                  + "      and s.department_id = e.department_id \n" + "      and e.customer_id = c.customer_id \n"
                                  + "      and d.deliverypoint_link_id = ddpy.deliverypoint_link_id \n"
                                  + "      and s.deliverypoint_id = sdpy.deliverypoint_id \n"
                                  + (applyRouteDateFilter ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n" : "")
                                  + "      and d.businessunit_id = ? \n"
                                  + ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc ? "      and d.internalprocessingbu_id = ? " : "")
                                  + "\n";

            // Only filter for customer if this was selected
            if (customerId > 0) {
                sqlStatement += "      and d.customer_link_id = ? \n";
            }

            // Only filter for route if this was selected
            if (routeControlID > 0 && !useRouteDateOnly) {
                sqlStatement += "      and d.routecontrol_id = ? \n";
            }

            // Only filter for route date if applicable
            if (useRouteDateOnly) {
                sqlStatement += "      and d.routecontrol_id is not null \n";
            }

            // A route control id of -2 selects the scans without a route
            if (routeControlID == -2) {
                sqlStatement += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            }

            // Only filter for distribution point if this was selected
            if (distributionPointID > 0) {
                sqlStatement += "      and d.distributionpoint_link_id = ? \n";
            }

            // Only filter for department if this was selected
            if (departmentID > 0) {
                sqlStatement += "      and s.department_id = ? \n";
            }

            // Only filter for batch if the cleanroom batches module is present
            if (hasCleanroomBatchesModule) {
                sqlStatement += "      and nvl(d.batchnumber,-1) = nvl(?,-1) \n";
            }

            // Only filter for plant department if this was selected
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                // Selection 4 is forced for the scans and counts dialog when an internal plant
                // exists but no internal plant department was given. This reassignment must happen
                // before both the SQL builder and the binder read the value, so that they stay
                // consistent.
                plantDepartmentSelection = calledFromScansAndCountsDialog && (internalPlantId != -1) && (internalPlantDepartmentId == -1) ? 4 : plantDepartmentSelection;
                // The placeholders added here are bound by
                // PDUniqueItem.bindVariablesForPlantDepartmentFilter, which has to be called with
                // the same selection and ids.
                sqlStatement += PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID, plantDepartmentSelection);
            } else {
                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "      and d.plantdepartment_id = ? \n";
                }
            }

            // Only filter for delivery point if this was selected
            if (deliveryPointID > 0) {
                sqlStatement += "      and d.deliverypoint_link_id = ? \n";
            }

            // Create parameter list for delivery points if size >0
            if (deliveryPoints != null && deliveryPoints.size() > 0) {
                // One placeholder per delivery point. A null or empty list adds no clause at all
                // rather than an empty IN list.
                sqlStatement += "      and d.deliverypoint_link_id in (" + PersistenceDelegate.getParams(deliveryPoints.size()) + ") \n";
            }

            sqlStatement +=
                    "      and d.distributionpoint_link_id = s.distributionpoint_id \n" + "      and d.product_link_id = p.product_id \n";

            if (garmentBatchID > 0) {
                // The garment batch id is concatenated as a number rather than bound, so it takes
                // no placeholder position.
                sqlStatement += "and exists (select 1 from garmentbatchscan gbsc where\n" + "gbsc.uniqueitem_id = d.uniqueitem_link_id\n"
                                + "and gbsc.scantype=1\n" + "and gbsc.garmentbatch_id = "
                                + String.valueOf(garmentBatchID) + ")\n";
            }

            if (calledFromTSPacking) {
                sqlStatement += " and d.scanstation = ?";
            }

            //If present, filter out those scans which are not associated with given shipmentListLineIds in the input array list
            if (shipmentListLineIDsClause != null) {
                //Limit only for given shipmentListLineIDs
                sqlStatement += " and exists (select 1 \n" + "          from issuehistory ih \n" + "          join shipmentlistline shl \n"
                                + "            on shl.shipmentlistline_id = ih.shipmentlistline_id \n"
                                + "         where ih.uniqueitem_link_id = u.uniqueitem_id \n" + "           and "
                                + ABSUtil.prepareConditionsForOptimizedSqlIn("shl.shipmentlistline_id", shipmentListLineIDsClause) + ")";
            }

            // Snapshot of the deliveryscan-only query, taken before the fromOSB filter and any
            // UNION is appended. It is reused for the separate row lock when soilAndClean is set.
            lockStatement = sqlStatement.substring(0);

            if (fromOSB) {
                sqlStatement += "      and (u.planneddeliverydate <= ? or u.planneddeliverydate is null)\n";
            }

            if (soilAndClean) {
                // The variation branch must return the same column count and order as the
                // deliveryscan select. It uses constants 'Y', 'N' and 'N' for charge washing, from
                // stock and customer owned, -1 for the adjustment marker and 0 for the no-delivery
                // flag. Rows have no route and no unique item, so both are null.
                sqlStatement +=
                        " UNION \n" + "select d1.customer_id, a1.distributionpoint_id, null,a1.deliverydate,null,b1.deliverypoint_id, dpy.code,a1.product_id, a1.sizedefinition_id, \n"
                        + "       a1.finishingmethod_id, b1.deliverypoint_id, dpy.code,p1.packingsequence, b1.distributionpointnumber, b1.remarkondeliverynote, b1.remarkonpackingnote, \n"
                        + "       c1.departmentnumber, d1.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from deliveryvariations a1, distributionpoint b1, department c1, customer d1, product p1, deliverypoint dpy \n"
                        + "where a1.origin in ( "
                        + 1
                        + ", "
                        + 5
                        + ") and nvl(a1.packingnote_id, 0) = 0 \n"
                        + "      and a1.distributionpoint_id = b1.distributionpoint_id \n"
                        + "      and b1.department_id = c1.department_id \n"
                        + "      and dpy.deliverypoint_id = b1.deliverypoint_id \n"
                        + "      and c1.customer_id = d1.customer_id \n" + "      and a1.product_id = p1.product_id \n";

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    sqlStatement += "      and d1.customer_id = ? ";
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    sqlStatement += "      and c1.department_id = ? ";
                }

                sqlStatement += " AND a1.deliverydate <= ? ";

                // With internal calculation on, the variation filter is on the internal plant
                // department, or else on the internal plant. Without it, variations that have no
                // plant department are also accepted.
                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        sqlStatement += "                            and a1.plantdepartment_id = ? \n";
                    } else if (calledFromScansAndCountsDialog) {
                        sqlStatement +=
                                "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        sqlStatement += "                            and (NVL(a1.plantdepartment_id, 0) = 0 OR a1.plantdepartment_id = ?) \n";
                    } else if (calledFromScansAndCountsDialog) {
                        sqlStatement +=
                                "      AND (NVL(a1.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id)) ) \n";
                    }
                }

                if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n" + "                  FROM customeractivities ca, productgroup pg \n"
                            + "                  WHERE ca.customer_id = d1.customer_id \n" + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p1.productgroup_id \n"
                            + "                        AND ca.processbusinessunit_id = ?";
                    if (hasInternalCalc) {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ?";
                    }
                    sqlStatement += "                 ) \n";
                }

                // Leaves out a variation when an undispatched scan already exists for the same
                // distribution point, product, size and finishing method in this business unit.
                sqlStatement +=
                        "      and not exists (select 1 from deliveryscan ds, uniqueitem ui \n"
                        + "                      where ds.distributionpoint_link_id = a1.distributionpoint_id \n"
                        + "                            and nvl(ds.packingnote_id, 0) = 0 \n";

                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "                            and ds.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds.businessunit_id = ? \n"
                                + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds.internalprocessingbu_id = ? \n" : "")
                                + "                            and ds.uniqueitem_link_id = ui.uniqueitem_id \n"
                                + "                            and ui.product_id = a1.product_id \n"
                                + "                            and ui.sizedefinition_id = a1.sizedefinition_id \n"
                                + "                            and ui.finishingmethod_id = a1.finishingmethod_id) \n";

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    sqlStatement += "      and a1.distributionpoint_id = ? ";
                }

                // The second UNION branch does the same for clean count deliveries. Its
                // placeholder order differs from the first branch: the customer-activity check
                // comes last here, after the distribution point filter.
                sqlStatement +=
                        " UNION \n" + "select d2.customer_id, a2.distributionpoint_id, null,a2.deliverydate,null,b2.deliverypoint_id, dpy.code,a2.product_id, a2.sizedefinition_id, \n"
                        + "       a2.finishingmethod_id, b2.deliverypoint_id, dpy.code,p2.packingsequence, b2.distributionpointnumber, b2.remarkondeliverynote, b2.remarkonpackingnote, \n"
                        + "       c2.departmentnumber, d2.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from cleancountdelivery a2, distributionpoint b2, department c2, customer d2, product p2, deliverypoint dpy \n"
                        + "where nvl(a2.packingnote_id, 0) = 0 \n"
                        + "      and a2.distributionpoint_id = b2.distributionpoint_id \n"
                        + "      and b2.department_id = c2.department_id \n"
                        + "      and dpy.deliverypoint_id = b2.deliverypoint_id \n"
                        + "      and c2.customer_id = d2.customer_id \n" + "      and a2.product_id = p2.product_id \n";

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    sqlStatement += "      and d2.customer_id = ? \n";
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    sqlStatement += "      and c2.department_id = ? \n";
                }

                sqlStatement += "      and a2.deliverydate <= ? \n";

                sqlStatement +=
                        "      and not exists (select 1 from deliveryscan ds2, uniqueitem ui2 \n"
                        + "                      where ds2.distributionpoint_link_id = a2.distributionpoint_id \n"
                        + "                            and nvl(ds2.packingnote_id, 0) = 0 \n";

                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "                            and ds2.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds2.plantdepartment_id) \n";
                }

                sqlStatement += "                            and ds2.businessunit_id = ? \n"
                                + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds2.internalprocessingbu_id = ? " : "")
                                + "                            and ds2.uniqueitem_link_id = ui2.uniqueitem_id \n"
                                + "                            and ui2.product_id = a2.product_id \n"
                                + "                            and ui2.sizedefinition_id = a2.sizedefinition_id \n"
                                + "                            and ui2.finishingmethod_id = a2.finishingmethod_id) \n";

                if (distributionPointID > 0) {
                    sqlStatement += "      and a2.distributionpoint_id = ? \n";
                }

                if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n" + "                  FROM customeractivities ca, productgroup pg, product p \n"
                            + "                  WHERE ca.customer_id = d2.customer_id \n" + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p.productgroup_id \n" + "                        AND p.product_id = a2.product_id \n"
                            + "                        AND ca.processbusinessunit_id = ? \n";
                    if (hasInternalCalc) {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                    }
                    sqlStatement += "                 ) \n";
                }

                // Positional ordering is required because the branches select from different
                // tables. It sorts by distribution point, delivery point link, finishing method,
                // delivery point code, product, size and unique item.
                sqlStatement += " order by 2, 6, 10, 7, 8, 9, 5 ";
            } else {
                // Without the UNION branches, the rows are locked in the same statement. Because
                // of nowait, the query fails at once if another session holds any of these rows,
                // rather than waiting for it.
                sqlStatement += " for update of d.packingnote_id nowait \n" + "order by "
                                + " d.distributionpoint_link_id, d.deliverypoint_link_id, s.deliverypoint_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }

            // Binding order from here must match the order in which the placeholders were appended
            // above.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // This is the same date as the fromOSB and variation date limits; one value serves all
            // of them.
            if (applyRouteDateFilter) {
                stmt.setDate(index++, deliveryDate);
            }
            stmt.setLong(index++, processingBusinessUnitID);
            if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) {
                stmt.setLong(index++, internalBusinessUnitId);
            }

            if (customerId > 0) {
                stmt.setLong(index++, customerId);
            }

            if (routeControlID > 0 && !useRouteDateOnly) {
                stmt.setLong(index++, routeControlID);
            }

            if (distributionPointID > 0) {
                stmt.setLong(index++, distributionPointID);
            }

            // Only filter for department if this was selected
            if (departmentID > 0) {
                stmt.setLong(index++, departmentID);
            }

            if (hasCleanroomBatchesModule) {
                stmt.setLong(index++, cleanroomBatchID);
            }

            // Only filter for plant department if this was selected
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                //Bind the variables of the plant department filter
                index =
                                PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index, plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                                                                                   processingPlantID, internalPlantId, getSession().getCurrentBusinessUnit().getPlant().getID());
            } else {
                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                }
            }
            // Only filter for delivery point if this was selected
            if (deliveryPointID > 0) {
                stmt.setLong(index++, deliveryPointID);
            }

            //Assign values of deliveryPoints array to the statement parameters
            if (deliveryPoints != null && deliveryPoints.size() > 0) {
                for (final Long delPointId : deliveryPoints) {
                    stmt.setLong(index++, delPointId);
                }
            }

            if (calledFromTSPacking) {
                stmt.setString(index++, getSession().getWorkstationCode());
            }

            if (fromOSB) {
                stmt.setDate(index++, deliveryDate);
            }

            // This binds the UNION branches. The first block follows the variation branch and the
            // second, starting with the customer id again, follows the clean count branch.
            if (soilAndClean) {
                // Only filter for customer if this was selected
                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                stmt.setDate(index++, deliveryDate);

                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        stmt.setLong(index++, internalPlantDepartmentId);
                    } else if (calledFromScansAndCountsDialog) {
                        stmt.setLong(index++, internalPlantId);
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(index++, processingPlantDepartmentID);
                    } else if (calledFromScansAndCountsDialog) {
                        stmt.setLong(index++, processingPlantID);
                    }
                }

                if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc) {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }

                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingPlantID);
                }

                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                stmt.setDate(index++, deliveryDate);

                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingPlantID);
                }

                stmt.setLong(index++, processingBusinessUnitID);

                if (calledFromScansAndCountsDialog && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc) {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
            }

            boolean isNull = false;
            DeliveryScan ds = null;
            CustomerLink cl = null;
            DistributionPointLink dpl = null;
            DepartmentLink dl = null;

            rs = stmt.executeQuery();

            // Column positions follow the select list, so the deliveryscan select and both UNION
            // branches must keep the same order.
            while (rs.next()) {
                idx = 1;
                ds = new DeliveryScan();
                cl = new CustomerLink(rs.getLong(idx++));
                ds.setCustomerLink(cl);
                dpl = new DistributionPointLink(rs.getLong(idx++));
                // wasNull distinguishes a missing route from id 0. The variation rows always give
                // null here.
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    ds.setRouteControl(null);
                } else {
                    ds.setRouteControl(new RouteControl(id));
                }
                ds.setScanTimeStamp(rs.getTimestamp(idx++));

                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
                // When the scan has no delivery point link, it falls back below to the
                // distribution point's own delivery point and code from columns 11 and 12.
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    ds.setDeliveryPointLink(null);
                    isNull = true;
                } else {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    isNull = false;
                }

                String code = rs.getString(idx++);
                if (ds.getDeliveryPointLink() != null) {
                    ds.getDeliveryPointLink().setCode(code);
                }

                ds.setProductLink(new ProductLink(rs.getLong(idx++)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

                id = rs.getLong(idx++);
                if (isNull) {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    ds.getDeliveryPointLink().setCode(rs.getString(idx++));
                } else {
                    // Skips column 12, the distribution point's delivery point code, which is not
                    // needed when the scan has its own link.
                    idx++;
                }

                ds.setTotalNumberOfPieces(rs.getInt(idx++));

                dpl.setDistributionPointNumber(rs.getLong(idx++));
                dpl.setDescription(rs.getString(idx++));
                dpl.setLegacyDistributionPointNumber(rs.getString(idx++));

                // The department link is built with id -1. Only its number and customer are filled
                // in from the row.
                dl = new DepartmentLink(-1);
                dl.setDepartmentNumber(rs.getLong(idx++));
                cl.setCustomerNumber(rs.getLong(idx++));
                dl.setCustomerLink(cl);
                dpl.setDepartmentLink(dl);
                ds.setDistributionPointLink(dpl);

                // Charge washing and from stock are compared on the value itself, so a null in
                // either column throws. Customer owned is compared on the constant and treats null
                // as false, which covers scans without a unique item.
                ds.setChargeWashing(rs.getString(idx++).equals("Y"));
                ds.setFromStock(rs.getString(idx++).equals("Y"));
                ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
                // Column 22 is 0 for real scans and -1 for variation and clean count rows.
                ds.setDelNotAdjustment(rs.getInt(idx++));
                ds.setOutScanNoDelivery(rs.getInt(idx++));
                // Every row gets the processing business unit passed in, including rows from the
                // UNION branches.
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));

                deliveryScans.add(ds);
            }

            if (soilAndClean) {
                stmt.close();
                // The lock statement repeats only the deliveryscan part. It was copied before the
                // fromOSB date filter and the UNION branches were added, so its parameters stop
                // after the workstation code, and the date bound for fromOSB must not be bound
                // here.
                stmt = con.prepareStatement(lockStatement + " for update of d.packingnote_id nowait ");
                index = 1;

                if (applyRouteDateFilter) {
                    stmt.setDate(index++, deliveryDate);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                if (routeControlID > 0 && !useRouteDateOnly) {
                    stmt.setLong(index++, routeControlID);
                }

                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                if (hasCleanroomBatchesModule) {
                    stmt.setLong(index++, cleanroomBatchID);
                }

                // Only filter for plant department if this was selected
                if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                    //Bind the variables of the plant department filter
                    index =
                                    PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index, plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                                                                                       processingPlantID, internalPlantId, getSession().getCurrentBusinessUnit().getPlant().getID());
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(index++, processingPlantDepartmentID);
                    }
                }

                // Only filter for delivery point if this was selected
                if (deliveryPointID > 0) {
                    stmt.setLong(index++, deliveryPointID);
                }

                //Assign values of deliveryPoints array to the statement parameters
                if (deliveryPoints != null && deliveryPoints.size() > 0) {
                    for (final Long delPointId : deliveryPoints) {
                        stmt.setLong(index++, delPointId);
                    }
                }

                if (calledFromTSPacking) {
                    stmt.setString(index++, getSession().getWorkstationCode());
                }

                // Executed only to take the row locks with nowait. The result set is not read, and
                // a held lock makes this call fail.
                stmt.executeQuery();
            }
        } catch (final SQLException | ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The list is in query order, and empty when nothing matches.
        return deliveryScans;
    }

    private IPDBusinessUnit pdBusinessUnit;
}
