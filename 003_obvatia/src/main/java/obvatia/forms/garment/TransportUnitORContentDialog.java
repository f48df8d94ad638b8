/*
 * Shows the content of one transport unit for OR shipment list lines, on top of
 * TransportUnitContentDialog. After the dialog opens and after each record switch, it replaces the
 * form's current object with the table panel's parent object. A ShipmentListLineOR parent is used
 * as it is, while a ShipmentListOR parent is wrapped in a new ShipmentListLineOR that points at
 * it. When the form reports edits, populateParentTable reloads the owning table through the
 * populate call that matches the table's class, then marks the parent presentation object as
 * changed so the change moves up a level.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;

public class TransportUnitORContentDialog extends TransportUnitContentDialog
{

    public TransportUnitORContentDialog(JABSTablePanel shipmentListLineTable,
            int accessLevel, IABSTableModel myModel) throws Exception
    {
        super(shipmentListLineTable, accessLevel, myModel);
        setTitleForm(res.getString("titleORPacksInSL"));
    }

    protected JABSPresentationObjectGeneric createPresentationObject()
    {
        // The content form is handed this dialog, unlike the WO variant, whose form is built
        // without one.
        return new JTransportUnitORContent(this);
    }

    public synchronized boolean actionOpen(int mode,
            JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject)
    {
        // The superclass opens the dialog first, then the parent object is put in place, and only
        // then is the changed flag cleared. This order keeps the placement of the object from
        // counting as an edit, so populateParentTable, which returns early on an unchanged form,
        // reloads the parent table only for edits made after opening.
        boolean result = super.actionOpen(mode, tablePanel, parentPresentationObject);
        setObjectFromParent();
        absPresentationObject.setSomethingChanged(false);
        return result;
    }

    /**
     * If the parent object is neither of the two types, or is null, the current object stays as
     * the superclass left it.
     */
    private void setObjectFromParent()
    {
        PersistentObject parentObject = shipmentListLineTable.getParentObject();
        if (parentObject instanceof ShipmentListLineOR)
        {
            absPresentationObject.setCurrentObject(parentObject);
        }
        else if (parentObject instanceof ShipmentListOR)
        {
            // A fresh line that carries only the shipment list gives the form something to show
            // when the dialog was opened from the list rather than from a line.
            ShipmentListLineOR sll = new ShipmentListLineOR();
            sll.setShipmentListOR((ShipmentListOR) parentObject);
            absPresentationObject.setCurrentObject(sll);
        }
    }

    protected void updatePresentationObject(int modelIndex) throws Exception
    {
        super.updatePresentationObject(modelIndex);
        // A record switch in the superclass can replace the current object, so the parent object
        // is applied again afterwards.
        setObjectFromParent();
    }

    protected void populateParentTable()
    {
        // Without edits there is nothing to refresh, and the parent form is not flagged.
        if (!absPresentationObject.isSomethingChanged())
            return;

        JABSPresentationObject parentPO = shipmentListLineTable.getParentPresentationObject();
        // A ShipmentListLineTable under a JShipmentListLineOR form is reloaded by shipment list ID
        // and transport unit number. A ShipmentListLineORReceiveTable under any non-null parent
        // form is reloaded by shipment list ID only.
        if (parentPO instanceof JShipmentListLineOR
                && shipmentListLineTable instanceof ShipmentListLineTable)
        {
            // The cast relies on the form holding a ShipmentListLineOR, as setObjectFromParent
            // arranges; a null object skips both the reload and the flag.
            ShipmentListLineOR sll = (ShipmentListLineOR) absPresentationObject.getObject();
            if (sll != null)
            {
                ((ShipmentListLineTable) shipmentListLineTable).populate(
                        sll.getShipmentListOR().getID(),
                        sll.getTransportUnitNumber());
                parentPO.setSomethingChanged(true);
            }
        }
        else if (parentPO != null
                && shipmentListLineTable instanceof ShipmentListLineORReceiveTable)
        {
            ShipmentListLineOR sll = (ShipmentListLineOR) absPresentationObject.getObject();
            if (sll != null)
            {
                ((ShipmentListLineORReceiveTable) shipmentListLineTable).populate(sll
                        .getShipmentListOR().getID());
                parentPO.setSomethingChanged(true);
            }
        }
    }
}
