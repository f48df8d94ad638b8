/*
 * Shows the WashingProcessAlternative children of a washing process in a two-column model that
 * populate fills. Adding opens AvailableAltWashingProcess with this panel's parent object, so
 * alternatives are chosen for the washing process on the parent form. The panel is set up with
 * CONFIG_ADD, with deletion from the database turned off and with no counter in the status bar.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WashingProcessAlternative;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The alternative washing processes of a washing process; they are kept with the washing process
 * and chosen in AvailableAltWashingProcess.
 */
public class AlternativeProgramTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WashingProcess_Res");

    public AlternativeProgramTable(JABSPresentationObject parentDataEntryForm) {
        super(false, CONFIG_ADD);
        setTitle(res.getString("titleAlternative_Wash_Processes"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
    }

    /** the add button opens the choice of alternatives for the current washing process */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableAltWashingProcess(getAccessLevel(), this);
    }

    protected void addAction() {
        try {
            // The dialog is built on the first add and reused afterwards.
            if (dataEntryDialog == null) {
                dataEntryDialog = createDataEntryDialog();
            }
            // The parent object is passed on every add, so a reused dialog follows the washing
            // process currently on the parent form.
            dataEntryDialog.setParentObject(getParentObject());
            dataEntryDialog.actionOpen(2, this);
        } catch (Exception ex) {
            // A failure is passed to ExceptionHandler instead of leaving the method.
            obvatia.util.ExceptionHandler.handle(ex);
        }
    }

    /**
     * The cast relies on tableModel being the model returned by initTableModel.
     */
    public void populate(ArrayList data) {
        ((AlternativeWashingProgramModel) tableModel).populate(data);
    }

    protected IABSTableModel initTableModel() {
        return new AlternativeWashingProgramModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        // The code column is 100 wide and the description column 250.
        tcm.addColumn(new TableColumn(1, 250));
        return tcm;
    }

    /** rows: the alternative washing process's code and description */
    public static class AlternativeWashingProgramModel extends ABSPOChildTableModel {
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WashingProcess_Res");

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // Column 0 is headed by the code label; every other index gets the washing process
            // title.
            return col == 0 ? res.getString("lblCode") : res.getString("titleWashingProcess");
        }

        protected Object getValueAtColumn(IPOChild poChild, int col) {
            // An alternative whose washing process is null shows null in both columns.
            WashingProcess wp = ((WashingProcessAlternative) poChild).getAlternativeWashingProcess();
            if (wp == null) {
                return null;
            }
            if (col == 0) {
                return wp.getCode();
            }
            // The description is looked up for the current language. When there is none, an empty
            // string is shown instead of null.
            return wp.getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
                    : wp.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        }
    }
}
