/*
 * Shows a modal dialog asking whether a label should be printed with the given layout, with the
 * print checkbox ticked by default. The constructor builds and lays out the controls, shows the
 * layout's code and description, and then blocks in setVisible until the dialog closes. OK closes
 * without changing the checkbox, while Cancel and the Escape key untick it first. The caller then
 * reads getSelectedLabelLayout, which returns the layout only while the checkbox is ticked.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.LabelLayout;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * <p>Description: Asks the user if the label has to be printed or not (default is YES). If "YES",
 * the associated layout is returned. If "No", no layout is returned and no print will be done.</p>
 */
public class ConfirmPrintLabelDialog
    extends JDialog {
    protected JCheckBox cbPrint;
    protected JABSRedisplayField txtLabelLayout;

    protected JABSOKButton btnOK;
    protected JABSCancelButton btnCancel;
    /**
     * Must be non-null, since the constructor reads its code and description.
     */
    private LabelLayout labelLayout;

    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

    public ConfirmPrintLabelDialog(Frame parent, LabelLayout labelLayout) {
        super(parent);
        setTitle(res.getString("titlePrintLabels"));
        this.labelLayout = labelLayout;
        setModal(true);
        setResizable(false);
        init();
        // Closing with the window's close box keeps the checkbox as it is, so it acts like OK
        // rather than Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        txtLabelLayout.setText(labelLayout.getCode(), labelLayout.getDescription());
        pack();
        validate();
        setLocationRelativeTo(parent);
        // Modal, so this blocks until one of the buttons or the close box disposes the dialog.
        setVisible(true);
    }

    /**
     * Initializes Dialog
     */
    private void init() {
        initializeControls();
        paintControls();
    }

    private void initializeControls() {
        cbPrint = new JCheckBox(res.getString("cbLabelLayout"));
        txtLabelLayout = new JABSRedisplayField();
        txtLabelLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Printing is the default; the user must untick the box or cancel to skip the label.
        cbPrint.setSelected(true);
        btnOK = new JABSOKButton(false);
        // OK keeps the user's checkbox choice, so unticking and pressing OK also returns no
        // layout.
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbPrint.setSelected(false);
                closeDialog();
            }
        });
        // Escape, fired on key release, behaves like Cancel: it unticks the box before closing, so
        // no layout is returned.
        JABSTablePanel.linkActionToButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cbPrint.setSelected(false);
                closeDialog();
            }
        }, btnCancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
    }

    private void paintControls() {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        int line = 1;
        panel.addComponent(cbPrint,line,2);
        panel.addComponent(txtLabelLayout,line,3);
        JPanel bottomButtonsPanel = new JPanel();
        bottomButtonsPanel.add(btnOK);
        bottomButtonsPanel.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel);
        getContentPane().add(bottomButtonsPanel, BorderLayout.SOUTH);
    }

    private void closeDialog() {
        this.dispose();
    }

    /**
     * Reads only the checkbox state, so it gives the right answer only after the modal dialog has
     * returned.
     */
    public LabelLayout getSelectedLabelLayout() {
        if(cbPrint.isSelected()) {
            return labelLayout;
        } else {
            return null;
        }
    }
}
