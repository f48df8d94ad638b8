/*
 * A modal dialog that exports one plant's system settings to a semicolon-separated file in a
 * directory the user picks. initializeMainPanel loads the resource bundle and lays out a plant
 * combo box, a directory field and a directory chooser button. The constructor then wires the
 * combo box so OK is enabled only while a plant is selected. On OK, validateScreenSelection checks
 * both inputs, actionOk builds the file name and fetches the plant's settings from the application
 * server, and exportSystemSettingsPerPlant writes them. The optional table panel is notified when
 * the export succeeds and when the dialog is cancelled.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/****************************************************************************************************
 * Purpose: This form is used to export the system settings of a given plant to a CSV file
 ****************************************************************************************************/
public class ExportSystemSettingsForm extends ABSSelectionDialog
{	

    private ABSResourceBundle res;
    private JLabel lblSourcePlant;
    private PlantComboBox cmbSourcePlant;
    private JLabel lblPrintDirectory;
    private JABSStringTextField txtPrintDirectory;
    private ABSFileChooserButton pbDirChoose;
    private JABSTablePanel tablePanel;
	 
	/**
	 * Opens on the main frame with no table panel to notify, and preselects a Plant built with id
	 * -1.
	 */
	public ExportSystemSettingsForm()
	{

		this(MainFrame.getInstance(), null, new Plant(-1L));
	}

	public ExportSystemSettingsForm(JFrame dialog, JABSTablePanel tablePanel, Plant forPlant)
	{
		super(dialog, true, false, "");
		// res and cmbSourcePlant are assigned only in initializeMainPanel, so that method must
		// already have run by this point or these calls would dereference null.
		setTitle(res.getString("titleExportSS"));
		this.tablePanel = tablePanel;
		
		//ActionListener to handle cmbSourcePlant changes 
		cmbSourcePlant.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Any later change in the plant selection turns the OK button on or off.
					btnOk.setEnabled(cmbSourcePlant.getSelectedItem() != null); 
				}
			}
		);
		
		cmbSourcePlant.refresh(forPlant);
		cmbSourcePlant.setSelectedItem(forPlant);
		
		// This runs after the listener may have fired for the preselected plant, so OK starts
		// disabled whatever that listener set.
		btnOk.setEnabled(false);
	}
	
	@Override
	public boolean actionOk()
	{	
		// validateScreenSelection has already shown its own message, so this path returns without
		// fetching or writing anything.
		if(!validateScreenSelection())
		{
			return false; 
		}
		
		try
		{
			// For example, directory C:\out and plant code P1 give
			// C:\out\DebugSystemSettings_PlantCode_P1.csv on Windows, where File.separator is a
			// backslash.
			String fileName = txtPrintDirectory.getText() + File.separator + "DebugSystemSettings_PlantCode_" +
					((Plant)cmbSourcePlant.getSelectedItem()).getCode() + ".csv";
			
			// The settings are looked up by the selected plant's ID; the last three arguments are
			// passed as null, null and false.
			ArrayList<SystemSetting> systemSettings = ProxyAppServer.getInstance().getConfigurationMgr().
					getAllSystemSettings(((Plant)cmbSourcePlant.getSelectedItem()).getID(), null, null, false);
			
			exportSystemSettingsPerPlant(systemSettings, fileName);
			// The panel is told the dialog closed and is repopulated only after the file was
			// written; a failure skips this.
			if(tablePanel != null)
			{
				tablePanel.dialogClosed();
				tablePanel.populate();
			}
			JOptionPane.showMessageDialog(this, res.getString("msgSuccessfulExport") + fileName,
                    res.getString("titleExportSS"), JOptionPane.INFORMATION_MESSAGE);	
			return true; 
		}
		catch (Exception ex)
		{
			// Every exception, whether from the server call or from writing the file, shows the
			// same no-access-or-path message and is then logged.
			JOptionPane.showMessageDialog(this, res.getString("msgNoAccessOrPathDoesNotExist"),
	                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Writes one line per setting as name;type;value;Y-or-N; ending in CRLF. For example, setting
	 * A with type T, value 5 and use-as-default true gives A;T;5;Y;. Files.newBufferedWriter
	 * creates the file or truncates an existing one. Its ISO-8859-1 encoder throws on characters
	 * that charset cannot represent. An empty list leaves an empty file.
	 */
	public void exportSystemSettingsPerPlant(ArrayList<SystemSetting> systemSettings, 
			String  fileName)
			throws ServerArchipelException, IOException
	{
		Path path = Paths.get(fileName);
		try (BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1")))
		{
			for (SystemSetting ss : systemSettings)
			{	
				fileOutput.write(ss.getName() + ";" + ss.getTypeOfValue() + 
						";" + ss.getValue() + ";" + (ss.isUseAsDefault() ? "Y" : "N") + ";");
				fileOutput.write("\r\n");
			}

			fileOutput.flush();	
		}
	}
	
    /**
     * Checks the plant before the directory and returns at the first failure, so only one error
     * message is shown. A directory made only of spaces passes.
     */
    public boolean validateScreenSelection()
    {
        boolean ok = true;
        if(cmbSourcePlant.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgStockroomShouldBeFilled"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (txtPrintDirectory.getText() == null || "".equals(txtPrintDirectory.getText()))
        {
            JOptionPane.showMessageDialog(this, res.getString("msgPathShouldBeFilled"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return ok;
    }
    
    @Override
    public void actionCancel() 
	{
		// The superclass cancel runs first; the panel is notified afterwards, and only if one was
		// given.
		super.actionCancel();
		if(tablePanel != null)
		{		
			tablePanel.dialogClosed();
		}
	}

	@Override
	public void initializeMainPanel() throws Exception
	{
		// Loaded first because every label and chooser text below is read from this bundle.
		res = ABSResourceBundle.getBundle("SystemSetting_Res");

		lblSourcePlant = new JLabel();
		lblSourcePlant.setText(res.getString("cmbPlant"));

		cmbSourcePlant = PlantComboBox.createComboBox(false);
		cmbSourcePlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSourcePlant.setLabelFor(cmbSourcePlant);
		
		lblPrintDirectory = new JLabel();
		lblPrintDirectory.setText(res.getString("lblExportSystemSettings"));

		txtPrintDirectory = new JABSStringTextField();
		txtPrintDirectory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPrintDirectory.setLabelFor(txtPrintDirectory);
		txtPrintDirectory.setNoOfChars(255);

		pbDirChoose = new ABSFileChooserButton();
		pbDirChoose.setSyncronizeTextField(txtPrintDirectory);
		pbDirChoose.setStartedLocation(txtPrintDirectory.getText());
		pbDirChoose.setVisible(true);
		pbDirChoose.setPreferredSize(new Dimension(20, 20));
		pbDirChoose.setFilter("", res.getString("pbDirChoose_Filter"));
		// The chooser lets the user select directories only, matching the directory field it
		// fills.
		pbDirChoose.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		pbDirChoose.setRetrievePath(true);
		pbDirChoose.setTitle(res.getString("pbDirChoose_Title"));

		// The post-increment on the last component of a row moves to the next row: the plant is on
		// row 1, and the directory field and chooser button are on row 2 at columns 2 and 3.
		int line = 1;
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblSourcePlant, line, 1);
		mainPanel.addComponent(cmbSourcePlant, line++, 2);

		mainPanel.addComponent(lblPrintDirectory, line, 1);
		mainPanel.addFilledComponent(txtPrintDirectory, line, 2, 1, 1, 2);
		mainPanel.addComponent(pbDirChoose, line++, 3);	
	}
}
