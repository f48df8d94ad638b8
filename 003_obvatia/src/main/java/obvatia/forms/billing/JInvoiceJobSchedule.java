/*
 * Provides the Swing form for one invoice job schedule record, which is created, loaded and
 * updated through the billing manager of the application-server proxy. jbInit first reads the
 * plant's module flags and two system settings. It then calls initialize to build the widgets and
 * lays them out in a main panel with an invoice-selections tab, an optional residential-services
 * tab and a history tab. mapObjectToScreen and mapScreenToObject copy values between the
 * InvoiceJobSchedule and the widgets. Listeners on the job combo, the radio groups and the date
 * fields cascade defaults: the chosen job decides the invoice type, the invoice type enables and
 * prefills one set of period dates, and those dates feed the invoice date and the week count. The
 * flags must be known before initialize runs, because they decide which optional widgets are
 * created at all.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>
 * Title: Invoice Job Schedule
 * </p>
 * 
 * <p>
 * Description: Invoice Job Schedule
 * </p>
 */
// {*BEGIN}Default

public class JInvoiceJobSchedule extends JABSPresentationObject {

  /**
   * Shared bundle assigned in initialize; the option models below read it in their constructors,
   * so none of them may be built before initialize has run.
   */
  private static ABSResourceBundle res;

  // Panels
  protected ABSGridBagPanel panelMain;

  protected JLabel lblInvoiceJob;
  /**
   * Selecting a job here drives most defaults on the form: run type, invoice type, the
   * auto-schedule checkbox and the correction checkboxes are all reset by its item listener.
   */
  protected InvoiceJobComboBox cmbInvoiceJob;

  protected JLabel lblProcessingDate;
  /**
   * Source date for the prefilled period dates of invoice types 2 and 3, and checked in
   * validateObject against today.
   */
  protected JABSDateField dfProcessingDate;
  
  protected JLabel lblPriority;
  protected JABSNumberTextField txtPriority;
  
  protected JLabel lblStatus;
  protected JABSRedisplayField txtStatus;

  protected JLabel lblTypeOfRun; 
  /**
   * Holds option values 0, 1 and 2 as defined by RBTypeOfRun; mapScreenToObject stores the value
   * as a byte.
   */
  protected ABSRBBtnGroup rbTypeOfRun;
  /**
   * Shows the number and the description of the selected job's simulation frequency;
   * txtGenerationRun does the same for the generation frequency, and the listeners clear one when
   * they fill the other.
   */
  protected JABSRedisplayField txtSimulationRun;
  protected JABSRedisplayField txtGenerationRun;
  protected JABSRedisplayField txtRevenue;
  protected JABSCheckBox cbAutomaticScheduleNextRun;

  protected JTabbedPane tab;
  protected ABSGridBagPanel tabInvoiceSelectionsPanel;
  protected ABSGridBagPanel tabResidentialServicesPanel;
  protected ABSGridBagPanel tabHistoryPanel;

  /**
   * Created only when hasPWB is set, together with the other residential widgets, so it stays null
   * otherwise.
   */
  protected JPanel tabResidentialServices;  
  protected JPanel tabHistory; 

  protected JLabel lblInvoiceType;
  protected JABSFaddingLabel lblInvoiceSelections;
  /**
   * Holds option values 1 to 3 from RBInvoiceType; it is disabled in mapObjectToScreen and only
   * ever follows the selected job's invoice type.
   */
  protected ABSRBBtnGroup rbInvoiceType;
  protected JLabel lblCutOffDate;
  protected JLabel lblFromDateAdditionalInvoice;
  protected JLabel lblFromDateInvoiceInAdvance;
  protected JLabel lblToAdditionalInvoice;
  protected JLabel lblToInvoiceInAdvance;
  protected JLabel lblWeeks;
  /**
   * Filled by calculateAndSetWeeksText or from the stored weeks value; mapScreenToObject parses
   * its text as a short for invoice type 3.
   */
  protected JABSRedisplayField txtWeeks;
  protected JABSDateField dfCutOffDate;
  protected JABSDateField dfFromDateAdditionalInvoice;
  protected JABSDateField dfToDateAdditionalInvoice;
  protected JABSDateField dfFromDateInvoiceInAdvance;
  protected JABSDateField dfToDateInvoiceInAdvance;
  /**
   * Mandatory field that the cut-off, additional to-date and advance from-date listeners overwrite
   * whenever those dates change; mapScreenToObject always saves this value last.
   */
  protected JABSDateField dfInvoiceDate;
  /**
   * This checkbox and cbGenerateCreditInvoice exist only when hasBDE or
   * hasCorrectionsInvoiceInAdvance is set, which is why every use is guarded by the same pair of
   * flags.
   */
  protected JABSCheckBox cbOnlyGenerateInvoicesForCorrections;
  protected JABSCheckBox cbGenerateCreditInvoice;
  /**
   * Exists only with the corrections-in-advance module; for invoice type 3 it is written to the
   * same cutOffDate property that type 1 uses.
   */
  protected JABSDateField dfCutOffDateAdv;
  protected JLabel lblInvoiceDate;

  protected JABSFaddingLabel lblHistory;
  protected JLabel lblStartTime;
  protected JLabel lblEndTime;
  protected JLabel lblInvoiceCreated;
  protected JLabel lblInvoiceFailed;
  protected JLabel lblTotalVatExl;
  protected JLabel lblTotalVatIncl; 

  protected JABSRedisplayField txtStartTime;
  protected JABSRedisplayField txtEndTime;
  protected JABSRedisplayField txtInvoiceCreated;
  protected JABSRedisplayField txtInvoiceFailed;
  protected JABSRedisplayField txtTotalVatExl;
  protected JABSRedisplayField txtTotalVatIncl;
  /**
   * Its start location is computed in mapObjectToScreen from the log directory, the job code and
   * the start timestamp.
   */
  protected ABSFileChooserButton btnViewLogs;

  /**
   * Value of the INVOICEJOBLOGDIR setting; it stays null when the lookup fails, and
   * mapObjectToScreen then falls back to the relative folder.
   */
  private String dirInvoiceJob;

  /**
   * Set once in jbInit before initialize; a failed module lookup leaves the flag false.
   */
  boolean hasBDE;
  boolean hasCorrectionsInvoiceInAdvance;
  private static final String EMPTY = "";
  private static final String SPACE = " ";
  /**
   * Formats a start timestamp as four-digit year, month and day, an underscore, the hour, a
   * literal h and the minutes, which becomes the suffix of the job's log folder name.
   */
  protected static final SimpleDateFormat sdf = new SimpleDateFormat(
      "yyyyMMdd'_'HH'h'mm");
  protected static String lastLogMask = EMPTY;
  /**
   * Remembers the last job the combo listener processed, so that a repeated event for the same
   * selection does not reset the form again.
   */
  private InvoiceJob oldInvoiceJob;
  /**
   * Together with hasRevenuePosting and hasPWB, read from plant modules in jbInit; each decides
   * whether its checkbox or tab is built, laid out, mapped and validated.
   */
  private boolean hasWeekStatistics;
  private boolean hasRevenuePosting;
  private boolean hasPWB;
  private JABSCheckBox cbWeekStatistics;
  private JABSCheckBox cbCreateExportFile;
  protected JABSFaddingLabel lblResidentialServices;
  protected JLabel lblInvoiceFor;
  protected JLabel lblInclude;
  protected JABSCheckBox cbClientInvoices;
  protected ABSRBBtnGroup rbServices;
  /**
   * Read from the RESTRICTINVOICEDATE setting; when true, validateObject rejects invoice dates in
   * a month before the current one. It stays false if the lookup fails.
   */
  private boolean isRestrictInvoiceDate;

  // Constructor
  public JInvoiceJobSchedule() {
    // Starts with an empty schedule so the mapping methods always have a current object to work
    // with.
    setCurrentObject(new InvoiceJobSchedule());
  }

  // {*BEGIN}Create
  public void create() throws Exception {
    // The server assigns the key; writing the returned id back onto the same object lets later
    // store calls address the newly created record.
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
  }

