/*
 * Collects a year and a week range for the current business unit, checks them, and starts a
 * background generation of the turnover forecast on the application server. The week spinners are
 * bounded by the number of weeks in the chosen year, and those bounds are reset whenever the year
 * changes. On confirmation, actionOk asks the server whether turnover groups already exist in the
 * range and lets the user skip or recalculate them. It then hands that choice to a MyThread, which
 * shows a progress dialog fed by a callback thread, runs the server call, and reports completion
 * to the optional listener given to the constructor.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GenerateTurnoverForecastForm extends ABSSelectionDialog
{
    ABSResourceBundle res;

    private JLabel lblSelectedBU;
    private JABSRedisplayField txtSelectedBU;
    private JLabel lblYear;
    private JLabel lblFromWeek;
    private JLabel lblToWeek;
    private JABSSpinField sfYear;
    private JABSSpinField sfFromWeek;
    private JABSSpinField sfToWeek;

    private JGenerationProgress progressDlg;

    /**
     * Optional and may be null; when it is null, completion of the generation is reported to no
     * one.
     */
    private ABSProcessListener processListener;

    private JDialog thisDialog;

    private boolean printed = false;

    /**
     * Read once from a server setting in the constructor; when false, actionOk refuses to
     * generate.
     */
    private boolean useTurnoverGroup;

    /**
     * Passed unchanged to the server generation call; the no-argument constructor sets it to an
     * empty string.
     */
    private String calledFromDialog;

    public GenerateTurnoverForecastForm() throws Exception
    {
        this(MainFrame.getInstance(), null, "");
    }

    public GenerateTurnoverForecastForm(Frame f, ABSProcessListener processListener, String calledFromDialog) throws Exception
    {
        super(f);

        this.processListener = processListener;

        setTitle(res.getString("titleGenerate"));
        fillInformation();

        try
        {
            // If the setting cannot be read, the error is reported and the flag falls back to
            // false, which blocks generation in actionOk.
            useTurnoverGroup =  ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
            useTurnoverGroup = false;
        }

        this.thisDialog = this;

        this.calledFromDialog = calledFromDialog;
    }

    public void fillInformation()
    {
    }

    @Override
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("MaintainTurnoverForecastData_Res");

        lblSelectedBU = new JLabel();
        lblSelectedBU.setText(res.getString("lblBusinessUnit"));

        txtSelectedBU = new JABSRedisplayField();
        txtSelectedBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Displays the code and description of the current business unit, which is also the unit
        // checked for existing turnover groups in actionOk.
        txtSelectedBU.setText(ABSSettings.getCurrentBusinessUnit().getCode(),ABSSettings.getCurrentBusinessUnit().getDescription());

        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear"));

        sfYear = new JABSSpinField();
        sfYear.setNotNull(true);
        // The spinner only accepts years from 1950 to 2099, and it starts on the current year.
        sfYear.setMinMaxValues(1950, 2099);
        // The listener is attached before the year value is set and before the week spinners
        // exist, so any event raised at this stage reaches the null checks in YearChangeListener
        // and does nothing.
        sfYear.addChangeListener(new YearChangeListener());

        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        sfYear.setIntValue(ABSUtil.getYearNumber(currentDate));

        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("lblFromWeek"));

        sfFromWeek = new JABSSpinField();
        sfFromWeek.setNotNull(true);
        // This is only the starting upper bound; YearChangeListener resets it whenever the year
        // changes.
        sfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(sfYear.getIntValue()));

        lblToWeek = new JLabel();
        lblToWeek.setText(res.getString("lblTo"));

        sfToWeek = new JABSSpinField();
        sfToWeek.setNotNull(true);
        sfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(sfYear.getIntValue()));

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblSelectedBU, 1, 1);
        mainPanel.addComponent(txtSelectedBU, 1, 2, 3, 1);

        mainPanel.addComponent(lblYear, 2, 1);
        mainPanel.addComponent(sfYear, 2, 2);
        mainPanel.addComponent(lblFromWeek, 3, 1);
        mainPanel.addComponent(sfFromWeek, 3, 2);
        mainPanel.addComponent(lblToWeek, 3, 3);
        mainPanel.addComponent(sfToWeek, 3, 4);
    }

    /**
     * Keeps both week spinners limited to 1 through the week count of the newly selected year. It
     * returns early on a null event, source or week spinner, which covers events fired while the
     * form is still being built.
     */
    private class YearChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            if (e == null)
                return;
            JABSSpinField spinField = (JABSSpinField)e.getSource();
            if (spinField == null)
                return;
            if (sfToWeek == null)
                return;
            if (sfFromWeek == null)
                return;
            sfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
            sfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
        }
    }

    public boolean actionOk()
    {
        // Generation is refused outright while the server setting is off, before any range check.
        if (!useTurnoverGroup)
        {
            JOptionPane.showMessageDialog(GenerateTurnoverForecastForm.this, res.getString("msgErrorNotUseTurnoverGroup") + "\n" + res.getString("msgErrorNotUseTurnoverGroup1"));
            return false;
        }
        // An equal from and to week is allowed and means a single week; only a reversed range is
        // rejected.
        if (sfToWeek.getIntValue() < sfFromWeek.getIntValue())
        {
             JOptionPane.showMessageDialog(GenerateTurnoverForecastForm.this, res.getString("msgMinMaxWeek"));
             return false;
        }

        boolean skip = false;
        boolean hasTurnoverGroup = false;
        try
        {
            hasTurnoverGroup = ProxyAppServer.getInstance().getBillingMgr().hasTurnoverGroups(ABSSettings.getCurrentBusinessUnit(), sfYear.getIntValue(), sfFromWeek.getIntValue(), sfToWeek.getIntValue());
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            // A failed lookup counts as no existing groups, so generation goes ahead in skip mode
            // without asking the user.
            hasTurnoverGroup = false;
        }
        int result = -1;
        if (hasTurnoverGroup)
        {
            String msgWeek;
            // Picks the wording by range size: weeks 5 to 7 give a difference of 2 and the
            // multi-week text, while weeks 5 to 5 give 0 and the single-week text.
            if (sfToWeek.getIntValue() - sfFromWeek.getIntValue() > 0)
                msgWeek = res.getString("msghasTurnOverGroups2");
            else
                msgWeek = res.getString("msghasTurnOverGroups21");
            String[] option = {res.getString("skip_text"), res.getString("recalculate_text")};
            // Button index 0 is skip and 1 is recalculate; closing the dialog returns -1, which
            // cancels below.
            result = JOptionPane.showOptionDialog(
                    GenerateTurnoverForecastForm.this,
                    res.getString("msghasTurnOverGroups1") + "\n" + msgWeek,
                    res.getString("warning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    option,
                    option[0]
            );
            if (result == 0)
                skip = true;
            if (result == 1)
                skip = false;
        }
        else
        {
            // With no existing groups there is nothing to recalculate, so result is forced to 0 to
            // keep the cancel check from firing.
            skip = true;
            result = 0;
        }
        if (result == -1)
            return false;

        try
        {
            // Returns true as soon as the thread is started, while the generation finishes later.
            // A RemoteException from the MyThread constructor lands in the catch below and makes
            // this return false.
            new MyThread(sfYear.getIntValue(), sfFromWeek.getIntValue(), sfToWeek.getIntValue(), skip).start();

            return true;
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
        }
        return false;
    }

    private void doGenerate() throws Exception
    {
    }

    /**
     * Runs one forecast generation off the calling thread. Its constructor must run before
     * start(), because it shows the progress dialog, registers this thread for the dialog's
     * events, and wires a callback object and callback thread so the server can report progress
     * into the dialog.
     */
    private class MyThread extends Thread implements ABSProcessListener
    {
        private JGenerationProgress progressDlg = new JGenerationProgress("Generate turnover forecast",false,true, true);
        private int year;
        private int weekFrom;
        private int weekTo;
        private boolean skip;

        MyThread(int year, int weekFrom, int weekTo, boolean skip) throws RemoteException
        {
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            this.year = year;
            this.weekFrom = weekFrom;
            this.weekTo = weekTo;
            this.skip = skip;

            // The callback object is keyed by this thread's hash code.
            CallbackObject callbackObj = new CallbackObject(String.valueOf(this.hashCode()));

            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(this.progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Reached through the registration with the progress dialog; it forwards completion to the
         * form's listener when one was supplied.
         */
        public void processFinished()
        {
            if (GenerateTurnoverForecastForm.this.processListener != null)
                GenerateTurnoverForecastForm.this.processListener.processFinished();
        }

        public void processStarted()
        {

        }

        public void run()
        {
            // A user cancellation ends the thread quietly, while any other failure closes the
            // progress dialog before the error dialog is shown.
            try
            {
                // Blocks this thread until the server returns; skip tells the server whether
                // existing turnover groups are kept or recalculated.
                ProxyAppServer.getInstance().getBillingMgr().generateTurnoverForecast(progressDlg.getCallbackObject(), year, weekFrom, weekTo, skip, calledFromDialog);
            }
            catch (ProcessCancelledException e)
            {
            }
            catch (Throwable thr)
            {
                thr.printStackTrace();
                progressDlg.dispose();

                ExceptionHandler.handleWithDialog(thr, "Cannot generate turnover forecast");

            }
        }
    }
}
