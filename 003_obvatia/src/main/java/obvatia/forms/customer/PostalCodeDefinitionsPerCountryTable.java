package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.garment.JABSPrintWOButton;
import obvatia.models.customer.PostalCodeDefinitionsPerCountryModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel that displays the postal code definitions of a country.
 */
public class PostalCodeDefinitionsPerCountryTable extends JABSTablePanel {

    /**
     * Table panel of postal code definitions for one country; the country combo in the header is
     * locked once a country has been set.
     */
    protected WearerEmployment we;
    protected JABSPrintWOButton btnPrintWorkOrder; // Button to print a work order
    protected AbstractAction actionPrintWorkOrder = null;
    protected ABSSimpleDialog thisFrame = null;
    ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");
    private JLabel lblCountry;
    CountryComboBox cmbCountry;
    Country country;

    /* Constructor */
    public PostalCodeDefinitionsPerCountryTable(Frame parent) {
        super(true, 111);
        setTitle(res.getString("postalCodeDefinitionsPerCountryTitle"));
        // cmbCountry already exists here because createHeaderPanel has run by the time the
        // superclass constructor returns.
        cmbCountry.setEnabled(true);
    }

    public PostalCodeDefinitionsPerCountryTable(Frame frame, JABSPresentationObject parentDataEntryForm) {
        super(true, 111);
        setTitle(res.getString("titlePostalCodesPerCountry"));
        // A missing parent form, or a parent in mode 3, gives access level 1; otherwise the parent
        // form's access level is inherited.
        if (parentDataEntryForm == null || parentDataEntryForm.getMode() == 3) {
            setAccessLevel(1);
        } else {
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }

        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);

        setDisplayCounterInStatusBar(false);
        // Add stays disabled until getCollection finds a country and access level 0.
        btnAdd.setEnabled(false);
    }

    /**
     * This method is responsible for returning the designated parent object for
     * this panel.
     *
     * @return the PersistentObject that is the source of information for this
     * panel
     */
    @Override
    public PersistentObject getParentObject() {
        // The country, not the presentation object, is the parent record for the rows.
        return country;
    }

    /**
     * Method createDataEntryDialog.
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        FormatDefinitionPerCountryDialog btd = new FormatDefinitionPerCountryDialog(getAccessLevel(), tableModel);
        return btd;
    }

    @Override
    public void dialogClosed() {
        super.dialogClosed();
        if (getParentPresentationObject() != null) {
            // After the entry dialog closes, header controls stay locked while a parent form
            // exists.
            setHeaderControlsEnabled(false);
        }
    }

    /**
     * This method is responsible for deleting (logically and/or physically) the
     * record of the specified type and id.
     *
     * @param id is the unique id of the record that should be deleted
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, PostalCodeDefinition.class);
    }

    /**
     * This method returns the tableModel to be used by the table panel. It is
     * invoked once, from the constructor.
     *
     * @return the created model
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new PostalCodeDefinitionsPerCountryModel();
    }

    /**
     * Method initTableColumnModel.
     *
     * @return TableColumnModel Creates a new tableCulumnModel and adds a list
     * of columns. Do not forget to specify the fields you want to be shown.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80)); // Code
        tcm.addColumn(new TableColumn(1, 110)); // From code
        tcm.addColumn(new TableColumn(2, 100)); // To Code
        tcm.addColumn(new TableColumn(3, 80)); // City
        return tcm;
    }

    /**
     * Sets the country whose postal code definitions are shown in this table.
     *
     * @param country
     */
    public void setCountry(Country country) {
        // Setting the selected item fires the combo's action listeners, which call setCountry
        // again and populate.
        cmbCountry.setSelectedItem(country);
        cmbCountry.setEnabled(false);
        this.country = country;
        if (country == null) {
            tableModel.removeAllRows();
        } else {
            populate();
        }

    }

    /**
     * This method is responsible for returning all the objects to be shown on
     * the table panel based on the specified selection criteria.
     *
     * @param sc The selection criteria
     * @return java.util.Collection Returns a collection with the objects to
     * show on the table panel.
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) {
        if (country == null) {
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
            getTableModel().removeAllRows();
            return null;
        }

        try {
            SelectionCriteria sc1 = new SelectionCriteria();

            // Filters definitions by the country's ID; the numeric arguments are passed to
            // SelectionCriteria as given.
            sc1.addCondition("country_id", 1, country.getID() + "", 9);
            ArrayList list = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc1, PostalCodeDefinition.class);

            if (btnAdd != null) {
                // Add is enabled only for access level 0.
                btnAdd.setEnabled(getAccessLevel() == 0);
            }
            
            return list;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return null;
    }

    /**
     * Returns the parent frame of this panel, or a new frame if there is none.
     *
     * @return the parent frame
     */
    @Override
    public JFrame getParentFrame() {
        JFrame frame = super.getParentFrame();
        if (frame == null) {
            // Returns a fresh frame rather than null, so dialogs opened from this panel always
            // have an owner.
            return new JFrame();
        }
        return frame;
    }

    /**
     * <p>The class FormatDefinitionPerCountryDialog 
     * </p>
     * <p>This class is used to draw the dialog form that will allow the user 
     * to create new Postal codes.
     * </p>
     */
    public class FormatDefinitionPerCountryDialog extends JDataEntryDialog {

        public FormatDefinitionPerCountryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(PostalCodeDefinitionsPerCountryTable.this.res.getString("postalCodeDefinitionsPerCountryTitle"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JPostalCodeDefinitionPerCountry();
        }

        @Override
        public boolean saveCurrentRecord() {

            // The selected row is taken before saving because populate reloads the rows; it is
            // selected again afterwards.
            int row = table.getSelectedRow();
            boolean ret = super.saveCurrentRecord();
            if (ret) {
                tablePanel.populate();
            }
            // Runs even when the save failed; it assumes the row still exists after the reload.
            table.setRowSelectionInterval(row, row);

            return (ret);
        }
    }

    private class MyActionListener implements ActionListener {

        public MyActionListener() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            populate();
        }
    }

    /**
     * <p>The method createHeaderPanel creates the header panel with the
     * country selector, which is displayed at the top of the table.</p>
     */
    @Override
    protected void createHeaderPanel() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Country_Res");
        }
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry_Text"));


        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // This listener and MyActionListener both call populate, so a single selection loads the
        // data twice.
        cmbCountry.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setCountry((Country) cmbCountry.getSelectedItem());
                cmbCountry.setEnabled(true);
                populate();

            }
        });

        lblCountry.setLabelFor(cmbCountry);

        gridBagPanel.addComponent(lblCountry, 1, 1);
        gridBagPanel.addComponent(cmbCountry, 1, 2, 2, 1);

        MyActionListener myActionListener = new MyActionListener();
        cmbCountry.addActionListener(myActionListener);

        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(gridBagPanel, java.awt.BorderLayout.WEST);

        // Starts with no country selected, which leaves the table empty until a country is chosen.
        cmbCountry.setSelectedItem(null);

    }

    /**
     * Method getHeaderForPrint. Returns an empty header for printing.
     *
     * @return ArrayList
     */
    @Override
    public ArrayList getHeaderForPrint() {

        // Returns an empty list, so printed output has no header lines.
        ArrayList header = new ArrayList();



        return header;
    }
    
}
