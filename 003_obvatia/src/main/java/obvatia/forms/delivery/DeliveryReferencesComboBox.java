/*
 * Fills a combo box with packing note references that are reloaded from the delivery manager on
 * demand. refreshForAction lists the references for a customer, delivery date and action, and
 * shows null or empty references as a localized placeholder. refreshForCanceledNote shows only the
 * external order number of one consignment note. Server errors are only logged. In
 * refreshForAction the model then receives a null list, and in refreshForCanceledNote it receives
 * an empty list.
 */
package obvatia.forms.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.models.delivery.DeliveryReferencesComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Combo box for references in different action types of new consignment note component. It needs to be refreshed after change of the type.
 */
public class DeliveryReferencesComboBox extends JABSComboBox
{
    private DeliveryReferencesComboModel tableModel;
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ConsignmentNote_Res");

    /**
     * Private, so instances are built through createComboBox with an empty model.
     */
    private DeliveryReferencesComboBox(final DeliveryReferencesComboModel tableModel)
    {
        super(tableModel);
        this.tableModel = tableModel;
    }

    public static DeliveryReferencesComboBox createComboBox()
    {
        return new DeliveryReferencesComboBox(new DeliveryReferencesComboModel(null));
    }

    public void refreshForAction(final long customerID, final Date deliveryDate, final int action)
    {
        List<String> referencesList = null;
        try
        {
            // The delivery date is converted to a long before it is sent.
            referencesList = ProxyAppServer.getInstance().getDeliveryMgr().getPnReferencesForCN(customerID, ABSUtil.fromDateToLong(deliveryDate), action);
            // Null and empty references both become the localized empty reference label, so they
            // show up as one readable entry.
            Collections.replaceAll(referencesList, null, res.getString("lblEmptyReference"));
            Collections.replaceAll(referencesList, "", res.getString("lblEmptyReference"));
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        tableModel.setDataArray((ArrayList) referencesList);
    }

    public void refreshForCanceledNote(final long consignmentNoteNumber)
    {
        List<String> referencesList = new ArrayList<String>();
        try
        {
            // The list holds only this one external order number, or stays empty when the call
            // fails.
            referencesList.add(ProxyAppServer.getInstance().getDeliveryMgr().getCNExternalOrderNumber(consignmentNoteNumber));
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        tableModel.setDataArray((ArrayList) referencesList);
    }

}
