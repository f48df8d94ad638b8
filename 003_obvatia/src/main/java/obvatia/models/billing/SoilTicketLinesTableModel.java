/*
 * Adapts a list of soil lines (SoilLine rows, some SoilTicketLine and some SoilCountLine) into a
 * 28-column Swing table model for soil count entry. The constructor reads plant and system
 * settings from ProxyAppServer. readSystemSettings loads the customer reject, shortage and count
 * settings later: right away for consumption points, otherwise on the first getColumnCount call.
 * Those settings decide which column indexes are editable. getValueAt turns line fields into
 * display values, showing -999 and many zero values as empty cells. setValueAt checks a typed
 * value against inventory, deviation, batch weight and negative-total rules, showing dialogs,
 * before it writes the value to the line and marks the model edited.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.customer.CustomerCode;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.billing.SoilTicketLinesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSBackColoredRowTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SoilTicketLinesTableModel extends ABSPOTableModel implements IABSBackColoredRowTableModel {

    /**
     * The bundle supplies labels and messages; it is transient, so getColumnName reloads it if it
     * is null.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
    /**
     * When true and CHECKOVERINVWHENSOIL is off, setValueAt asks for confirmation when a ticket
     * line's projected total exceeds its inventory.
     */
    private boolean settingShowOverInventoryMsg;
    private JPanel panel;
    /**
     * countMode and settingRead together cache COUNTMODE, which isNewCountMode fetches on its
     * first call.
     */
    private int countMode;
    private boolean settingRead = false;
    /**
     * True when the company short name equals the BDE customer code, ignoring case; this turns on
     * the variation check in setValueAt.
     */
    private boolean isBDE;
    /**
     * The three customer recording flags stay false until readSystemSettings runs, which keeps
     * columns 17 to 22 hidden and blank.
     */
    private boolean recordCustomerShortages = false;
    private boolean recordCustomerRejects = false;
    private boolean recordCustomerCounts = false;
    /**
     * Guards readSystemSettings so the server is queried only once per model.
     */
    private boolean systemSettingRead = false;
    /**
     * getValueAt, getColumnName and getColumnClass handle indexes 0 to 27, which matches this
     * count.
     */
    private static final int NO_COLUMNS = 28;
    /**
     * Editable column indexes for typed customer rejects, shortages and counts; -1 never equals a
     * real column, so these stay read-only until readSystemSettings sets them to 17, 19 and 21.
     */
    public int colEditRejected = -1;
    public int colEditShortage = -1;
    public int colEditCustomer = -1;
    /**
     * The loss columns 8 and 9 are shown only when both this setting and hasModuleSoilCountLoss
     * are true.
     */
    private boolean settingSoilCountLoss;
    private boolean hasModuleSoilCountLoss;
    /**
     * Read from an integer setting; only the value 1 turns on the hard over-inventory check in
     * setValueAt.
     */
    private boolean settingCheckOverInvWhenSoil = false;
    /**
     * Percentage of inventory at or above which setValueAt asks for confirmation while
     * CHECKOVERINVWHENSOIL is on; it stays 0.0 if the read fails.
     */
    private double settingSoilDeviationPercentage;
    /**
     * AUTOSOIL value, 0 on failure; together with isDefaultAutoSoilSystemSetting it decides
     * whether column 23 is shown and filled.
     */
    private int autoSoilSystemSetting;
    private boolean isDefaultAutoSoilSystemSetting;
    /**
     * Stays -1 if the read fails; 0 hides column 16, and 2 shows circulating inventory for every
     * SoilCountLine.
     */
    private int settingSoilCountCirc = -1;
    private boolean forConsPoint;
    /**
     * Batch weights for the column 4 check: getNumber is the maximum, getNumber2 the current
     * weight, and getID is passed to the batch content query.
     */
    private DTODouble maxAndCurrentWeight;
    /**
     * The tolerance fields are read only when the cleanroom batches module is present; otherwise
     * they keep 0 and null, so the weight limit has no tolerance.
     */
    private int batchToleranceRule;
    private int batchTolerancePercentage;
    private String weightUnit;
    private boolean hasCleanroomBatchesModule;
    /**
     * Passed to the batch content query and chooses which error message a too-large negative count
     * shows.
     */
    private String customerContainer;

    /**
     * Each setting is read in its own try block, so one failing read does not stop the others.
     * Some failures show a dialog and others are only logged, and the field keeps its default
     * value.
     */
    public SoilTicketLinesTableModel(boolean forConsPoint, DTODouble maxAndCurrentWeight) {
        super();
        try {
            settingShowOverInventoryMsg = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWOVERINVENTORYMSG");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
        }
        try {
            settingSoilCountLoss = ProxyAppServer.getInstance().getBooleanSettingValue("SOILCOUNTLOSS");
        } catch (Exception ex) {
            settingSoilCountLoss = false;
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrSettingSoilCount"));
        }
        isBDE = false;
        try {
            // Calling equalsIgnoreCase on the constant code gives false, not an exception, when
            // the server returns a null name.
            isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            hasModuleSoilCountLoss = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SOILCOUNTLOSS");
        } catch (Exception ex) {
            hasModuleSoilCountLoss = false;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }

        try {
            // Only an integer value of exactly 1 counts as enabled.
            settingCheckOverInvWhenSoil = ProxyAppServer.getInstance().getIntegerSettingValue("CHECKOVERINVWHENSOIL") == 1 ? true : false;
        } catch (Exception ex) {
            settingCheckOverInvWhenSoil = false;
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
        }
        try {
            settingSoilDeviationPercentage = ProxyAppServer.getInstance().getFloatSettingValue("SOILDEVIATIONPERCENTAGE").doubleValue();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
        }
        autoSoilSystemSetting = 0;
        try {
            autoSoilSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOSOIL");
        } catch (Exception ex) {
            autoSoilSystemSetting = 0;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        isDefaultAutoSoilSystemSetting = false;
        try {
            isDefaultAutoSoilSystemSetting = ProxyAppServer.getInstance().isSettingUsedAsDefault("AUTOSOIL");
        } catch (Exception ex) {
            isDefaultAutoSoilSystemSetting = false;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        try {
            settingSoilCountCirc = ProxyAppServer.getInstance().getIntegerSettingValue("SOILCOUNTCIRC");
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_retrieve"));
        }
        try {
            // This must be read before the readSystemSettings call below, because that method uses
            // it to decide whether to load the batch tolerance settings.
            hasCleanroomBatchesModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        this.forConsPoint = forConsPoint;
        this.maxAndCurrentWeight = maxAndCurrentWeight;
        // Consumption point models load customer settings now; other models load them on the first
        // getColumnCount call.
        if (forConsPoint) {
            readSystemSettings();
        }
    }

    /**
     * Unlike the constructor, no exception from these server reads is caught here.
     * systemSettingRead is set only after the three customer reads succeed, so a failure there is
     * retried on the next call.
     */
    private void readSystemSettings() {
        if (!this.systemSettingRead) {
            this.recordCustomerRejects = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERREJECTS");
            this.recordCustomerShortages = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERSHORTAGES");
            this.recordCustomerCounts = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDCUSTOMERCOUNTS");
            systemSettingRead = true;
            // Only the typed columns 17, 19 and 21 become editable; the total columns 18, 20 and
            // 22 stay read-only.
            if (recordCustomerRejects) {
                colEditRejected = 17;
            }
            if (recordCustomerShortages) {
                colEditShortage = 19;
            }
            if (recordCustomerCounts) {
                colEditCustomer = 21;
            }
            if (hasCleanroomBatchesModule) {
                batchToleranceRule = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHTOLERANCERULE");
                // Rule 2 uses zero tolerance and no unit. Any other rule reads the percentage and
                // unit; for example, 10 percent on a 500 maximum allows up to 550.
                if (batchToleranceRule == 2) {
                    batchTolerancePercentage = 0;
                    weightUnit = null;
                } else {
                    batchTolerancePercentage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHTOLERANCEPERCENTAGE");
                    weightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
                }
            }
        }
    }

    /**
     * The panel is the parent for every dialog shown by setValueAt, and it is passed to
     * exceededVariationAmount.
     */
    public void setParentPanel(JPanel panel) {
        this.panel = panel;
    }

    /**
     * Every row object must be a SoilLine. Ticket-only columns return null for other subtypes, and
     * several numeric columns return null for 0 or -999 so the cell stays blank.
     */
    @Override
    public Object getValueAt(int row, int col) {
        SoilLine soilLine = (SoilLine) getObjectAt(row);

        switch (col) {
            case 0:
                // Only ticket lines have an invoice line number.
                return soilLine instanceof SoilTicketLine ? ((SoilTicketLine) soilLine).getInvoiceLineNumber() : null;
            case 1:
                return soilLine.getProduct().getCode();

            case 2:
                return soilLine.getSizeDefinition().getCode();

            case 3:
                // A missing description in the current language ends as a NullPointerException
                // here, which is shown as an empty string.
                try {
                    return (soilLine.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                } catch (NullPointerException ex) {
                    return "";
                }

            case 4:
                // A counted value of -999 is blank unless setValueAt marked the line special
                // because -999 was typed; then -999 is shown.
                if (soilLine.isSpecialVal() == false) {
                    if (soilLine.getCounted() == -999) {
                        return null;
                    }
                }
                return soilLine.getCounted();

            case 5:
                // Sums the keypad, light-frame and converted counts and skips each part equal to
                // -999. For example, 5, -999 and 3 give 8; all three at -999 give a blank cell.
                if (soilLine.getCountKeyPad() == -999 && soilLine.getCountLightFrame() == -999
                        && soilLine.getCountConverted() == -999) {
                    return null;
                } else {
                    int quantity = 0;
                    if (soilLine.getCountKeyPad() != -999) {
                        quantity += soilLine.getCountKeyPad();
                    }
                    if (soilLine.getCountLightFrame() != -999) {
                        quantity += soilLine.getCountLightFrame();
                    }
                    if (soilLine.getCountConverted() != -999) {
                        quantity += soilLine.getCountConverted();
                    }
                    return quantity;
                }
            case 6:
                // Columns 6 to 9 show a zero amount as an empty cell.
                if (soilLine.getAbused() == 0) {
                    return null;
                }
                return soilLine.getAbused();

            case 7:
                if (soilLine.getCountAbused() == 0) {
                    return null;
                }
                return soilLine.getCountAbused();

            case 8:
                if (soilLine.getLoss() == 0) {
                    return null;
                }
                return soilLine.getLoss();
            case 9:
                if (soilLine.getCountLoss() == 0) {
                    return null;
                }
                return soilLine.getCountLoss();

            case 10:
                try {
                    return soilLine.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (NullPointerException ex) {
                    return "";
                }

            case 11:
                return soilLine.getFinishingMethod().getCode();

            case 12:
                try {
                    return soilLine.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                } catch (NullPointerException ex) {
                    return "";
                }

            case 13:
                return ProxyAppServer.getInstance().getSysUserName(soilLine.getSystemUserID());

            case 14:
                return soilLine.getTimestamp();

            case 15:
                return soilLine instanceof SoilTicketLine ? ((SoilTicketLine) soilLine).getInventory() : null;

            case 16:
                // Circulating inventory appears only for SoilCountLine rows, either when
                // SOILCOUNTCIRC is 2 or when the line's plpc has billing method 3 and inventory
                // billing type 0; ticket lines are always blank here.
                if (soilLine.getCirculatingInventory() == -999) {
                    return null;
                }
                if ((soilLine instanceof SoilCountLine && settingSoilCountCirc == 2)
                        || (soilLine instanceof SoilCountLine && ((SoilCountLine) soilLine).getPlpc() != null && ((SoilCountLine) soilLine).getPlpc().getBillingMethod() == 3
                        && ((SoilCountLine) soilLine).getPlpc().getInventoryBillingType() == 0)) {
                    return soilLine.getCirculatingInventory();
                } else {
                    return null;
                }
            case 17:
                // In count mode 1 the typed columns are blank, because setValueAt adds each typed
                // amount straight into the total; the total columns always show non-zero totals
                // while the flag is on.
                if (recordCustomerRejects) {
                    return isNewCountMode() ? null : validate(soilLine.getRejectedTyped());
                } else {
                    return null;
                }
            case 18:
                if (recordCustomerRejects) {
                    return validate(soilLine.getCountRejected());
                } else {
                    return null;
                }
            case 19:
                if (recordCustomerShortages) {
                    return isNewCountMode() ? null : validate(soilLine.getShortageTyped());
                } else {
                    return null;
                }

            case 20:
                if (recordCustomerShortages) {
                    return validate(soilLine.getCountShortage());
                } else {
                    return null;
                }
            case 21:
                if (recordCustomerCounts) {
                    return isNewCountMode() ? null : validate(soilLine.getCustomerTyped());
                } else {
                    return null;
                }
            case 22:
                if (recordCustomerCounts) {
                    return validate(soilLine.getCountCustomer());
                } else {
                    return null;
                }
            case 23:
                // Blank when AUTOSOIL is 0 and not used as a default. Otherwise ticket lines show
                // their auto-soil quantity with -999 shown as 0, and other lines are blank.
                if (autoSoilSystemSetting == 0 && !(autoSoilSystemSetting == 0 && isDefaultAutoSoilSystemSetting)) {
                    return null;
                } else if (soilLine instanceof SoilTicketLine) {
                    return ((SoilTicketLine) soilLine).getAutoSoilQuantity() != -999 ? ((SoilTicketLine) soilLine).getAutoSoilQuantity() : 0;
                }
                return null;
            case 24:
                // Columns 24 to 26 come from the product's color and parent product and are null
                // when those are absent.
                return soilLine.getProduct().getColor() != null ? soilLine.getProduct().getColor().getCode() : null; //product color code
            case 25:
                return soilLine.getProduct().getParentProduct() != null ? soilLine.getProduct().getParentProduct().getCode() : null; //parent product code
            case 26:
                return soilLine.getProduct().getParentProduct() != null ? soilLine.getProduct().getParentProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null; //parent product description
            case 27:
                return soilLine.getCountInCurrentBatchQty();

            default:
                return null;
        }
    }

    /**
     * Turns 0 into null so zero amounts show as empty cells; this is not a range check.
     */
    private Integer validate(int qty) {
        if (qty != 0) {
            return qty;
        } else {
            return null;
        }
    }

    /**
     * COUNTMODE is fetched only on the first call. settingRead is set even after a failure, so
     * countMode then stays 0 and this keeps returning false without retrying. Only the value 1
     * counts as the new count mode.
     */
    private boolean isNewCountMode() {
        if (!settingRead) {
            try {
                countMode = ProxyAppServer.getInstance().getIntegerSettingValue("COUNTMODE");
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            settingRead = true;
        }
        return (countMode == 1);
    }

    /**
     * Edits from the table come in here with fromValidator false, so the negative-total checks
     * apply.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        setValueAt(value, row, col, false);
    }

    /**
     * A non-null value must be an Integer because it is cast directly. fromValidator true skips
     * only the negative-total dialogs; all other checks still run.
     */
    public void setValueAt(Object value, int row, int col, boolean fromValidator) {
        SoilLine soilLine = (SoilLine) getObjectAt(row);
        if (value != null) {
            // A typed -999 marks the line special, so getValueAt shows -999 in column 4 instead of
            // a blank cell.
            if (((Integer) value) == -999) {
                soilLine.setSpecialVal(true);
            }
            // In count mode 1, a typed customer amount is added to both the typed and the total
            // field right away. For example, typed 2 and total 5 with 3 entered become 5 and 8.
            if (col == colEditRejected) {
                int valueTyped = (Integer) value;
                if (isNewCountMode()) {
                    soilLine.setRejectedTyped(soilLine.getRejectedTyped() + valueTyped);
                    soilLine.setCountRejected(soilLine.getCountRejected() + valueTyped);
                    updateObject(row, soilLine);
                }
            } else if (col == colEditShortage) {
                int valueTyped = (Integer) value;
                if (isNewCountMode()) {
                    soilLine.setShortageTyped(soilLine.getShortageTyped() + valueTyped);
                    soilLine.setCountShortage(soilLine.getCountShortage() + valueTyped);
                    updateObject(row, soilLine);
                }
            } else if (col == colEditCustomer) {
                int valueTyped = (Integer) value;
                if (isNewCountMode()) {
                    soilLine.setCustomerTyped(soilLine.getCustomerTyped() + valueTyped);
                    soilLine.setCountCustomer(soilLine.getCountCustomer() + valueTyped);
                    updateObject(row, soilLine);
                }
            }
        }
        // In count mode 1, non-ticket lines pass the value to the base class without the checks
        // below; all other lines go through the validation chain.
        if (isNewCountMode() && !(soilLine instanceof SoilTicketLine)) {
            super.setValueAt(value, row, col);
        } else {
            // A null value changes nothing in this branch.
            if (value == null) {
                return;
            }
            // An unchanged value returns early, so no dialog is shown and the model is not marked
            // edited; counted is compared only while the line is not special.
            if (col == 4 && soilLine.isSpecialVal() == false) {
                if (soilLine.getCounted() == ((Integer) value)) {
                    return;
                }
            }
            if (col == 6) {
                if (soilLine.getAbused() == ((Integer) value)) {
                    return;
                }
            }
            if (col == 8) {
                if (soilLine.getLoss() == ((Integer) value)) {
                    return;
                }
            }

            //only BDE performs factor validation
            if (isBDE) {
                // When exceededVariationAmount returns true, the edit is dropped.
                if (SoilTicketLinesTable.exceededVariationAmount(panel, soilLine, value)) {
                    return;
                }
            }

            // This is the soft check. It runs only when the hard check is off and the message
            // setting is on, and a negative inventory skips the prompt.
            if (settingCheckOverInvWhenSoil == false && settingShowOverInventoryMsg) {
                // The projected total adds the keypad count, counted, total abused, abused, total
                // loss and loss, plus the new value. It leaves out the current value of the column
                // being edited (4, 6 or 8) so that value is replaced, and treats -999 parts as 0.
                // For example, keypad 10 and counted 4 with 6 typed into column 4 gives 16.
                if (soilLine instanceof SoilTicketLine) {
                    //calculate the new values that will be set
                    int quantity = (soilLine.getCountKeyPad() == -999 ? 0 : soilLine.getCountKeyPad())
                            + (soilLine.getCounted() == -999 || col == 4 ? 0 : soilLine.getCounted())
                            + soilLine.getCountAbused()
                            + (soilLine.getAbused() == -999 || col == 6 ? 0 : soilLine.getAbused())
                            + ((Integer) value) + (soilLine.getCountLoss() == -999 ? 0 : soilLine.getCountLoss())
                            + (soilLine.getLoss() == -999 || col == 8 ? 0 : soilLine.getLoss());

                    if (((SoilTicketLine) soilLine).getInventory() >= 0
                            && quantity > ((SoilTicketLine) soilLine).getInventory()) {
                        // Only NO cancels the edit; YES or closing the dialog lets it continue.
                        int option = JOptionPane.showConfirmDialog(panel,
                                res.getString("msgTotal_count_of") + " " + quantity + " "
                                + res.getString("for") + " " + soilLine.getProduct().getCode()
                                + res.getString("size") + " " + soilLine.getSizeDefinition().getCode() + " "
                                + res.getString("msgexceeds_the_inventory") + " " + ((SoilTicketLine) soilLine).getInventory()
                                + res.getString("msgAre_you_sure_you"),
                                res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                        if (option == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                }
            }
            /*
             With the "CHECKOVERINVWHENSOIL" system setting, a total soil count over the inventory is not allowed,
             and if the total soil count is over the deviation percentage setting,
             the system asks for confirmation
             */
            if (settingCheckOverInvWhenSoil && soilLine instanceof SoilTicketLine && ((SoilTicketLine) soilLine).getBillingMethodPlpc() != 4) {
                //calculate the new values that will be set
                int quantity = (soilLine.getCountKeyPad() == -999 ? 0 : soilLine.getCountKeyPad())
                        + (soilLine.getCounted() == -999 || col == 4 ? 0 : soilLine.getCounted())
                        + soilLine.getCountAbused()
                        + (soilLine.getAbused() == -999 || col == 6 ? 0 : soilLine.getAbused())
                        + ((Integer) value) + (soilLine.getCountLoss() == -999 ? 0 : soilLine.getCountLoss())
                        + (soilLine.getLoss() == -999 || col == 8 ? 0 : soilLine.getLoss());

                // Lines with plpc billing method 4 skip this hard check. A total over inventory is
                // refused. Otherwise, quantity times 100 divided by inventory at or above the
                // deviation setting asks for confirmation; for example, 45 of 50 is 90, which
                // prompts at a setting of 80.
                if (quantity > ((SoilTicketLine) soilLine).getInventory()) {
                    JOptionPane.showMessageDialog(panel, res.getString("msgTotal_soil_count_can_never_exceed_inv"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return;
                } else if (quantity > 0 && ((SoilTicketLine) soilLine).getInventory() > 0
                        && (double) (quantity * 100) / ((SoilTicketLine) soilLine).getInventory() >= settingSoilDeviationPercentage) {

                    int option = JOptionPane.showConfirmDialog(
                            panel, res.getString("msgSoil_count_exceeds_deviation") + res.getString("msgAre_you_sure_you"),
                            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                    if (option == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }

            // The total count adds the new value to the keypad, converted and light-frame counts,
            // skipping -999 parts; a negative total is refused unless the call comes from the
            // validator.
            if ((col == 4)) {
                int totalCountAmount = (Integer) value;
                if (soilLine.getCountKeyPad() != -999) {
                    totalCountAmount += soilLine.getCountKeyPad();
                }
                if (soilLine.getCountConverted() != -999) {
                    totalCountAmount += soilLine.getCountConverted();
                }
                if (soilLine.getCountLightFrame() != -999) {
                    totalCountAmount += soilLine.getCountLightFrame();
                }

                if (totalCountAmount < 0 && !fromValidator) {
                    JOptionPane.showMessageDialog(panel, res.getString("msgTotal_count_amount"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The batch checks apply only to count lines that have a plpc while batch weights
                // are set.
                if (soilLine instanceof SoilCountLine && maxAndCurrentWeight != null && ((SoilCountLine) soilLine).getPlpc() != null) {
                    try {
                        // A negative correction may not take more than the batch content holds for
                        // this line. For example, content 4 with -6 typed gives -2 and is refused.
                        if (((Integer) value) < 0) {
                            int quantityFromBatchContent = ProxyAppServer.getInstance().getOrsMgr().getQuantityForSoilCountLine(maxAndCurrentWeight.getID(), (SoilCountLine) soilLine, customerContainer);
                            if (quantityFromBatchContent + ((Integer) value) < 0) {
                                String message = ABSUtil.isEmpty(customerContainer) ? res.getString("msgTotal_count_amount_per_batch1") : res.getString("msgTotal_count_amount_per_batch3");
                                message += "\n" + res.getString("msgTotal_count_amount_per_batch2") + " " + quantityFromBatchContent + ".";
                                JOptionPane.showMessageDialog(panel, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    } catch (ServerArchipelException ex) {
                        ExceptionHandler.handle(ex);
                        return;
                    }
                    // The items added are the new counted value minus the current one, with -999
                    // as 0. For example, current weight 400, soil weight 2.5 and counted 10 to 60
                    // add 125 for a new weight of 525.
                    long numberOfItemsAdded = ((Integer) value) - (soilLine.getCounted() == -999 ? 0 : soilLine.getCounted());
                    double newWeight = maxAndCurrentWeight.getNumber2() +
                            ((numberOfItemsAdded) * (((SoilCountLine) soilLine).getPlpc().getSoilWeight()));
                    // Dividing by 100.0 avoids integer division of the int percentage; with
                    // maximum 500 and 10 percent, the limit is 550.
                    double maxWeightInclTolerance = maxAndCurrentWeight.getNumber() * (1 + (batchTolerancePercentage / 100.0));
                    if (newWeight > maxWeightInclTolerance) {
                        String message = batchToleranceRule == 2 ? res.getString("msgMaximumWeightExceeded") : res.getString("msgMaximumWeightExceededInclTolerance");
                        JOptionPane.showMessageDialog(panel, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return;
                    } else if (batchToleranceRule == 1 && newWeight > maxAndCurrentWeight.getNumber() && newWeight < maxWeightInclTolerance) {
                        double remainingTolerance = maxWeightInclTolerance - newWeight;
                        String message = res.getString("msgMaximumWeightExceededRemainingTolerance") + " " + remainingTolerance + (weightUnit != null ? " " + weightUnit : "");
                        int option = JOptionPane.showConfirmDialog(panel, message, res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                        if (option == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                }
                // Counted is stored only after every check above has passed.
                soilLine.setCounted((Integer) value);
            }
            if (col == 6) {
                // The abused entry plus the total abused must not go below zero.
                if (soilLine.getCountAbused() + ((Integer) value) < 0 && !fromValidator) {
                    JOptionPane.showMessageDialog(panel, res.getString("msgTotal_abused_amount"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                soilLine.setAbused((Integer) value);
            }
            if (col == 8) {
                if (soilLine.getCountLoss() + ((Integer) value) < 0 && !fromValidator) {
                    JOptionPane.showMessageDialog(panel, res.getString("msgTotal_loss_amount"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                soilLine.setLoss((Integer) value);
            }
            // For the customer columns, the total plus the typed value must not go below zero
            // before the typed value is stored; these checks never match while the column index is
            // -1.
            if (col == colEditRejected) {
                if (soilLine.getCountRejected() + ((Integer) value) < 0 && !fromValidator) {
                    value = null;
                    JOptionPane.showMessageDialog(panel, res.getString("lblTotalRejects") + " " + res.getString("shouldHave"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                soilLine.setRejectedTyped((Integer) value);
            }


            if (col == colEditShortage) {
                if (soilLine.getCountShortage() + ((Integer) value) < 0 && !fromValidator) {
                    value = null;
                    JOptionPane.showMessageDialog(panel, res.getString("lblTotalShortages") + " " + res.getString("shouldHave"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                soilLine.setShortageTyped((Integer) value);
            }
            if (col == colEditCustomer) {
                if (soilLine.getCountCustomer() + ((Integer) value) < 0 && !fromValidator) {
                    value = null;
                    JOptionPane.showMessageDialog(panel, res.getString("lblTotalCustomerCounts") + " " + res.getString("shouldHave"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                soilLine.setCustomerTyped((Integer) value);
            }
            // The changed line goes back through updateObject and the model is flagged as edited;
            // every earlier return leaves both untouched.
            updateObject(row, soilLine);
            isAnythingEdited = true;
        }
    }

    /**
     * Only counted, abused, loss and the enabled customer typed columns can be edited, and the row
     * plays no part in this.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col != 4 && col != 6 && col != 8 && col != colEditRejected
                && col != colEditShortage && col != colEditCustomer) {
            return false;
        }
        return true;
    }

    /**
     * Asking for the column count is what loads the customer settings for models that were not
     * built for a consumption point; the count itself is always 28.
     */
    @Override
    public int getColumnCount() {
        this.readSystemSettings();
        return NO_COLUMNS;
    }

    @Override
    public String getColumnName(int col) {
        // The transient bundle is null after deserialization, so it is reloaded here before the
        // labels are read.
        if (res == null) {
            res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
        }
        switch (col) {
            case 0:
                return res.getString("lblLine_");
            case 1:
                return res.getString("lblProduct");
            case 2:
                return res.getString("lblSize");
            case 3:
                return res.getString("lblDescription");
            case 4:
                return res.getString("lblCounted");
            case 5:
                return res.getString("lblTotal_counted");
            case 6:
                return res.getString("lblAbused");
            case 7:
                return res.getString("lblTotal_abused");
            case 8:
                return res.getString("lblLoss");
            case 9:
                return res.getString("lblTotal_loss");
            case 10:
                return res.getString("lblSize_description");
            case 11:
                return res.getString("lblFinishing_method_code");
            case 12:
                return res.getString("lblFinishing_method");
            case 13:
                return res.getString("lblSystem_user");
            case 14:
                return res.getString("lblTimestamp");
            case 15:
                return res.getString("lblInventory");
            case 16:
                return res.getString("lblCircInventory");
            case 17:
                return res.getString("lblRejects");
            case 18:
                return res.getString("lblTotalRejects");
            case 19:
                return res.getString("lblShortages");
            case 20:
                return res.getString("lblTotalShortages");
            case 21:
                return res.getString("lblCustomerCounts");
            case 22:
                return res.getString("lblTotalCustomerCounts");
            case 23:
                return res.getString("lblAutoSoilQuantity");
            case 24:
                return res.getString("lblProductColorCode");
            case 25:
                return res.getString("lblParentProductCode");
            case 26:
                return res.getString("lblParentProductDesc");
            case 27:
                return res.getString("lblCountInCurrentBatchQuantity");
            default:
                return "";
        }
    }

    /**
     * Numeric columns report Integer and column 14 reports Timestamp, so the table renders and
     * edits them by type; all others are String.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return Integer.class;
            case 4:
                return Integer.class;
            case 5:
                return Integer.class;
            case 6:
                return Integer.class;
            case 7:
                return Integer.class;
            case 8:
                return Integer.class;
            case 9:
                return Integer.class;
            case 14:
                return Timestamp.class;
            case 15:
                return Integer.class;
            case 16:
                return Integer.class;
            case 17:
                return Integer.class;
            case 18:
                return Integer.class;
            case 19:
                return Integer.class;
            case 20:
                return Integer.class;
            case 21:
                return Integer.class;
            case 22:
                return Integer.class;
            case 23:
                return Integer.class;
            case 27:
                return Integer.class;
            default:
                return String.class;
        }
    }

    /**
     * No column is bound to a property name.
     */
    @Override
    public String getColumnProperty(int col) {
        return null;
    }

    /**
     * No row gets a custom background.
     */
    @Override
    public Color getBackgroundColorForRow(int modelRow) {
        return null;
    }

    /**
     * Columns not listed here are always shown. The customer columns stay hidden until
     * readSystemSettings has set their flags, and column 16 shows only for consumption points
     * whose SOILCOUNTCIRC is not 0.
     */
    @Override
    public boolean isColumnSuposeToShow(int col) {
        if (col == 8 || col == 9) {
            return hasModuleSoilCountLoss && settingSoilCountLoss;
        } else if (col == 16) {
            if (forConsPoint) {
                return settingSoilCountCirc != 0;
            } else {
                return false;
            }
        } else if (col == 17 || col == 18) {
            return recordCustomerRejects;
        } else if (col == 19 || col == 20) {
            return recordCustomerShortages;
        } else if (col == 21 || col == 22) {
            return recordCustomerCounts;
        } else if (col == 23) {
            return autoSoilSystemSetting != 0 || (autoSoilSystemSetting == 0 && isDefaultAutoSoilSystemSetting);
        }
        return true;
    }

    /**
     * Adds quantity times the plpc soil weight for each count line that has a plpc. The quantity
     * is counted outside count mode 1 and the typed count in mode 1, and -999 or 0 adds nothing;
     * for example, 10 at 2.5 plus 4 at 1.0 gives 29.
     */
    public double getWeightForItemsCountedAndNotProcessed() {
        double weight = 0D;
        if (!ABSUtil.isEmpty(getDataArray())) {
            Iterator it = getDataArray().iterator();
            while (it.hasNext()) {
                SoilLine line = (SoilLine) it.next();
                if (line instanceof SoilCountLine && ((SoilCountLine) line).getPlpc() != null) {
                    int qtyCountedButNotProcessed = 0;
                    if (!isNewCountMode() && (line.getCounted() != -999 && line.getCounted() != 0)) {
                        qtyCountedButNotProcessed = line.getCounted();
                    } else if (isNewCountMode() && (line.getCountedTyped() != -999 && line.getCountedTyped() != 0)) {
                        qtyCountedButNotProcessed = line.getCountedTyped();
                    }
                    weight += ((qtyCountedButNotProcessed) * (((SoilCountLine) line).getPlpc().getSoilWeight()));
                }
            }
        }
        return weight;
    }

    /**
     * Replaces the batch weights used by the column 4 check; null turns that check off.
     */
    public void setMaxAndCurrentWeight(DTODouble maxAndCurrentWeight) {
        this.maxAndCurrentWeight = maxAndCurrentWeight;
    }
    
    /**
     * An empty container selects the first per-batch message in setValueAt, and any other value
     * selects the third.
     */
    public void setCustomerContainer(String customerContainer) {
        this.customerContainer = customerContainer;
    }
}
