/*
 * Ordered table of the treatment types assigned to one business unit, chosen in a combo box in the
 * header panel. Picking a unit stores its ID in buID and reloads through getCollection, which
 * forces a businessunit_id condition into the criteria. Reordering rows only marks the list as
 * changed; nothing is stored until Save sends the whole data array to the server. Save and Cancel
 * then reload from the server, which clears the changed flag. The somethingChanged flag decides
 * whether Save and Cancel are enabled.
 */
package obvatia.forms.product;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.forms.POSequenceTable;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.product.TreatmentTypePerBUTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TreatmentTypesPerBUTable extends POSequenceTable {
    private ABSResourceBundle res;
    protected JLabel lblBusinessUnit;
    protected BusinessUnitComboBox cmbBusinessUnit;
    private TreatmentTypePerBUDialog dialog;
    private JABSButton btnCancel, btnSave;
    /**
     * True once rows have been swapped since the last load; every getCollection call resets it.
     */
    private boolean somethingChanged;
    /**
     * -1 means no business unit is selected, and it is also the value queried before any selection
     * is made.
     */
    private long buID=-1;

    public TreatmentTypesPerBUTable(Frame f)
    {
        super(null, 127);
        buID = -1;
        res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");
        this.setTitle(res.getString("titleTreatmentTypesPerBU"));
        // This dereferences btnSave and btnCancel, so the toolbar buttons must already exist when
        // the constructor body runs.
        this.setSomethingChanged(false);
        this.setDelFromDatabase(true);
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception 
    {
        if (sc == null) sc = new SelectionCriteria();
        // Any earlier business unit condition is removed first, so reusing the last criteria after
        // a new selection does not keep the old unit's filter.
        sc.removeCondition(sc.getConditionForField("businessunit_id"));
        sc.addCondition("businessunit_id", 1, Long.valueOf(buID), 9);
        Collection tt = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, TreatmentTypePerBU.class);
        // An empty result disables Add.
        if (tt.size() == 0) this.btnAdd.setEnabled(false);
        // Freshly loaded data matches what is stored, so Save and Cancel are turned off.
        this.setSomethingChanged(false);
        return tt;
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, TreatmentTypePerBU.class);
    }
    
    @Override
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        BusinessUnit bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
        // The print header gets one row with the unit's code and description, or no rows when no
        // unit is selected.
        if (bu != null) header.add(new ABSPrintGridHeaderRow(res.getString("lblBusinessUnit_Text"), bu.getCode(), bu.getDescription()));        
        return header;
    }
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        dialog = new TreatmentTypePerBUDialog(this.getAccessLevel(), this.tableModel);
        // The dialog is kept so that a later business unit change can be passed on to it.
        dialog.setBu((BusinessUnit) this.cmbBusinessUnit.getSelectedItem());
        return dialog;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new TreatmentTypePerBUTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 108)); //CODE
        tcm.addColumn(new TableColumn(1, 108)); //DESCRIPTION
        tcm.addColumn(new TableColumn(2, 75));
        return tcm;
    }

    public class TreatmentTypePerBUDialog extends JDataEntryDialog {
        JTreatmentTypePerBU myPresentation;
        public TreatmentTypePerBUDialog(int accessLevel, IABSTableModel myModel) throws Exception 
        {
            super(accessLevel, myModel,true);
            // This reassigns the outer table's bundle field, not a field of the dialog.
            TreatmentTypesPerBUTable.this.res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");
            this.setTitleForm(TreatmentTypesPerBUTable.this.res.getString("titleTreatmentTypesPerBU"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            myPresentation = new JTreatmentTypePerBU();
            return myPresentation;
        }
        public void setBu(BusinessUnit bu)
        {
            // myPresentation exists only after createPresentationObject has run; before that the
            // unit is not passed on.
            if (myPresentation != null) myPresentation.setBusinessUnit(bu);
        }

    }

    private void businessUnitSelected()
    {
        BusinessUnit bu = null;
        // Reset first, so clearing the combo selection makes the next query use -1.
        buID = -1;
        if (cmbBusinessUnit.getSelectedItem() != null)
        {
            bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
            buID = bu.getID();
        }
        // Reloads with the last criteria, and getCollection swaps their unit condition for the new
        // buID.
        this.populateLastSelectionCriteria();
        this.setSomethingChanged(false);
        // An open dialog receives the new unit, or null when the selection was cleared.
        if (this.dialog != null) this.dialog.setBu(bu);
    }

    @Override
     protected void createHeaderPanel()
     {
        // res is assigned only in the constructor body, so if this method runs before that, the
        // bundle is loaded here.
        if (res == null) res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");
        this.headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
        cmbBusinessUnit = new BusinessUnitComboBox();
        // The combo lists the business units for the current system user.
        cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBusinessUnit.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                businessUnitSelected();
            }
        });

        headerPanel.add(lblBusinessUnit);
        headerPanel.add(cmbBusinessUnit);

     }

     private void actionSave()
     {
         ArrayList all = this.getTableModel().getDataArray();
         try
         {
             // The full data array is sent in its current row order.
             ProxyAppServer.getInstance().getProductMgr().updateAllTreatmentTypesPerBU(all);
         }
         catch (Exception e)
         {
             ExceptionHandler.handle(e);
         }
         // Reloads even after a failed save, and getCollection then clears the changed flag.
         this.populateLastSelectionCriteria();
     }

     private void actionCancel()
     {
         // Discards unsaved reorderings by reloading from the server.
         this.populateLastSelectionCriteria();
     }

     @Override
     protected ArrayList getButtonsToolBarSpecial()
     {
        ArrayList listToolBar = super.getButtonsToolBarSpecial();

        final String SAVE = "save";
        btnSave = new JABSSaveButton(true);
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionSave();
            }
        });
        //F10 triggers save anywhere in the window
        Action saveAction = new AbstractAction(SAVE)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionSave();
            }
        };

        // The third argument of getKeyStroke makes the binding fire on key release. The input map
        // key equals the action's NAME, which links it to the action map entry below.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
             .put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), SAVE);
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME),saveAction);

        listToolBar.add(btnSave);


        final String CANCEL = "cancel";
        btnCancel = new JABSCancelButton(true);
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        });
        //Escape triggers cancel anywhere in the window
        Action cancelAction = new AbstractAction(CANCEL)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        };

        // Same release-triggered binding as Save, keyed by CANCEL.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
             .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), CANCEL);
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME),cancelAction);

        listToolBar.add(btnCancel);

        return listToolBar;
     }

     @Override
     protected void refreshToolbar() {
        super.refreshToolbar();
        // Without a selected unit, Add stays disabled; Save and Cancel follow somethingChanged.
        // The null checks cover calls made before the buttons exist.
        if ((this.cmbBusinessUnit.getSelectedItem() == null) && (this.btnAdd != null)) this.btnAdd.setEnabled(false);
        if (this.btnSave != null) this.btnSave.setEnabled(somethingChanged);
        if (this.btnCancel != null) this.btnCancel.setEnabled(somethingChanged);
    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        this.btnSave.setEnabled(somethingChanged);
        this.btnCancel.setEnabled(somethingChanged);
    }

    @Override
    protected void actionBeforeSwapRows() {
        // A row swap is the edit this table tracks, so it enables Save and Cancel.
        setSomethingChanged(true);
    }

}
