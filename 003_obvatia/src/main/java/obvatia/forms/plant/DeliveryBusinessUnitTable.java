/*
 * Table panel that lists the business units a parent business unit delivers to, with in-place
 * editing of a numeric column, a packing-department combo and four 12-character text columns. Rows
 * arrive as ORDeliverBusinessUnit objects through actionRefreshGrid or setDataArray. populate
 * hands them to the child table model and rebuilds the cell editors each time. The model's edited
 * flag enables the Save and Cancel buttons on each selection change and toolbar refresh. Saving
 * stores the whole parent form instead of single rows, while a delete removes the delivery link on
 * the server; subclasses supply the column model and which columns show.
 */
package obvatia.forms.plant;

import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.ors.AvailableDeliverBusinessUnits;
import obvatia.models.plant.DeliveryBusinessUnitTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public abstract class DeliveryBusinessUnitTable extends JABSTablePanel implements ListSelectionListener {
    /**
     * Loaded in the field initializer, which Java runs only after the superclass constructor has
     * returned; getButtonsToolBarSpecial depends on this.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

    private JABSButton btnCancel;
    private JABSButton btnSave;
    private DeliveryBusinessUnitTableModel deliveryTableModel;
    protected PlantDepartmentComboBox cmbPackingDepartment;

    public DeliveryBusinessUnitTable(JABSPresentationObject parentDataEntryForm, boolean forDepositing) {
        super(false, forDepositing ? 96 : 101);
        setTitle(res.getString("lblDeliverBU"));
        // Depositing use fixes the access level at 1; otherwise the panel takes the parent form's
        // level.
        setAccessLevel(forDepositing ? 1 : parentDataEntryForm.getAccessLevel());

        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        // The buttons and the table model are assigned in getButtonsToolBarSpecial and
        // initTableModel, which must have run by this point. Both buttons start disabled because
        // nothing has been edited yet.
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);

        deliveryTableModel.setParentPresentationObject(parentDataEntryForm);
        // Every row selection change runs valueChanged, which enables Save and Cancel once the
        // model reports an edit.
        table.getSelectionModel().addListSelectionListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        btnSave.setEnabled(deliveryTableModel.isAnythingEdited());
        btnCancel.setEnabled(deliveryTableModel.isAnythingEdited());
    }

    public java.util.Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableDeliverBusinessUnits(getAccessLevel(), this);
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Blocks removal of the row whose ID equals the parent's own ID while the parent is an OR
        // servicing unit. With parent ID 12, a row of ID 12 shows an error dialog and false
        // cancels the delete, while a row of ID 15 passes.
        if (((BusinessUnit) getParentObject()).isOrServicingBU() &&
            getParentObject().getID() == ((ORDeliverBusinessUnit)obj).getID() ) {
            JOptionPane.showMessageDialog(this, res.getString("msgCurrentORDeliverBU"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    public void deleteRecord(long id) throws Exception {
        // Removes the delivery link between the parent business unit and the unit with this ID
        // through the OR manager on the server.
        ProxyAppServer.getInstance().getOrsMgr().removeORDeliverToBU(getParentObject().getID(), id );

    }



    @Override
    protected IABSTableModel initTableModel() {
       // Kept in a typed field as well as returned, so the constructor, toolbar and editors can
       // reach the edit-tracking methods of DeliveryBusinessUnitTableModel.
       deliveryTableModel = new DeliveryBusinessUnitTableModel();
       return deliveryTableModel;
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();

        // Fetched again because, when this runs during the superclass constructor, the res field
        // initializer has not run yet and res would be null.
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        btnSave = new JABSSaveButton(true);
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.setToolTipText(res.getString("btnSave_ToolTipText"));
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        listToolBar.add(btnSave);

        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("btnCancel_ToolTipText"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        listToolBar.add(btnCancel);

        return listToolBar;
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // btnSave and btnCancel are enabled only when there is something to save or undo
        if (deliveryTableModel != null) {
            if (btnSave != null) {
                btnSave.setEnabled(deliveryTableModel.isAnythingEdited());
            }

            if (btnCancel != null) {
                btnCancel.setEnabled(deliveryTableModel.isAnythingEdited());
            }
        }
    }

    @Override
    protected void configureTable() {
         // Column 6 gets a numeric editor, and the table stays on the same row when an edit stops.
         NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(1, true, null, new Long(9));
         table.setCellEditor(6, nce);

         table.setNextRowWhenStopEdit(false);
         cmbPackingDepartment = PlantDepartmentComboBox.createComboBox();
         // Each time editing starts in column 7, the combo is reloaded with the departments of the
         // plant of the current row's deliver-to unit. A department with ID -1 and an empty
         // description is appended only when the model data holds no equal entry, which gives the
         // user a blank choice.
         MyComboBoxCellEditor editorCB = new MyComboBoxCellEditor(cmbPackingDepartment) {
                  public Component getTableCellEditorComponent(JTable table, Object value,
                                                              boolean isSelected, int row, int column) {
                    super.getTableCellEditorComponent(table, value, isSelected, row, column);
                    if(deliveryTableModel.getCurrentRec() != null) {
                        cmbPackingDepartment.refreshPlantDepartmentsForPlantID(deliveryTableModel.getCurrentRec().getDeliverToBU().getPlant().getID());
                        ArrayList modelData = cmbPackingDepartment.getModelData();
                        PlantDepartment dummy = new PlantDepartment(-1L);

                        dummy.setDescription("");
                        if(!modelData.contains(dummy)) {
                            modelData.add(dummy);
                            cmbPackingDepartment.setModelData(modelData);
                        }
                    }
                    return editorComponent;
        }};
        table.setCellEditor(7, editorCB);
        table.setCellRenderer(7, new ComboBoxRenderer());


        //set the number of chars for the string editors
        JABSStringTextField stringEditor1 = new JABSStringTextField();
        stringEditor1.setNoOfChars(12);
        table.setCellEditor(8, new ABSDefaultCellEditor(stringEditor1));

        JABSStringTextField stringEditor2 = new JABSStringTextField();
        stringEditor2.setNoOfChars(12);
        table.setCellEditor(9, new ABSDefaultCellEditor(stringEditor2));

        JABSStringTextField stringEditor3 = new JABSStringTextField();
        stringEditor3.setNoOfChars(12);
        table.setCellEditor(10, new ABSDefaultCellEditor(stringEditor3));

        JABSStringTextField stringEditor4 = new JABSStringTextField();
        stringEditor4.setNoOfChars(12);
        table.setCellEditor(11, new ABSDefaultCellEditor(stringEditor4));


    }

    protected abstract TableColumnModel initTableColumnModel();

    /**
     * Shows a PlantDepartment as its code and description joined by " | ", so code P1 with
     * description Packing reads "P1 | Packing". Any other value, including null, renders as an
     * empty cell.
     */
    public class ComboBoxRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
                if ( (value != null) && (value instanceof PlantDepartment)) {
                    return super.getTableCellRendererComponent(table,
                        ((PlantDepartment)value).getCode() + " | " + ( (PlantDepartment) value).getDescription(), isSelected,
                        hasFocus, row, column);
                }
                return super.getTableCellRendererComponent(table,
                        null, isSelected, hasFocus, row, column);
            }
    }
    public void setDataArray(ArrayList dataArray) {
        // A null or empty list clears the table and returns before the row selection below, which
        // Swing rejects on a table with no rows.
        if (dataArray == null || dataArray.size() == 0) {
            tableModel.removeAllRows();
            return;
        }

        ArrayList rows = new ArrayList(dataArray.size());
        ORDeliverBusinessUnit oBU;
        Iterator it = dataArray.iterator();

        while (it.hasNext()){
            // Each element is cast to ORDeliverBusinessUnit, so a list holding another type throws
            // ClassCastException before the model is touched.
            oBU = (ORDeliverBusinessUnit) it.next();
            rows.add(oBU);
        }
        tableModel.setDataArray(rows);
        // The first row is selected so the panel opens with a current record.
        table.setRowSelectionInterval(0,0);

    }

    protected void actionCancel() {
        cancelEditing();
        getParentPresentationObject().setSomethingChanged(false);
        btnSave.setEnabled(false);

        if(getParentPresentationObject() instanceof JBusinessUnit) {
            getParentPresentationObject().setSomethingChanged(false);
        }
    }

    protected boolean actionSave() {
        try {
            // An open cell edit is committed before the parent form stores.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            // Storing goes through the parent form, so the delivery rows are saved together with
            // the parent business unit. If store throws, the catch shows the message and the
            // changed flags and the edited state stay set.
            getParentPresentationObject().store();
            getParentPresentationObject().setSomethingChanged(false);
            btnSave.setEnabled(false);
            // The cast is checked because tableModel is the superclass field, and the edited flag
            // is reset only after a successful store.
            if(tableModel instanceof DeliveryBusinessUnitTableModel) {
                ((DeliveryBusinessUnitTableModel)tableModel).resetAnythingEdited();
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save_"));
        }
        return true;
    }

    public void actionRefreshGrid() {
        // If the before-refresh hook vetoes, nothing is reloaded and the after-refresh hook is
        // skipped. Without a parent object the grid keeps its rows, but the after hook still runs.
        if(!actionsBeforeRefresh())
            return;

        if (getParentObject() != null ) {
            populate(((BusinessUnit) getParentObject()).getAllOrDeliverToBU());
        }

        actionsAfterRefresh();
    }

    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // configureTable runs after every populate, so the column editors and the
        // packing-department combo are created afresh each time.
        poChildTM.populate(data);
        configureTable();
    }

    public void refreshDepositBusinessUnits() {
    }

    /**
     * Subclasses decide, per column index, whether that column is shown.
     */
    public abstract boolean isColumnSuposeToShow(int column);
}
