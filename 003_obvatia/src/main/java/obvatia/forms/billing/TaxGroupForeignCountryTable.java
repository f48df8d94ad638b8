/*
 * Lists the tax groups that have a parent tax group's code but belong to other countries, and
 * opens TaxGroupDialog in foreign mode to add or edit them. The parent arrives through
 * populateForTaxGroup, which filters the rows, hands the parent to any open dialog and sets the
 * Add button. initTableModel reads the TAXDEFINITION setting into a flag, and initTableColumnModel
 * chooses the EU or plain column layout from that flag.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.models.billing.TaxGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TaxGroupForeignCountryTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    private TaxGroup parentTaxGroup;
    private boolean isEUTaxDefinition = true;

    public TaxGroupForeignCountryTable(JABSPresentationObject parentDataEntryForm){
        super(false, 111);

        setTitle(res.getString("Other_Countries"));
        // Add stays off until populateForTaxGroup receives a parent that has a country.
        btnAdd.setEnabled(false);
        setParentPresentationObject(parentDataEntryForm);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, TaxGroup.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, TaxGroup.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // true opens the dialog in foreign mode; parentTaxGroup is null until populateForTaxGroup
        // has run.
        TaxGroupDialog taxGroupDialog = new TaxGroupDialog(getAccessLevel(), tableModel, true);
        taxGroupDialog.setParentTaxGroup(parentTaxGroup);
        return taxGroupDialog ;
    }

    protected IABSTableModel initTableModel() {
        try {
            // equals is called on the returned value, so a missing setting lands in the catch
            // along with server errors, and the flag keeps its earlier value.
            isEUTaxDefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
        }catch (Exception ex){
            ExceptionHandler.handle(ex, res.getString("Error_getting") + "TAXDEFINITION" + res.getString("systemsetting_"));
        }
        // The second argument true picks the model variant for this foreign list; TaxGroupTable
        // passes false.
        return new TaxGroupTableModel(isEUTaxDefinition, true);
    }

    protected TableColumnModel initTableColumnModel() {
        // Column 0 plus five more under the EU definition, otherwise two more; the widths are
        // narrower than those in TaxGroupTable.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 50));
        if (isEUTaxDefinition) {
            tcm.addColumn(new TableColumn(1, 80));
            tcm.addColumn(new TableColumn(2, 40));
            tcm.addColumn(new TableColumn(3, 60));
            tcm.addColumn(new TableColumn(4, 80));
            tcm.addColumn(new TableColumn(5, 70));
        } else {
            tcm.addColumn(new TableColumn(1, 100));
            tcm.addColumn(new TableColumn(2, 40));
        }
        return tcm;
    }

    public void populateForTaxGroup(TaxGroup parentTaxGroup) {
        // Stored even when null, so a dialog created later gets the current parent.
        this.parentTaxGroup = parentTaxGroup;
        if (parentTaxGroup != null && parentTaxGroup.getCountry() != null) {
            // same tax group code in all other countries
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("country_id", 2, new Long(parentTaxGroup.getCountry().getID()), 9);
            sc.addCondition("code", 1, parentTaxGroup.getCode(), 9);
            populate(sc);
            if (dataEntryDialog != null) {
                ((TaxGroupDialog)dataEntryDialog).setParentTaxGroup(parentTaxGroup);
            }
            // Add is enabled only at access level 0.
            btnAdd.setEnabled(getAccessLevel() == 0);
        } else {
            // With no parent or no country, the rows are cleared and Add is switched off.
            getTableModel().removeAllRows();
            btnAdd.setEnabled(false);
        }
    }

}
