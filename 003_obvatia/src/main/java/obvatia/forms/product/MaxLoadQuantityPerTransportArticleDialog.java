package obvatia.forms.product;

import obvatia.bl.product.ProductTransportArticle;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows the maximum load quantity (max cart quantity) per transport article of a plant product
 * or plant product size setting.
 */
public class MaxLoadQuantityPerTransportArticleDialog extends JDialog {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    private final ABSPOTableModel model = new ABSPOTableModel() {
        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            return res.getString("colMaxCartQty");
        }

        public Class getColumnClass(int col) {
            return Integer.class;
        }

        public Object getValueAt(int row, int col) {
            return ((ProductTransportArticle) getObjectAt(row)).getMaxCartQty();
        }
    };
    /** the plant product or plant product size setting the quantities belong to */
    private final Object setting;

    public MaxLoadQuantityPerTransportArticleDialog(Frame owner, JABSPresentationObject parent, Object setting) {
        super(owner, true);
        this.setting = setting;
        setTitle(res.getString("spMaxCartQty"));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        setSize(300, 250);
        setLocationRelativeTo(parent);
    }

    /** Shows the transport articles; null shows none. */
    public void populate(ArrayList data) {
        model.setDataArray(data == null ? new ArrayList() : data);
    }
}
