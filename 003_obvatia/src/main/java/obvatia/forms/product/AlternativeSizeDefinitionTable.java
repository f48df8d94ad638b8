/*
 * Shows the alternative size definitions of a size definition in a grid of two columns, code and
 * description, and opens AvailableAltSizeDefintion when the user adds rows. The constructor sets
 * up the panel from the parent form, taking its access level. initTableModel and
 * initTableColumnModel supply the nested model and its two columns. addAction builds the choice
 * dialog once and reuses it, handing it the grid's parent object before each opening. populate
 * passes a list straight to the nested model, which reads each row's alternative SizeDefinition
 * for both columns.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.SizeDefinition;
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
 * The alternative sizes of a size definition; they are kept with the size definition and chosen
 * in AvailableAltSizeDefintion.
 */
public class AlternativeSizeDefinitionTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

    public AlternativeSizeDefinitionTable(JABSPresentationObject parentDataEntryForm) {
        super(false, CONFIG_ADD);
        setTitle(res.getString("titleAlternativeSizes"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
    }

    /** the add button opens the choice of alternatives for the current size definition */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableAltSizeDefintion(getAccessLevel(), this);
    }

    protected void addAction() {
        try {
            // The dialog is created on the first add and reused after that. Its parent object is
            // set again on every add, so it follows the size definition the grid currently belongs
            // to.
            if (dataEntryDialog == null) {
                dataEntryDialog = createDataEntryDialog();
            }
            dataEntryDialog.setParentObject(getParentObject());
            dataEntryDialog.actionOpen(2, this);
        } catch (Exception ex) {
            obvatia.util.ExceptionHandler.handle(ex);
        }
    }

    /**
     * The cast of tableModel to AlternativeSizeDefinitionModel holds only while initTableModel
     * returns that type.
     */
    public void populate(ArrayList data) {
        ((AlternativeSizeDefinitionModel) tableModel).populate(data);
    }

    protected IABSTableModel initTableModel() {
        return new AlternativeSizeDefinitionModel();
    }

    protected TableColumnModel initTableColumnModel() {
        // Column 0 (width 100) shows the code and column 1 (width 200) the description, matching
        // the indexes that getValueAtColumn tests.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 200));
        return tcm;
    }

    /** rows: the alternative size's code and description */
    public static class AlternativeSizeDefinitionModel extends ABSPOChildTableModel {
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            return col == 0 ? res.getString("colCode") : res.getString("colDescription");
        }

        /**
         * Both columns read the linked alternative SizeDefinition, and a row without one gives
         * null in both cells. Any column other than 0 falls through to the description in the
         * current language, or to an empty string when the size has no description in that
         * language.
         */
        protected Object getValueAtColumn(IPOChild poChild, int col) {
            SizeDefinition sd = ((AlternativeSizeDefinition) poChild).getAlternativesizedefinition();
            if (sd == null) {
                return null;
            }
            if (col == 0) {
                return sd.getCode();
            }
            return sd.getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
                    : sd.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        }
    }
}
