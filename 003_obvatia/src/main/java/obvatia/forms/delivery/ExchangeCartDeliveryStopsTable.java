/*
 * Lists the delivery stops of an exchange cart inside a parent form whose presentation object is a
 * JContainersPerConsumptionPoint. getCollection and createDataEntryDialog both take the cart from
 * that parent. Rows are loaded by the cart's ID, and each new or edited row goes through a
 * ContainerDeliveryStopDialog tied to that cart. Only the most recent dialog is kept, so an
 * earlier one is disposed before a new one is built. Deletion depends on the parent form's mode.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.models.delivery.ExchangeCartDeliveryStopsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Description: Delivery stops listing for the parent exchange cart</p>
 */

public class ExchangeCartDeliveryStopsTable extends JABSTablePanel {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");
	/**
	 * Holds the last dialog built so the next call to createDataEntryDialog can dispose it first.
	 */
	ContainerDeliveryStopDialog containerDialog; 

    /**
     * Constructs a new JABSTablePanel and initializes the title to specified value.
     */
    public ExchangeCartDeliveryStopsTable() {
        super(true, 103);
        setTitle(res.getString("lblDeliveryStops"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	// Disposing the previous dialog keeps at most one open per table.
    	if (containerDialog != null)
    	{
    		containerDialog.dispose();
    		containerDialog = null;
    	}
    	JABSPresentationObjectGeneric<?> presentationExchangeCart = getParentPresentationObjectGeneric();
    	// The parent presentation object must be a JContainersPerConsumptionPoint; any other
    	// parent fails this cast.
    	ExchangeCart exchangeCart = (ExchangeCart) ((JContainersPerConsumptionPoint)presentationExchangeCart).getObject();
    	containerDialog = new ContainerDeliveryStopDialog(getAccessLevel(), tableModel);
        // The dialog gets both the cart's primary ID and the cart itself, so new stops are
        // attached to this cart.
        containerDialog.setContainerPrimaryID(exchangeCart.getPrimaryID());
        containerDialog.setParentObject(exchangeCart);
        return containerDialog;
    }

    protected IABSTableModel initTableModel() {
        return new ExchangeCartDeliveryStopsTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Three columns in the order of ExchangeCartDeliveryStopsTableModel.
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 90));
        tcm.addColumn(new TableColumn(2, 120));

        return tcm;
    }
    
    public Collection<ExchangeCartDeliveryStop> getCollection(SelectionCriteria sc) throws Exception {
    	JABSPresentationObjectGeneric<?> presentationExchangeCart = getParentPresentationObjectGeneric();
    	ExchangeCart exchangeCart = (ExchangeCart) ((JContainersPerConsumptionPoint)presentationExchangeCart).getObject();
		// With no cart on the parent yet, null is returned and no server call is made.
		if(exchangeCart != null){
        // Loads every delivery stop stored under the cart's ID; the selection criteria are not
        // used.
        return ProxyAppServer.getInstance().getDeliveryMgr().genericLoadAll(exchangeCart.getID(), ExchangeCartDeliveryStop.class);    
		}else{
			return null;
		}
	}
    
    public void deleteRecord(long id) throws Exception {
    	// delete only when the parent form is not in view mode
    	if (getParentPresentationObject().getMode() != 1)
    	ProxyAppServer.getInstance().getProductMgr().genericDelete(id,
                ExchangeCartDeliveryStop.class);
    }
    
}
