/*
 * Builds a panel of configurable input fields, grouped by characteristics template, for the dialog
 * code given at construction, and moves values between those fields and an IFlexFieldsAwarePO.
 * initialize must run first, because it fills the two jagged arrays that mapObjectToScreen,
 * mapScreenToObject and validateObject walk. Until those arrays exist, those methods return early.
 * Each control's class is chosen from the characteristic's datatype code in
 * buildCharacteristicInputControl. fillDefaults and validateComp cast the control back by the same
 * code, so the three switches must stay in step.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JFlexComponent extends JPanel {

    /**
     * Key sent to the garment manager to fetch this dialog's groups; set once by the constructor.
     */
    protected String dialogCode;

    /**
     * Groups returned by the server, one per panel section; stays null when the fetch throws.
     */
    ArrayList<CharacteristicsTemplate> data;

    /**
     * Indexed [group][field] in the order of data and each group's template lines; these arrays
     * stay null until initialize gets past its empty check, and every public method treats null as
     * "no flex fields".
     */
    private JLabel lblFlexField[][];
    private IFlexField compFlexField[][];

    private ABSResourceBundle res;

    /**
     * Only stores the code; nothing is fetched or built until initialize.
     */
    public JFlexComponent(String dialogCode, JABSPresentationObject parent) {

        this.dialogCode = dialogCode;
    }

    /**
     * Returns null when the server call failed or the dialog has no groups, so callers must handle
     * a null panel.
     */
    public JPanel initialize() {
        res = ABSResourceBundle.getBundle("FlexField_Res");
        // Get all groups of flex fields for the current Dialog
        try {
            // A server error is only printed; data then stays as it was, so the null check below
            // decides whether anything is built.
            data = ProxyAppServer.getInstance().getGarmentMgr().getAllFlexFieldsPerDialog(dialogCode);
        } catch (ServerArchipelException e1) {
            e1.printStackTrace();
        }

        if (data == null || data.size() == 0) {
            return null;
        }

        CharacteristicsTemplate ct = null;
        Language lang = ABSSettings.getCurrentLanguage();

        // Create two columns of panels with the flex fields groups
        int noOfFlexGroups = data.size();

        // Groups at even indexes start at grid column 1 and odd ones at column 5; each spans four
        // columns: a label column plus a field spanning three.
        ABSGridBagPanel panelFlexFields = new ABSGridBagPanel();

        int startLine = 0;
        int startColFirstGroup = 1;
        int startColSecondGroup = 5;
        int maxNumberOfFieldsPrevGroups = 0;
        boolean isOdd = true;

        lblFlexField = new JLabel[noOfFlexGroups][];
        compFlexField = new IFlexField[noOfFlexGroups][];

        // loop for all flex field groups
        for (int tIdx = 0; tIdx < noOfFlexGroups; tIdx++) {
            // True for tIdx 0, 2, 4, i.e. the left-hand column, which opens a new band of rows.
            isOdd = tIdx % 2 == 0;

            // compute startLine and startCol for the current group
            int sav = maxNumberOfFieldsPrevGroups;
            maxNumberOfFieldsPrevGroups = isOdd ? 0 : maxNumberOfFieldsPrevGroups;
            int startCol = isOdd ? startColFirstGroup : startColSecondGroup;
            startLine = (isOdd && tIdx > 0) ? (startLine + sav + 1) : startLine;

            ct = data.get(tIdx);
            // A missing description object or text yields an empty heading instead of a null.
            String strDesc = "";
            if (ct.getDescription(lang) != null) {
                strDesc = ct.getDescription(lang).getDescription();
                if (strDesc == null) {
                    strDesc = "";
                }
            }

            JABSFaddingLabel lblFlexFieldFadding = new JABSFaddingLabel();
            lblFlexFieldFadding.setText(strDesc);

            // create the components for the current group
            int col = tIdx % 2;
            // One label and one control are allocated per template line.
            int noOfFlexFields = ct.getCharacteristicsTemplateLines().size();
            lblFlexField[tIdx] = new JLabel[noOfFlexFields];
            compFlexField[tIdx] = new IFlexField[noOfFlexFields];
            ArrayList<CharacteristicsTemplateLine> characteristics = ct.getCharacteristicsTemplateLines();

            // add the group description
            panelFlexFields.addFilledComponent(lblFlexFieldFadding, startLine, startCol, 4, 1, GridBagConstraints.HORIZONTAL);

            // loop for all flex fields in current group
            for (int cIdx = 0; cIdx < noOfFlexFields; cIdx++) {
                CharacteristicsTemplateLine ctl = characteristics.get(cIdx);
                strDesc = "";
                // A template line is used directly as the Characteristic that drives the control
                // type.
                Characteristic cht = ctl;
                if ((cht.getDescription(lang) != null) && (cht.getDescription(lang).getDescription() != null)) {
                    strDesc = cht.getDescription(lang).getDescription();
                }
                lblFlexField[tIdx][cIdx] = new JLabel();
                lblFlexField[tIdx][cIdx].setText(strDesc);

                compFlexField[tIdx][cIdx] = buildCharacteristicInputControl(cht);
                // The cast relies on every control from buildCharacteristicInputControl being a
                // Swing component.
                lblFlexField[tIdx][cIdx].setLabelFor((JComponent) compFlexField[tIdx][cIdx]);
                // add the label
                panelFlexFields.addComponent(lblFlexField[tIdx][cIdx], startLine + cIdx + 1, startCol);
                // add the field
                if (compFlexField[tIdx][cIdx] instanceof JFlexSelectDateField) {
                    // Row startLine holds the group heading, so field cIdx goes on row
                    // startLine+cIdx+1; date fields keep their natural width while other controls
                    // stretch horizontally.
                    panelFlexFields.addComponent((JComponent) compFlexField[tIdx][cIdx], startLine + cIdx + 1, startCol + 1, 3, 1);
                } else {
                    panelFlexFields.addFilledComponent((JComponent) compFlexField[tIdx][cIdx], startLine + cIdx + 1, startCol + 1,
                            3, 1, GridBagConstraints.HORIZONTAL);
                }
            }
            // update max number of fields from previous group
            if (maxNumberOfFieldsPrevGroups < noOfFlexFields) {
                // Only the left group of a band resets the maximum, so after the right group it
                // holds the taller group's field count.
                maxNumberOfFieldsPrevGroups = noOfFlexFields;
            }
        }
        // With a single group, the blank label fills the second grid cell so the fields take only
        // the left half.
        JPanel p = new JPanel(new GridLayout(1, 2));
        p.add(panelFlexFields);
        if (noOfFlexGroups == 1) {
            p.add(new JABSLabel()); // if this is the only group, left align!
        }
        return p;
    }

    /**
     * Returns a control configured from the characteristic: code 1 gets a real-number field, code
     * 3 a date field, code 5 a combo of predefined values, and any other code a string field.
     */
    private IFlexField buildCharacteristicInputControl(Characteristic ch) {
        IFlexField comp = null;

        Language language = ABSSettings.getCurrentLanguage();
        String chDesc = null;

        // build the proper component depending on the datatype for the characteristic
        switch (ch.getDatatype()) {
        case 1:
            // Example: length 5 and 2 decimals give 6 to the constructor and 8 as the character
            // count.
            comp = new JFlexRealTextField(ch, ch.getLength() + 1, ch.getDecimals());
            ((JFlexRealTextField) comp).setHorizontalAlignment(JTextField.LEFT);
            ((JFlexRealTextField) comp).setNoOfChars(ch.getLength() + 1 + ch.getDecimals());
            // Without a numeric default, the field starts cleared rather than holding a value.
            if (ch.getDefNumberValue() != null) {
                ((JFlexRealTextField) comp).setValue(ch.getDefNumberValue());
            } else {
                ((JFlexRealTextField) comp).clearField();
            }
            ((JFlexRealTextField) comp).setNotNull(ch.isMandatory());
            ((JFlexRealTextField) comp).setABSToolTipText(ch.getTooltip());
            // The description becomes the component name, which validateComp puts into its error
            // messages; it stays null when there is none.
            if ((ch.getDescription(language) != null) && (ch.getDescription(language).getDescription() != null)) {
                chDesc = ch.getDescription(language).getDescription();
            }
            ((JFlexRealTextField) comp).setName(chDesc);

            break;
        case 3:
            comp = new JFlexSelectDateField(ch, 4,
                    null, null, true, ch.isMandatory(), false);
            // A date default means the date at the moment the control is built.
            if (ch.isDefDateValue()) {
                ((JFlexSelectDateField) comp).setDate(new java.sql.Date(System.currentTimeMillis()));
            }
            ((JFlexSelectDateField) comp).setToolTip(ch.getTooltip());
            // The same description also becomes the accessible name of the inner date field.
            if ((ch.getDescription(language) != null) && (ch.getDescription(language).getDescription() != null)) {
                chDesc = ch.getDescription(language).getDescription();
            }
            ((JFlexSelectDateField) comp).setName(chDesc);
            ((JFlexSelectDateField) comp).getDfDate().getAccessibleContext().setAccessibleName(chDesc);
            break;
        case 5:
            comp = new JFlexComboBox(ch, ch.getCharacteristicsPredefValues());
            // Every predefined value flagged as default is selected in turn, so if several are
            // flagged the last one wins.
            Iterator<CharacteristicPredefValue> it = ch.getCharacteristicsPredefValues().iterator();
            while (it.hasNext()) {
                CharacteristicPredefValue cpv = it.next();
                if (cpv.isDefaultValue()) {
                    ((JFlexComboBox) comp).setSelectedItem(cpv);
                }
            }
            ((JFlexComboBox) comp).setABSToolTipText(ch.getTooltip());
            ((JFlexComboBox) comp).setNotNull(ch.isMandatory());
            break;
        // Any datatype other than 1, 3 or 5 lands here, and fillDefaults handles it the same way.
        default: // STRING_DATATYPE
            comp = new JFlexStringTextField(ch, ch.getLength());
            ((JFlexStringTextField) comp).setHorizontalAlignment(JTextField.LEFT);
            ((JFlexStringTextField) comp).setNoOfChars(ch.getLength());
            ((JFlexStringTextField) comp).setText(ch.getDefStringValue());
            ((JFlexStringTextField) comp).setNotNull(ch.isMandatory());
            ((JFlexStringTextField) comp).setABSToolTipText(ch.getTooltip());
        }
        return comp;
    }

    /**
     * Resets every field to its default first, so fields with no stored value do not keep data
     * from a previously shown object. It then copies each stored value onto the matching field. po
     * must not be null.
     */
    public void mapObjectToScreen(IFlexFieldsAwarePO po) {
        if (compFlexField == null) {
            return;
        }

        // set all values to default
        for (int i = 0; i < compFlexField.length; i++) {
            for (int j = 0; j < compFlexField[i].length; j++) {
                fillDefaults(compFlexField[i][j], compFlexField[i][j].getCharacteristic());
            }
        }

        // An object with no stored values is left showing the defaults only.
        if (po.getAllDialogFlexFields() == null || po.getAllDialogFlexFields().size() <= 0) {
            return;
        }

        DialogFlexFields dff = null;
        // set all values for object for each field
        for (int cIdx = 0; cIdx < po.getAllDialogFlexFields().size(); cIdx++) {
            dff = (DialogFlexFields) po.getAllDialogFlexFields().get(cIdx);
            for (int i = 0; i < compFlexField.length; i++) {
                for (int j = 0; j < compFlexField[i].length; j++) {
                    if (compFlexField[i][j].isForCharacteristic(dff.getCharacteristic())) {
                        compFlexField[i][j].setFlexObject(dff.getFlexObject());
                        // The break leaves only the current group's loop, so a matching field in a
                        // later group is also set.
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each field on screen, updates the stored entry with the same characteristic, or appends
     * a new entry when none matches. Stored entries for characteristics not on screen are left
     * untouched.
     */
    public void mapScreenToObject(IFlexFieldsAwarePO po) {
        if (compFlexField == null) {
            return;
        }

        DialogFlexFields dff = null;
        boolean found = false;

        for (int i = 0; i < compFlexField.length; i++) {
            for (int j = 0; j < compFlexField[i].length; j++) {
                found = false;
                if (po.getAllDialogFlexFields() != null && po.getAllDialogFlexFields().size() > 0) {
                    for (int cIdx = 0; cIdx < po.getAllDialogFlexFields().size(); cIdx++) {
                        dff = (DialogFlexFields) po.getAllDialogFlexFields().get(cIdx);
                        if (compFlexField[i][j].isForCharacteristic(dff.getCharacteristic())) {
                            dff.setFlexObject(compFlexField[i][j].getFlexObject());
                            found = true;
                            break;
                        }
                    }
                }
                // The list is created on the first unmatched field; later fields append to that
                // same list.
                if (!found) { // a new instance
                    DialogFlexFields dialogFlexFields = new DialogFlexFields();
                    dialogFlexFields.setFlexObject(compFlexField[i][j].getFlexObject());
                    dialogFlexFields.setCharacteristic(compFlexField[i][j].getCharacteristic());
                    if (po.getAllDialogFlexFields() == null) {
                        ArrayList<DialogFlexFields> newDialogFlexFields = new ArrayList<DialogFlexFields>();
                        newDialogFlexFields.add(dialogFlexFields);
                        po.setAllDialogFlexFields(newDialogFlexFields);
                    } else {
                        po.getAllDialogFlexFields().add(dialogFlexFields);
                    }
                }
            }
        }
    }

    /**
     * Restores the build-time defaults on an existing control. The casts hold only while the
     * datatype-to-class mapping matches buildCharacteristicInputControl.
     */
    private void fillDefaults(IFlexField comp, Characteristic ch) {
        // datatype dependent
        switch (ch.getDatatype()) {
        case 1:
            if (ch.getDefNumberValue() != null) {
                ((JFlexRealTextField) comp).setValue(ch.getDefNumberValue());
            } else {
                ((JFlexRealTextField) comp).clearField();
            }

            break;
        case 3:
            if (ch.isDefDateValue()) {
                ((JFlexSelectDateField) comp).setDate(new java.sql.Date(System.currentTimeMillis()));
            } else {
                ((JFlexSelectDateField) comp).getDfDate().fillTextMandatory();
            }
            break;
        case 5:
            // As when building, the last flagged default wins; with none flagged the selection is
            // set to null.
            Iterator<CharacteristicPredefValue> it = ch.getCharacteristicsPredefValues().iterator();
            boolean isDefault = false;
            while (it.hasNext()) {
                CharacteristicPredefValue cpv = it.next();
                if (cpv.isDefaultValue()) {
                    ((JFlexComboBox) comp).setSelectedItem(cpv);
                    isDefault = true;
                }
            }
            // A combo with no default value is cleared, whether it is optional or mandatory.
            if (!isDefault) {
                ((JFlexComboBox) comp).setSelectedItem(null);
            }
            break;
        default:
            ((JFlexStringTextField) comp).setText(ch.getDefStringValue());
        }
    }

    /**
     * Stops at the first invalid field, whose message has already been shown; returns true when
     * there are no fields.
     */
    public boolean validateObject() {
        if (compFlexField == null) {
            return true;
        }

        for (int i = 0; i < compFlexField.length; i++) {
            for (int j = 0; j < compFlexField[i].length; j++) {
                boolean isValid = validateComp(compFlexField[i][j], compFlexField[i][j].getCharacteristic());
                if (!isValid) { // do not continue if not valid
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only date (3) and number (1) fields are checked here; all other types pass.
     */
    private boolean validateComp(IFlexField comp, Characteristic ch) {
        if (ch.getDatatype() == 3) {
            // A mandatory date with no value fails; an empty optional date passes.
            if (((JFlexSelectDateField) comp).getDate() == null && ch.isMandatory()) {
                JOptionPane.showMessageDialog(this, res.getString("flexFieldTitle") + " " + ((JFlexSelectDateField) comp).getName() + " "
                        + res.getString("shouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (ch.getDatatype() == 1) {
            // The range is checked only when the text is not empty, the value is not -999.0, and
            // both bounds are set. Example: with min 0 and max 10, 12 fails and 5 passes; a
            // missing bound skips the check.
            if (!((JFlexRealTextField) comp).getText().isEmpty() && ((JFlexRealTextField) comp).getValue() != -999.0
                    && ch.getMinValue() != null && ch.getMaxValue() != null
                    && (((JFlexRealTextField) comp).getValue() < ch.getMinValue() || ((JFlexRealTextField) comp).getValue() > ch
                            .getMaxValue())) {
                JOptionPane.showMessageDialog(this,
                        res.getString("flexFieldTitle") + " " + ((JFlexRealTextField) comp).getName() + " "
                                + res.getString("numberValuesBetween") + " " + ch.getMinValue() + " "
                                + res.getString("numberValuesAnd") + " " + ch.getMaxValue(), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (!((JFlexRealTextField) comp).getText().isEmpty()
                    && "-".equals(((JFlexRealTextField) comp).getText())) {
                // A lone minus sign is reported as an invalid number and the text is cleared, so
                // the field is empty for the next attempt.
                JOptionPane.showMessageDialog(this, res.getString("flexFieldTitle") + " " + ((JFlexRealTextField) comp).getName() + " "
                        + res.getString("msgValidNumber"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                ((JFlexRealTextField) comp).setText("");
                return false;
            }
        }
        // Reaching here means the field passed every check that applies to its datatype.
        return true;
    }
}
