/*
 * Lets the user pick a dialog in a combo box and lists that dialog's flexible field groups in a
 * FlexFieldGroupsTable shown in a tab. Each action event on the combo hands the selection to the
 * table and repopulates it, and actionsAfterInit does the same once after refreshing the combo for
 * flex fields. getMode always reports 2, and the persistence and mapping overrides contain no
 * statements, so the form itself stores nothing. Child forms such as JFlexFieldGroup read the
 * chosen dialog through getSelectedDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.forms.applicationaccess.DialogComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * The form is used to define groups of flexible fields for a selected dialog.
 * NOTE: Deletion process is currently not implemented.
 */
public class JFlexFieldDefinition extends JABSPresentationObject
{
    private ABSResourceBundle res;

    //Dialog panel components
    private JTabbedPane tabbedPane;
    private JLabel lblDialog;
    private DialogComboBox cmbDialog;
    private FlexFieldGroupsTable flexFieldGroupsTable;

    /**
     * Fixed at 2 whatever mode the surrounding framework would otherwise report.
     */
    public int getMode()
    {
        return 2;
    }

    protected void mapObjectToScreen(PersistentObject po)
    {

    }

    protected void mapScreenToObject(PersistentObject po)
    {

    }

    public PersistentObject load(long oID)
    {
        return null;
    }

    public void store()
    {

    }

    public void create()
    {
    }

    public void remove()
    {
    }

    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("FlexField_Res");

        lblDialog = new JLabel(res.getString("lblDialog"));
        cmbDialog = DialogComboBox.createComboBox();
        cmbDialog.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Each action event on the combo repopulates the table for the dialog then selected.
        cmbDialog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                populateTable();
            }
        });
        lblDialog.setLabelFor(cmbDialog);

        flexFieldGroupsTable = new FlexFieldGroupsTable(this);
    }

    protected void populateTable()
    {
        // When nothing is selected the table keeps whatever dialog it was last given and is still
        // repopulated.
        if ((Dialogs)cmbDialog.getSelectedItem() != null)
        {
            flexFieldGroupsTable.setDialog((Dialogs)cmbDialog.getSelectedItem());
        }
        flexFieldGroupsTable.populate();
    }

    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel rootPanel = new ABSGridBagPanel();

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(res.getString("tabGroups"), flexFieldGroupsTable);

        rootPanel.addComponent(lblDialog, 1, 1);
        rootPanel.addComponent(cmbDialog, 1, 2);

        rootPanel.addFilledComponent(tabbedPane, 2, 1, 2, 10, 1);

        setLayout(new BorderLayout());
        this.add(rootPanel, BorderLayout.CENTER);
    }

    public void actionsAfterInit()
    {
        // The combo's items are refreshed before the first populate, so the table starts from the
        // dialog selected after the refresh.
        cmbDialog.refreshForFlexFields();
        populateTable();
    }

    public void setDialogEnabled(boolean enabled)
    {
        cmbDialog.setEnabled(enabled);
    }

    /**
     * Returns null when nothing is selected; JFlexFieldGroup reads this to fill its dialog field
     * and the dialog of the group it saves.
     */
    public Dialogs getSelectedDialog()
    {
        return (Dialogs)cmbDialog.getSelectedItem();
    }
}
