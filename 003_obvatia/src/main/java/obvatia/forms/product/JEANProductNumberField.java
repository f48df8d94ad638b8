/*
 * Holds a number as a long, using -999 to mean no number, and shows it as text padded with zeros
 * to four digits. Editing happens in an EANNumberDialog that is built on first open and reused
 * afterwards. Its JEANNumber presentation object copies the field's value into a four-character
 * input and rebuilds four 13-digit codes on every change to that input. Each code is built from
 * the business unit's ILN number and one of four prefix settings. On save, check runs first and
 * then store writes the input back through setValue. The dialog and presentation object share this
 * outer field through setNrField, which initDialogs calls right after building the dialog.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A field holding a four digit EAN product number. The number is edited in a
 * dialog that also shows the resulting EAN codes for wash, rent, sales and
 * replacement.
 */

public class JEANProductNumberField extends JABSExternalField {

    /**
     * Kept here so that a dialog built later receives it in its constructor; setAccessLevel also
     * forwards it to a dialog that already exists.
     */
    private int accessLevel;
    /**
     * The current number. The value -999 stands for no number, and isFilled and the dialog's
     * mapObjectToScreen test for that same literal.
     */
    private long value;

    public JEANProductNumberField() {
        super();
        // Style Settings
        dialog = null;

        setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    }

    public void actionDestroy() {
        actionDestroy(false);
    }

    /**
     * When a dialog was built, it is destroyed before the base class cleanup. A field whose dialog
     * was never opened skips that step, and jpoPool goes unchanged to the superclass.
     */
    public void actionDestroy(boolean jpoPool) {
        if (dialog != null) {
            ((EANNumberDialog) dialog).actionDestroy();
        }

        super.actionDestroy(jpoPool);
    }

    public void setValue(long value) {
        this.value = value;
        if (value != -999) {
            String str = "" + value;
            // Zeros are added at the front until the text has four characters, so 42 becomes
            // "0042" and 7 becomes "0007". A longer number such as 12345 is kept as it is.
            while (str.length() < 4) {
                str = "0" + str;
            }
            super.setText(str);
        }
        else {
            super.setText("");
        }
    }

    public long getValue() {
        return value;
    }


    /**
     * Any value except -999 counts as filled, so 0 is filled and shows as "0000".
     */
    public boolean isFilled() {
        return value != -999;
    }

    // Now follows dialog stuff
    // --------------------------------------------------------------------------

