/*
 * A window that shows the treatment recorded for one scanned item. The header grid holds ID code,
 * scan timestamp, treatment type, date and notes, the characteristics table sits in the centre,
 * and an OK button is at the bottom. The constructor builds the components, places them into three
 * panels, then loads the treatment scan from the server by the scan's ID and fills the fields and
 * the table. Only then are the panels added to the content pane and the window packed and placed.
 * Escape or OK hides and disposes the window.
 */
package obvatia.forms.ors;

import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * This dialog shows treatment details (along with the
 * characteristics values) for a unique item
 */
public class UniqueItemTreatmentDetailsDlg extends JFrame
{

	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

	/**
	 * Set once in the constructor. The treatment scan is looked up from its ID and stays null if
	 * that lookup fails.
	 */
	private Scan scan;
	private TreatmentScan ts;

	private JABSFaddingLabel lblTitle;
	private JLabel lblIDCode;
	private JABSRedisplayField txtIDCode;
	private JLabel lblScanTimestamp;
	private JABSRedisplayField txtScanTimestamp;
	private JLabel lblTreatmentType;
	private JABSRedisplayField txtTreatmentType;
	private JLabel lblDate;
	private JABSRedisplayField txtDate;
	private JLabel lblNotes;
	private JABSTextArea txtNotes;

	private ABSGridBagPanel panel;
	private ABSGridBagPanel panelBottom;


	private  JPanel characteristicsPanel;
	private TreatmentScanCharacteristicsTable tscTable;

	private JABSButton btnOk;

