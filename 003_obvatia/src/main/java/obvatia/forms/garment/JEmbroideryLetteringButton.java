/*
 * Keeps three lettering lines for a presentation object and lets the user edit them in an
 * EmbroideryLetteringDialog that is built on the first click and reused after that. Each click
 * copies the stored lines into the dialog, along with the customer, wearer and employment number
 * set by the caller, and then shows it. Closing the dialog copies the three lines back into the
 * fields that the getters return. The textChangedProgramatically flag is shared by the dialog
 * subclass and the document listeners, so that only edits made while the dialog is visible mark
 * the presentation object as changed.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.swing.JABSPresentationObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Button that opens an {@link EmbroideryLetteringDialog} for editing the lettering lines.
 * 
 */

public class JEmbroideryLetteringButton extends JButton {

    private JABSPresentationObject presentationObject;

    private EmbroideryLetteringDialog dialog;

    private String letteringLine1;

    private String letteringLine2;

    private String letteringLine3;

    private Customer customer;

    private Wearer wearer;

    private int employmentNumber;

    /**
     * True whenever the dialog is not showing, so text set by code, such as the setText calls in
     * openDialog, does not mark the presentation object as changed. It starts true because the
     * dialog has not been shown yet.
     */
    private boolean textChangedProgramatically = true;

    /**
     * Constructor
     * 
     * @param presentationObject
     *            add a listener to this panel to when the text is reflected the panel is flagged a "Something Changed"
     */
    public JEmbroideryLetteringButton(JABSPresentationObject presentationObject) {

        this.presentationObject = presentationObject;

        // Every click goes through openDialog, which builds the dialog only on the first click.
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                openDialog();
            }
        });
    }

    /**
     * Disposing the dialog fires windowClosed, which copies the current lettering text back into
     * the fields. Nothing happens if the dialog was never opened.
     */
    public void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    private void openDialog() {

        // The dialog and its listeners are built once; later calls only refill and show it, so no
        // listener is ever added twice.
        if (dialog == null) {
            dialog = new EmbroideryLetteringDialog(presentationObject.getParentFrame()) {

                // The flag is cleared only when the dialog is shown, so from then on the user's
                // typing counts as a change.
                public void setVisible(boolean visible) {
                    if (visible) {
                        textChangedProgramatically = false;
                    }
                    super.setVisible(visible);
                }

                // Swing's Component.setVisible(false) goes through hide(), so hiding by code or by
                // the close control sets the flag back before any later programmatic setText.
                public void hide() {
                    textChangedProgramatically = true;
                    super.hide();
                }
            };

            // Hiding instead of disposing keeps the same dialog, with its listeners and text
            // documents, for the next click.
            dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {

                // Fires after the dialog is disposed, for example through disposeDialog, and keeps
                // the lines as they were edited up to that point.
                public void windowClosed(WindowEvent e) {
                    letteringLine1 = dialog.getTxtLetteringLine1().getText();
                    letteringLine2 = dialog.getTxtLetteringLine2().getText();
                    letteringLine3 = dialog.getTxtLetteringLine3().getText();
                }

                // The close control only hides the dialog, so the text is copied back here as well.
                public void windowClosing(WindowEvent e) {
                    letteringLine1 = dialog.getTxtLetteringLine1().getText();
                    letteringLine2 = dialog.getTxtLetteringLine2().getText();
                    letteringLine3 = dialog.getTxtLetteringLine3().getText();
                }

            });

            /*
             * If lettering line changes then the presentation object is flagged that something has changed
             * 
             */
            dialog.getTxtLetteringLine1().getDocument().addDocumentListener(new DocumentListener() {

                // All three lettering lines use the same handling: any insert, removal or
                // attribute change made while the flag is false marks the presentation object as
                // changed.
                public void insertUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void changedUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }
            });

            dialog.getTxtLetteringLine2().getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void changedUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }
            });

            dialog.getTxtLetteringLine3().getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }

                public void changedUpdate(DocumentEvent e) {
                    if (!textChangedProgramatically) {
                        presentationObject.setSomethingChanged(true);
                    }
                }
            });

            // The title is copied from the button's text only once, when the dialog is built, so a
            // later change to the button's text does not reach the dialog.
            dialog.setTitle(this.getText());
        }

        // These setText calls run before setVisible(true), while the flag is still true, so
        // refilling the dialog with the stored lines never counts as a change.
        dialog.getTxtLetteringLine1().setText(letteringLine1);
        dialog.getTxtLetteringLine2().setText(letteringLine2);
        dialog.getTxtLetteringLine3().setText(letteringLine3);
        // Without a customer the customer field is emptied, so a value from an earlier opening is
        // not left behind.
        if (customer != null) {
            dialog.getTxtCustomer().setText(customer.getNumber() + "", customer.getName());
        } else {
            dialog.getTxtCustomer().setText("");
        }
        // The employment number is shown only together with a wearer. For example, an employment
        // number of 7 with no wearer leaves both fields empty.
        if (wearer != null) {
            dialog.getTxtWearerEmployment().setText(wearer.getWearerNumber() + "", wearer.getFirstName());
            dialog.getTxtEmploymentNumber().setText(employmentNumber + "");
        } else {
            dialog.getTxtWearerEmployment().setText("");
            dialog.getTxtEmploymentNumber().setText("");
        }

        // Showing the dialog clears the flag through the overridden setVisible.
        dialog.setVisible(true);
    }

    /**
     * 
     * @return the first lettering line, or <code>null</code> if it hasn't been set.
     */
    public String getLetteringLine1() {
        return letteringLine1;
    }

    /**
     * 
     * @return the second lettering line or <code>null</code>.
     * @see #getLetteringLine1()
     */
    public String getLetteringLine2() {
        return letteringLine2;
    }

    /**
     * 
     * @return the third lettering line or <code>null</code>.
     * @see #getLetteringLine1()
     */
    public String getLetteringLine3() {
        return letteringLine3;
    }

    /* Customer, wearer and employment number shown in the {@link EmbroideryLetteringDialog} */

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setWearer(Wearer wearer) {
        this.wearer = wearer;
    }

    public Wearer getWearer() {
        return wearer;
    }

    public void setEmploymentNumber(int employmentNumber) {
        this.employmentNumber = employmentNumber;
    }

    public int getEmploymentNumber() {
        return employmentNumber;
    }
    
    /**
     * A line set here reaches the dialog only on the next openDialog; it does not update an open
     * dialog and does not mark the presentation object as changed.
     */
    public void setLetteringLine1(String letteringLine1) {
        this.letteringLine1=letteringLine1;
    }
    public void setLetteringLine2(String letteringLine2) {
        this.letteringLine2=letteringLine2;
    }
    public void setLetteringLine3(String letteringLine3) {
        this.letteringLine3=letteringLine3;
    }
}
