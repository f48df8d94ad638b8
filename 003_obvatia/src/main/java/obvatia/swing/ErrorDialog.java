/*
 * Builds a modal error dialog that shows an icon and a short message, with a hidden panel holding
 * the description followed by the full stack trace of the given throwable. The constructor sizes
 * and places the dialog, then setupUI builds the components and setUpListeners wires the three
 * buttons. The caller still has to make the dialog visible, and because it is application modal
 * that call blocks. The view button toggles the trace panel in and out, growing or shrinking the
 * window by the panel's height. The copy button puts the whole text on the system clipboard.
 */
package obvatia.swing;

import obvatia.swing.button.JABSCopyToClipboardButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.button.JABSViewErrorButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class ErrorDialog extends JDialog {

    private static final Dimension DIM = new Dimension(600, 150);

    private JLabel iconLabel = new JLabel();

    /**
     * True while the trace panel is shown; each click of the view button flips it.
     */
    private boolean open;

    private JLabel errorLabel = new JLabel();

    private JTextArea exceptionTextArea;

    private JScrollPane exceptionTextAreaSP;

    private JButton okButton = new JABSOKButton();
    private JButton viewButton = new JABSViewErrorButton();
    private JButton copyToClipboardButton = new JABSCopyToClipboardButton();
    private JPanel topPanel = new JPanel(new BorderLayout());
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public ErrorDialog(Component parentComponent, String errorLabelText, String errorDescription, Throwable e) {
        // The owner is null and modality covers the whole application; parentComponent is used
        // only to position the dialog.
        super(null, "", Dialog.ModalityType.APPLICATION_MODAL);
        iconLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        setIconImage(null);
        setMinimumSize(DIM);
        setSize(DIM);
        setResizable(false);
        pack();
        setLocationRelativeTo(parentComponent);
        setupUI(errorLabelText, errorDescription, e);
        setUpListeners();
    }

    private void setupUI(String errorLabelText, String errorDescription, Throwable e) {
        StringWriter errors = new StringWriter();
        // The throwable must not be null; its stack trace is captured into a string instead of
        // being printed. A null description becomes empty, so the text then starts with two blank
        // lines.
        e.printStackTrace(new PrintWriter(errors));
        String errorMessageDesc = (errorDescription != null ? errorDescription : "") + "\n\n" + errors.toString();
        setTitle(res.getString("msgError"));
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
        setIconImage(iconlogo.getImage());
        errorLabel.setText(errorLabelText);
        errorLabel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        exceptionTextArea = new JTextArea(errorMessageDesc);
        exceptionTextAreaSP = new JScrollPane(exceptionTextArea);
        // This 200 pixel height is the amount the view button adds to or removes from the dialog
        // height.
        exceptionTextAreaSP.setPreferredSize(new Dimension(100, 200));
        topPanel.add(iconLabel, BorderLayout.WEST);
        JPanel p = new JPanel(new BorderLayout());
        p.add(errorLabel, BorderLayout.CENTER);
        topPanel.add(p);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(copyToClipboardButton);
        buttonPanel.add(viewButton);
        add(topPanel);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void setUpListeners() {
        okButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        copyToClipboardButton.addActionListener(e -> {
            // Copies everything in the text area, both description and trace, with no clipboard
            // owner.
            StringSelection stringSelection = new StringSelection(exceptionTextArea.getText());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);
        });
        viewButton.addActionListener(e -> {
            if (open) {
                viewButton.setText(res.getString("btnViewError"));
                topPanel.remove(exceptionTextAreaSP);
                // Shrinks by the same 200 that the open branch added, for example 350 back to 150;
                // the dialog is not resizable, so the two heights stay paired.
                setSize(getWidth(), getHeight() - 200);
                topPanel.revalidate();
                open = false;
            } else {
                viewButton.setText(res.getString("btnHideError"));
                topPanel.add(exceptionTextAreaSP, BorderLayout.SOUTH);
                setSize(getWidth(), getHeight() + 200);
                topPanel.revalidate();
                open = true;
            }
        });
    }
}