  // {*END}

  // {*BEGIN}Load
  public PersistentObject load(long id) throws Exception {
    // Loads by id and class through the generic billing call; the result is only returned and is
    // not made the current object here.
    PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(
        id, InvoiceJobSchedule.class);
    return po;
  }

  // {*END}

  // {*BEGIN}Delete
  public void remove() throws Exception {
  }

  // {*END}

  // {*BEGIN}Update
  public void store() throws Exception {
    // Sends the current object, already filled by mapScreenToObject, to the generic update.
    ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
  }

  // {*END}

  // {*BEGIN}mapScreenToObject(PersistentObject po)
  protected void mapScreenToObject(PersistentObject po) {
    // A null object is ignored rather than failing on the cast below.
    if (po == null) {
      return;
    }
    InvoiceJobSchedule ijs = (InvoiceJobSchedule) po;

    // The combo's selection is stored directly; it is null if nothing is selected, since the
    // not-null check only runs in validation.
    ijs.setInvoiceJob((InvoiceJob) cmbInvoiceJob.getSelectedItem());
    ijs.setProcessingDate(dfProcessingDate.getSQLDate());
    // The number field is limited to four positive digits in initialize, so the value fits into a
    // short: the largest, 9999, is well below 32767.
    ijs.setPriority((short) (int) txtPriority.getValue());
    // Run type values are 0 to 2, so the byte cast keeps them unchanged.
    ijs.setTypeRun((byte) rbTypeOfRun.getSelectedValue());
    // The optional checkboxes are only created when their module is present, so each read is
    // guarded by its flag to avoid touching a null widget.
    if (hasWeekStatistics)
      ijs.setWeekStatistics(cbWeekStatistics.isSelected());
    if (hasRevenuePosting)
      ijs.setExportRevenue(cbCreateExportFile.isSelected());
    ijs.setAutoScheduleNextRun(cbAutomaticScheduleNextRun.isSelected());
    // Only the date fields that belong to the selected invoice type are written; the date
    // properties of the other types keep whatever the object already held.
    if (rbInvoiceType.getSelectedValue() == 1) {
      //Not yet invoiced periods
      ijs.setCutOffDate(dfCutOffDate.getSQLDate());
      ijs.setInvoiceDate(((InvoiceJobSchedule) po).getInvoiceDate());
    } else if (rbInvoiceType.getSelectedValue() == 2) {
      //Additional invoices in the previous invoicing period
      ijs.setFromDate(dfFromDateAdditionalInvoice.getSQLDate());
      ijs.setToDate(dfToDateAdditionalInvoice.getSQLDate());
      ijs.setInvoiceDate(((InvoiceJobSchedule) po).getInvoiceDate());
    } else if (rbInvoiceType.getSelectedValue() == 3) {
      //Invoice in advance
      ijs.setFromDateNextPeriod(dfFromDateInvoiceInAdvance.getSQLDate());
      ijs.setToDateNextPeriod(dfToDateInvoiceInAdvance.getSQLDate());
      // Short.parseShort throws NumberFormatException when the weeks text is empty or not a whole
      // number.
      ijs.setWeeksInAdvance(Short.parseShort(txtWeeks.getText()));
      ijs.setInvoiceDate(((InvoiceJobSchedule) po).getInvoiceDate());
      // With the corrections module, the advance cut-off date is stored in the same cutOffDate
      // property that type 1 uses.
      if (hasCorrectionsInvoiceInAdvance) {
        ijs.setCutOffDate(dfCutOffDateAdv.getSQLDate());
      }
    }
    // Runs after the branch, so the invoice date from the form replaces the value each branch
    // copied from the object.
    ijs.setInvoiceDate(dfInvoiceDate.getSQLDate());
    // Without either module the correction checkboxes do not exist, so both flags are forced to
    // false instead of being read.
    if (!hasBDE && !hasCorrectionsInvoiceInAdvance) {
      ijs.setCorrections(false);
      ijs.setGenerateCreditInvoice(false);
    } else {
      ijs.setCorrections(cbOnlyGenerateInvoicesForCorrections.isSelected());
      ijs.setGenerateCreditInvoice(cbGenerateCreditInvoice.isSelected());
    }
    // Without the PWB module the residential values are reset to false and 0, so no stale value is
    // saved from an earlier configuration.
    if (hasPWB) {
      ijs.setClientInvoices(cbClientInvoices.isSelected());
      ijs.setResidentialServices(rbServices.getSelectedValue());
    } else {
      ijs.setClientInvoices(false);
      ijs.setResidentialServices(0);
    }
  }

  // {*END}

