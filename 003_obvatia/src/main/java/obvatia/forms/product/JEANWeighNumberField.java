/*
 * Holds a number as a long, using -999 for no number, and displays it padded with zeros to four
 * digits. Editing happens in an EANNumberDialog that is built on first open and kept for later
 * opens. Inside it, the JEANNumber presentation object loads the outer value into a four-character
 * input. On every change it recomputes two 13-digit codes from the business unit's ILN number and
 * the soil and clean prefix settings. Saving runs check and then store, which writes the input
 * back through setValue. The outer field is shared with the dialog through setNrField, which
 * initDialogs calls straight after construction.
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
 * A field holding a four digit weight EAN number. The number is edited in a
 * dialog that also shows the resulting EAN codes for soil and clean.
 */

public class JEANWeighNumberField extends JABSExternalField {

    /**
     * Passed to the dialog's constructor when the dialog is first built; setAccessLevel also
     * updates an existing dialog.
     */
    private int accessLevel;
    /**
     * The stored number. The value -999 means empty, and isFilled and mapObjectToScreen check for
     * exactly this literal.
     */
    private long value;

    public JEANWeighNumberField() {
        super();
        // Style Settings
        dialog = null;

        setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    }

    public void actionDestroy() {
        actionDestroy(false);
    }

    /**
     * A dialog that was built is destroyed before the superclass cleanup; if the dialog never
     * opened, only the superclass step runs.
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
            // Leading zeros are added up to four characters, so 5 becomes "0005" and 310 becomes
            // "0310". Numbers with more digits are left as they are.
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
     * Only -999 counts as empty, so a stored 0 is filled and shows as "0000".
     */
    public boolean isFilled() {
        return value != -999;
    }

    // Now follows dialog stuff
    // --------------------------------------------------------------------------

