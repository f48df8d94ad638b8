/*
 * Read-only two-column table of grid views. The first column shows the view's description in the
 * current language, and the second joins its view filters into one line of text. Each filter
 * becomes its column name, operator label and value, and the operator labels come from
 * ViewFilterTableModel's operator radio button group.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.List;

public class GridViewTableModel extends ABSPOTableModel {

    //-----------------------------------------------------------------------------
    //
    //  Attributes
    //
    //-----------------------------------------------------------------------------
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
    /**
     * Used only to turn an operator code into its display text.
     */
    private transient ViewFilterTableModel.OperatorRBBtnGroup btnOperator = new ViewFilterTableModel.OperatorRBBtnGroup();
    //-----------------------------------------------------------------------------
    //
    //  Data model implementation.
    //
    //-----------------------------------------------------------------------------

    @Override
    public Object getValueAt(int row, int col) {
        GridView gv = (GridView) getObjectAt(row);
        switch (col) {
            case 0:
                // Null when the view has no description in the current language; when one exists,
                // the lookup runs twice.
                return gv.getDescription(ABSSettings.getCurrentLanguage()) == null ? null : gv.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            case 1:
                return getFilterCriteriaAsString(gv);
            default:
                return null;
        }
    }

    /**
     * Builds the second column's text, with " & " after every filter but the last. For example,
     * filters on columns A and B come out as "A op1 v1 & B op2 v2", where op1 and op2 are operator
     * labels. A null or empty list gives an empty string, and an exception returns whatever was
     * built so far.
     */
    public String getFilterCriteriaAsString(GridView gv) {

        StringBuilder sb = new StringBuilder();
        List<ViewFilter> viewFilters = gv.getViewFilters();
        try {
            if (viewFilters != null && viewFilters.size() > 0) {
                for (int i = 0; i < viewFilters.size() - 1; i++) {
                    formatViewFilter(sb, viewFilters.get(i), false);
                }
                formatViewFilter(sb, viewFilters.get(viewFilters.size() - 1), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * A failure inside one filter, such as a null grid column, is printed and leaves that filter's
     * text partial. Later filters are still formatted.
     */
    private void formatViewFilter(StringBuilder sb, ViewFilter vf, boolean lastOne) {

        try {
            sb.append(vf.getGridColumn().getUserFriendlyColumnName());
            sb.append(" ");
            sb.append(btnOperator.getOptionText(vf.getOperator()));
            // operators 13 and 14 are shown without a value
            if (vf.getOperator() != 13 && vf.getOperator() != 14) {
                sb.append(" ");
                sb.append(vf.getValue());
            }
            // Only the last filter, flagged by the caller, gets no separator.
            if (!lastOne) {
                sb.append(" ");
                sb.append("& ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Edits are ignored, and since isCellEditable is always false, cells are never edited.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("lblDescription");

            case 1:
                return res.getString("lblFilterCriteria");

            default:
                return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnProperty(int col) {
        switch (col) {
            case 0:
                return null;
            case 1:
                return null;
            default:
                return null;
        }
    }
}