  // {*BEGIN}mapObjectToScreen(PersistentObject po)
  protected void mapObjectToScreen(PersistentObject po) {
    // A null object leaves the screen unchanged.
    if (po == null) {
      return;
    }
    InvoiceJobSchedule ijs = (InvoiceJobSchedule) po;
    // In mode 4 the object itself is changed to status 1, the option labelled rbScheduled, before
    // anything reads the status. The record is therefore shown as editable and without history.
    if (getMode() == 4) {
      ijs.setStatus((byte) 1);
    }
    // Any status other than 1 gives access level 1. The listeners enable inputs only when
    // getAccessLevel() is 0, so such records are shown read-only.
    if (ijs.getStatus() != 1) {
      setAccessLevel(1);
    } else {
      setAccessLevel(0);
    }
    // In modes 1 and 4 the job combo is editable and reloaded with the condition on the active
    // column; in all other modes the job cannot be changed.
    if (getMode() == 1 || getMode() == 4) {
      cmbInvoiceJob.setEnabled(true);
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("active", 1, Boolean.TRUE, 9);
      cmbInvoiceJob.refresh(sc);
    } else {
      cmbInvoiceJob.setEnabled(false);
    }
    // The invoice type cannot be chosen by hand; it always comes from the selected job.
    rbInvoiceType.setEnabled(false);
    // In mode 1 the form gets fresh defaults: no processing date, priority 9999, run type 0, no
    // job and, with PWB, the services option 2 labelled rbAll.
    if (getMode() == 1) {
      dfProcessingDate.setDate(null);
      txtPriority.setText("9999");
      rbTypeOfRun.setSelectedValue(0);
      cmbInvoiceJob.setSelectedNullItem();
      if (hasPWB)
        rbServices.setSelectedValue(2);
    } else {
      // A null processing date leaves the date field as it is instead of clearing it.
      if (ijs.getProcessingDate() != null) {
        dfProcessingDate.setDate(ijs.getProcessingDate());
      }
      txtPriority.setValue(ijs.getPriority());
      cmbInvoiceJob.setSelectedItem(ijs.getInvoiceJob());
      rbTypeOfRun.setSelectedValue(ijs.getTypeRun());
      if (hasWeekStatistics)
        cbWeekStatistics.setSelected(ijs.isWeekStatistics());
      if (hasRevenuePosting)
        cbCreateExportFile.setSelected(ijs.isExportRevenue());
      if (hasPWB) {
        cbClientInvoices.setSelected(ijs.isClientInvoices());
        rbServices.setSelectedValue(ijs.getResidentialServices());
      }
    }
    // The status text is looked up through the status option model, whose constructor reads res,
    // so initialize must already have run.
    txtStatus.setText(new RBInvoiceJobScheduleStatus().getOptionText(ijs.getStatus()));
    // Status 1 means the job has not run yet, so the history tab and the log button stay disabled;
    // every other status enables them.
    if (ijs.getStatus() == 1) {
      tabHistory.setEnabled(false);
      btnViewLogs.setEnabled(false);
    } else {
      tabHistory.setEnabled(true);
      btnViewLogs.setEnabled(true);
    }
    // The invoice type is set before the stored period dates below are written, so the stored
    // dates take precedence over any defaults the type selection produces.
    if (ijs.getInvoiceJob() != null) {
      rbInvoiceType.setSelectedValue(ijs.getInvoiceJob().getInvoiceType());
    }
    if (hasPWB && getMode() != 1) {
      cbClientInvoices.setSelected(ijs.isClientInvoices());
    }
    // Only the dates belonging to the job's invoice type are restored; fields of the other types
    // are left as the type selection set them.
    if (rbInvoiceType.getSelectedValue() == 1) {
      dfCutOffDate.setDate(ijs.getCutOffDate());
    } else if (rbInvoiceType.getSelectedValue() == 2) {
      dfFromDateAdditionalInvoice.setDate(ijs.getFromDate());
      dfToDateAdditionalInvoice.setDate(ijs.getToDate());
    } else if (rbInvoiceType.getSelectedValue() == 3) {
      dfFromDateInvoiceInAdvance.setDate(ijs.getFromDateNextPeriod());
      dfToDateInvoiceInAdvance.setDate(ijs.getToDateNextPeriod());
      txtWeeks.setText(String.valueOf(ijs.getWeeksInAdvance()));
    }
    dfInvoiceDate.setDate(ijs.getInvoiceDate());
    // Correction flags are shown only when their checkboxes were created.
    if (hasBDE || hasCorrectionsInvoiceInAdvance) {
      cbOnlyGenerateInvoicesForCorrections.setSelected(ijs.isCorrections());
      cbGenerateCreditInvoice.setSelected(ijs.isGenerateCreditInvoice());
    }
    // For invoice type 3 the stored cutOffDate goes into the advance cut-off field instead of the
    // type-1 field.
    if (hasCorrectionsInvoiceInAdvance
        && rbInvoiceType.getSelectedValue() == 3) {
      dfCutOffDateAdv.setDate(ijs.getCutOffDate());
    }

    cbAutomaticScheduleNextRun.setSelected(ijs.isAutoScheduleNextRun());
    // In mode 4 the run statistics are shown as empty and zero rather than being copied from the
    // object.
    if (getMode() != 4) {
      if (ijs.getStartTimestamp() == null) {
        txtStartTime.setText(EMPTY);
      } else {
        txtStartTime.setText(String.valueOf(ijs.getStartTimestamp()));
      }
      if (ijs.getEndTimestamp() == null) {
        txtEndTime.setText(EMPTY);
      } else {
        txtEndTime.setText(String.valueOf(ijs.getEndTimestamp()));
      }
      txtInvoiceCreated.setText(String.valueOf(ijs.getInvoiceCreated()));
      txtInvoiceFailed.setText(String.valueOf(ijs.getInvoiceFailed()));
      txtTotalVatExl.setText(String.valueOf(ijs.getTotalValueExclVAT()));
      txtTotalVatIncl.setText(String.valueOf(ijs.getTotalValueInclVAT()));
    } else {
      txtStartTime.setText(EMPTY);
      txtEndTime.setText(EMPTY);
      txtInvoiceCreated.setText("0");
      txtInvoiceFailed.setText("0");
      txtTotalVatExl.setText("0");
      txtTotalVatIncl.setText("0");
    }
    // A log location is set only when a job and a start timestamp exist; otherwise the button
    // keeps its previous start location.
    if (ijs.getInvoiceJob() != null
        && ijs.getStartTimestamp() != null) {
      String logMask = JInvoiceJobSchedule.sdf.format(ijs.getStartTimestamp());
      String folder = null;
      // When no log folder or job log directory is configured the chooser starts at the relative
      // folder "INVOICE" instead.
      if (ABSFolders.getInstance().getLogFolder().length() > 0 && dirInvoiceJob != null) {
        // The folder is the log directory, a backslash, the job code, an underscore and the
        // formatted timestamp; for job code J1 this gives the configured directory followed by a
        // backslash and J1 plus the suffix.
        folder = dirInvoiceJob
            + "\\" + ijs.getInvoiceJob().getCode() + "_" + logMask;
      } else {
        folder = "INVOICE";
      }
      btnViewLogs.setStartedLocation(folder);
    }
  }

  // {*END}

  protected void initialize() {
    // JLabels and text fields
    res = ABSResourceBundle.getBundle("InvoiceJob_Res");
    // Also clears the remembered job below, so the first combo selection after initialize is
    // always processed.
    panelMain = new ABSGridBagPanel();
    oldInvoiceJob = null;

    lblInvoiceJob = new JLabel(res.getString("lblInvoiceJob"));
    cmbInvoiceJob = InvoiceJobComboBox.createComboBox();
    cmbInvoiceJob.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    // Swing sends a deselect and a select event for one combo change, and both see the new
    // selection. The oldInvoiceJob check makes the second event a no-op.
    cmbInvoiceJob.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Proceeds when no job was handled yet, when the selection is empty, or when a different
        // job is chosen; an empty selection then returns at once.
        if (oldInvoiceJob == null || cmbInvoiceJob.getSelectedItem() == null  || !cmbInvoiceJob.getSelectedItem().equals(oldInvoiceJob)) {
          InvoiceJob invoiceJob = (InvoiceJob) cmbInvoiceJob.getSelectedItem();
          if (invoiceJob == null)
            return;

          oldInvoiceJob = invoiceJob;
          String freqDescription = EMPTY;
          String freqNumber = EMPTY;
          // The run type is reset to 0 for every newly chosen job, so the switch below takes the
          // simulation branch.
          rbTypeOfRun.setSelectedValue(0);
          switch (rbTypeOfRun.getSelectedValue()) {
            case 0:

              txtGenerationRun.clearField();
              try {
                // A missing frequency or description makes the chain throw; the catch falls back
                // to an empty description, while the number is filled only when a frequency
                // exists.
                freqDescription = invoiceJob.getSimulationRunFrequency().getDescription(
                    ABSSettings.getCurrentLanguage()).getDescription();
              } catch (Exception ex) {
                freqDescription = EMPTY;
              }
              if (invoiceJob.getSimulationRunFrequency() != null) {
                freqNumber = String.valueOf(invoiceJob.getSimulationRunFrequency().getInvoiceFrequencyNumber());
              }
              // The redisplay field takes the frequency number and its description as separate
              // parts.
              txtSimulationRun.setText(freqNumber, freqDescription);
              break;

            case 1:
              txtSimulationRun.clearField();
              try {
                freqDescription = invoiceJob.getGenerationRunFrequency().getDescription(
                    ABSSettings.getCurrentLanguage()).getDescription();
              } catch (Exception ex) {
                freqDescription = EMPTY;
              }
              if (invoiceJob.getGenerationRunFrequency() != null) {
                freqNumber = String.valueOf(invoiceJob.getGenerationRunFrequency().getInvoiceFrequencyNumber());
              }
              txtGenerationRun.setText(freqNumber, freqDescription);
              break;
            default:
          }

          // The job decides the invoice type, which in turn controls which period date fields are
          // enabled and prefilled.
          rbInvoiceType.setSelectedValue(((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getInvoiceType());

          // Auto-scheduling is disabled and cleared when the frequency for the current run type is
          // missing or has frequency number 45, and is enabled and ticked otherwise. For example,
          // run type 0 with a simulation frequency numbered 45 disables it.
          if ((rbTypeOfRun.getSelectedValue() == 0
              && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getSimulationRunFrequency() == null)
              || (rbTypeOfRun.getSelectedValue() == 1
                  && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getGenerationRunFrequency() == null)
              || (rbTypeOfRun.getSelectedValue() == 0
                  && invoiceJob.getSimulationRunFrequency() != null
                  && invoiceJob.getSimulationRunFrequency().getInvoiceFrequencyNumber() == 45)
              || (rbTypeOfRun.getSelectedValue() == 1
                  && invoiceJob.getGenerationRunFrequency() != null
                  && invoiceJob.getGenerationRunFrequency().getInvoiceFrequencyNumber() == 45)) {
            cbAutomaticScheduleNextRun.setEnabled(false);
            cbAutomaticScheduleNextRun.setSelected(false);
          } else {
            cbAutomaticScheduleNextRun.setEnabled(true);
            cbAutomaticScheduleNextRun.setSelected(true);
          }
          
          // Correction options apply only to invoice type 3. The credit-invoice box follows the
          // corrections box, and for other types both are disabled and cleared so no hidden value
          // is saved.
          if (hasBDE || hasCorrectionsInvoiceInAdvance) {
	          if (invoiceJob.getInvoiceType() == 3) {
	            cbOnlyGenerateInvoicesForCorrections.setEnabled(true);
	            cbGenerateCreditInvoice.setEnabled(cbOnlyGenerateInvoicesForCorrections.isSelected());
	          } else {
	        	    cbOnlyGenerateInvoicesForCorrections.setEnabled(false);
	        	    cbGenerateCreditInvoice.setEnabled(false);
	        	    cbOnlyGenerateInvoicesForCorrections.setSelected(false);
	        	    cbGenerateCreditInvoice.setSelected(false);
	          }
          }
          // For type 3 jobs the advance cut-off becomes editable and is cleared, to be filled
          // again when the advance from-date changes.
          if (hasCorrectionsInvoiceInAdvance) {
	          if (invoiceJob.getInvoiceType() == 3) {
	        	    dfCutOffDateAdv.setEditable(true);
	        	    dfCutOffDateAdv.clearField();
	          } else {
	        	    dfCutOffDateAdv.setEditable(false);
	          }
          }
        }
      }
    });
    // Marks the job as mandatory, so the base validation rejects a schedule without a job.
    cmbInvoiceJob.setNotNull(true);
    cmbInvoiceJob.getAccessibleContext().setAccessibleName(
        res.getString("lblInvoiceJob"));

