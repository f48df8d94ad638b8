/*
 * Shows a modal dialog for finishing one cleanroom batch. It reads two integer settings from the
 * application server, then builds a form with the batch's treatment type, content count, creation
 * and completion dates and an optional wash cycle number, plus complete, reject and cancel
 * buttons. The settings decide the layout and whether the two action buttons start disabled.
 * Complete copies the wash cycle number into the batch and sends the completion to the scan
 * manager, while reject copies the same number and hands the batch to
 * SelectReasonCodeForTreatmentBatchRejectionDialog. Every button disposes this dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.TreatmentType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Container;
import java.awt.Insets;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class CompleteTreatmentBatchDialog extends JDialog {
    private ABSResourceBundle res;

    private ABSGridBagPanel mainPanel;
    private JPanel buttonsPanel;
    private JLabel lblTreatmentType, lblQuantity, lblCreationDate, lblCompletionDate, lblWashCycleNumber;
    private JABSRedisplayField txtTreatmentType, txtQuantity;
    private JABSStringTextField txtWashCycleNumber;
    private JABSDateField dfCreationDate;
    private JABSDateField dfCompletionDate;
    private JABSButton btnCompleteBatch, btnRejectBatch, btnCancel;

    private Container parent;
    private CleanroomBatch batch;
    /**
     * Read from the ALLOWBATCHREJECTION setting; the reject button is added to the panel only when
     * this is above 0, and it stays 0 if reading it fails.
     */
    private int systemSettingAllowBatchRejection;
    /**
     * Read from the WASHCYCLENUMBER setting: 0 or less hides the wash cycle field, above 0 shows
     * it, and above 1 also disables complete and reject while the field is empty.
     */
    private int systemSettingWashCycleNUmber;


    public CompleteTreatmentBatchDialog(Container parent, CleanroomBatch batch) {
        this.parent = parent;
        this.batch = batch;
        // Settings must be read before initialize(), which uses them to lay out rows and disable
        // buttons; events are wired afterwards because the buttons only exist once initialize()
        // has run.
        initializeSystemSettings();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        initialize();
        setEventsForComponents();
        pack();
        setLocationRelativeTo(parent);
        // Modality is set before setVisible(true), so the constructor blocks there until a button
        // or the window close disposes the dialog.
        setModal(true);
        setVisible(true);

    }

    private void initializeSystemSettings() {
        // get needed system settings
        try {
            systemSettingAllowBatchRejection = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("ALLOWBATCHREJECTION");
            systemSettingWashCycleNUmber = ProxyAppServer.getInstance()
                    .getIntegerSettingValue("WASHCYCLENUMBER");
        } catch (Exception ex) {
            // Failures are only logged, leaving any setting not yet read at its default 0, which
            // hides the wash cycle field and the reject button.
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
    }

    private void setEventsForComponents() {
        // Add event listener to the Cancel button
        btnCancel.addActionListener(ev -> dispose());

        // Add event listener to the Complete button
        btnCompleteBatch.addActionListener(ev -> {
            // The dialog is hidden before the server call and disposed after it, whether or not
            // completeBatch() reported an error.
            setVisible(false);
            // update closing date and close batch
            completeBatch();

            // kill dialog
            dispose();

        });

        // Add event listener to the Reject Batch button
        btnRejectBatch.addActionListener(ev -> rejectBatchAction());

    }

    /**
     * Copies the typed wash cycle number into the shared batch object before opening the reason
     * dialog, since that dialog receives this same batch reference; this dialog is disposed once
     * that constructor call returns.
     */
    private void rejectBatchAction() {
        // get the washCycleNumber from txtWashCycleNumber
        String washCycleNumber = txtWashCycleNumber.getText();

        // update batch object with washCycleNumber
        batch.setWashCycleNumber(washCycleNumber);

        // call dialog to select reason code and comment for batch rejection
        // pass the batch object reference to dialog so that it can be used in internal action listener
        new SelectReasonCodeForTreatmentBatchRejectionDialog(this, batch);


        // kill dialog
        dispose();

    }

    private void initialize() {
        res = ABSResourceBundle.getBundle("Inscan_Res");

        // Set icon
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
        setIconImage(iconlogo.getImage());

        mainPanel = new ABSGridBagPanel();
        buttonsPanel = new JPanel();

        lblTreatmentType = new JLabel(res.getString("lblTreatmentType"));
        lblQuantity = new JLabel(res.getString("lblQuantity"));
        lblCreationDate = new JLabel(res.getString("lblCreationDateTime"));
        lblCompletionDate = new JLabel(res.getString("lblCompletionDateTime"));
        lblWashCycleNumber = new JLabel(res.getString("lblWashCycleNumber"));

        txtTreatmentType = new JABSRedisplayField();
        txtTreatmentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtQuantity = new JABSRedisplayField();
        txtQuantity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // retrieve quantity
        try {
            // Shows the count of contents the scan manager reports for this batch; if the call
            // fails the error is reported and the field stays empty.
            txtQuantity.setText(String.valueOf(
                    ProxyAppServer.getInstance()
                            .getScanMgr()
                            .countCleanroomBatchContentsForBatch(batch)
            ));
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }

        // createDefaultModel() runs while the text field is being constructed, before the buttons
        // exist, so the hooks below may only touch the buttons on later edits such as the setText
        // call after the buttons are built.
        txtWashCycleNumber = new JABSStringTextField(15) {
            @Override
            protected Document createDefaultModel() {
                Document doc = new StringDocument() {
                    protected void postRemoveUpdate(DefaultDocumentEvent change) {
                        super.postRemoveUpdate(change);
                        // Emptying the field disables both action buttons only when the setting
                        // makes the number mandatory; e.g. with setting 2, deleting the "7" from
                        // "7" leaves an empty field and both buttons greyed out, while with
                        // setting 1 they stay enabled.
                        if (getCurrentText().isEmpty() && systemSettingWashCycleNUmber > 1) {
                            btnCompleteBatch.setEnabled(false);
                            btnRejectBatch.setEnabled(false);
                        }
                    }

                    @Override
                    public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
                        // Any insertion re-enables both buttons regardless of the setting, so one
                        // typed character is enough to allow completing or rejecting.
                        super.insertString(offs, text, attrs);
                        if (!btnCompleteBatch.isEnabled())
                            btnCompleteBatch.setEnabled(true);
                        if (!btnRejectBatch.isEnabled())
                            btnRejectBatch.setEnabled(true);
                    }
                };
                return doc;
            }

        };
        txtWashCycleNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        dfCreationDate = new JABSDateField();
        dfCreationDate.setEnabled(false);

        dfCompletionDate = new JABSDateField();
        // the batch is completed now
        dfCompletionDate.setDate(new Date(System.currentTimeMillis()));
        dfCompletionDate.setEnabled(false);

        btnCompleteBatch = new JABSButton(res.getString("btnCompleteBatch"));
        btnCompleteBatch.setMargin(new Insets(20, 20, 20, 20));
        btnCompleteBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Yes.gif"));
        btnRejectBatch = new JABSButton(res.getString("btnRejectBatch"));
        btnRejectBatch.setMargin(new Insets(20, 20, 20, 20));
        btnRejectBatch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));

        // disable complete batch and reject batch buttons until a wash cycle number is entered, if the setting requires it
        if (systemSettingWashCycleNUmber > 1) {
            btnCompleteBatch.setEnabled(false);
            btnRejectBatch.setEnabled(false);
        }
        // Set once the buttons exist: a wash cycle number the batch already holds enables them.
        txtWashCycleNumber.setText(batch.getWashCycleNumber());

        btnCancel = new JABSButton(res.getString("btnCancel"));
        btnCancel.setMargin(new Insets(20, 20, 20, 20));
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));


        setLayout(new java.awt.BorderLayout());
        add(mainPanel);
        add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // Set the title
        String batchMessage = res.getString("msgBatchSelect1") + " " + batch.getCleanRoomBatchNumber() + " " + res.getString("msgBatchSelect2");
        setTitle(batchMessage);


        // Prefers the treatment type's description in the current language and falls back to its
        // plain description; without a treatment type the field is set to null.
        String description = null;
        TreatmentType tt = batch.getTreatmentType();
        if (tt != null) {
            DescriptionObject descriptionObject = tt.getDescription(ABSSettings.getCurrentLanguage());
            if (descriptionObject != null) {
                if (descriptionObject.getDescription() != null)
                    description = descriptionObject.getDescription();
            }

            if (description == null)
                description = tt.getDescription();
        }

        txtTreatmentType.setText(description);

        // Requires the batch to have a non-null creation date.
        dfCreationDate.setDate(new Date(batch.getCreationDate().getTime()));

        /* If treatment is set, the first row shows the treatment type and the second row the quantity,
         *  otherwise the first row shows the quantity
         */
        int row = 1;
        // row++ is applied only after a date is placed, so with a treatment type the grid is row 1
        // treatment/creation date, row 2 quantity/completion date, row 3 wash cycle; without one
        // it is row 1 quantity/creation date and row 2 wash cycle/completion date, the wash cycle
        // appearing only when its setting is above 0.
        if (batch.getTreatmentType() != null) {
            mainPanel.addComponent(lblTreatmentType, row, 1);
            mainPanel.addComponent(txtTreatmentType, row, 2);
        } else {
            mainPanel.addComponent(lblQuantity, row, 1);
            mainPanel.addComponent(txtQuantity, row, 2);
        }

        mainPanel.addComponent(lblCreationDate, row, 3);
        mainPanel.addComponent(dfCreationDate, row++, 4);

        if (batch.getTreatmentType() != null) {
            mainPanel.addComponent(lblQuantity, row, 1);
            mainPanel.addComponent(txtQuantity, row, 2);
        } else if (systemSettingWashCycleNUmber > 0) {
            mainPanel.addComponent(lblWashCycleNumber, row, 1);
            mainPanel.addComponent(txtWashCycleNumber, row, 2);
        }

        mainPanel.addComponent(lblCompletionDate, row, 3);
        mainPanel.addComponent(dfCompletionDate, row++, 4);

        // next rows
        if (batch.getTreatmentType() != null && systemSettingWashCycleNUmber > 0) {
            mainPanel.addComponent(lblWashCycleNumber, row, 1);
            mainPanel.addComponent(txtWashCycleNumber, row, 2);
        }

        // Fill panel
        buttonsPanel.add(btnCompleteBatch);
        // When not added, the reject button is still created and still toggled by the wash cycle
        // document.
        if (systemSettingAllowBatchRejection > 0)
            buttonsPanel.add(btnRejectBatch);
        buttonsPanel.add(btnCancel);
    }


    /**
     * Writes the wash cycle number into the batch, then asks the scan manager to complete the
     * batch by ID with the fixed status value 2, the completion field's timestamp and that number;
     * a server error is reported through ExceptionHandler and not rethrown, so the caller disposes
     * the dialog either way.
     */
    private void completeBatch() {

        try {
            // get completion date as selected in dfCompletionDate
            long closingTimestamp = dfCompletionDate.getDate().getTime();

            // get washCycleNumber from txtWashCycleNumber
            String washCycleNumber = txtWashCycleNumber.getText();

            // set washCycleNumber to batch object
            batch.setWashCycleNumber(washCycleNumber);

            // call scanMgr.completeCleanroomBatch with batch ID, status 2, complete date time and wash cycle number
            ProxyAppServer.getInstance().getScanMgr().completeCleanroomBatch
                    (batch.getID(), 2, closingTimestamp, washCycleNumber);

        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }

    }


}
