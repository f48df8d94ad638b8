/*
 * Lists the clients that belong to one client invoice category. populate(cic) stores the category
 * and then calls the inherited populate. getCollection queries the PWB manager with the category's
 * customer ID and its own ID. getHeaderForPrint uses the same stored category to build the header
 * rows of the printed grid.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.models.pwb.ClientsPerClientInvoiceCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This TablePanel represents all clients for one ClientInvoiceCategory
 */

public class ClientsPerClientInvoiceCategoryTable extends JABSTablePanel{
    ABSResourceBundle  res = ABSResourceBundle.getBundle("ClientCategories_Res");
    /**
     * Set only by populate(cic); getCollection and getHeaderForPrint both read it, so
     * populate(cic) has to be called before either of them.
     */
    ClientInvoiceCategory clientInvoiceCategory;

    public ClientsPerClientInvoiceCategoryTable(JABSPresentationObject parentDataEntryForm) {
        super(false,96);
        setTitle(res.getString("titleClientsPerClientInvoiceCategory"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws java.lang.Exception {
    }

    protected IABSTableModel initTableModel() {
        return new ClientsPerClientInvoiceCategoryTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,100));
        tcm.addColumn(new TableColumn(1,150));
        tcm.addColumn(new TableColumn(2,80));

        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc){
        try {
            // A category with an ID of zero or less, such as one with no ID yet, gives null and no
            // server call.
            if (clientInvoiceCategory.getID()<=0) return null;
            // The query is narrowed by both the owning customer's ID and the category's ID.
            ArrayList al =  ProxyAppServer.getInstance().getPWBMgr().getAllClientsPerClientInvoiceCategory(clientInvoiceCategory.getCustomer().getID(),clientInvoiceCategory.getID());
            return al;
         }catch (Exception ex){
            // Any exception is reported through ExceptionHandler and turned into a null result, so
            // callers never receive it.
            ExceptionHandler.handle(ex);
            return null;
        }
    }


    public void populate(ClientInvoiceCategory cic ){
        clientInvoiceCategory = cic;
        populate();
    }
    
    /**
     * Builds two header rows: the customer label with the customer's number and name, then the
     * category label with its code and description.
     */
    public ArrayList getHeaderForPrint(){
        ArrayList header = new ArrayList();
        // The customer number is turned into a string by concatenating it with an empty string.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"),""+clientInvoiceCategory.getCustomer().getNumber(),clientInvoiceCategory.getCustomer().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblClientInvoiceCategory_Text"),clientInvoiceCategory.getCode(),clientInvoiceCategory.getDescription()));
        return header;
    }
}