    public void openDialog() {
        // The dialog is built lazily on first open and then reused; if construction fails it stays
        // null and nothing is shown.
        if (dialog == null) {
            initDialogs();
            if (dialog == null) {
                return;
            }
        }
        // The dialog is placed relative to this field on every open, not only on the first one.
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * A failure in the constructor or in setNrField is reported through
     * ExceptionHandler.handleWithDialog rather than thrown to openDialog.
     */
    protected void initDialogs() {
        try {
            dialog = new EANNumberDialog(getAccessLevel());
            ( (EANNumberDialog) dialog).setNrField(this);
        }
        catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "");
        }
    }

    /**
     * Sets the access level used for the dialog.
     *
     * @param accessLevel
     *            The accessLevel to set
     */
    public void setAccessLevel(int accessLevel) {
        // The value is stored for dialogs built later and also pushed to an existing dialog, so
        // both use the same level.
        this.accessLevel = accessLevel;
        if (dialog != null) {
            ( (EANNumberDialog) dialog).setAccessLevel(accessLevel);
        }
    }

    /**
     * Returns the accesslevel
     *
     * @return The accessLevel
     */
    public int getAccessLevel() {
        return accessLevel;
    }

    // ------------------------------------------------------------------------
    private class EANNumberDialog extends JDataEntryDialog {

        /**
         * Field initialisers run after super(accessLevel) returns, so this bundle is ready for the
         * title lines in the constructor body.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("EANNumber_Res");
        /**
         * The dialog edits a single number rather than a list of records, so the four
         * record-navigation buttons are hidden.
         */
        public EANNumberDialog(int accessLevel) throws Exception {
            super(accessLevel);
            setDbAccessEnabled(true);
            setTitleForm(res.getString("title"));
            titleLabel.setText(res.getString("title"));

            // Set invisible all the things
            btnFirst.setVisible(false);
            btnNext.setVisible(false);
            btnPrevious.setVisible(false);
            btnLast.setVisible(false);

        }

        /**
         * setNrField and saveCurrentRecord cast absPresentationObject to JEANNumber, so they
         * depend on this method returning that type.
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JEANNumber();
        }

        public void setNrField(JEANProductNumberField nrField) {
            ( (JEANNumber) absPresentationObject).setNrField(nrField);
        }


        /**
         * The current object is reset every time the dialog is opened; hiding it leaves the
         * current object alone.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                absPresentationObject.setCurrentObject(null);
            }
            super.setVisible(visible);
        }

        /**
         * An already hidden dialog returns true at once. If canChangeRecord refuses, the dialog
         * stays open and the method returns false. Otherwise the dialog is hidden and focus goes
         * back to the parent frame. Any exception is shown in a dialog and the method returns
         * false.
         */
        public boolean actionClose() {
            try {
                if (!isVisible())
                        return true;
                if (!canChangeRecord())
                        return false;
                setVisible(false);

                // Restore the parent frame if it is minimized
                JFrame frame = JEANProductNumberField.this.getParentFrame();
                if (frame != null && frame.getState() == java.awt.Frame.ICONIFIED) {
                    // The location and size are read before setState and written back after it, so
                    // the restored frame keeps the place and size it had.
                    Point p = frame.getLocation();
                    Dimension size = frame.getSize();
                    frame.setState(java.awt.Frame.NORMAL);
                    frame.setLocation(p);
                    frame.setSize(size);
                    frame.setVisible(true);
                }

                // Focus is requested whether or not the frame had to be restored.
                if (frame != null) {
                    frame.requestFocus();
                }
                return true;

            }
            catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "Error");
                return false;
            }
        }

        /**
         * The dialog closes only after a successful save. A failed check or store leaves it open
         * with the input unchanged.
         */
        public boolean actionSave() {
            if (saveCurrentRecord()) {
                setVisible(false);
                return true;
            }
            return false;
        }


        /**
         * check runs before store, so invalid input returns false without touching the outer
         * field. An exception from store is printed, shown with its message in an error box, and
         * turned into false.
         */
        public boolean saveCurrentRecord() {
            try {
                if (! ( (JEANNumber) absPresentationObject).check()) {
                    return false;
                }
                absPresentationObject.store();
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                // Show an error message
                javax.swing.JOptionPane.showMessageDialog(
                                this, e.getMessage(),
                                "Cannot save changes", javax.swing.JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

    }
    // ------------------------------------------------------------------------

    public class JEANNumber extends JABSPresentationObject {
        private JLabel lblEANProduct;
        private JABSNumberTextField dfEANProduct;
        private JABSFaddingLabel titleEANNumbersFor;
        private JLabel[] lblType;
        private JABSRedisplayField[] txtType;
        private JEANProductNumberField nrField = null;
        /**
         * Holds the four prefix settings in the order wash, rent, sales, replacement. The same
         * index is used in lblType and txtType, so the order must match.
         */
        private int checkDigit[];
        /**
         * Supplies the ILN number used by updateRedisplay and check.
         */
        private BusinessUnit bu;
        ABSResourceBundle res;
        public JEANNumber() {
            super();
            // The current object is a new Product, but none of its fields are read or written
            // here; the edited number lives in the outer field.
            setCurrentObject(new Product());
            checkDigit = new int[4];
            // The settings are read only once, when the dialog is first built.
            checkDigit[0] = ProxyAppServer.getInstance().getIntegerSettingValue("EANWASHPREFIX");
            checkDigit[1] = ProxyAppServer.getInstance().getIntegerSettingValue("EANRENTPREFIX");
            checkDigit[2] = ProxyAppServer.getInstance().getIntegerSettingValue("EANSALESPREFIX");
            checkDigit[3] = ProxyAppServer.getInstance().getIntegerSettingValue("EANREPLACEMENTPREFIX");
            // The business unit is fetched again by the current unit's ID. On any exception the
            // code falls back to ABSSettings.getCurrentBusinessUnit() and only logs the error, so
            // the dialog still opens.
            try {
                bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.
                                getCurrentBusinessUnit().getID());
            }
            catch (Exception ex) {
                bu = ABSSettings.getCurrentBusinessUnit();
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
        }

        public void setNrField(JEANProductNumberField nrField) {
            this.nrField = nrField;
        }

        /**
         * Each code is built as follows. The ILN divided by 1000000 drops its last six digits. The
         * prefix digit is appended, then the four-digit product number, then a check digit from
         * EDIFactNumber. For example, ILN 4012345000009 gives 4012345, and prefix 1 gives
         * 40123451. Multiplying by 10000 and adding product 42 gives 401234510042. Multiplying by
         * 10 and adding the check digit gives the value passed to getFixLengthLong with length 13.
         */
        private void updateRedisplay() {
            // When the ILN number is 0, nothing is computed and the code fields keep their
            // previous text.
            if (bu.getILNNumber() == 0) return;
            for (int i = 0; i < 4; i++) {
                long buNumber = bu.getILNNumber() / 1000000L;
                long no = ((buNumber * 10 + checkDigit[i]) * 10000) + dfEANProduct.getValue();
                txtType[i].setText(ABSUtil.getFixLengthLong(no * 10 + EDIFactNumber.calculateCheckDigit(no), 13, true));
                            }
        }

        protected void jbInit() {
            res = ABSResourceBundle.getBundle("EANNumber_Res");
            lblEANProduct = new JLabel();
            lblEANProduct.setText(res.getString("product"));
            dfEANProduct = new JABSNumberTextField();
            dfEANProduct.setNoOfChars(4);
            dfEANProduct.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            // All three document events recompute the codes, so they follow each typed change and
            // also the setText and setValue calls made by mapObjectToScreen.
            dfEANProduct.getDocument().addDocumentListener(new
                            DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    updateRedisplay();
                }

                public void insertUpdate(DocumentEvent e) {
                    updateRedisplay();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateRedisplay();
                }
            });
            lblEANProduct.setLabelFor(dfEANProduct);
            titleEANNumbersFor = new JABSFaddingLabel();
            titleEANNumbersFor.setText(res.getString("numbers"));
            lblType = new JLabel[4];
            txtType = new JABSRedisplayField[4];
            for (int i = 0; i < 4; i++) {
                lblType[i] = new JLabel();
                txtType[i] = new JABSRedisplayField();
                txtType[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
                lblType[i].setLabelFor(txtType[i]);
                        }
            lblType[0].setText(res.getString("wash"));
            lblType[1].setText(res.getString("rent"));
            lblType[2].setText(res.getString("sales"));
            lblType[3].setText(res.getString("replacement"));
            // Row 1 holds the product input, row 2 the title, and rows 3 to 6 one label and code
            // per type.
            ABSGridBagPanel panel = new ABSGridBagPanel();        
            panel.addComponent(lblEANProduct, 1, 1);
            panel.addComponent(dfEANProduct, 1, 2);
            panel.addFilledComponent(titleEANNumbersFor, 2, 1, 3, 1, 2);
            for (int i = 0; i < 4; i++) {
                panel.addComponent(lblType[i], 3+i, 1);
                panel.addComponent(txtType[i], 3+i, 2);
            }
            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.CENTER);
              }

        /**
         * The outer value is copied into the input: -999 empties it, and any other value goes
         * through setValue. Without a linked field the input is left as it was. The screen is then
         * marked unchanged, so this filling does not count as a user change.
         */
        protected void mapObjectToScreen(PersistentObject po) {
            if (nrField != null) {
                if (nrField.getValue() == -999)
                        dfEANProduct.setText("");
                else {
                    dfEANProduct.setValue(nrField.getValue());
                }
            }
            setSomethingChanged(false);
        }

        protected void mapScreenToObject(PersistentObject po) {
            if (nrField == null) {
                return;
            }
        }

        /**
         * oID is ignored and a new Product is returned.
         */
        public PersistentObject load(long oID) throws Exception {
            return  new Product();
        }

        /**
         * An empty input is stored as -999, which the outer field shows as empty text; a filled
         * input goes through setValue, which pads it. setNrField must have been called first,
         * because nrField is used without a null test.
         */
        public void store() throws Exception {
            if (! dfEANProduct.isFilled()) {
                nrField.setValue(-999);
            }
            else {
                nrField.setValue(dfEANProduct.getValue());
            }
        }

        /**
         * Only the base validation can reject the input. A missing ILN number (0) shows a warning
         * and still returns true, so the save goes ahead even though no codes were shown.
         */
        public boolean check() {
            boolean bOk = super.validateObject();
            if (!bOk) {
                return false;
            }

            if (bu.getILNNumber() == 0) {
                JOptionPane.showMessageDialog(this, res.getString(
                                "msgPlease"), res.getString("msgWarning"), JOptionPane.
                                              WARNING_MESSAGE);
                return true;
            }
            return true;
        }
    }
}
