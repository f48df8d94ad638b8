/*
 * Fills a combo box with a customer's inventory categories loaded from the PWB manager, optionally
 * narrowed by their useForInvoicing value. The factory method creates the model, and the box keeps
 * it so that refresh can replace its data.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.InventoryCategory;
import obvatia.models.pwb.InventoryCategoryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class InventoryCategoryComboBox extends JABSComboBox
{

    private InventoryCategoryComboModel model;

    private InventoryCategoryComboBox(InventoryCategoryComboModel model)
    {
        super(model);
        this.model = model;
    }

    public static InventoryCategoryComboBox createComboBox()
    {
        InventoryCategoryComboModel model = new InventoryCategoryComboModel();
        return new InventoryCategoryComboBox(model);
    }
    
    /** All inventory categories of the customer, whatever they are used for. */
    public void refresh(long customerID)
    {
        // -999 marks that no useForInvoicing filter is applied.
        refresh(customerID, -999);
    }

    public void refresh(long customerID, int useForInvoicing)
    {
        ArrayList lines = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("CUSTOMER", 1, Long.valueOf(customerID), 9);
            // For example, refresh(42, 1) filters on customer 42 and useForInvoicing 1, while
            // refresh(42) uses only the customer condition.
            if (useForInvoicing != -999)
            {
                sc.addCondition("useForInvoicing", 1, Integer.valueOf(useForInvoicing), 9);
            }
            lines = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, InventoryCategory.class);

        } catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        } finally
        {
            // The model is updated even after a failure, in which case it is handed null.
            model.setDataArray(lines);
        }
    }    
}