    lblProcessingDate = new JLabel(res.getString("lblProcessingDate"));
    dfProcessingDate = new JABSDateField();
    // When the processing date changes, the job's invoice type is applied again so the
    // type-dependent prefills in MyChangeListener can use the new processing date.
    dfProcessingDate.addDateChangeListener(new DateChangeListener() {

      public void dateChanged(DateChangeEvent e) {
        if (cmbInvoiceJob.getSelectedItem() != null) {
          rbInvoiceType.setSelectedValue(((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getInvoiceType());
        }
      }
    });
    
    lblStatus = new JLabel(res.getString("lblStatus"));
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblTypeOfRun = new JLabel(res.getString("lblTypeOfRun"));
    // The same listener class also serves rbInvoiceType and rbServices; it tells them apart by the
    // event source.
    rbTypeOfRun = new RBTypeOfRun().createABSRBBtnGroup();
    rbTypeOfRun.addPropertyChangeListener(new MyChangeListener());
    txtSimulationRun = new JABSRedisplayField();
    txtSimulationRun.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
    txtGenerationRun = new JABSRedisplayField();
    txtGenerationRun.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

    lblPriority = new JLabel(res.getString("lblPriority"));
    txtPriority = new JABSNumberTextField();
    txtPriority.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // Four characters and positive-only limit the priority to 0 through 9999, matching the short
    // cast in mapScreenToObject.
    txtPriority.setNoOfChars(4);
    txtPriority.setPositive(true);

    cbAutomaticScheduleNextRun = new JABSCheckBox(
        res.getString("cbAutomaticScheduleNextRun"));
    
    tab = new JTabbedPane();
    tabInvoiceSelectionsPanel = new ABSGridBagPanel();
    // The residential widgets exist only with the PWB module, which is why jbInit must set hasPWB
    // before calling initialize.
    if (hasPWB) {
      tabResidentialServicesPanel = new ABSGridBagPanel();
      tabResidentialServices = new JPanel(new BorderLayout());
      tabResidentialServices.add(tabResidentialServicesPanel, BorderLayout.NORTH);
      lblResidentialServices = new JABSFaddingLabel();
      lblResidentialServices.setText(res.getString("lblResidentialServices"));
      lblInvoiceFor = new JLabel(res.getString("lblInvoiceFor"));
      lblInclude = new JLabel(res.getString("lblInclude"));
      cbClientInvoices = new JABSCheckBox(res.getString("cbClientInvoices"));
      rbServices = new RBServices().createABSRBBtnGroup();
      rbServices.addPropertyChangeListener(new MyChangeListener());
    }

    tabHistoryPanel = new ABSGridBagPanel();
    tabHistory = new JPanel(new BorderLayout());
    tabHistory.add(tabHistoryPanel, BorderLayout.NORTH);

    lblInvoiceSelections = new JABSFaddingLabel();
    lblInvoiceSelections.setText(res.getString("tabInvoiceSelections"));
    lblInvoiceType = new JLabel(res.getString("lblInvoiceType"));
    rbInvoiceType = new RBInvoiceType().createABSRBBtnGroup();
    rbInvoiceType.addPropertyChangeListener(new MyChangeListener());
    lblCutOffDate = new JLabel(res.getString("lblCutOffDate"));
    lblFromDateAdditionalInvoice = new JLabel(res.getString("lblFromDate"));
    lblFromDateInvoiceInAdvance = new JLabel(res.getString("lblFromDate"));
    lblToAdditionalInvoice = new JLabel(res.getString("lblTo"));
    lblToInvoiceInAdvance = new JLabel(res.getString("lblTo"));
    lblWeeks = new JLabel(res.getString("lblWeeks"));
    txtWeeks = new JABSRedisplayField();
    txtWeeks.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
    dfCutOffDate = new JABSDateField();
    // Any non-null cut-off date is copied into the invoice date, so for type 1 the invoice date
    // defaults to the cut-off.
    dfCutOffDate.addDateChangeListener(new DateChangeListener() {

      public void dateChanged(DateChangeEvent e) {
        if (dfCutOffDate.getSQLDate() != null) {
          dfInvoiceDate.setDate(dfCutOffDate.getSQLDate());
        }
      }
    });
    dfCutOffDate.getAccessibleContext().setAccessibleName(
        res.getString("lblCutOffDate"));
    dfFromDateAdditionalInvoice = new JABSDateField();
    dfFromDateAdditionalInvoice.getAccessibleContext().setAccessibleName(
        res.getString("fromDatePreviousInvPeriod"));
    dfToDateAdditionalInvoice = new JABSDateField();
    // For type 2 the invoice date defaults to the end of the additional-invoice period.
    dfToDateAdditionalInvoice.addDateChangeListener(new DateChangeListener() {

      public void dateChanged(DateChangeEvent e) {
        if (dfToDateAdditionalInvoice.getSQLDate() != null) {
          dfInvoiceDate.setDate(dfToDateAdditionalInvoice.getSQLDate());
        }
      }
    });
    dfToDateAdditionalInvoice.getAccessibleContext().setAccessibleName(
        res.getString("toDatePreviousInvPeriod"));
    dfFromDateInvoiceInAdvance = new JABSDateField();
    dfFromDateInvoiceInAdvance.addDateChangeListener(new DateChangeListener() {

      // The invoice date follows the advance from-date. The week count is recomputed here against
      // the current to-date, before the to-date is recalculated below.
      public void dateChanged(DateChangeEvent e) {
        if (dfFromDateInvoiceInAdvance.getDate() != null) {
          dfInvoiceDate.setDate(dfFromDateInvoiceInAdvance.getSQLDate());
          if (dfToDateInvoiceInAdvance.getDate() != null) {
            calculateAndSetWeeksText();
          }
          // A frequency on the job's cluster is used in preference to the job's own frequency;
          // with neither, the to-date is left unchanged.
          InvoiceJob invoiceJob = (InvoiceJob) cmbInvoiceJob.getSelectedItem();
          if (invoiceJob.getCluster() != null && invoiceJob.getCluster().getInvoiceFrequency() != null) {
            // The to-date is the next date for the frequency after the from-date (step 1) minus
            // one day. For frequency number 110 it is moved to the last day of that month, so a
            // next date on the first of a month gives the last day of the previous month either
            // way.
            dfToDateInvoiceInAdvance.setDate(invoiceJob.getCluster().getInvoiceFrequency().getInvoiceFrequencyNumber() == 110
                ? ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(invoiceJob.getCluster().getInvoiceFrequency().getNextDateForFrequency(
                        dfFromDateInvoiceInAdvance.getSQLDate(), 1), -1))
                : ABSUtil.getDatePlusDays(invoiceJob.getCluster().getInvoiceFrequency().getNextDateForFrequency(
                        dfFromDateInvoiceInAdvance.getSQLDate(), 1), -1));
          } else if (invoiceJob.getInvoiceFrequency() != null) {
            dfToDateInvoiceInAdvance.setDate(invoiceJob.getInvoiceFrequency().getInvoiceFrequencyNumber() == 110
                ? ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(invoiceJob.getInvoiceFrequency().getNextDateForFrequency(
                        dfFromDateInvoiceInAdvance.getSQLDate(), 1), -1))
                : ABSUtil.getDatePlusDays(invoiceJob.getInvoiceFrequency().getNextDateForFrequency(
                        dfFromDateInvoiceInAdvance.getSQLDate(), 1), -1));
          }
          if (hasCorrectionsInvoiceInAdvance) {
		          // The advance cut-off defaults to the day before the advance from-date.
		          dfCutOffDateAdv.setDate(ABSUtil.getDatePlusDays(dfFromDateInvoiceInAdvance.getSQLDate(), -1));
          }
        }
      }
    });
    dfFromDateInvoiceInAdvance.getAccessibleContext().setAccessibleName(
        res.getString("fromDateInvInAdvance"));
    dfToDateInvoiceInAdvance = new JABSDateField();
    dfToDateInvoiceInAdvance.addDateChangeListener(new DateChangeListener() {

      public void dateChanged(DateChangeEvent e) {
        // Any non-null advance to-date triggers a new week count.
        if (dfToDateInvoiceInAdvance.getDate() != null) {
          calculateAndSetWeeksText();
        }
      }
    });
    dfToDateInvoiceInAdvance.getAccessibleContext().setAccessibleName(
        res.getString("toDateInvInAdvance"));
    if (hasCorrectionsInvoiceInAdvance) {
      dfCutOffDateAdv = new JABSDateField();
      dfCutOffDateAdv.getAccessibleContext().setAccessibleName(res.getString("lblCutOffDate"));
    }

