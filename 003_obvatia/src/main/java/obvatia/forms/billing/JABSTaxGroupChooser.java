/*
 * A chooser for tax groups built on JABSChooser, filled from a TaxGroupListModel and titled from
 * the TaxGroup resource bundle. configureList adds a prototype cell value and a renderer that
 * shows each group as its code padded with ABSUtil.rightPad, then its description, in a
 * fixed-width font.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.models.billing.TaxGroupListModel;
import obvatia.swing.JABSChooser;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;

public class JABSTaxGroupChooser extends JABSChooser {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    public JABSTaxGroupChooser(JFrame frame,
                               IABSTableModel myModel,
                               int accessLevel) {
        // Same as the full constructor, with no parent data-entry form.
        this(frame, myModel, null, accessLevel);
    }

    public JABSTaxGroupChooser(JFrame frame,
                               IABSTableModel myModel,
                               JABSPresentationObject parentDataEntryForm,
                               int accessLevel) {
        super(frame, myModel, new TaxGroupListModel(), parentDataEntryForm, accessLevel);
        setTitleLabel(res.getString("titleChooseTaxGroup"));
    }

    protected void configureList() {
        super.configureList();
        // The prototype value fixes the cell size up front instead of measuring every entry.
        list.setPrototypeCellValue("01  Tax Group for 1234567890");
        list.setCellRenderer(new MyCellRenderer());
    }

    private class MyCellRenderer extends DefaultListCellRenderer {

        ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

        /**
         * Entries that are not TaxGroup objects, including null, show the bracketed "no tax group"
         * text. super resets the font from the list on every call, so the Courier font applies
         * only to real groups.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String s = "<" + res.getString("No_Tax_Group") + ">";
            if (value != null && value instanceof TaxGroup) {
                TaxGroup tg = (TaxGroup) value;
                s = tg.getCode();
                // The code is padded to a width of 6 so that, in the fixed-width font, the
                // descriptions line up.
                s = ABSUtil.rightPad(s, 6, ' ');
                s += " " + "\t" + " " + tg.getDescription();
                setFont(new Font("Courier New", Font.PLAIN, 12));
            }
            setText(s);
            return this;
        }
    }
}
