/*
 * Lists the turnover groups of one invoice line type definition, edited inside a parent form. Rows
 * are not fetched from the server: getCollection returns null, and the parent loads the rows
 * through populate with a CustomerInvLineTypeTaxTurnoverDef. A successful save in the edit dialog
 * marks the parent presentation as changed. refreshToolBar disables adding once the given total
 * reaches 100.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CustomerInvLineTypeTaxTurnoverDef;
import obvatia.bl.customer.Customer;
import obvatia.models.billing.CustomerInvLineTypeTurnoverTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerInvLineTypeTurnoverTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

    public CustomerInvLineTypeTurnoverTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("Specific_Turnover3"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(false);
    }


    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The edit dialog shares tableModel and takes the panel's access level as its mode.
        return new CustomerInvLineTypeTurnoverDialog(getAccessLevel(), tableModel);
    }


    public void deleteRecord(long iID) throws Exception {

    }


    protected IABSTableModel initTableModel() {
        return new CustomerInvLineTypeTurnoverTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Three columns, indices 0 to 2, with widths 75, 120 and 60.
        TableColumn column = new TableColumn(0, 75);
        tcm.addColumn(column);

        column = new TableColumn(1, 120);
        tcm.addColumn(column);
        column = new TableColumn(2, 60);
        tcm.addColumn(column);
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions) {
        // Always null, because the rows come from populate instead.
        return null;
    }

    public class CustomerInvLineTypeTurnoverDialog extends JDataEntryDialog {
        public CustomerInvLineTypeTurnoverDialog(int mode, IABSTableModel model) throws Exception {
            super(mode, model, false);
            setTitleForm(res.getString("Specific_Turnover2"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JCustomerInvLineTypeTurnover();
        }

        public boolean actionSave() {
            // Only a successful save sets the parent's changed flag; a failed save leaves the flag
            // as it was.
            boolean ret = super.actionSave();
            if (ret) {
                ((JABSPresentationObject) tablePanel.getParentPresentationObject()).setSomethingChanged(true);
            }
            return ret;

        }

    }

    public void populate(CustomerInvLineTypeTaxTurnoverDef csc) {

        // Loads csc's turnover groups into the model, then gives csc the model's data array, so
        // csc refers to what the table holds.
        tableModel.populate( csc.getTurnovergroups());
        csc.setTurnovergroups(tableModel.getDataArray());
    }
   
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The customer comes from the parent form's parent object, while the definition is this
        // panel's own parent object. The second row shows the line type and its description in the
        // current language.
        Customer cust = (Customer) getParentPresentationObject().getParentObject();
        CustomerInvLineTypeTaxTurnoverDef csc = (CustomerInvLineTypeTaxTurnoverDef)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("Customer1"), new Long(cust.getNumber()), cust.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Invoice_Line_Type"), csc.getInvLineType().getType() + "", csc.getInvLineType().getDescription(ABSSettings.getCurrentLanguage())));
        
        return header;
    }
    
    public void refreshToolBar(double total){
       // total decides whether adding is allowed: 100 or more, e.g. 100 or 120, disables btnAdd,
       // and anything lower, e.g. 80, runs the normal toolbar refresh instead.
       if(total >= 100){
           btnAdd.setEnabled(false);
       }else{
           refreshToolbar();
       }
    }


}