	/**
	 * Registered under the name "ok" so the Escape key binding in initializeDialog can find it in
	 * the button's action map.
	 */
	private AbstractAction actionOk = new AbstractAction("ok") {
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			dispose();
		}
	};


	/**
	 * The order matters: paintDialog places the components made by initializeDialog, the content
	 * pane needs the panels made by paintDialog, and pack runs before setLocation so the window
	 * already has its final size when it is placed.
	 */
	public UniqueItemTreatmentDetailsDlg(Scan scan)
	{
		this.scan = scan;

		initializeDialog();
		paintDialog();
		populateFields();
		this.setIconImage(MainFrame.getInstance().getIconImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(characteristicsPanel, BorderLayout.CENTER);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		pack();
		setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));
		setTitle(res.getString("titleShowTreatments"));
	}

	private void initializeDialog()
	{
		lblTitle = new JABSFaddingLabel();
		lblTitle.setText(res.getString("lblTitle"));

		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("lblIDCode"));

		txtIDCode = new JABSRedisplayField();
		txtIDCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblScanTimestamp = new JLabel();
		lblScanTimestamp.setText(res.getString("lblScanTimestamp"));

		txtScanTimestamp = new JABSRedisplayField();
		txtScanTimestamp.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblScanTimestamp.setLabelFor(txtScanTimestamp);

		lblTreatmentType = new JLabel();
		lblTreatmentType.setText(res.getString("lblTreatmentType"));

		txtTreatmentType = new JABSRedisplayField();
		txtTreatmentType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblTreatmentType.setLabelFor(txtTreatmentType);

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));

		txtDate = new JABSRedisplayField();
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDate.setLabelFor(txtDate);

		lblNotes = new JLabel();
		lblNotes.setText(res.getString("lblNotes"));

		// 10 rows by 20 columns. It is disabled so the notes can be read but not edited.
		txtNotes = new JABSTextArea (10,20);
		txtNotes.setPreferredSize(ABSGridBagPanel.HUGE_9_FIELD );
		txtNotes.setEnabled(false);
		lblNotes.setLabelFor(txtNotes);

		// Empty at this point; populateFields hands it the treatment scan and fills it.
		tscTable = new TreatmentScanCharacteristicsTable (res.getString("titleCharacteristics") );
		tscTable.setPreferredSize(new Dimension(403, 260));



		btnOk = new JABSButton(false);
		// Releasing Escape anywhere in the focused window fires the name "ok". The next line binds
		// that name to actionOk, so Escape closes the window like the button does.
		btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "ok");
		btnOk.getActionMap().put(actionOk.getValue(Action.NAME), actionOk);
		btnOk.setText(res.getString("btnOk"));
		// A click takes the same steps as actionOk: hide, then dispose.
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
				dispose();
			}
		});
	}

	private void paintDialog()
	{
		// Each label and its field share this first position argument, and ++i advances it once
		// per label. The six rows therefore get 1 to 6, with 1 as the second argument for labels
		// and 2 for fields.
		int i = 0;

		// header panel: title, scan and treatment fields, notes
		panel = new ABSGridBagPanel();

		panel.addFilledComponent(lblTitle, ++i,1,7,1,GridBagConstraints.HORIZONTAL);

		panel.addComponent(lblIDCode, ++i, 1);
		panel.addComponent(txtIDCode, i,2 );

		panel.addComponent(lblScanTimestamp, ++i, 1);
		panel.addComponent(txtScanTimestamp, i,2 );

		panel.addComponent(lblTreatmentType, ++i, 1);
		panel.addComponent(txtTreatmentType, i,2 );

		panel.addComponent(lblDate, ++i, 1);
		panel.addComponent(txtDate, i,2 );

		panel.addComponent(lblNotes, ++i, 1);
		JScrollPane scrollPane = new JScrollPane(txtNotes  );
		scrollPane.setPreferredSize(new Dimension(240, 40));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The notes sit in a 240 by 40 scroll pane that shows a vertical bar only when the text
		// overflows.
		panel.addFilledComponent( scrollPane , i,2,3,2,GridBagConstraints.HORIZONTAL );

		characteristicsPanel = new JPanel(new BorderLayout());
		characteristicsPanel.add(tscTable, BorderLayout.CENTER);

		// bottom panel with the OK button
		panelBottom = new ABSGridBagPanel();

		panelBottom.addAnchoredComponent(btnOk, 1, 1,5,1, GridBagConstraints.CENTER);
	}

	/**
	 * If the server call fails, the error is handled and ts stays null. The fields and the
	 * characteristics table are then left empty.
	 */
	private void populateFields()
	{
		try{
			 ts = ProxyAppServer.getInstance().getScanMgr().
					getTreatmentScanInfo(scan.getID());
		}catch(Exception e){
			 ExceptionHandler.handle(e);
		}

		if(ts !=null)
		{
			// The first pattern shows the scan timestamp with time to the second; the second shows
			// only the treatment date.
			SimpleDateFormat monthDayYearformatter1 =
				new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

			SimpleDateFormat monthDayYearformatter2 =
					new SimpleDateFormat("dd-MM-yyyy");

			//set field values
			txtIDCode.setText(scan.getPrimaryID());
			txtScanTimestamp.setText(monthDayYearformatter1.format(scan.getScanTimestamp()) );
			// Displayed as the type's code and sort code joined by " | ".
			txtTreatmentType.setText(ts.getTreatmentType().getCode()+" | "+
					ts.getTreatmentType().getSortcode());
			txtDate.setText(monthDayYearformatter2.format(ts.getTreatmentDate()) );


			txtNotes.setText(ts.getNotes());
			// Moves the caret back to the start so the scroll pane opens at the beginning of the
			// notes.
			txtNotes.setCaretPosition(0);

			// The tooltip repeats the whole note, which the small scroll pane may cut off.
			txtNotes.setToolTipText(txtNotes.getText());

			/*
				Load the characteristics of the treatment scan.
			*/

			tscTable.setTreatmentScan(ts);
			// Runs after setTreatmentScan because the table's getCollection reads the scan's ID.
			tscTable.populate();
		}
	}




	//getters and setters
	public void setScan(Scan scan)
	{
		// Fields are filled only in the constructor, so replacing the scan here does not change
		// what is shown.
		this.scan = scan;
	}

	public Scan getScan()
	{
		return this.scan;
	}
}
