/*
 * Dialog that copies product and size settings from a chosen source plant into a given destination
 * plant. initializeMainPanel builds the form and its defaults, and the constructor then fills the
 * destination field and reloads the source list. On OK the chosen copy mode and both plant IDs go
 * to the product manager. After a successful copy, or on cancel, the parent JPlantProductSettings
 * is told through dialogClosed.
 */
package obvatia.forms.product;

import obvatia.bl.plant.Plant;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyPlantProductAndSizeSettingsForm extends ABSSelectionDialog {

    /**
     * Only initializeMainPanel assigns this bundle; the constructor and the radio group model both
     * read it afterwards.
     */
    ABSResourceBundle res;
    private JLabel lblFromPlant;
    private JLabel lblToPlant;

    private PlantComboBox cmbFromPlant;
    private JABSRedisplayField txtToPlant;
    private JLabel lblCopySettings;
    private ABSRBBtnGroup btnGroupCopySettings;
    /**
     * Target of the copy; its code and name are shown in txtToPlant.
     */
    private Plant destinationPlant;
    private JABSPresentationObject parentPresentationObject;

    public CopyPlantProductAndSizeSettingsForm() {
        this(MainFrame.getInstance(), null, null);
    }

    public CopyPlantProductAndSizeSettingsForm(Frame dialog, JABSPresentationObject parentPres, Plant destinationPlant) {
        super(dialog, true, false, "");
        // setTitle reads res, which only initializeMainPanel assigns, so that method must already
        // have run by this point.
        setTitle(res.getString("titleCopyPlantProductAndSizeSettings"));
        this.destinationPlant = destinationPlant;
        parentPresentationObject = parentPres;
        if (destinationPlant != null) {
            // Reloads the source plant list, passing the destination plant's ID.
            cmbFromPlant.refreshForSystemUserExceptPlant(destinationPlant.getID());
        }
        if (destinationPlant != null) {
            txtToPlant.setText(destinationPlant.getCode(), destinationPlant.getName());
        }
    }

    private void fillDefaults() {
        // OK is enabled only once a source plant is selected; the default mode copies only
        // settings that do not yet exist.
        checkPlantSelection();
        btnGroupCopySettings.setSelectedValue(CopySettingsRBBtnGroup.ONLY_NOT_EXISTING);
    }

    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant = PlantComboBox.createEmptyComboBox();
        // First fill of the source list; the constructor may reload it once a destination plant is
        // known.
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each selection change re-checks whether OK can be enabled.
        cmbFromPlant.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }
        });

        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblToPlant_Text"));
        txtToPlant = new JABSRedisplayField();
        txtToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToPlant.setLabelFor(txtToPlant);

        lblCopySettings = new JLabel();
        lblCopySettings.setText(res.getString("lblCopySettings_Text"));
        // Must come after the res assignment above, because the group model reads its option texts
        // from res.
        btnGroupCopySettings = new CopySettingsRBBtnGroup().createABSRBBtnGroup();

        mainPanel = new ABSGridBagPanel();

        // Each row puts a label in column 1 and a field in column 2 that spans 3 columns, and line
        // advances after the field. Rows: 1 source, 2 destination, 3 the label with the first
        // option, 4 the second option with no label.
        int line = 1;
        mainPanel.addComponent(lblFromPlant, line, 1);
        mainPanel.addComponent(cmbFromPlant, line++, 2, 3, 1);

        mainPanel.addComponent(lblToPlant, line, 1);
        mainPanel.addComponent(txtToPlant, line++, 2, 3, 1);

        mainPanel.addComponent(lblCopySettings, line, 1);
        mainPanel.addComponent(btnGroupCopySettings.getRBButton(CopySettingsRBBtnGroup.ONLY_NOT_EXISTING), line++, 2, 3, 1);

        mainPanel.addComponent(btnGroupCopySettings.getRBButton(CopySettingsRBBtnGroup.ALL_SETTINGS), line++, 2, 3, 1);

        // Runs after the combo exists, because checkPlantSelection reads its selection.
        fillDefaults();
    }

    public boolean actionOk() {
        // 1 copies only missing settings, 2 copies all settings.
        int copyType = btnGroupCopySettings.getSelectedValue();

        // Checked again here even though OK is disabled without a selection; shows an error and
        // returns false.
        if (cmbFromPlant.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(
                    this,
                    res.getString("msgFromPlant"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long fromPlantID = ((Plant) cmbFromPlant.getSelectedItem()).getID();
        boolean err = false;
        try {
            ProxyAppServer.getInstance().getProductMgr()
                    .copyPlantProductAndSizeSettings(fromPlantID, destinationPlant.getID(), copyType);

        } catch (Exception e) {
            // The error is shown in a dialog; err makes actionOk return false and skips notifying
            // the parent.
            ExceptionHandler.handleWithDialog(e, "");
            err = true;
        }

        // parentPresentationObject must be a JPlantProductSettings, or the cast fails.
        if (!err && parentPresentationObject != null) {
            ((JPlantProductSettings) parentPresentationObject).dialogClosed();
        }
        return !err;
    }

    public void actionCancel() {
        super.actionCancel();
        // The parent is notified on cancel too, not only after a copy.
        if (parentPresentationObject != null) {
            ((JPlantProductSettings) parentPresentationObject).dialogClosed();
        }
    }

    public void checkPlantSelection() {
        btnOk.setEnabled(cmbFromPlant.getSelectedItem() != null);
    }

    private class CopySettingsRBBtnGroup extends ABSRBBtnGroupModel {

        private static final int ONLY_NOT_EXISTING = 1;
        private static final int ALL_SETTINGS = 2;

        CopySettingsRBBtnGroup() {
            // Parallel arrays: index 0 pairs value 1 with its text, and index 1 pairs value 2 with
            // its text.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = ONLY_NOT_EXISTING;
            optionText[0] = res.getString("rbOnlyNotExisting");
            optionValues[1] = ALL_SETTINGS;
            optionText[1] = res.getString("rbAllSettings");
        }
    }
}
