/*
 * Edits which rag reasons apply to the customer of a CustomerRagReasonTable. Active rag reasons
 * are offered as available, and the parent table's rows not flagged 'D' are shown as selected. On
 * save, each selected RagReason is wrapped in a new CustomerRagReason for that customer. The
 * parent's rows that are no longer selected are flagged 'D', newly chosen reasons are flagged 'I',
 * and the result is kept for getNewCollection. The parent table is then repopulated with the
 * selection and both forms are marked changed. parentTablePanel must be a CustomerRagReasonTable
 * whose model is a CustomerRagReasonTableModel, because several methods cast to those types.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.CustomerRagReason;
import obvatia.bl.scan.RagReason;
import obvatia.models.scan.CustomerRagReasonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The <tt> obvatia.forms.scan.AvailableRagReasonsPerCustomer</tt> is a obvatia.swing.JABSAvailableOptions.
 * This class show available rag reasons for a customer, based on settings in this form.
 *
 *  <p/>There is not updated the data base, in this class.
 *
 *  @see obvatia.swing.JABSAvailableOptions
 */


public class AvailableRagReasonsPerCustomer extends JABSAvailableOptions {

    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;

    private ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");

    /**
     * Null until the first successful save; it then holds every row the parent table had before
     * the save, plus the new selections flagged 'I'.
     */
    private ArrayList newCollection;

    /**
     * Constructor. Setups the controls.
     */
    public AvailableRagReasonsPerCustomer(int accessLevel, JABSTablePanel tablePanel) {

        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleRag_Reasons"));
        setTitleAvailable(res.getString("lblAvailableRagReason"));
        setTitleSelected(res.getString("lblSelectedRagReason"));

    }

    /**
     * Put values on header controls
     */
    public void fillHeaderPanelControls() {

        // Called from createHeaderPanel and again on each getCollectionSelected, so the header
        // follows the parent's current customer. A customer with number 1042 shows "1042" next to
        // its name; with no customer the field is cleared.
        Customer customer = ((CustomerRagReasonTable) parentTablePanel).getCustomer();
        if (customer != null)
            txtCustomer.setText("" + customer.getNumber(), customer.getName());
        else
            txtCustomer.setText("");
    }

    /**
     * Creates the header panel.
     */
    protected void createHeaderPanel() {

        headerPanel = new JPanel();

        lblCustomer = new JLabel();
        // The label text is fixed and does not come from the resource bundle.
        lblCustomer.setText("Customer");
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        fillHeaderPanelControls();
        headerPanel.add(lblCustomer);
        headerPanel.add(txtCustomer);
    }

    /**
     * Creates the <tt>CustomerRagReason</tt> object.
     */
    public PersistentObject selectedObject2TableObject(PersistentObject po) {

        RagReason rr = (RagReason) po;
        CustomerRagReason crr = new CustomerRagReason();

        // Each call creates a new object stamped with the current time and system user, so two
        // calls for the same rag reason give distinct instances. saveSelectedItems therefore
        // matches rows by IDs, not by object identity.
        crr.setCustomer(((CustomerRagReasonTable) parentTablePanel).getCustomer());
        crr.setRagReason(rr);

        crr.setTimestamp(new Timestamp(System.currentTimeMillis()));
        crr.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());

        // When the rag reason has a description in the current language, its descriptions are set
        // to a one-element list that holds only that language's text.
        if (rr.getDescription(ABSSettings.getCurrentLanguage()) != null) {
            ArrayList descr = new ArrayList(1);
            DescriptionObject dobF = new DescriptionObject();

            dobF.setLanguage(ABSSettings.getCurrentLanguage());
            dobF.setDescription(rr.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            descr.add(dobF);
            crr.getRagReason().setAllDescriptions(descr);
        }
        return crr;
    }

    /**
     * Returns a new <tt>MyTableModel</tt>.
     */
    protected IABSTableModel initTableModel() {
        return new MyTableModel();
    }

    /**
     * Return the table column model
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 180));

        return tcm;
    }


    /**
     * Rag reasons of the parent table that are not marked as deleted.
     *
     * @return <tt>ArrayList</tt> containing <tt>RagReason</tt> object
     */
    public ArrayList getCollectionSelected() {

        ArrayList selectedArray = new ArrayList();
        fillHeaderPanelControls();

        // Rows flagged 'D' are skipped, so reasons already removed but not yet persisted do not
        // reappear as selected.
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            CustomerRagReason crr = (CustomerRagReason) it.next();
            RagReason rr = crr.getRagReason();
            if (crr.getDbFlag() != 'D')
                selectedArray.add(rr);
        }

