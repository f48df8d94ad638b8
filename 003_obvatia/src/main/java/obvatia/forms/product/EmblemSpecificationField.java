/*
 * Shows a text field whose separate frame edits an emblem's type, font, text colour and border
 * colour. The constructor creates the widgets, lays them out on a grid panel, builds the save and
 * cancel toolbar, then places everything in a centred frame registered with the base field. Before
 * the frame is shown, actionBeforeSettingVisible snapshots the current selections. Any later
 * property change from a combo box or the radio group enables saving. Saving writes the selected
 * emblem type's text into the field, discarding restores the snapshot, and actionDestroy tears
 * down the frame, listeners and settings registration.
 */
package obvatia.forms.product;

import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.plaf.basic.BasicExternalFieldUI;
import obvatia.util.ABSResourceBundle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class EmblemSpecificationField extends JABSExternalField implements PropertyChangeListener {

    /** Resource bundles
     *
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    /**
     * Dialog_Res supplies the shared confirmation prompt and the Cancel button text, while
     * Product_Res holds this form's own labels.
     */
    ABSResourceBundle resDialog = ABSResourceBundle.getBundle("Dialog_Res");
    /** End Of Resource bundles
     */

    /* dialog components */
    /** Emblem title
     * label
     */
    private JABSFaddingLabel lblEmblem;

    /** Font
     */
    private JLabel lblFont;
    public EmblemFontComboBox cmbFont;

    /** Color
     */
    private JLabel lblTextColor;
    public ColorComboBox cmbTextColor;

    private JLabel lblBorderColor;
    public ColorComboBox cmbBorderColor;

    /** Radio button for selecting emblem type
     */
    private JLabel lblEmblemType;
    public ABSRBBtnGroup btnEmblemType;

    

    /** Panel whit all components
     */
    private ABSGridBagPanel panel;

    /** Frame of dialog
     */
    private javax.swing.JFrame dialog;

    /** Toolbar button
     */
    private JABSCancelButton btnCancel;
    private JABSSaveAndExitButton btnSave;

    /** Radiobutton group model
     */
    private EmblemTypeRBBtnGroupModel emblemTypeRBBtnGroupModel;

    /* end of dialog components */

    /** Toolbar for dialog
     */
    protected JABSScrollableToolBar toolBar;

    // old values
    protected EmblemFont innitialFont;
    /**
     * Snapshot taken in actionBeforeSettingVisible and written back by restoreFields when the
     * frame is closed without saving.
     */
    protected Color innitialTextColor;
    protected Color innitialBorderColor;
    protected int innitialEmblemType;

    /** Closes dialog after asking whether to keep changes
     */
    private javax.swing.AbstractAction cancelAction = new javax.swing.AbstractAction("cancel") {

        // Runs from the Escape binding on the cancel button, so the key asks before closing
        // instead of discarding outright.
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // ask whether to save changes
            closeDialog(saveChanges());
        }
    };

    /** Closes dialog keeping changes
     */
    private javax.swing.AbstractAction saveAction = new javax.swing.AbstractAction("save") {

        // Bound to F10 through the save button's action map, so that key closes the frame as a
        // save.
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // save changes
            closeDialog(true);
        }
    };

    /** Shows saving dialog
     * @return save or not
     **/
    protected boolean saveChanges() {
        int value = javax.swing.JOptionPane.showConfirmDialog(this,
                resDialog.getString("msgSave"), resDialog.getString("msgConfirmation"), javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
        // Only an explicit No discards edits: choosing Cancel returns CANCEL_OPTION, which is not
        // NO_OPTION, so true comes back and the edits are kept, and closing the prompt behaves the
        // same way.
        if (javax.swing.JOptionPane.NO_OPTION == value) {
            return false;
        }
        return true;
    }

    /** Creates new EmblemSpecificationField */
    public EmblemSpecificationField() {
        // Order matters, because paintDialog places the widgets initializeDialog creates, and the
        // frame built below needs both the grid panel and the toolbar.
        initializeDialog();
        paintDialog();
        initToolBar();

        // The dots button is named only when the installed UI is the basic external-field UI, and
        // other UIs are left alone.
        if (ui instanceof BasicExternalFieldUI) {
            ((BasicExternalFieldUI) ui).setDotsButtonName("EmblemSpecification");
        }

        dialog = new javax.swing.JFrame();
        dialog.setIconImage(MainFrame.getInstance().getIconImage());

        // all panels ad toolbars to basic panel
        dialog.getContentPane().setLayout(new java.awt.BorderLayout());
        JPanel centerP = new JPanel(new java.awt.BorderLayout());
        centerP.add(panel, java.awt.BorderLayout.NORTH);

        JPanel centerPp = new JPanel(new java.awt.BorderLayout());
        centerPp.add(centerP, java.awt.BorderLayout.WEST);

        JPanel centerPanel = new JPanel(new java.awt.BorderLayout());
        // The toolbar sits above the grid panel, and the fading title label spans the top of the
        // frame.
        centerPanel.add(toolBar, java.awt.BorderLayout.NORTH);
        centerPanel.add(centerP, java.awt.BorderLayout.CENTER);

        dialog.getContentPane().add(lblEmblem, java.awt.BorderLayout.NORTH);
        dialog.getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);
        // The frame is packed before it is centred, since centring uses its packed size.
        dialog.pack();
        // center dialog
        dialog.setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));

        setDialog(dialog);
        dialog.setTitle(res.getString("titleEmblemSpec"));


    }

    /** Initializes dialog
     */

    private void initializeDialog() {

        // Title
        lblEmblem = new JABSFaddingLabel(res.getString("titleEmblemSpec"), UIManager.getFont("FaddingLabel.font"));

        lblFont = new JLabel();
        lblFont.setText(res.getString("cmbFont"));

        // Every combo box and the radio group report property changes to this object, which marks
        // the form as changed.
        cmbFont = EmblemFontComboBox.createComboBox();
        lblFont.setLabelFor(cmbFont);
        cmbFont.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbFont.addPropertyChangeListener(this);


        lblTextColor = new JLabel();
        lblTextColor.setText(res.getString("cmbTextColor"));

        cmbTextColor = ColorComboBox.createComboBox(true);
        cmbTextColor.refreshForEmblemTypeAndCustomer(1, -1L);
        lblTextColor.setLabelFor(cmbTextColor);
        cmbTextColor.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbTextColor.addPropertyChangeListener(this);

        lblBorderColor = new JLabel();
        lblBorderColor.setText(res.getString("cmbBorderColor"));

        cmbBorderColor = ColorComboBox.createComboBox(true);
        cmbBorderColor.refreshForEmblemTypeAndCustomer(2, -1L);
        lblBorderColor.setLabelFor(cmbBorderColor);
        cmbBorderColor.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbBorderColor.addPropertyChangeListener(this);

        /* Radio button for selecting emblem type
         */
        lblEmblemType = new JLabel();
        lblEmblemType.setText(res.getString("lblEmblemType"));
        emblemTypeRBBtnGroupModel = new EmblemTypeRBBtnGroupModel();
        // The radio group is built from the emblem type model, whose option texts later fill the
        // field in getTextToDisplay.
        btnEmblemType = emblemTypeRBBtnGroupModel.createABSRBBtnGroup();
        btnEmblemType.addPropertyChangeListener(this);
    }

    /**
     * Initializes toolbar
     */
    protected void initToolBar() {

        // Save button

        btnSave = new JABSSaveAndExitButton(true);
        // F10 anywhere in the focused window looks up the key "cancel" in this button's own action
        // map, where it is mapped to saveAction, so F10 saves rather than cancels.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10, 0, true), "cancel");
        btnSave.getActionMap().put(cancelAction.getValue(javax.swing.Action.NAME), saveAction);
        // A click also saves and closes, separately from the key binding.
        btnSave.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeDialog(true);
            }
        });

        // Cancel button
        btnCancel = new JABSCancelButton(true);
        // Escape looks up the same key in the cancel button's map and runs cancelAction with its
        // prompt, while a direct click closes without asking and discards edits.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(javax.swing.Action.NAME), cancelAction);
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeDialog(false);

            }
        });

        // toolbar
        java.util.ArrayList listToolBar = new java.util.ArrayList();
        listToolBar.add(btnSave);
        listToolBar.add(btnCancel);
        toolBar = new JABSScrollableToolBar(listToolBar);
        // The toolbar follows global settings changes until actionDestroy unregisters it.
        ABSSettings.getInstance().addABSSettingsListener(toolBar);
    }

    /** Initalizes panel
     */
    private void paintDialog() {
        panel = new ABSGridBagPanel();

        // Labels take 1 in the second position and inputs take 2, while the first position runs
        // from 1 to 6: the three radio buttons use 1 to 3 and the three pickers use 4 to 6.
        panel.addComponent(lblEmblemType, 1, 1);
        panel.addComponent(btnEmblemType.getRBButton(1), 1, 2);
        panel.addComponent(btnEmblemType.getRBButton(2), 2, 2);
        panel.addComponent(btnEmblemType.getRBButton(3), 3, 2);

        panel.addComponent(lblFont, 4, 1);
        panel.addFilledComponent(cmbFont, 4, 2, 2);

        panel.addComponent(lblTextColor, 5, 1);
        panel.addFilledComponent(cmbTextColor, 5, 2, 2);

        panel.addComponent(lblBorderColor, 6, 1);
        panel.addFilledComponent(cmbBorderColor, 6, 2, 2);

    }

    /** Sets parent title
     * @param parentTitle parent title
     */
    public void setParentTitle(String parentTitle) {
        dialog.setTitle(parentTitle);
    }

    // event handler
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == btnEmblemType) {
        }
        // Any property change from any registered source enables saving and resets the cancel
        // button text.
        setSomethingChanged(true);
    }

    /** Closes dialog with field action
     * @param saveChanges should save changes
     **/
    protected void closeDialog(boolean saveChanges) {
        // Discarding puts back the snapshot before closing, so the next opening starts from the
        // values seen when the frame was last shown.
        if (!saveChanges) {
            // always close
            // restore values
            restoreFields();
            closeDialog();

        } else {
            closeDialog();

             // Saving keeps the current selections and shows the chosen emblem type's text in the
             // field, followed by a space.
             setText(getTextToDisplay() + " ");
        }
    }

    /** Returns string to display
     * @return string to display
     */
    public String getTextToDisplay(){
        // The display text comes from the group model for the selected option value, and the
        // emblem type model's arrays pair value 1 with rbCompany, 2 with rbName and 3 with
        // rbOther.
        return emblemTypeRBBtnGroupModel.getOptionText(btnEmblemType.getSelectedValue());
        

    }

    /** Resotes values
     */
    protected void restoreFields() {
        // If actionBeforeSettingVisible has not run yet, the snapshot fields still hold their
        // defaults, null and 0.
        cmbFont.setSelectedItem(innitialFont);
        cmbTextColor.setSelectedItem(innitialTextColor);
        cmbBorderColor.setSelectedItem(innitialBorderColor);
        btnEmblemType.setSelectedValue(innitialEmblemType);

    }

    /* Next methods are not compulsory */
    /** Method which is execute before setting this field visible
     */
    public void actionBeforeSettingVisible() {
        // save values
        innitialFont = (EmblemFont) cmbFont.getSelectedItem();
        // The casts assume the font combo holds EmblemFont items and both colour combos hold Color
        // items.
        innitialTextColor = (Color) cmbTextColor.getSelectedItem();
        innitialBorderColor = (Color) cmbBorderColor.getSelectedItem();
        innitialEmblemType= btnEmblemType.getSelectedValue();

        // it is already saved because inital values have been set
        btnSave.setEnabled(false);

        // make cancel button as exit button
        btnCancel.setText(res.getString("btnExit"));
        // Each opening starts with Save disabled and the cancel button labelled Exit until
        // setSomethingChanged reports a change.
        btnCancel.setABSText();
    }

    /** Set true if something changed in dialog
     * (enable save button)
     */
    public void setSomethingChanged(boolean somethingChanged) {
        // The null checks cover calls that arrive before initToolBar builds the buttons, because
        // the combo boxes and radio group get their listeners earlier in the constructor. Even a
        // false argument switches the cancel text back from Exit to Cancel.
        if (btnSave != null) {
            btnSave.setEnabled(somethingChanged);
        }
        if (btnCancel != null) {
            btnCancel.setText(resDialog.getString("btnCancel"));
        }
        if (btnCancel != null) {
            btnCancel.setABSText();
        }

    }

    public javax.swing.JFrame getDialog() {
        return dialog;
    }

    /** Clears field
     */
    public void clearField() {
        setText("");

    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // disabled
            setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));

        } else {
            setBackground(super.getBackground());
        }

    }

    /**
     * Method which destroy all object's member variables
     * Also remove this object from all added listeners to other object
     */
    public void actionDestroy() {
        // Delegates with jpoPool set to false.
        actionDestroy(false);
    }

    /**
     * Method which destroy all object's member variables
     * Also remove this object from all added listeners to other object
     */
    public void actionDestroy(boolean jpoPool) {
        // remove added pcls super
        super.actionDestroy(jpoPool);

        // Swapping in an empty content pane before disposing detaches the grid panel and toolbar
        // from the frame.
        if (dialog != null) {
            // remove panel from frame
            dialog.setContentPane(new JPanel());
            dialog.dispose();
            dialog = null;
        }
        if (btnEmblemType != null) {
            // The radio group is detached from this listener, while the combo boxes are torn down
            // through their own actionDestroy below.
            btnEmblemType.removePropertyChangeListener(this);
            btnEmblemType = null;
        }
        if (panel != null) {
            panel.removeAll();
            panel = null;
        }


        cancelAction = null;
        lblEmblem = null;
        lblFont = null;
        if (cmbFont != null) {
            cmbFont.actionDestroy();
            cmbFont = null;
        }
        lblTextColor = null;
        if (cmbTextColor != null) {
            cmbTextColor.actionDestroy();
            cmbTextColor = null;
        }
        lblBorderColor = null;
        if (cmbBorderColor != null) {
            cmbBorderColor.actionDestroy();
            cmbBorderColor = null;
        }
        
        lblEmblemType = null;
        btnEmblemType = null;
        panel = null;
        btnCancel = null;
        emblemTypeRBBtnGroupModel = null;
        if (toolBar != null) {
            // Unregistering is needed because the settings singleton would otherwise keep a
            // reference to the toolbar.
            ABSSettings.getInstance().removeABSSettingsListener(toolBar);
            toolBar = null;
        }
        
    }
}
