/*
 * Edits a WashingProcess record: its code and multilingual description, a color, a sort address, a
 * two-option type and, depending on what the server reports, batch-card pieces or a duration in
 * minutes with a table of alternative programs. initialize first asks ProxyAppServer whether the
 * PWBBASIS and CLEANROOMBATCHES modules exist and reads the PRINTBATCHCARDS setting. Those answers
 * decide which widgets are created, and jbInit, mapObjectToScreen and mapScreenToObject check the
 * same flags before touching those widgets. Each of the four persistence methods forwards the
 * current object to the product manager.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WashingProcess;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.button.ChangeColorAdapter;
import obvatia.swing.button.JABSColorChooserButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class JWashingProcess extends JPOCodeMLDescription {

    ABSResourceBundle res;
    protected JLabel lblColor;
    protected JABSStringTextField txtColor;
    protected JABSColorChooserButton btnColorChooser;
    protected JLabel lblSortAddress;
    protected JABSStringTextField txtSortAddress;
    protected JABSFaddingLabel titleSortIndication;
    protected JLabel lblType;
    protected JLabel lblBatchCard;
    protected JABSSpinField sfPieces;
    protected JLabel lblPieces;
    protected ABSRBBtnGroup groupOfButtons;
    protected JLabel lblDuration;
    protected JABSTimeField spnDuration;
    private JTabbedPane tabbedPane;
    AlternativeProgramTable altWashProgramTable;
    private boolean hasPwbBasis;
    /**
     * Left at 0 when reading the setting fails, so the batch-card widgets are then neither created
     * nor used.
     */
    private int ssPrintBatchCard;
    private boolean hasCleanRoom;
    /**
     * Exists only when hasCleanRoom is true. It is reused as scratch space to convert between the
     * duration field's time value and a count of minutes.
     */
    private Calendar cal;

    public JWashingProcess() {
        // A fresh WashingProcess is the current object until one is loaded.
        setCurrentObject(new WashingProcess());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is stored on the object so that later updates and deletes
        // address the new row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, WashingProcess.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), WashingProcess.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        // The superclass copies the code and descriptions first, and this method adds the
        // process-specific fields.
        super.mapScreenToObject(po);
        WashingProcess wp = (WashingProcess) po;
        wp.setColor(btnColorChooser.getHexadecimalColor());
        wp.setSortAddress(txtSortAddress.getText());
        // The radio values are 1 and 2, and the stored type is that value minus one, so Standard
        // is stored as 0 and Rewash as 1. mapObjectToScreen adds the one back.
        wp.setType((byte) (groupOfButtons.getSelectedValue() - 1));
        // sfPieces exists only under this condition, the same one initialize used to create it.
        if (hasPwbBasis && ssPrintBatchCard == 1) {
            wp.setBatchCardPieces(sfPieces.getIntValue());
        }
        if (hasCleanRoom) {
            // duration is stored in minutes
            cal.setTime(spnDuration.getTime());
            // Hours and minutes of the field become total minutes. For example, 01:30 gives 1 * 60
            // + 30 = 90.
            wp.setDuration(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
            // The alternative programs are copied from the table only when clean-room batches are
            // enabled. Otherwise they are left as they are on the object.
            wp.setAllAlternativeWashingProcess(altWashProgramTable.getTableModel().getDataArray());
        } else {
            // Without the clean-room module the duration is always saved as 0.
            wp.setDuration(0);
        }
    }

    protected void mapObjectToScreen(PersistentObject po) {
        super.mapObjectToScreen(po);
        WashingProcess wp = (WashingProcess) po;
        // A null or empty color falls back to the panel background, so the swatch has no color of
        // its own.
        if (wp.getColor() != null && !wp.getColor().equals("")) {
            btnColorChooser.setHexadecimalColor(wp.getColor());
        } else {
            btnColorChooser.setColor(getBackground());
        }
        // txtColor serves as a read-only swatch whose background shows the chosen color.
        txtColor.setBackground(btnColorChooser.getColor());
        txtColor.setEditable(false);
        txtSortAddress.setText(wp.getSortAddress());
        // Access level 1 disables only the color button. The other fields are not changed here.
        if (getAccessLevel() == 1) {
            btnColorChooser.setEnabled(false);
        }
        // Adds back the one subtracted in mapScreenToObject, so a stored 0 selects radio value 1.
        groupOfButtons.setSelectedValue(wp.getType() + 1);
        // The type buttons are enabled in every mode except 2 and 3.
        if (getMode() != 2 && getMode() != 3) {
            groupOfButtons.setEnabled(true);
        } else {
            groupOfButtons.setEnabled(false);
        }
        if (hasPwbBasis && ssPrintBatchCard == 1) {
            sfPieces.setIntValue(wp.getBatchCardPieces());
        }
        if (hasCleanRoom) {
            // Modes 1 and 6 reset the field to 00:00 and modes 2 and 4 show the stored minutes. In
            // any other mode the field keeps its current value.
            if (getMode() == 1 || getMode() == 6) {
                cal.set(Calendar.YEAR, 1900);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                spnDuration.setTime(new java.sql.Time(cal.getTime().getTime()));
            } else if (getMode() == 2 || getMode() == 4) {
                // Splits stored minutes into hours and minutes. For example, 90 gives hrs 1 and
                // min 30, which shows as 01:30.
                int min = wp.getDuration() % 60;
                int hrs = wp.getDuration() / 60;

                cal.set(Calendar.HOUR_OF_DAY, hrs);
                cal.set(Calendar.MINUTE, min);

                spnDuration.setTime(new java.sql.Time(cal.getTime().getTime()));
            }
            // The alternative-program table is refilled from the object in every mode once
            // clean-room batches are enabled.
            altWashProgramTable.populate(wp.getAllAlternativeWashingProcess());
        }
    }

    /**
     * Initialize the components.
     */
    @Override
    protected void initialize() {
        // Runs first so the inherited code, description and descriptionsGrid widgets exist before
        // jbInit places them.
        super.initialize();
        res = ABSResourceBundle.getBundle("WashingProcess_Res");
        // Reset before the call, so a failed lookup leaves the module treated as absent. The same
        // applies to hasCleanRoom below.
        hasPwbBasis = false;
        try {
            hasPwbBasis = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "PWBBASIS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            ssPrintBatchCard = ProxyAppServer.getInstance().getIntegerSettingValue("PRINTBATCHCARDS");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        hasCleanRoom = false;
        try {
            hasCleanRoom = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "CLEANROOMBATCHES");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
        }
        titleSortIndication = new JABSFaddingLabel();
        titleSortIndication.setText(res.getString("titleSortIndication_Text"));
        lblColor = new JLabel();
        lblColor.setText(res.getString("lblColor_Text"));
        txtColor = new JABSStringTextField();
        txtColor.setNoOfChars(6);
        txtColor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtColor.setText("");
        lblColor.setLabelFor(txtColor);
        // Any color change marks the form as changed and repaints the swatch immediately.
        btnColorChooser = new JABSColorChooserButton(false, this);
        btnColorChooser.setPreferredSize(ABSGridBagPanel.DIMENSION_30);
        btnColorChooser.addChangeColorListener(
                new ChangeColorAdapter() {

                    public void colorChanged() {
                        setSomethingChanged(true);
                        txtColor.setBackground(btnColorChooser.getColor());
                    }
                }
        );
        lblSortAddress = new JLabel();
        lblSortAddress.setText(res.getString("lblSortAddress"));
        txtSortAddress = new JABSStringTextField();
        txtSortAddress.setNoOfChars(6);
        txtSortAddress.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSortAddress.setLabelFor(txtSortAddress);
        lblType = new JLabel();
        lblType.setText(res.getString("Type"));
        // The batch-card widgets are created only under this condition, and every later use checks
        // the same condition.
        if (hasPwbBasis && ssPrintBatchCard == 1) {
            lblBatchCard = new JLabel();
            lblBatchCard.setText(res.getString("lblBatchCard"));
            sfPieces = new JABSSpinField();
            // Pieces are limited to the range 0 to 9999.
            sfPieces.setMinMaxValues(0, 9999);
            sfPieces.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            lblPieces = new JLabel();
            lblPieces.setText(res.getString("lblPieces"));
        }
        // This must come after res is loaded, because WashRBBtnGroup reads its option texts from
        // res.
        groupOfButtons = new WashRBBtnGroup().createABSRBBtnGroup();
        if (hasCleanRoom) {
            // The calendar is fixed to 1 January 1900 at 00:00:00, so only its hour and minute
            // ever change. That gives the duration field a starting value of 00:00.
            cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 1900);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            lblDuration = new JLabel();
            lblDuration.setText(res.getString("lblDuration"));
            spnDuration = new JABSTimeField();
            spnDuration.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            spnDuration.setFormat("HH:mm");
            spnDuration.setStepHour(0);
            spnDuration.setStepMinute(1);
            spnDuration.setTime(new java.sql.Time(cal.getTime().getTime()));
            lblDuration.setLabelFor(spnDuration);

            // The table is passed this form, and it is built only when clean-room batches are
            // enabled, like the duration field.
            altWashProgramTable = new AlternativeProgramTable(this);
            altWashProgramTable.setPreferredSize(new Dimension(400, 300));
        }
    }

    protected void jbInit() {
        this.initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // line is used for a row and then moved on by the post-increment on the last component of
        // that row. Optional rows therefore push later rows down without leaving gaps.
        int line = 1;
        gridBagPanel.addComponent(lblCode, line, 1);
        gridBagPanel.addComponent(txtCode, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addComponent(txtDescription, line++, 2, 4, 1);
        if (hasCleanRoom) {
            gridBagPanel.addComponent(lblDuration, line, 1);
            gridBagPanel.addComponent(spnDuration, line++, 2, 4, 1);
        }
        gridBagPanel.addComponent(lblType, line, 1);
        gridBagPanel.addComponent(groupOfButtons.getRBButton(1), line++, 2, 4, 1);
        gridBagPanel.addComponent(groupOfButtons.getRBButton(2), line++, 2, 4, 1);
        if (hasPwbBasis && ssPrintBatchCard == 1) {
            gridBagPanel.addComponent(lblBatchCard, line, 1);
            gridBagPanel.addComponent(sfPieces, line, 2, 1, 1);
            gridBagPanel.addComponent(lblPieces, line++, 3, 1, 1);
        }
        gridBagPanel.addFilledComponent(titleSortIndication, line++, 1, 5, 1, 2);
        gridBagPanel.addComponent(lblColor, line, 1);
        gridBagPanel.addComponent(txtColor, line, 2, 1, 1);
        gridBagPanel.addComponent(btnColorChooser, line++, 3, 1, 1);
        gridBagPanel.addComponent(lblSortAddress, line, 1);
        gridBagPanel.addComponent(txtSortAddress, line++, 2, 1, 1);
        //Lets create the tab pane
        tabbedPane = new JTabbedPane();
        // The tabbed pane is always added, but each tab is optional, so it can end up with no
        // tabs.
        if (hasCleanRoom) {
            JPanel panelAltPrograms = new JPanel(new BorderLayout());
            panelAltPrograms.add(altWashProgramTable, BorderLayout.CENTER);
            tabbedPane.addTab(res.getString("tabAlternativePrograms"), panelAltPrograms);
        }

        // Foreign descriptions get a tab only when more than one language is configured.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            JPanel panelLang = new JPanel(new BorderLayout());
            panelLang.add(descriptionsGrid, BorderLayout.CENTER);
            tabbedPane.addTab(res.getString("titleForeign_descriptions"), panelLang);
        }
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.NORTH);
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Supplies the two radio options, with values 1 and 2 and texts from the outer form's resource
     * bundle.
     */
    private class WashRBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * Constructor for the RBBtnGroup object
         */
        WashRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            //button0
            optionValues[0] = 1;
            optionText[0] = JWashingProcess.this.res.getString("typeStandard");
            //button1
            optionValues[1] = 2;
            optionText[1] = JWashingProcess.this.res.getString("typeRewash");
        }
    }
}
