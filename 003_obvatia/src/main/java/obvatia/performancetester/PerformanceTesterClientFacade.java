/*
 * Exposes static pass-through methods so a performance tester can run logic held in three billing
 * form managers without opening those forms. Each method hands its call to one manager method and
 * returns that method's result where there is one. The class keeps no state, so the calls need no
 * particular order.
 */
package obvatia.performancetester;

import obvatia.bl.PersistentObject;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.billing.AvailableRoutesStatusControlManager;
import obvatia.forms.billing.GeneratePutUpDocumentsManager;
import obvatia.forms.billing.MarkReadyForTransferToPDAManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

import javax.swing.JCheckBox;

/**
 * Client facade for the performance tester application.
 * It provides access to methods from existing forms, which can be used for performance testing.
 */
public class PerformanceTesterClientFacade {

    /**
     * Returns whatever AvailableRoutesStatusControlManager builds from the persistent object and
     * the date in drivingDate; all three arguments are passed through unchanged.
     */
    public static PersistentObject selectedObject2TableObject(ProxyAppServer proxyAppServer,
                                                              PersistentObject po,
                                                              JABSDateField drivingDate) {
        return AvailableRoutesStatusControlManager.selectedObject2TableObject(proxyAppServer,
                po,
                drivingDate);
    }

    /**
     * Forwards all ten arguments in the same order to GeneratePutUpDocumentsManager, which works
     * on the given route list, fields and date widgets; nothing is returned.
     */
    public static void fillRouteInformation(ProxyAppServer appServer,
                                            ArrayList routes,
                                            JABSRedisplayField txtSelectedRoutes,
                                            ABSResourceBundle res,
                                            JABSDateField dfDeliveryDate,
                                            JABSDateField dfProductionDate,
                                            JABSTimeField txtDeadline,
                                            JABSRedisplayDate txtRedisplayDeliveryDate,
                                            JABSRedisplayDate txtRedisplayProductionDate,
                                            JCheckBox cbSkipDepartments) {
        GeneratePutUpDocumentsManager.fillRouteInformation(appServer,
                routes,
                txtSelectedRoutes,
                res,
                dfDeliveryDate,
                dfProductionDate,
                txtDeadline,
                txtRedisplayDeliveryDate,
                txtRedisplayProductionDate,
                cbSkipDepartments);

    }

    public static boolean markReadyForTransferToPDA(ProxyAppServer appServer,
                                                    boolean show,
                                                    ArrayList routes,
                                                    ABSResourceBundle res,
                                                    ABSSelectionDialog selectionDialog,
                                                    boolean settlementActive,
                                                    int deleteNotVisitedStops,
                                                    int btnGroupAction,
                                                    boolean hasOMDInterface,
                                                    boolean packingNoteObligated,
                                                    boolean showAccountabilityInfo) {

        // Only appServer, routes, res, deleteNotVisitedStops, hasOMDInterface,
        // packingNoteObligated and showAccountabilityInfo come from the caller. The show and
        // settlementActive flags are always sent as false, the selection dialog as null and the
        // button group action as 1, whatever values were passed in, so changing those arguments
        // here has no effect on the manager call.
        return MarkReadyForTransferToPDAManager.markReadyForTransferToPDA(appServer,
                false,
                routes,
                res,
                null,
                false,
                deleteNotVisitedStops,
                1,
                hasOMDInterface,
                packingNoteObligated,
                showAccountabilityInfo);

    }

}