        return selectedArray;
    }


    /**
     * All available items.
     *
     * @return <tt>ArrayList</tt> containing <tt>RagReason</tt> object
     */
    public ArrayList getInitialCollectionAvailable() {

        ArrayList allData = new ArrayList();
        try {
            // Only rag reasons with active set to true are offered; if the query fails the error
            // is reported and an empty list is returned.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, Boolean.TRUE, 9);
            allData = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, RagReason.class);
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return allData;
    }

    protected void createGrids() {
        super.createGrids();
        // Sorting is turned off on the grid that the superclass has just created.
        table.setSortingAllowed(false);
    }

    public ArrayList getNewCollection() {
        return newCollection;
    }

    /**
     * Inner class for managing table settings.
     */
    public class MyTableModel extends ABSPOTableModel {

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            if (res == null)
                res = ABSResourceBundle.getBundle("RagReason_Res");

            switch (col) {
                case 0:
                    return res.getString("lblCode");
                case 1:
                    return res.getString("lblDescription");
            }
            return null;
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;

            }
            return null;
        }

        public Object getValueAt(int row, int col) {
            try {
                // Rows equal to nullValue show as empty cells, and any exception while reading a
                // cell is printed and gives an empty cell.
                if (getObjectAt(row).equals(nullValue))
                    return null;
                RagReason rr = (RagReason) getObjectAt(row);
                switch (col) {
                    case 0:
                        return rr.getCode();
                    case 1:
                        // Column 1 holds the DescriptionObject for the current language, or null
                        // when the rag reason has none in that language.
                        DescriptionObject description = rr.getDescription(ABSSettings.getCurrentLanguage());
                        return description;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns true and marks both this form and its parent as changed once the new collection is
     * built; returns false if building it fails. Nothing is written to the database here: only
     * DbFlag markers are set and the parent table is refilled.
     */
    protected boolean saveSelectedItems() {
        // This conversion runs outside the try, so an exception thrown here reaches the caller
        // instead of making the method return false.
        ArrayList model2 = new ArrayList();
        PersistentObject tablePo;

        Iterator it = model1.getDataArray().iterator();

        while (it.hasNext()) {
            tablePo = selectedObject2TableObject((PersistentObject) it.next());
            model2.add(tablePo);
        }

        try {
            newCollection = new ArrayList();
            // Each old row is kept in newCollection, and those whose customer and rag reason IDs
            // match no selected item are flagged 'D'. Example: the parent had A and B and the
            // selection is B and C, so A gets 'D', B keeps its current flag, and C is added below
            // with 'I'.
            ArrayList initialSelectedCollection = ((CustomerRagReasonTableModel) parentTablePanel.getTableModel()).getDataArray();

//************************   set selected old objects DbFlag = 'D'
            Iterator it2 = initialSelectedCollection.iterator();
            while (it2.hasNext()) {
                CustomerRagReason tablePo2 = (CustomerRagReason) it2.next();

                if (!containsElement(model2, tablePo2))
                    tablePo2.setDbFlag('D');
                newCollection.add(tablePo2);
            }

//**********************************set  selected new inserted items DbFlag = 'I'
            Iterator it3 = model2.iterator();

            while (it3.hasNext()) {
                CustomerRagReason tablePo3 = (CustomerRagReason) it3.next();

                // Because every old row is already in newCollection, a selection that matches an
                // old row is not added again; only the old row remains, with its existing flag.
                if (!containsElement(newCollection, tablePo3)) {
                    tablePo3.setDbFlag('I');
                    newCollection.add(tablePo3);
                }
            }
            ((CustomerRagReasonTableModel) parentTablePanel.getTableModel()).populate(model2);
            setSomethingChanged(true);
            getParentPresentationObject().setSomethingChanged(true);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }

        return true;
    }


    /**
     * Two rows match when both their customer IDs and their rag reason IDs are equal, whatever the
     * object identity; an empty list gives false. Both objects need a customer and a rag reason
     * set.
     */
    private boolean containsElement(ArrayList<CustomerRagReason> array, CustomerRagReason crr) {
        for (CustomerRagReason c : array) {
            if (c.getCustomer().getID() == crr.getCustomer().getID() && c.getRagReason().getID() == crr.getRagReason().getID())
                return true;
        }

        return false;

    }


}
