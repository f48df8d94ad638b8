/*
 * Shows one kind of general discount list in a grid with a show-active-only filter; the kind is
 * the type code given to the constructor. populate builds selection criteria from that type and
 * the checkbox, and the checkbox listener reruns populate on every toggle. getCollection then
 * fetches matching GeneralDiscountList records from the contract manager. Adding or editing opens
 * a private dialog whose JGeneralDiscountList receives the same type code, and deletes go straight
 * to the server by ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.models.customer.GeneralDiscountListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class GeneralDiscountListsTable extends JABSTablePanel {
    /**
     * Assigned only in createAddToolPanel, yet the constructor, the dialog and getTextType read
     * it, so that hook must have run before any of them.
     */
    ABSResourceBundle res;
    /**
     * Type code of the lists shown: 1 gives the wash title, 2 rent and 5 weight; any other value
     * leaves the title unset and makes getTextType return an empty string.
     */
    int type;
    protected JCheckBox cbOnlyShowActive;

    public GeneralDiscountListsTable(JABSPresentationObject parentDataEntryForm, int type) {
        super(false, 111);
        this.type = type;
        if (type == 1) {
            setTitle(res.getString("titleDiscount_Lists_Wash"));
        }
        if (type == 2) {
            setTitle(res.getString("titleDiscount_Lists_Rent"));
        }
        if (type == 5) {
            setTitle(res.getString("titleDiscount_Lists_Weight"));
        }
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        Collection theData = null;
        try {
            theData = ProxyAppServer.getInstance().getContractMgr()
                    .genericGetAll(conditions, GeneralDiscountList.class);
        } catch (Exception ex) {
            // Server failures go to ExceptionHandler instead of being thrown, so in that case the
            // caller receives null rather than an empty collection.
            ExceptionHandler.handle(ex);
        }
        return theData;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralDiscountList.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Passes the shared table model and this table's type code to the dialog.
        return new GeneralDiscountListDialog(getAccessLevel(), tableModel, type);
    }

    private class GeneralDiscountListDialog extends JDataEntryDialog {
        int type;

        public GeneralDiscountListDialog(int accessLevel, IABSTableModel myModel, int type) throws Exception {
            super(accessLevel, myModel);
            this.type = type;
            ((JGeneralDiscountList) absPresentationObject).setType(type);
            absPresentationObject.setParentPresentationObject(this);
            absPresentationObject.setAccessLevel(accessLevel);
            pack();
            centerDialog();
            // Combines the generic heading with the wash, rent or weight label from getTextType,
            // or with nothing for any other type.
            setTitleForm(res.getString("titleGeneral_Discount_List") + " " + getTextType(type));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JGeneralDiscountList();
        }
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new GeneralDiscountListTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Shows model columns 0, 1 and 2, with the middle column widest at 400.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 400));
        tcm.addColumn(new TableColumn(2, 75));
        return tcm;
    }

    @Override
    protected void createAddToolPanel() {
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("cbShow_Active_Only"));
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
    }

    @Override
    public void populate() {
        SelectionCriteria sc = new SelectionCriteria();
        // Restricts rows to this table's type code; when the checkbox is ticked, a second
        // condition keeps only records whose active flag is "Y".
        sc.addCondition("priceType", 1, type, 9);
        if (cbOnlyShowActive.isSelected()) {
            sc.addCondition("active", 1, "Y", 9);
        }
        populate(sc);
    }

    private class MyItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent ie) {
            // Reloads the grid on both ticking and unticking, since itemStateChanged fires for
            // each change.
            populate();
        }
    }

    public String getTextType(int myType) {
        switch (myType) {
            case 1:
                return res.getString("lblWash");
            case 2:
                return res.getString("lblRent");
            case 5:
                return res.getString("lblWeight");
            default:
                return "";
        }
    }
}
