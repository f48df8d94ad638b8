/*
 * Opens a dialog that shows one ShipmentListOR in a JReceiveShipmentListORWithScan presentation
 * object at a given access level. The constructor builds the UI, reloads the list's ship-by
 * business unit from the server, hands the list to the presentation object and then packs the
 * dialog. actionDestroy disposes of the presentation object before the dialog itself.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListOR;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

public class ReceiveShipmentListORWithScanDialog extends ABSSimpleDialog {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
    private JReceiveShipmentListORWithScan absPresentationObject;
    private int accessLevel;
    
    public ReceiveShipmentListORWithScanDialog(ShipmentListOR shipmentListOR, int accessLevel) throws Exception {
        super(MainFrame.getInstance());
        // Stored before jbInit, which passes it to the presentation object.
        this.accessLevel = accessLevel;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Runs after jbInit because it needs absPresentationObject; pack follows so the dialog is
        // sized to the loaded content.
        loadData(shipmentListOR);
        pack();
    }
    
    @Override
    public void jbInit() throws Exception {
        super.jbInit();
        setTitleDialog(res.getString("titleReceiveWithScan"));
        absPresentationObject = new JReceiveShipmentListORWithScan(this);
        absPresentationObject.setAccessLevel(accessLevel);
        getContentPane().add(absPresentationObject, BorderLayout.CENTER);
    }
    
    private void loadData(ShipmentListOR shipmentListOR) {
        try {
            // Replaces the ship-by business unit with one freshly loaded by its ID; if that load
            // fails, the handler reports the error and the list is never handed to the
            // presentation object.
            shipmentListOR.setShipByBusinessUnit((BusinessUnit) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(shipmentListOR.getShipByBusinessUnit().getID(), BusinessUnit.class));
            absPresentationObject.setCurrentObject(shipmentListOR);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
    }
    
    @Override
    public void actionDestroy() {
        if (absPresentationObject != null)
            absPresentationObject.actionDestroy();
        super.actionDestroy();
    }
}
