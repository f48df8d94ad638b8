/*
 * Shows the items of one transport unit for plain shipment list lines, with JTransportUnitContent
 * as its form and the current object left as the superclass sets it. When editing ends,
 * populateParentTable reloads the owning table and flags the parent form as changed. It does so
 * only when the parent form is a JShipmentListLine, the form reports edits and the table is a
 * ShipmentListLineTable.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;

public class TransportUnitWOContentDialog extends TransportUnitContentDialog
{

    public TransportUnitWOContentDialog(JABSTablePanel shipmentListLineTable, int accessLevel,
            IABSTableModel myModel)
            throws Exception
    {
        super(shipmentListLineTable, accessLevel, myModel);
        setTitleForm(res.getString("titleItemsInSL"));
    }

    protected JABSPresentationObject createPresentationObject()
    {
        return new JTransportUnitContent();
    }

    protected void populateParentTable()
    {
        JABSPresentationObject parentPO = shipmentListLineTable.getParentPresentationObject();
        if (parentPO instanceof JShipmentListLine && absPresentationObject.isSomethingChanged()
                && shipmentListLineTable instanceof ShipmentListLineTable)
        {
            ShipmentListLine sll = (ShipmentListLine) absPresentationObject.getObject();
            if (sll != null)
            {
                ((ShipmentListLineTable) shipmentListLineTable).populate(sll.getShipmentList()
                        .getID(),
                        sll.getTransportUnitNumber());
                parentPO.setSomethingChanged(true);
            }
        }
    }
}
