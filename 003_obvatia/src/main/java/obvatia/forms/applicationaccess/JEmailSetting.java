/*
 * Edits one e-mail setting record: document type, sender and recipient addresses, subject, body
 * and a send delay. The base class drives the cycle: mapObjectToScreen fills the widgets from the
 * record, validateObject checks addresses, and mapScreenToObject writes the widgets back, setting
 * the plant from the current business unit as the constructor does. Selecting a document type runs
 * checkDocumentType, which decides whether the To address is required, optional or disabled and
 * whether subject and delay can be edited. jbInit calls initialize first because it loads the
 * resource bundle and creates every widget the layout then places.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.models.applicationaccess.EmailSettingTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class JEmailSetting extends JABSPresentationObjectGeneric<EmailSetting>
{

    /**
     * Transient, so it is skipped when the panel is serialized; initialize assigns it.
     */
    transient private ABSResourceBundle res;

    private JLabel lblDocumentType;

    private JABSOptionsComboBox cmbDocumentType;

    private JLabel lblFromAccount;

    private JABSStringTextField txtFromAccount;

    private JLabel lblToAccount;

    private JABSStringTextField txtToAccount;

    private JLabel lblToCC;

    private JABSStringTextField txtToCC;

    private JLabel lblToBCC;

    private JABSStringTextField txtToBCC;

    private JLabel lblSubject;

    private JABSStringTextField txtSubject;

    private JLabel lblBody;

    private JABSTextArea txtBody;

    private JLabel lblDelay;

    private JABSSpinField spDelay;

    private JLabel lblDelayExplained;

    /**
     * A fresh form starts with a new record already bound to the current business unit's plant.
     */
    public JEmailSetting()
    {

        EmailSetting es = new EmailSetting();

        es.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());

        setCurrentObject(es);
    }

    @Override
    protected void mapObjectToScreen(EmailSetting es)
    {

        // A null record leaves the widgets as they are rather than clearing them.
        if (es == null)
            return;

        cmbDocumentType.setSelectedOption(es.getDocumentType());

        txtFromAccount.setText(es.getFromAccount());

        txtToAccount.setText(es.getToAccount());

        txtToCC.setText(es.getToCC());

        txtToBCC.setText(es.getToBCC());

        txtSubject.setText(es.getSubject());

        txtBody.setText(es.getBody());

        spDelay.setIntValue(es.getDelay());
    }

    @Override
    protected void mapScreenToObject(EmailSetting es)
    {

        if (es == null)
            return;

        es.setDocumentType(cmbDocumentType.getSelectedOption());

        es.setFromAccount(txtFromAccount.getText());

        es.setToAccount(txtToAccount.getText());

        es.setToCC(txtToCC.getText());

        es.setToBCC(txtToBCC.getText());

        es.setSubject(txtSubject.getText());

        es.setBody(txtBody.getText());

        // Overwrites the plant on every write-back, so a record from another plant is reassigned
        // to the current one.
        es.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());

        es.setDelay(spDelay.getIntValue());
    }

    @Override
    protected boolean validateObject()
    {

        // The base checks run first; the address checks below stop at the first failure, show its
        // message and focus that field.
        if (!super.validateObject())
            return false;

        if (!ABSUtil.isValidEmail(txtFromAccount.getText()))
        {

            JOptionPane.showMessageDialog(this, res.getString("Not_a_valid_From"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

            txtFromAccount.requestFocus();

            return false;
        }

        // The To address fails only when it is non-blank, fails the format check and the selected
        // type requires it. Example: type 8 with "abc" fails; type 26 with "abc" passes, because
        // 26 is not in isToAccountMandatory.
        if (txtToAccount.getText() != null && !txtToAccount.getText().trim().equals("") && !ABSUtil.isValidEmail(txtToAccount.getText()) && isToAccountMandatory(cmbDocumentType.getSelectedOption()))
        {

            JOptionPane.showMessageDialog(this, res.getString("Not_a_valid_To"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

            txtToAccount.requestFocus();

            return false;
        }

        // CC and BCC have no blank guard, so whether an empty value passes depends on
        // ABSUtil.isValidEmail alone.
        if (!ABSUtil.isValidEmail(txtToCC.getText()))
        {

            JOptionPane.showMessageDialog(this, res.getString("Not_a_valid_CC_email"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

            txtToCC.requestFocus();

            return false;
        }

        if (!ABSUtil.isValidEmail(txtToBCC.getText()))
        {

            JOptionPane.showMessageDialog(this, res.getString("Not_a_valid_BCC_email"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);

            txtToBCC.requestFocus();

            return false;
        }

        return true;
    }

    private boolean isToAccountMandatory(int documentType)
    {

        return documentType == 8 || documentType == 17 || documentType == 18 || documentType == 22;
    }

    /**
     * Three cases: required types make the To field enabled and mandatory; types 26, 33 and 34
     * enable it as optional and clear it; all other types disable and clear it and make the body
     * mandatory. Type 22, which is also a required type, additionally fixes the subject to a
     * generated text and forces the delay to 0.
     */
    private void checkDocumentType()
    {

        if (isToAccountMandatory(cmbDocumentType.getSelectedOption()))
        {
            txtToAccount.setNotNull(true);

            txtToAccount.setEnabled(true);

            // Resets the To text from getNotNullText each time a required type is selected.
            txtToAccount.setText(txtToAccount.getNotNullText());
        }

        else if (isToAccountEnabled(cmbDocumentType.getSelectedOption()))
        {
            txtToAccount.setEnabled(true);

            txtToAccount.setNotNull(false);

            // Clearing discards any address typed before switching to an optional type.
            txtToAccount.setText("");
        } else
        {

            txtToAccount.setEnabled(false);

            txtToAccount.setNotNull(false);

            txtToAccount.setText("");

            // The body is already not-null from initialize, and no branch here turns that off.
            txtBody.setNotNull(true);
        }

        if (cmbDocumentType.getSelectedOption() == 22)
        {
            txtSubject.setText(res.getString("msgAutoSubjectGenerated"));

            txtSubject.setEnabled(false);

            spDelay.setIntValue(0);

            spDelay.setEnabled(false);
        } else
        {
            // Subject and delay stay editable only when the mode is not 3 and the access level is
            // 0; this also re-enables them after leaving type 22, though the generated subject
            // text stays in place.
            boolean fullAccess = getMode() != 3 && getAccessLevel() == 0;

            txtSubject.setEnabled(fullAccess);

            spDelay.setEnabled(fullAccess);
        }
    }

    private boolean isToAccountEnabled(int selectedOption)
    {

        return selectedOption == 26 || selectedOption == 34 || selectedOption == 33;
    }

    /**
     * Loads the bundle and builds every widget before jbInit lays them out. The counts passed to
     * setNoOfChars are 80 for From, To and Subject, 300 for CC and BCC and 500 for the body.
     */
    protected void initialize()
    {

        res = ABSResourceBundle.getBundle("EmailSetting_Res");

        lblDocumentType = new JLabel();

        lblDocumentType.setText(res.getString("Document_Type1"));

        // The options come from the table model's document-type group, so the numbers tested in
        // isToAccountMandatory and isToAccountEnabled must match that group's option values.
        cmbDocumentType = (new EmailSettingTableModel.DocumentTypeRBBtnGroup()).createComboBox();

        cmbDocumentType.setNotNull(true);

        cmbDocumentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Re-evaluates field states whenever the combo fires an item event.
        cmbDocumentType.addItemListener(e -> checkDocumentType());

        lblDocumentType.setLabelFor(cmbDocumentType);

        lblFromAccount = new JLabel();

        lblFromAccount.setText(res.getString("lblFromAccount_Text"));

        txtFromAccount = new JABSStringTextField();

        txtFromAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        txtFromAccount.setNotNull(true);

        txtFromAccount.setNoOfChars(80);

        lblFromAccount.setLabelFor(txtFromAccount);

        lblToAccount = new JLabel();

        lblToAccount.setText(res.getString("lblToAccount_Text"));

        txtToAccount = new JABSStringTextField();

        txtToAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Required by default; checkDocumentType relaxes this for types that do not need a To
        // address.
        txtToAccount.setNotNull(true);

        txtToAccount.setNoOfChars(80);

        lblToAccount.setLabelFor(txtToAccount);

        lblToCC = new JLabel();

        lblToCC.setText(res.getString("lblToCC_Text"));

        txtToCC = new JABSStringTextField();

        txtToCC.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        txtToCC.setNoOfChars(300);

        lblToCC.setLabelFor(txtToCC);

        lblToBCC = new JLabel();

        lblToBCC.setText(res.getString("lblToBCC_Text"));

        txtToBCC = new JABSStringTextField();

        txtToBCC.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        txtToBCC.setNoOfChars(300);

        lblToBCC.setLabelFor(txtToBCC);

        lblSubject = new JLabel();

        lblSubject.setText(res.getString("lblSubject_Text"));

        txtSubject = new JABSStringTextField();

        txtSubject.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        txtSubject.setNotNull(true);

        txtSubject.setNoOfChars(80);

        lblSubject.setLabelFor(txtSubject);

        lblBody = new JLabel();

        // The html tags make Swing render the label text as HTML.
        lblBody.setText("<html>" + res.getString("lblBody_Text") + "</html>");

        txtBody = new JABSTextArea(30, 30);

        txtBody.setPreferredSize(new Dimension(400, 120));

        txtBody.setNoOfChars(500);

        txtBody.setNotNull(true);

        lblBody.setLabelFor(txtBody);

        lblDelay = new JLabel();

        lblDelay.setText(res.getString("lblDelay"));

        spDelay = new JABSSpinField();

        // The delay ranges from 0 to 9999; type 22 forces it to 0.
        spDelay.setMinMaxValues(0, 9999);

        lblDelayExplained = new JLabel();

        lblDelayExplained.setText(res.getString("lblDelayExplained"));

        // The explanation label, not lblDelay, is tied to the spinner.
        lblDelayExplained.setLabelFor(spDelay);
    }

    @Override
    protected void jbInit()
    {

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblDocumentType, 1, 1);

        gridBagPanel.addFilledComponent(cmbDocumentType, 1, 2, 2, 1, 0);

        gridBagPanel.addComponent(lblFromAccount, 2, 1);

        gridBagPanel.addFilledComponent(txtFromAccount, 2, 2, 2, 1, 0);

        gridBagPanel.addComponent(lblToAccount, 3, 1);

        gridBagPanel.addFilledComponent(txtToAccount, 3, 2, 2, 1, 0);

        gridBagPanel.addComponent(lblToCC, 4, 1);

        gridBagPanel.addFilledComponent(txtToCC, 4, 2, 3, 1, 2);

        gridBagPanel.addComponent(lblToBCC, 5, 1);

        gridBagPanel.addFilledComponent(txtToBCC, 5, 2, 3, 1, 2);

        gridBagPanel.addComponent(lblSubject, 6, 1);

        gridBagPanel.addFilledComponent(txtSubject, 6, 2, 3, 1, 2);

        gridBagPanel.addComponent(lblBody, 7, 1);

        // The body area is wrapped in a scroll pane that has its own preferred size.
        JScrollPane scrollPane = new JScrollPane(txtBody);

        scrollPane.setPreferredSize(new Dimension(400, 100));

        gridBagPanel.addFilledComponent(scrollPane, 7, 2, 3, 1, 2);

        gridBagPanel.addComponent(lblDelay, 8, 1);

        gridBagPanel.addComponent(spDelay, 8, 2);

        gridBagPanel.addComponent(lblDelayExplained, 8, 3);

        this.setLayout(new BorderLayout());

        this.add(gridBagPanel, BorderLayout.CENTER);
    }
}