    public void openDialog() {
        // The dialog is created on the first open and reused for later opens.
        if (dialog == null) {
            initDialogs();
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Errors from building the dialog or linking it to this field are shown through
     * ExceptionHandler.handleWithDialog instead of being thrown.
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
        // The level is saved for a dialog built later and forwarded to one already built.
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
         * Initialised after super(accessLevel) returns, so the title lines in the constructor body
         * can read it.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("EANNumber_Res");
        /**
         * Only one number is edited, so the first, next, previous and last record buttons are
         * hidden.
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
         * The casts in setNrField and saveCurrentRecord assume that this method returns a
         * JEANNumber.
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JEANNumber();
        }

        public void setNrField(JEANWeighNumberField nrField) {
            ( (JEANNumber) absPresentationObject).setNrField(nrField);
        }


        /**
         * Showing the dialog resets the current object first; hiding it does not.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                absPresentationObject.setCurrentObject(null);
            }
            super.setVisible(visible);
        }

        /**
         * A hidden dialog returns true without further work. A refusal from canChangeRecord
         * returns false and keeps the dialog open. Otherwise the dialog hides and the parent frame
         * gets focus. Exceptions are shown and give false.
         */
        public boolean actionClose() {
            try {
                if (!isVisible())
                        return true;
                if (!canChangeRecord())
                        return false;
                setVisible(false);

                // Restore the parent frame if it is minimized
                JFrame frame = JEANWeighNumberField.this.getParentFrame();
                if (frame != null && frame.getState() == java.awt.Frame.ICONIFIED) {
                    // Position and size are saved before leaving the iconified state and set again
                    // afterwards, so the frame reappears where it was and at the same size.
                    Point p = frame.getLocation();
                    Dimension size = frame.getSize();
                    frame.setState(java.awt.Frame.NORMAL);
                    frame.setLocation(p);
                    frame.setSize(size);
                    frame.setVisible(true);
                }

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
         * The dialog hides only when saveCurrentRecord succeeds; otherwise it stays open with the
         * typed value.
         */
        public boolean actionSave() {
            if (saveCurrentRecord()) {
                setVisible(false);
                return true;
            }
            return false;
        }


        /**
         * A failed check returns false before store, so the outer field is untouched. A store
         * exception is printed, shown in an error box with its message, and returns false.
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
        private JEANWeighNumberField nrField = null;
        /**
         * Two prefix settings in the order soil, clean. Each index pairs with the same index in
         * lblType and txtType.
         */
        private int checkDigit[];
        /**
         * Source of the ILN number used by updateRedisplay and check.
         */
        private BusinessUnit bu;
        ABSResourceBundle res;
        public JEANNumber() {
            super();
            // A new Product is set as the current object; the number itself is kept in the outer
            // field, not in this object.
            setCurrentObject(new Product());
            checkDigit = new int[2];
            // The prefixes are read once, when the presentation object is constructed.
            checkDigit[0] = ProxyAppServer.getInstance().getIntegerSettingValue("EANSOILPREFIX");
            checkDigit[1] = ProxyAppServer.getInstance().getIntegerSettingValue("EANCLEANPREFIX");
            try {
                // The unit is loaded by the current unit's ID. If that throws, the code uses
                // ABSSettings.getCurrentBusinessUnit() directly and only logs the exception.
                bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.
                                getCurrentBusinessUnit().getID());
            }
            catch (Exception ex) {
                bu= ABSSettings.getCurrentBusinessUnit();
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
        }

        public void setNrField(JEANWeighNumberField nrField) {
            this.nrField = nrField;
        }

        /**
         * Integer division by 1000000 keeps the leading ILN digits; the prefix digit and then the
         * four-digit input are appended, followed by a check digit. For example, ILN 4012345000009
         * and prefix 2 give 40123452; times 10000 plus input 17 gives 401234520017; times 10 plus
         * the EDIFactNumber check digit gives the value formatted with length 13.
         */
        private void updateRedisplay() {
            // With an ILN of 0 the method returns at once and the two code fields keep their old
            // text.
            if (bu.getILNNumber() == 0) return;
            for (int i = 0; i < 2; i++) {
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
            // Insert, remove and attribute changes all recompute the codes, so they follow typing
            // as well as programmatic setText and setValue calls.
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
            lblType = new JLabel[2];
            txtType = new JABSRedisplayField[2];
            for (int i = 0; i < 2; i++) {
                lblType[i] = new JLabel();
                txtType[i] = new JABSRedisplayField();
                txtType[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
                lblType[i].setLabelFor(txtType[i]);
                        }
            lblType[0].setText(res.getString("soil"));
            lblType[1].setText(res.getString("clean"));
            // Row 1 holds the input, row 2 the title, and rows 3 and 4 the soil and clean codes.
            ABSGridBagPanel panel = new ABSGridBagPanel();        
            panel.addComponent(lblEANProduct, 1, 1);
            panel.addComponent(dfEANProduct, 1, 2);
            panel.addFilledComponent(titleEANNumbersFor, 2, 1, 3, 1, 2);
            for (int i = 0; i < 2; i++) {
                panel.addComponent(lblType[i], 3+i, 1);
                panel.addComponent(txtType[i], 3+i, 2);
            }
                    this.setLayout(new BorderLayout());
                    this.add(panel, BorderLayout.CENTER);
                  }

        /**
         * -999 clears the input and any other value is set into it; with no linked field the input
         * is left alone. The changed flag is reset afterwards, so loading the value is not treated
         * as an edit.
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
         * The oID argument is not used; a new Product is always returned.
         */
        public PersistentObject load(long oID) throws Exception {
            return  new Product();
        }

        /**
         * An empty input becomes -999, which shows as empty text in the outer field; otherwise the
         * number is stored and padded by setValue. This needs setNrField to have been called
         * first, since nrField is not null-checked.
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
         * Only the base validation can make this return false. An ILN of 0 just shows a warning,
         * and the save continues.
         */
        public boolean check() {
            boolean bOk = super.validateObject();
            if (!bOk) {
                return false;
            }

            if (bu.getILNNumber() == 0) {
                JOptionPane.showMessageDialog(this,
                                "Please fill ILN number of current Business Unit !", "Warning", JOptionPane.
                                              WARNING_MESSAGE);
            }
            return true;
        }
    }
}