    dfInvoiceDate = new JABSDateField();
    // The invoice date is always required, whatever the invoice type.
    dfInvoiceDate.setNotNull(true);
    dfInvoiceDate.getAccessibleContext().setAccessibleName(
        res.getString("lblInvoiceDate"));
    if (hasBDE || hasCorrectionsInvoiceInAdvance) {
      cbOnlyGenerateInvoicesForCorrections = new JABSCheckBox(res.getString("cbOnlyGenerateInvoicesForCorrections"));
      // The credit-invoice option only makes sense with corrections ticked: unticking corrections
      // disables it and clears it.
      cbOnlyGenerateInvoicesForCorrections.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cbGenerateCreditInvoice.setEnabled(cbOnlyGenerateInvoicesForCorrections.isSelected());
          if (!cbOnlyGenerateInvoicesForCorrections.isSelected()) {
            cbGenerateCreditInvoice.setSelected(false);
          }
        }
      });
      cbGenerateCreditInvoice = new JABSCheckBox(res.getString("cbGenerateCreditInvoice"));
    }
    
    lblInvoiceDate = new JLabel(res.getString("lblInvoiceDate"));
    lblStartTime = new JLabel(res.getString("lblStartTime"));
    lblEndTime = new JLabel(res.getString("lblEndTime"));
    lblInvoiceCreated = new JLabel(res.getString("lblInvoiceCreated"));
    lblInvoiceFailed = new JLabel(res.getString("lblInvoiceFailed"));
    lblTotalVatExl = new JLabel(res.getString("lblTotalVatExl"));
    lblTotalVatIncl = new JLabel(res.getString("lblTotalVatIncl"));
    txtStartTime = new JABSRedisplayField();
    txtStartTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtEndTime = new JABSRedisplayField();
    txtEndTime.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtInvoiceCreated = new JABSRedisplayField();
    txtInvoiceCreated.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtInvoiceFailed = new JABSRedisplayField();
    txtInvoiceFailed.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtTotalVatExl = new JABSRedisplayField();
    txtTotalVatExl.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtTotalVatIncl = new JABSRedisplayField();
    txtTotalVatIncl.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    // A single file-chooser button whose start folder is set per record in mapObjectToScreen.
    btnViewLogs = new ABSFileChooserButton(true);
    btnViewLogs.setIcon(ABSIconProvider.getInstance().getImageIcon(
            "/obvatia/icons/FileChooser.gif"));
    btnViewLogs.setNoFilter();
    btnViewLogs.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
      }
    });
    lblHistory = new JABSFaddingLabel();
    lblHistory.setText("lblHistory"); //will need to be set to resources
    if (hasWeekStatistics) {
      cbWeekStatistics = new JABSCheckBox(res.getString("cbWeekStatistics"));
      // Week statistics start ticked and the export file starts unticked; the run-type listener
      // changes both when the run type changes.
      cbWeekStatistics.setSelected(true);
    }
    if (hasRevenuePosting) {
      cbCreateExportFile = new JABSCheckBox(res.getString("cbCreateExportFile"));
      cbCreateExportFile.setSelected(false);
    }
  }

  // {*BEGIN}jbInit()
  protected void jbInit() {
    
    try {
      // Each module check uses the plant code of the current business unit; any exception is
      // treated as module absent.
      hasBDE  = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BDE");
    }catch (Exception e) {
      hasBDE = false;
    }
    try {
      hasCorrectionsInvoiceInAdvance  = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CORRECTIONSINVOICESINADVANCE");
    }catch (Exception e) {
      hasCorrectionsInvoiceInAdvance = false;
    }
    try {
      // A failure is only logged, leaving dirInvoiceJob null so the log button falls back to the
      // relative INVOICE folder.
      dirInvoiceJob = ProxyAppServer.getInstance().getStringSettingValue(
          "INVOICEJOBLOGDIR");
    }catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,
          "Error getting INVOICEJOBLOGDIR System setting");
    }
    try {
      hasWeekStatistics = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "WEEKSTATISTICS");
    }catch (Exception e) {
      hasWeekStatistics = false;
    }
    try {
      hasRevenuePosting = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "REVENUEPOSTING");
    }catch (Exception e) {
      hasRevenuePosting = false;
    }
    try {
      hasPWB = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "PWBBASIS");
    }catch (Exception e) {
      hasPWB = false;
    }
    try {
      // A failure is only logged, and the restriction then stays off.
      isRestrictInvoiceDate = ProxyAppServer.getInstance().getBooleanSettingValue(
          "RESTRICTINVOICEDATE");
    }catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,
          "Error getting RESTRICTINVOICEDATE System setting");
    }
    

    // Must follow the flag lookups, because initialize creates the optional widgets only for
    // modules that are present.
    initialize();
    // Main panel
    byte line = 1;
    // line is the grid row for the next component and is advanced each time a row is complete.
    panelMain.addComponent(lblInvoiceJob, line, 1);
    panelMain.addComponent(cmbInvoiceJob, line, 2, 3, 1);
    line++;
    panelMain.addComponent(lblProcessingDate, line, 1);
    panelMain.addComponent(dfProcessingDate, line, 2);
    panelMain.addComponent(lblPriority, line, 3);
    panelMain.addComponent(txtPriority, line, 4);
    line++;
    panelMain.addComponent(lblStatus, line, 1);
    panelMain.addFilledComponent(txtStatus, line, 2, 3, 1, 2);
    line++;
    panelMain.addComponent(lblTypeOfRun, line, 1);
    panelMain.addComponent(rbTypeOfRun.getRBButton(0), line, 2);
    panelMain.addFilledComponent(txtSimulationRun, line, 3, 2, 1, 2);
    line++;
    panelMain.addComponent(rbTypeOfRun.getRBButton(1), line, 2);
    panelMain.addFilledComponent(txtGenerationRun, line, 3, 2, 1, 2);
    line++;
    // The third run-type button, the revenue run, is placed only when revenue posting or week
    // statistics exists; without either module that option has no button on screen.
    if (hasRevenuePosting || hasWeekStatistics) {
      panelMain.addComponent(rbTypeOfRun.getRBButton(2), line, 2);
      if (hasRevenuePosting)
        panelMain.addComponent(cbCreateExportFile, line, 3);
      line++;
    }
    if (hasWeekStatistics)
      panelMain.addComponent(cbWeekStatistics, line++, 2);
    panelMain.addComponent(cbAutomaticScheduleNextRun, line++, 2);
    // The invoice-selections panel continues the row counter from the main panel instead of
    // restarting it.
    tabInvoiceSelectionsPanel.addFilledComponent(lblInvoiceSelections, line++, 1, 5, 1, 2);
    tabInvoiceSelectionsPanel.addComponent(lblInvoiceType, line, 1);
    // getRBButton is called with the invoice type values 1 to 3 from RBInvoiceType, each button
    // placed above the date fields it governs.
    tabInvoiceSelectionsPanel.addComponent(rbInvoiceType.getRBButton(1), line++, 2, 4, 1);
    tabInvoiceSelectionsPanel.addComponent(lblCutOffDate, line, 2);
    tabInvoiceSelectionsPanel.addComponent(dfCutOffDate, line++, 3);
    tabInvoiceSelectionsPanel.addComponent(rbInvoiceType.getRBButton(2), line++, 2, 4, 1);
    tabInvoiceSelectionsPanel.addComponent(lblFromDateAdditionalInvoice, line, 2);
    tabInvoiceSelectionsPanel.addComponent(dfFromDateAdditionalInvoice, line, 3);
    tabInvoiceSelectionsPanel.addComponent(lblToAdditionalInvoice, line, 4);
    tabInvoiceSelectionsPanel.addComponent(dfToDateAdditionalInvoice, line++, 5);
    tabInvoiceSelectionsPanel.addComponent(rbInvoiceType.getRBButton(3), line++, 2, 4, 1);
    tabInvoiceSelectionsPanel.addComponent(lblFromDateInvoiceInAdvance, line, 2);
    tabInvoiceSelectionsPanel.addComponent(dfFromDateInvoiceInAdvance, line, 3);
    tabInvoiceSelectionsPanel.addComponent(lblToInvoiceInAdvance, line, 4);
    tabInvoiceSelectionsPanel.addComponent(dfToDateInvoiceInAdvance, line++, 5);
    tabInvoiceSelectionsPanel.addComponent(lblWeeks, line, 2);
    tabInvoiceSelectionsPanel.addComponent(txtWeeks, line++, 3);
    // Optional rows are added only for widgets that initialize created under the same flags.
    if (hasBDE || hasCorrectionsInvoiceInAdvance) {
      tabInvoiceSelectionsPanel.addComponent(cbOnlyGenerateInvoicesForCorrections, line++, 2, 4, 1);
      tabInvoiceSelectionsPanel.addComponent(cbGenerateCreditInvoice, line++, 2, 4, 1);
    }
    if (hasCorrectionsInvoiceInAdvance) {
      tabInvoiceSelectionsPanel.addComponent(lblCutOffDate, line, 2);
      tabInvoiceSelectionsPanel.addComponent(dfCutOffDateAdv, line++, 3);
    }
    tabInvoiceSelectionsPanel.addComponent(lblInvoiceDate, line, 1);
    tabInvoiceSelectionsPanel.addComponent(dfInvoiceDate, line++, 2, 2, 1);
    // The residential tab is a separate panel, so its rows restart at 1.
    if (hasPWB) {
      // Tab residential services
      line = 1;
      tabResidentialServicesPanel.addFilledComponent(lblResidentialServices, line++, 1, 4, 1, 2);
      tabResidentialServicesPanel.addComponent(lblInvoiceFor, line, 1);
      tabResidentialServicesPanel.addComponent(rbServices.getRBButton(0), line++, 2, 4, 1);
      tabResidentialServicesPanel.addComponent(rbServices.getRBButton(1), line++, 2, 4, 1);
      tabResidentialServicesPanel.addComponent(rbServices.getRBButton(2), line++, 2, 4, 1);
      tabResidentialServicesPanel.addComponent(lblInclude, line, 1);
      tabResidentialServicesPanel.addComponent(cbClientInvoices, line++, 2);
    }
    // Tab history
    line = 1;
    tabHistoryPanel.addFilledComponent(lblHistory, line++, 1, 4, 1, 2);
    tabHistoryPanel.addComponent(lblStartTime, line, 1);
    tabHistoryPanel.addComponent(txtStartTime, line++, 2);
    tabHistoryPanel.addComponent(lblEndTime, line, 1);
    tabHistoryPanel.addComponent(txtEndTime, line++, 2);
    tabHistoryPanel.addComponent(lblInvoiceCreated, line, 1);
    tabHistoryPanel.addComponent(txtInvoiceCreated, line++, 2);
    tabHistoryPanel.addComponent(lblInvoiceFailed, line, 1);
    tabHistoryPanel.addComponent(txtInvoiceFailed, line++, 2);
    tabHistoryPanel.addComponent(lblTotalVatExl, line, 1);
    tabHistoryPanel.addComponent(txtTotalVatExl, line++, 2);
    tabHistoryPanel.addComponent(lblTotalVatIncl, line, 1);
    tabHistoryPanel.addComponent(txtTotalVatIncl, line++, 2);
    tabHistoryPanel.addComponent(btnViewLogs, line++, 2);
    // Tab order is invoice selections, then residential services when PWB is present, then
    // history.
    tab.add(res.getString("tabInvoiceSelections"), tabInvoiceSelectionsPanel);
    if (hasPWB)
      tab.add(res.getString("lblResidentialServices"), tabResidentialServices);
    tab.add(res.getString("tabHistory"),tabHistory);
    // The tab pane takes the row after the last one the invoice-selections counter used.
    panelMain.addFilledComponent(tab, line, 1, 4, 1, 1);

    // Main panel
    setLayout(new BorderLayout());
    
    add(panelMain, BorderLayout.NORTH);
  }

  // {*END}

  // {*BEGIN}validateObject()
  protected boolean validateObject() {
    // Base validation runs first, which includes the not-null checks set on fields such as the job
    // and the invoice date.
    if (super.validateObject() == false)
      return false;
    Date currentDate = new Date(System.currentTimeMillis());
    // A processing date before today is rejected.
    if (ABSUtil.compareSQLDates(dfProcessingDate.getSQLDate(),
        currentDate) < 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgProcessingDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // For both period types, a from-date after the to-date is rejected with the same message.
    if (ABSUtil.compareSQLDates(dfFromDateAdditionalInvoice.getSQLDate(),
        dfToDateAdditionalInvoice.getSQLDate()) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgDateError"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (ABSUtil.compareSQLDates(dfFromDateInvoiceInAdvance.getSQLDate(),
        dfToDateInvoiceInAdvance.getSQLDate()) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgDateError"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // A revenue run (type 2) needs at least one available output ticked. For example, with both
    // modules present and neither week statistics nor export file ticked, the run is rejected.
    if ((rbTypeOfRun.getSelectedValue() == 2)
        && ((hasWeekStatistics && !hasRevenuePosting && (!cbWeekStatistics.isSelected()))
        || (!hasWeekStatistics && hasRevenuePosting && !cbCreateExportFile.isSelected())
        || (hasWeekStatistics && hasRevenuePosting && !cbWeekStatistics.isSelected() && !cbCreateExportFile.isSelected()))) {
      JOptionPane.showMessageDialog(this, res.getString("msgRevenue_run"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Compares by month only, so with the restriction on, any invoice date in the current month
    // passes and any earlier month fails.
    if (dfInvoiceDate.isFilled() && isRestrictInvoiceDate && ABSUtil.compareSQLDateMonths(dfInvoiceDate.getSQLDate(),new java.sql.Date(System.currentTimeMillis())) < 0) {
       // invoice date earlier than current month
        JOptionPane.showMessageDialog(this
          ,res.getString("msgInvoiceDateBeforeCurrentMonth")
          ,res.getString("Error"),JOptionPane.ERROR_MESSAGE);
        return false;
    }
    return true;
  }

  // {*END}

  // Options for the type of run
  private class RBTypeOfRun extends ABSRBBtnGroupModel {

    /**
     * Values 0, 1 and 2 stand for simulation, generation and revenue runs; the listeners and
     * validateObject branch on these numbers.
     */
    RBTypeOfRun() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 0;
      optionText[0] = res.getString("rbSimulationRun");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbGenerationRun");
      optionValues[2] = 2;
      optionText[2] = res.getString("rbRevenue");
    }
  }

  private class RBInvoiceType extends ABSRBBtnGroupModel {

    /**
     * Values 1 to 3 are the invoice types that mapScreenToObject, mapObjectToScreen and the
     * listeners compare against.
     */
    RBInvoiceType() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbNotYetInvoicedPeriod");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbAdditionalInvoicesInPreviousInvoicingPeriod");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbInvoiceInAdvance");
    }
  }

  // Property change listener
  private class MyChangeListener implements PropertyChangeListener {

    /**
     * Dispatches on the source group, so one instance type can serve all three radio groups.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == rbInvoiceType) {
        // Each date field is enabled only while the record is editable (access level 0) and its
        // own invoice type is selected.
        dfCutOffDate.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 1);
        dfFromDateAdditionalInvoice.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 2);
        dfToDateAdditionalInvoice.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 2);
        dfToDateInvoiceInAdvance.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 3);
        dfFromDateInvoiceInAdvance.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 3);
        if (hasBDE || hasCorrectionsInvoiceInAdvance) {
          cbOnlyGenerateInvoicesForCorrections.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 3);
          cbGenerateCreditInvoice.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 3 && cbOnlyGenerateInvoicesForCorrections.isSelected());
        }
        if (hasCorrectionsInvoiceInAdvance) {
	        dfCutOffDateAdv.setEnabled(getAccessLevel() == 0 && rbInvoiceType.getSelectedValue() == 3);
        }
        switch (rbInvoiceType.getSelectedValue()) {
          // Type 1 makes the cut-off mandatory and clears the period fields of the other two types
          // and makes them optional, so only one set of dates is kept.
          case 1:
            //Not yet invoiced periods 
            dfCutOffDate.setNotNull(true);
            dfFromDateInvoiceInAdvance.clearField();
            dfFromDateInvoiceInAdvance.setNotNull(false);
            dfToDateInvoiceInAdvance.clearField();
            dfToDateInvoiceInAdvance.setNotNull(false);
            dfFromDateAdditionalInvoice.clearField();
            dfFromDateAdditionalInvoice.setNotNull(false);
            dfToDateAdditionalInvoice.clearField();
            dfToDateAdditionalInvoice.setNotNull(false);
            if (hasCorrectionsInvoiceInAdvance) {
              dfCutOffDateAdv.clearField();
            }
            break;
          case 2:
            //Additional invoices in the previous invoicing period
            if (dfProcessingDate.getSQLDate() != null) {
              // Type 2 prefills a one-month window that ends on the processing date: from is the
              // processing date minus one month and to is the processing date itself.
              dfFromDateAdditionalInvoice.setDate(ABSUtil.getDatePlusMonths(dfProcessingDate.getSQLDate(), -1));
              dfToDateAdditionalInvoice.setDate(dfProcessingDate.getSQLDate());
            } else {
              dfFromDateAdditionalInvoice.setDate(null);
              dfToDateAdditionalInvoice.setDate(null);
            }
            dfFromDateAdditionalInvoice.setNotNull(true);
            dfToDateAdditionalInvoice.setNotNull(true);
            dfCutOffDate.clearField();
            dfCutOffDate.setNotNull(false);
            dfFromDateInvoiceInAdvance.clearField();
            dfFromDateInvoiceInAdvance.setNotNull(false);
            dfToDateInvoiceInAdvance.clearField();
            dfToDateInvoiceInAdvance.setNotNull(false);
            if (hasCorrectionsInvoiceInAdvance) {
              dfCutOffDateAdv.clearField();
            }
            break;
          case 3:
            //Invoice in advance
            if (dfProcessingDate.getSQLDate() != null) {
              // Type 3 starts the period on the processing date and derives the end from the
              // cluster or job frequency, using the same rule as the advance from-date listener.
              dfFromDateInvoiceInAdvance.setDate(dfProcessingDate.getSQLDate());
              if (cmbInvoiceJob.getSelectedItem() != null) {
                InvoiceJob invoiceJob = (InvoiceJob) cmbInvoiceJob.getSelectedItem();
                if (invoiceJob.getCluster() != null && invoiceJob.getCluster().getInvoiceFrequency() != null) {
                  dfToDateInvoiceInAdvance.setDate(invoiceJob.getCluster().getInvoiceFrequency().getInvoiceFrequencyNumber() == 110
                      ? ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(invoiceJob.getCluster().getInvoiceFrequency().getNextDateForFrequency(
                              dfProcessingDate.getSQLDate(), 1), -1))
                      : ABSUtil.getDatePlusDays(invoiceJob.getCluster().getInvoiceFrequency().getNextDateForFrequency(
                              dfProcessingDate.getSQLDate(), 1), -1));
                } else if (invoiceJob.getInvoiceFrequency() != null) {
                  dfToDateInvoiceInAdvance.setDate(invoiceJob.getInvoiceFrequency().getInvoiceFrequencyNumber() == 110
                      ? ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(invoiceJob.getInvoiceFrequency().getNextDateForFrequency(
                              dfProcessingDate.getSQLDate(), 1), -1))
                      : ABSUtil.getDatePlusDays(invoiceJob.getInvoiceFrequency().getNextDateForFrequency(
                              dfProcessingDate.getSQLDate(), 1), -1));
                }
              }
            } else {
              dfFromDateInvoiceInAdvance.setDate(null);
              dfToDateInvoiceInAdvance.setDate(null);
            }
            // The week count is refreshed after the type-3 dates are set.
            calculateAndSetWeeksText();
            dfFromDateInvoiceInAdvance.setNotNull(true);
            dfToDateInvoiceInAdvance.setNotNull(true);
            dfCutOffDate.clearField();
            dfCutOffDate.setNotNull(false);
            dfFromDateAdditionalInvoice.clearField();
            dfFromDateAdditionalInvoice.setNotNull(false);
            dfToDateAdditionalInvoice.clearField();
            dfToDateAdditionalInvoice.setNotNull(false);
            break;
        }
        // Changing the invoice type can change whether the Residential services option is allowed.
        setResidentialEnable();
      } else if (evt.getSource() == rbTypeOfRun) {
        switch (rbTypeOfRun.getSelectedValue()) {
          // The simulation run repeats the frequency display and auto-schedule rule of the job
          // combo listener, and turns off the export and week-statistics options.
          case 0:
            txtGenerationRun.clearField();
            if (cmbInvoiceJob.getSelectedItem() != null) {
              InvoiceJob invoiceJob = (InvoiceJob) cmbInvoiceJob.getSelectedItem();

              String freqDescription = EMPTY;
              try {
                freqDescription = invoiceJob.getSimulationRunFrequency().getDescription(
                    ABSSettings.getCurrentLanguage()).getDescription();
              } catch (Exception e) {
                freqDescription = EMPTY;
              }
              String freqNumber = EMPTY;
              if (invoiceJob.getSimulationRunFrequency() != null) {
                freqNumber = String.valueOf(invoiceJob.getSimulationRunFrequency().getInvoiceFrequencyNumber());
              }
              txtSimulationRun.setText(freqNumber, freqDescription);

              if ((rbTypeOfRun.getSelectedValue() == 0
                  && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getSimulationRunFrequency() == null)
                  || (rbTypeOfRun.getSelectedValue() == 1
                      && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getGenerationRunFrequency() == null)
                  || (rbTypeOfRun.getSelectedValue() == 0
                      && invoiceJob.getSimulationRunFrequency() != null
                      && invoiceJob.getSimulationRunFrequency().getInvoiceFrequencyNumber() == 45)
                  || (rbTypeOfRun.getSelectedValue() == 1
                      && invoiceJob.getGenerationRunFrequency() != null
                      && invoiceJob.getGenerationRunFrequency().getInvoiceFrequencyNumber() == 45)) {
                cbAutomaticScheduleNextRun.setEnabled(false);
                cbAutomaticScheduleNextRun.setSelected(false);
              } else {
                cbAutomaticScheduleNextRun.setEnabled(true);
                cbAutomaticScheduleNextRun.setSelected(true);
              }
            }
            if (hasRevenuePosting) {
              cbCreateExportFile.setEnabled(false);
              cbCreateExportFile.setSelected(false);
            }
            if (hasWeekStatistics) {
              cbWeekStatistics.setEnabled(false);
              cbWeekStatistics.setSelected(false);
            }
            break;
          // The generation run shows the generation frequency, keeps export off and ticks week
          // statistics, which is editable only at access level 0.
          case 1:
            txtSimulationRun.clearField();
            if (cmbInvoiceJob.getSelectedItem() != null) {
              InvoiceJob invoiceJob = (InvoiceJob) cmbInvoiceJob.getSelectedItem();
              String freqDescription = EMPTY;
              try {
                freqDescription = invoiceJob.getGenerationRunFrequency().getDescription(
                    ABSSettings.getCurrentLanguage()).getDescription();
              } catch (Exception e) {
                freqDescription = EMPTY;
              }
              String freqNumber = EMPTY;
              if (invoiceJob.getGenerationRunFrequency() != null) {
                freqNumber = String.valueOf(invoiceJob.getGenerationRunFrequency().getInvoiceFrequencyNumber());
              }
              txtGenerationRun.setText(freqNumber, freqDescription);

              if ((rbTypeOfRun.getSelectedValue() == 0
                  && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getSimulationRunFrequency() == null)
                  || (rbTypeOfRun.getSelectedValue() == 1
                      && ((InvoiceJob) cmbInvoiceJob.getSelectedItem()).getGenerationRunFrequency() == null)
                  || (rbTypeOfRun.getSelectedValue() == 0
                      && invoiceJob.getSimulationRunFrequency() != null
                      && invoiceJob.getSimulationRunFrequency().getInvoiceFrequencyNumber() == 45)
                  || (rbTypeOfRun.getSelectedValue() == 1
                      && invoiceJob.getGenerationRunFrequency() != null
                      && invoiceJob.getGenerationRunFrequency().getInvoiceFrequencyNumber() == 45)) {
                cbAutomaticScheduleNextRun.setEnabled(false);
                cbAutomaticScheduleNextRun.setSelected(false);
              } else {
                cbAutomaticScheduleNextRun.setEnabled(true);
                cbAutomaticScheduleNextRun.setSelected(true);
              }
            }
            if (hasRevenuePosting) {
              cbCreateExportFile.setEnabled(false);
              cbCreateExportFile.setSelected(false);
            }
            if (hasWeekStatistics) {
              cbWeekStatistics.setEnabled(getAccessLevel() == 0);
              cbWeekStatistics.setSelected(true);
            }
            break;
          // The revenue run enables the export option, ticks week statistics, forces invoice type
          // 1 and enables auto-scheduling without ticking it.
          case 2:
            if (hasRevenuePosting)  {
              cbCreateExportFile.setEnabled(getAccessLevel() == 0);
            }
            if (hasWeekStatistics)  {
              cbWeekStatistics.setEnabled(getAccessLevel() == 0);
              cbWeekStatistics.setSelected(true);
            }
            rbInvoiceType.setSelectedValue(1);
            cbAutomaticScheduleNextRun.setEnabled(true);
          break;
        }
        setResidentialEnable();
      } else if (evt.getSource() == rbServices) {
        // Only PWB builds rbServices and cbClientInvoices.
        if (!hasPWB) return;
        switch (rbServices.getSelectedValue()) {
          // Option 0 turns client invoices off; option 1 turns them on; option 2 turns them on
          // only for a revenue run or invoice type 2.
          case 0: //Other non residential is selected
            cbClientInvoices.setSelected(false);
            cbClientInvoices.setEnabled(false);
            break;
          case 1: //Residential is selected
            cbClientInvoices.setSelected(true);
            cbClientInvoices.setEnabled(getAccessLevel() == 0);
            break;
          case 2: //All is selected
            if (rbTypeOfRun.getSelectedValue() != 2 && rbInvoiceType.getSelectedValue() != 2) {
              cbClientInvoices.setSelected(false);
              cbClientInvoices.setEnabled(false);
            } else {
              cbClientInvoices.setSelected(true);
              cbClientInvoices.setEnabled(getAccessLevel() == 0);
            }
            break;
        }
      }
    }
  }

  // Options for the schedule status
  public static class RBInvoiceJobScheduleStatus extends ABSRBBtnGroupModel {

    /**
     * Public and static so it can be built outside a form instance, but it still needs res to have
     * been loaded by initialize. Values 1 to 6 and 99 are the stored status codes.
     */
    public RBInvoiceJobScheduleStatus() {
      optionValues = new int[7];
      optionText = new String[7];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbScheduled");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbInProgress");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbTestInvoicesGenerated");
      optionValues[3] = 4;
      optionText[3] = res.getString("rbFinalized");
      optionValues[4] = 5;
      optionText[4] = res.getString("rbDone");
      optionValues[5] = 6;
      optionText[5] = res.getString("rbWaiting");
      optionValues[6] = 99;
      optionText[6] = res.getString("rbFinalizedNotPrinted");
    }
  }

  // Options for the residential services
  private class RBServices extends ABSRBBtnGroupModel {

    /**
     * Values 0, 1 and 2 are saved as residential services; mode 1 defaults to 2.
     */
    RBServices() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 0;
      optionText[0] = res.getString("rbOther");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbResidential");
      optionValues[2] = 2;
      optionText[2] = res.getString("rbAll");
    }
  }

  /**
   * Outside a revenue run and invoice type 2, services are forced to the option with value 2 and
   * the Residential button is disabled. Otherwise that button follows the access level, and client
   * invoices are ticked and editable unless the services value is 0.
   */
  protected void setResidentialEnable() {
    if (!hasPWB) return;
    if (rbTypeOfRun.getSelectedValue() != 2 && rbInvoiceType.getSelectedValue() != 2) {
      rbServices.setSelectedValue(2);
      rbServices.getRBButton(1).setEnabled(false);
    } else {
      rbServices.getRBButton(1).setEnabled(getAccessLevel() == 0);
      cbClientInvoices.setEnabled(getAccessLevel() == 0 && rbServices.getSelectedValue() != 0);
      cbClientInvoices.setSelected(rbServices.getSelectedValue() != 0);
    }
  }

  /**
   * Counts the weeks of the advance period from its start week to the last week end before the
   * to-date. Pairing each week number with its week-based year lets a period that crosses a year
   * boundary be counted.
   */
  private void calculateAndSetWeeksText() {
    int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(dfFromDateInvoiceInAdvance.getSQLDate());
    int nextPeriodStartWeek = ABSUtil.getWeekNumber(dfFromDateInvoiceInAdvance.getSQLDate());
    java.sql.Date prevWeekend = ABSUtil.getPrevEndOfWeekBeforeDate(dfToDateInvoiceInAdvance.getSQLDate());
    int nextPeriodEndYear = ABSUtil.getYearNumberOfWeek(prevWeekend);
    int nextPeriodEndWeek = ABSUtil.getWeekNumber(prevWeekend);
    int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextPeriodEndYear, nextPeriodEndWeek);
    txtWeeks.setText("" + noOfWeeksInBetween);
  }
}
// {*END}
