/*
 * Shows the treatments a caller passes to populate, one row per TreatmentsPerSubcontractor, with
 * the treatment type's code and description and the plant code. The table never loads data itself;
 * the parent screen hands over the collection. TreatmentsModel reads each cell from the row object
 * and its treatment type, and the column model sizes the three columns by index, with the
 * description widest.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The treatments a subcontractor performs (per plant), as the subcontractor holds them.
 */
public class TreatmentTable extends JABSTablePanel {

    public TreatmentTable(JABSPresentationObject parentDataEntryForm, String title) {
        super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
        setTitle(title);
        // Access level and parent are taken from the form that holds the table.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
    }

    public void populate(Collection data) {
        ((ABSPOChildTableModel) tableModel).populate(data);
    }

    protected IABSTableModel initTableModel() {
        return new TreatmentsModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }

    /** rows: treatment type code and description, plant code */
    private static class TreatmentsModel extends ABSPOChildTableModel {
        /**
         * The class is static, so it loads its own bundle instead of using one from the outer
         * table.
         */
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return res.getString("colCode");
            case 1:
                return res.getString("colDescription");
            default:
                return res.getString("colPlant");
            }
        }

        protected Object getValueAtColumn(IPOChild poChild, int col) {
            TreatmentsPerSubcontractor tps = (TreatmentsPerSubcontractor) poChild;
            // A missing treatment type or plant shows an empty cell instead of throwing.
            TreatmentType tt = tps.getTreatmentType();
            switch (col) {
            case 0:
                return tt == null ? null : tt.getCode();
            case 1:
                return tt == null ? null : tt.getDescription();
            default:
                return tps.getPlant() == null ? null : tps.getPlant().getCode();
            }
        }
    }
}
