/*
 * Dialog showing the history of one target usage record, opened from a parent table panel whose
 * access level the history table takes over. The header shows the department, product, size
 * definition and finishing method, each as a code with a description, and the history table sits
 * below it. populate stores the record, fills the header and then asks the table to populate, and
 * getCurrentObject returns that stored record. Every show or hide closes the table's data entry
 * dialog. Hiding also cancels pending changes in the parent when it is a department or product
 * table.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Image;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class JTargetUsagePerBudgetUnitHistory extends JDialog {

    transient ABSResourceBundle res;
    JABSRedisplayField txtDepartment;
    JABSRedisplayField txtProduct;
    JABSRedisplayField txtSizeDefinition;
    JABSRedisplayField txtFinishingMethod;
    JLabel lblDepartment;
    JLabel lblProduct;
    JLabel lblSizeDefinition;
    JLabel lblFinishingMethod;
    TargetUsagePerBudgetUnitHistoryTable table;
    JABSTablePanel parentTable;
    private TargetUsagePerBudgetUnit currentObject;

    /** Creates a new instance of JTargetUsagePerBudgetUnitHistory */
    public JTargetUsagePerBudgetUnitHistory(JABSTablePanel parentTable) {
        this.parentTable = parentTable;

        // jbInit must run before setTitle, because res is only assigned inside jbInit. pack then
        // sizes the dialog to the added components.
        jbInit();
        pack();
        // A null reference component centres the dialog on the screen.
        setLocationRelativeTo(null);
        setTitle(res.getString("titleHistory"));

        Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png");
        setIconImage(img);
    }

    @Override
    public void setVisible(boolean b) {
        // Runs for both showing and hiding, so any open data entry dialog of the history table is
        // closed either way.
        table.actionCloseDataEntryDialog();
        if (!b) {
            // Parent tables of any other type have no changes cancelled when the dialog hides.
            if(parentTable instanceof TargetUsagePerBudgetUnitByDepTable) {
                ((TargetUsagePerBudgetUnitByDepTable)parentTable).actionCancelChanges();
            }
            if(parentTable instanceof TargetUsagePerBudgetUnitByProdTable) {
                ((TargetUsagePerBudgetUnitByProdTable)parentTable).actionCancelChanges();
            }
        }
        super.setVisible(b);
    }

    public JABSTablePanel getParentTable() {
        return parentTable;
    }

    public TargetUsagePerBudgetUnit getCurrentObject() {
        return currentObject;
    }

    protected void jbInit() {

        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        ABSGridBagPanel northPanel = new ABSGridBagPanel();
        lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_5_FIELD);
        lblDepartment.setLabelFor(txtDepartment);

        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();
        lblProduct.setLabelFor(txtProduct);

        lblSizeDefinition = new JLabel();
        lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
        txtSizeDefinition = new JABSRedisplayField();
        lblSizeDefinition.setLabelFor(txtSizeDefinition);

        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        txtFinishingMethod = new JABSRedisplayField();
        lblFinishingMethod.setLabelFor(txtFinishingMethod);

        table = new TargetUsagePerBudgetUnitHistoryTable(this, res.getString("titleHistory"));
        // The access level is copied once at construction, so later changes on the parent do not
        // reach the history table.
        table.setAccessLevel(parentTable.getAccessLevel());

        northPanel.addComponent(lblDepartment, 1, 1);
        // Each value field after its label is added stretched horizontally. Only the department
        // field also has a preferred size.
        northPanel.addFilledComponent(txtDepartment, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        northPanel.addComponent(lblProduct, 2, 1);
        northPanel.addFilledComponent(txtProduct, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        northPanel.addComponent(lblSizeDefinition, 3, 1);
        northPanel.addFilledComponent(txtSizeDefinition, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        northPanel.addComponent(lblFinishingMethod, 4, 1);
        northPanel.addFilledComponent(txtFinishingMethod, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);

    }

    /**
     * Looks up the description in the current language and returns null when none exists, so the
     * field shows the code with a null description.
     */
    private String getDesc(PersistentObjectDesc po) {
        DescriptionObject dobj = po.getDescription(ABSSettings.getCurrentLanguage());
        return dobj == null ? null : dobj.getDescription();
    }
    public void populate(TargetUsagePerBudgetUnit tubu) {
        // The record is stored first so it is in place before the table populates.
        currentObject = tubu;

        // The record and all four of its parts must be non-null, as each is dereferenced. The
        // department shows its number and its own description, without the language lookup used
        // for the other three.
        txtDepartment.setText(String.valueOf(tubu.getDepartment().getNumber()), tubu.getDepartment().getDescription());

        String prodDesc = getDesc(tubu.getProduct());
        txtProduct.setText(String.valueOf(tubu.getProduct().getCode()), prodDesc);
        String sizeDesc = getDesc(tubu.getSizeDefinition());
        txtSizeDefinition.setText(String.valueOf(tubu.getSizeDefinition().getCode()), sizeDesc);
        String fmDesc = getDesc(tubu.getFinishingMethod());
        txtFinishingMethod.setText(String.valueOf(tubu.getFinishingMethod().getCode()), fmDesc);

        table.populate();
    }
}
