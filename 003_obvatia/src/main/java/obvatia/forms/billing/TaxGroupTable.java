/*
 * Shows the tax groups of one country chosen in a header combo box, which offers only countries
 * with definetax set to Y, and opens TaxGroupDialog to add or edit groups for that country.
 * Choosing a country reloads the rows filtered by its ID, passes it to any open dialog and sets
 * Add and Print; clearing the choice empties the table. The TAXDEFINITION setting, read in
 * initTableModel, picks the column layout and decides whether a delete needs confirmation. The
 * selected country also heads printouts.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.forms.customer.CountryComboBox;
import obvatia.models.billing.TaxGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TaxGroupTable extends JABSTablePanel {

    /**
     * Static, so it is set when the class loads and is already usable when the super constructor
     * calls createHeaderPanel.
     */
    static ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    private JLabel lblCountry;
    private CountryComboBox cmbCountry;
    /**
     * -2 lies below every index, including -1 for no selection, so the first action event is never
     * skipped.
     */
    private long lastItemSelected = -2;
    private Country parentCountry;
    private boolean isEUTaxDefinition;

    public TaxGroupTable(Frame f) {
        super(true, 111);

        setTitle(res.getString("Tax_Groups"));
        // Add stays off until a country is selected in the combo box.
        btnAdd.setEnabled(false);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, TaxGroup.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, TaxGroup.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        TaxGroupDialog taxGroupDialog = new TaxGroupDialog(getAccessLevel(), tableModel);
        // Passes the current selection as it is, which may be null.
        taxGroupDialog.setParentCountry((Country)cmbCountry.getSelectedItem());
        return taxGroupDialog ;
    }

    protected IABSTableModel initTableModel() {
        try {
            // A missing setting also ends in the catch, leaving the flag at its earlier value.
            isEUTaxDefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
        }catch (Exception ex){
            ExceptionHandler.handle(ex, res.getString("Error_getting") + "TAXDEFINITION" + res.getString("systemsetting_"));
        }
        // false picks the model variant for this single-country list.
        return new TaxGroupTableModel(isEUTaxDefinition, false);
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // EU layout: column 0 plus five more; otherwise column 0 plus two.
        tcm.addColumn(new TableColumn(0, 75));
        if (isEUTaxDefinition) {
            tcm.addColumn(new TableColumn(1, 250));
            tcm.addColumn(new TableColumn(2, 40));
            tcm.addColumn(new TableColumn(3, 84));
            tcm.addColumn(new TableColumn(4, 89));
            tcm.addColumn(new TableColumn(5, 84));
        } else {
            tcm.addColumn(new TableColumn(1, 350));
            tcm.addColumn(new TableColumn(2, 40));
        }
        return tcm;
    }

    /**
     * Builds a filter on the given country ID and reloads through the inherited populate.
     */
    private void populate(long idCountry) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("country_id", 1, new Long(idCountry), 9);
        populate(sc);
    }

    protected void createHeaderPanel() {
        // called from the super constructor, before the field initializers have run
        if (res == null)
            res = ABSResourceBundle.getBundle("TaxGroup_Res");

        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblCountry = new JLabel();
        lblCountry.setText(res.getString("Country"));
        SelectionCriteria sc = new SelectionCriteria();
        // Only countries flagged definetax = Y are offered.
        sc.addCondition("definetax", 1, "Y", 9);
        cmbCountry = CountryComboBox.createComboBox(sc);
        cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblCountry.setLabelFor(cmbCountry);

        headerPanel.add(lblCountry);
        headerPanel.add(cmbCountry);

        // Events with an unchanged index return early, so selecting the same country again does
        // not reload the grid.
        cmbCountry.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                long itemSelected = cmbCountry.getSelectedIndex();
                if (lastItemSelected == itemSelected) {
                    return;
                }
                lastItemSelected = itemSelected;
                parentCountry = (Country)cmbCountry.getSelectedItem();
                // Add requires both a country and access level 0.
                boolean enableAdd = parentCountry != null && getAccessLevel() == 0;

                // No country selected: clear the rows and disable Add and Print.
                if (parentCountry == null) {
                    TaxGroupTable.this.clearTable();
                    TaxGroupTable.this.btnAdd.setEnabled(false);
                    TaxGroupTable.this.btnPrint.setEnabled(false);
                    return;
                }
                // An already created dialog gets the new country, so later adds use it.
                if (dataEntryDialog != null) {
                    ((TaxGroupDialog)dataEntryDialog).setParentCountry(parentCountry);
                }
                populate(parentCountry.getID());
                TaxGroupTable.this.btnAdd.setEnabled(enableAdd);
                // Print depends only on having a country, not on access level.
                TaxGroupTable.this.btnPrint.setEnabled(true);
            }
        });
    }

    /**
     * Returns one header row holding the selected country's description, or an empty string when
     * none is selected.
     */
    public ArrayList getHeaderForPrint(){
        Country country = (Country)cmbCountry.getSelectedItem();
    	ArrayList list = new ArrayList();
    	list.add(new ABSPrintGridHeaderRow(res.getString("Country"), country != null ? country.getDescription() : ""));
    	return list;
    }

    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Under the EU definition the user must confirm a two-line warning; any answer except Yes,
        // including closing the box, cancels the delete.
        if (isEUTaxDefinition) {
            int i = JOptionPane.showConfirmDialog(this, res.getString("msgDelete1") + "\n" +
                                                            res.getString("msgDelete2"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public void actionRefreshGrid() {
        // With no country selected the refresh does nothing.
        if (cmbCountry.getSelectedItem() == null)
            return;
        super.actionRefreshGrid();
    }

}
