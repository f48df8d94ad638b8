/*
 * Lists the work order reference numbers of the current business unit in an editable grid. A
 * toolbar checkbox limits the list to entries still active today, and toggling it reloads the
 * grid. Adds and edits go through a dialog with a JWorkOrderReferenceNumber form, and deletes go
 * straight to the server by ID. canBeOpen allows the screen only when the server has the
 * reference-number sequence for the current business unit.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.models.garment.WorkOrderReferenceNumberTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderReferenceNumberTable extends JABSTablePanel {

    private ABSResourceBundle i18n;
    private JABSCheckBox cbOnlyShowActive;

    /**
     * Creates a new instance of WorkOrderReferenceNumberTable
     */
    public WorkOrderReferenceNumberTable(Frame f) {
        super(true, 99);
        // createAddToolPanel also loads the bundle when the field is null, so whichever runs first
        // loads it and the other reuses it.
        if (i18n == null) {
            i18n = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
        }
        setTitle(i18n.getString("WorkOrderReferenceNumbers"));
        // getCollection reads cbOnlyShowActive, so createAddToolPanel must have built the checkbox
        // before this call.
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A null argument is replaced; a non-null criteria object is changed by the conditions
        // added below.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        // The business unit condition is always applied, so other units' numbers never show.
        conditions.addCondition("businessunit_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()),
                9);

        // When the box is checked, a dateinactive condition with today's date is added.
        if (cbOnlyShowActive.isSelected()) {
            conditions.addCondition("dateinactive", 4, new Date(System.currentTimeMillis()),
                    9);
        }

        List list = ProxyAppServer.getInstance().getGarmentMgr().
                getAllWorkOrderReferenceNumbers(conditions);

        return list;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // Deletes on the server by ID and entity class, unlike the customer child grid, which only
        // flags rows.
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, WorkOrderReferenceNumber.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new WorkOrderReferenceNumberDialog(getAccessLevel(), tableModel);
    }

    /**
     * Must be returning an instance of a class that extends IABSTableModel.
     * @return an instance of the table model
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WorkOrderReferenceNumberTableModel();
    }

    /**
     * Must be returning an TableColumnModel instance
     * @return a table column model for this table
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 122));
        tcm.addColumn(new TableColumn(1, 234));
        tcm.addColumn(new TableColumn(2, 91));

        return tcm;
    }

    @Override
    protected void createAddToolPanel() {
        // Replaces the inherited tool panel with one that holds only the active-only checkbox.
        addToolPanel = new JPanel();

        if (i18n == null) {
            i18n = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
        }

        cbOnlyShowActive = new JABSCheckBox(i18n.getString("cbOnlyShowActive"));

        // Item events fire on both check and uncheck, so each toggle reloads the grid with or
        // without the date filter.
        cbOnlyShowActive.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                populate();
            }
        });

        addToolPanel.add(cbOnlyShowActive);
    }

    public static boolean canBeOpen() {
        try {
            // The sequence name ends with the current business unit code, so business unit "X1"
            // checks "SEQ_WOREFERENCENUMBER_X1"; any error is handled and makes the screen
            // unavailable.
            return ProxyAppServer.getInstance().getApplicationAccessMgr().existsSequence("SEQ_WOREFERENCENUMBER_" + ABSSettings.getCurrentBusinessUnit().getCode());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    private class WorkOrderReferenceNumberDialog extends JDataEntryDialog {

        public WorkOrderReferenceNumberDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(i18n.getString("WorkOrderReferenceNumber"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JWorkOrderReferenceNumber();
        }
    }
}
