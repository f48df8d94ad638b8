/*
 * Lets the user pick the employees credited with generating a sales lead, moving them from an
 * available list into a selected list. Available employees come from a server search on at least
 * two characters of a name, minus those already selected; the selected list starts from the
 * employees given through setInitialCollectionSelected. A successful save writes the selection
 * back to the JABSSalesLeadsField that opened the dialog and keeps it as the starting selection
 * for the next opening.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.plant.EmployeeForSalesLeadsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SalesLeadsDialog extends JABSAvailableOptions {

    /**
     * Loaded in createHeaderPanel, which must have run before the constructor body reads the
     * titles from it.
     */
    private ABSResourceBundle res;
    private JLabel lblPartialEmployeeName;
    private JABSStringTextField txtPartialEmployeeName;
    private JABSButton btnLoad;
    // parent field is the field from which the dialog was opened
    private JABSSalesLeadsField parentField;
    // initial list of selected employees
    private ArrayList<DTOEmployee> initialCollectionSelected;

    public SalesLeadsDialog() {
        super(0, null);

        setTitleForm(res.getString("titleSalesLeadGeneratedBy"));
        setTitleAvailable(res.getString("titleAvailableEmployees"));
        setTitleSelected(res.getString("titleSelectedEmployees"));
        table.setSortingAllowed(false);

        this.setSize(800, 400);
    }

    @Override
    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("ContractSalesLead_Res");
        headerPanel = new ABSGridBagPanel();

        lblPartialEmployeeName = new JLabel();
        lblPartialEmployeeName.setText(res.getString("lblPartialEmployeeName"));

        txtPartialEmployeeName = new JABSStringTextField();
        txtPartialEmployeeName.setUppercase(true);
        txtPartialEmployeeName.setNotNull(true);
        txtPartialEmployeeName.setName("txtPartialEmployeeName");
        txtPartialEmployeeName.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        // Pressing Enter in the name field runs the same search as the Load button.
        txtPartialEmployeeName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionLoad();
                }
            }
        });
        lblPartialEmployeeName.setLabelFor(txtPartialEmployeeName);

        btnLoad = new JABSButton();
        btnLoad.setName("btnLoad");
        btnLoad.setText(res.getString("btnLoad"));
        btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RefreshGrid.gif"));
        btnLoad.addActionListener((ActionEvent ev) -> {
            actionLoad();
        });

        // Clears the name field once the header controls exist.
        fillHeaderPanelControls();

        ((ABSGridBagPanel) headerPanel).addComponent(lblPartialEmployeeName, 1, 1);

        ((ABSGridBagPanel) headerPanel).addComponent(txtPartialEmployeeName, 1, 2);


        ((ABSGridBagPanel) headerPanel).addComponent(btnLoad, 1, 3);
    }

    private void actionLoad() {
        // Needs at least two characters, so "SM" searches while "S" shows the error message; the
        // field uppercases what is typed.
        if (txtPartialEmployeeName.isFilled() && txtPartialEmployeeName.getText().length() >= 2) {
            // The cached available collection is dropped so the new search result is the only
            // source for the available list.
            initialCollectionAvailable = null;
            
            // get new available list
            ArrayList newAvailableList = getEmployeeCollectionAvailable();
            
            // Employees already in the selected model are removed, matched by DTOEmployee
            // equality, so no one appears in both lists.
            if (newAvailableList != null && !newAvailableList.isEmpty() && model1.getDataArray() != null && !model1.getDataArray().isEmpty()) {
                // remove already selected elements
                newAvailableList.removeAll(model1.getDataArray());
            }
            
            // A null result from a failed search is passed to populate as it is.
            model.populate(newAvailableList);
            // select the first row only if the search returned any
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, 0);
            }
            // Focus moves to the available table and the arrow toolbar is refreshed to match the
            // new rows.
            table.requestFocus();

            refreshArrowToolbar();
        } else {
            JOptionPane.showMessageDialog(SalesLeadsDialog.this, res.getString("msgPartialEmployee"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public void fillHeaderPanelControls() {
        txtPartialEmployeeName.clearField();
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new EmployeeForSalesLeadsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 130));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));

        return tcm;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        return po;
    }

    @Override
    public ArrayList getCollectionSelected() {
        // The selected model is what a save writes back to the parent field.
        return model1.getDataArray();
    }

    @Override
    public void populateSelected() {
        // Fills the selected list from the employees given by setInitialCollectionSelected, or
        // from the selection kept by the last successful save.
        model1.populate(initialCollectionSelected);
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        return null; // always null in this implementation
    }

    public ArrayList getEmployeeCollectionAvailable() {
        try {
            // Searches by the partial name typed in the header; server errors are caught below.
            ArrayList<DTOEmployee> aContractSelectionCollection = ProxyAppServer.getInstance().getPlantMgr().getEmployeesByName(txtPartialEmployeeName.getText());
            return aContractSelectionCollection;
        } catch (ServerArchipelException ex) {
            // Server errors are logged and shown to the user, and null is returned.
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            JOptionPane.showMessageDialog(SalesLeadsDialog.this, ex.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    @Override
    public boolean actionSave() {
        // On success with an opening field, the field's text is redrawn from the selected
        // employees and marked changed, and the selection becomes the one populateSelected shows
        // next time.
        boolean result = super.actionSave();
        if (result && parentField != null) {
            parentField.redisplayText(model1.getDataArray());
            parentField.setListChanged(true);
            initialCollectionSelected = model1.getDataArray();
        }
        return result;
    }

    public void setParentField(JABSSalesLeadsField parentField) {
        this.parentField = parentField;
    }

    public void setInitialCollectionSelected(ArrayList<DTOEmployee> initialCollectionSelected) {
        this.initialCollectionSelected = initialCollectionSelected;
    }

}
