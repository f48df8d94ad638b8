/*
 * Opens a modal dialog for making delivery notes for one work order, after checks that follow one
 * of two paths. If the current business unit's plant has the TRADE module and the order has origin
 * 6 without driver sales, or origin 7, the order must allow phased delivery or have status code
 * 30, and the server must report issued items. Otherwise the order needs a wearer employment and
 * unprocessed delivery scans. The customer, department and distribution point are then taken from
 * the wearer employment when it is present, or else from the order itself, and passed to the
 * dialog as single-entry lists.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action that allows to generate delivery notes for a work order.
 */
public abstract class GenerateDeliveryNotesAction extends AbstractAction {

    /** Resource Bundle */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateDeliveryNotesAction_Res");
    /** Parent Frame */
    private Frame parentFrame = null;
    /** JDialog */
    private MakeDeliveryNoteDialog makeDialog = null;

    /**
     * Builds a default dialog here so generateDeliveryNotes works without a setter call; this one
     * instance is reused for every order outside the sales-order path.
     */
    public GenerateDeliveryNotesAction(Frame parentFrame) {
        makeDialog = new MakeDeliveryNoteDialog(parentFrame, null, 0, false);
        this.parentFrame = parentFrame;
    }

    /**
     * Replaces the dialog held in the field; passing null makes every later generateDeliveryNotes
     * call return at once, whatever the order.
     */
    public void setMakeDeliveryNoteDialog(MakeDeliveryNoteDialog makeDialog) {
        this.makeDialog = makeDialog;
    }

    /**
     * Generate delivery notes
     *
     * @param workOrder
     */
    public void generateDeliveryNotes(WorkOrder workOrder) {
        if (workOrder == null) {
            return;
        }
        if (makeDialog == null) {
            return;
        }
        boolean hasTrade = false;
        // A failed module check is only logged and leaves hasTrade false, so the order falls
        // through to the wearer and delivery-scan checks.
        try {
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
        }
        // The same test is repeated where the dialog is chosen below, so both places must change
        // together.
        if (hasTrade && (((workOrder.getOrigin() == 6) && (!workOrder.isDriverSales())) || (workOrder.getOrigin() == 7))) {
            //Trade work orders of origin 6 (not driver sales) or origin 7
            if (!workOrder.isAllowPhasedDelivery() && (!workOrder.getStatus().getCode().equals("30"))) {
                //show error
                JOptionPane.showMessageDialog(null, res.getString("msgNotDNGeneration"),
                        res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // If the server call throws, the exception is handled and areIssuedItems stays false,
            // so the user also sees the not-issued message.
            boolean areIssuedItems = false;
            try {
                areIssuedItems = ProxyAppServer.getInstance().getGarmentMgr().areIssuedItemsforSalesOrder(workOrder.getID());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            if (!areIssuedItems) {
                //show error
                JOptionPane.showMessageDialog(null, res.getString("msgNotIssuedItems"),
                        res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            // An order with no wearer employment is dropped here without any message.
            if (workOrder.getWearerEmployment() == null) {
                return;
            }
            // existsDeliveryScans returns false when its server call throws, so a failure shows
            // the same no-scans error.
            if (!existsDeliveryScans(workOrder.getID())) {
                JOptionPane.showMessageDialog(parentFrame, res.getString("msgNoUnprocessedDeliveryScans"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Each list receives exactly one entry; routecontrols stays empty, and the dialog is told
        // below to work without a route.
        ArrayList<CustomerLink> customers = new ArrayList<>();
        ArrayList<DepartmentLink> departments = new ArrayList<>();
        ArrayList<DistributionPointLink> distributionPoints = new ArrayList<>();
        ArrayList routecontrols = new ArrayList();
        // Only the sales-order path can arrive here without a wearer employment, and then the
        // order's own customer and distribution point are used; in both branches the department is
        // read through the distribution point.
        if (workOrder.getWearerEmployment() != null) {
            customers.add(workOrder.getWearerEmployment().getWearer().getCustomer().makeCustomerLink());
            departments.add(workOrder.getWearerEmployment().getDistributionPoint().getDepartment().makeDepartmentLink());
            distributionPoints.add(workOrder.getWearerEmployment().getDistributionPoint().makeDistributionPointLink());
        } else {
            customers.add(workOrder.getCustomer().makeCustomerLink());
            departments.add(workOrder.getDistributionPoint().getDepartment().makeDepartmentLink());
            distributionPoints.add(workOrder.getDistributionPoint().makeDistributionPointLink());
        }
        // The sales-order dialog is kept only for this call, so later calls on this action use
        // the dialog held in the field.
        MakeDeliveryNoteDialog makeDialog = this.makeDialog;
        if (hasTrade && (((workOrder.getOrigin() == 6) && (!workOrder.isDriverSales())) || (workOrder.getOrigin() == 7))) {
            // Differs from the field's dialog only in isForSalesOrder returning true.
            makeDialog = new MakeDeliveryNoteDialog(parentFrame, null, 0, false) {

                @Override
                protected boolean isForSalesOrder() {
                    return true;
                }
            };
        }
        // Every setting is reapplied on each call because the field's dialog is shared across
        // calls.
        makeDialog.setTitle(res.getString("btnGenerateDeliveryNotes"));
        makeDialog.setWithRoute(false);
        makeDialog.setRedisplayFields(routecontrols, customers, departments, distributionPoints, null);
        makeDialog.setWorkOrder(workOrder);
        // pack runs after the data is set, so the size reflects the filled dialog; with
        // setModal(true), setVisible(true) blocks this method until the dialog closes.
        makeDialog.pack();
        makeDialog.setResizable(false);
        makeDialog.setModal(true);
        makeDialog.setLocationRelativeTo(parentFrame);
        makeDialog.setVisible(true);
    }

    /**
     * Does this workorder have delivery scans
     *
     * @param workOrderID
     * @return whether this workorder has delivery scans
     */
    public boolean existsDeliveryScans(long workOrderID) {
        // Any server exception goes to ExceptionHandler.handle and is reported as false rather
        // than thrown.
        try {
            return ProxyAppServer.getInstance().getDeliveryMgr().existsDeliveryScans(workOrderID);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;
    }

    /**
     * Does garment sales history exist for this workorder
     *
     * @param workOrderID
     * @return whether garment sales history exists for this workorder
     */
    public boolean existsGarmentSalesHistory(long workOrderID) {
        // Follows the same pattern as existsDeliveryScans: a failure is handled and reported as
        // false.
        try {
            return ProxyAppServer.getInstance().getDeliveryMgr().existsGarmentSalesHistory(workOrderID);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;
    }
}
