/*
 * Modal dialog that lists emblem template lines in a three-column table and shows the selected
 * line's details, its emblem and placement pictures, embroidery lettering when the plant has that
 * module, and an artwork file path. Construction runs the whole lifecycle: init checks the module,
 * builds the controls, lays them out and preselects the first row, then the dialog is packed,
 * centred on its parent and shown. Selection changes flow through valueChanged into
 * mapObjectToScreenDetails, which starts from clearDetails. Pictures are loaded from the garment
 * manager by ID each time a row is selected.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollTablePane;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class ShowEmblemsDialog extends JDialog implements ListSelectionListener{

	/**
	 * Field initializers run after super(parent) and before the constructor body calls commonInit,
	 * so the bundle is ready for the title.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
	
	protected JABSFaddingLabel lblShowEmblems;
	protected JABSTable emblemsTable;
	protected EmblemsTableModel emblemsModel;
	protected JABSFaddingLabel lblEmblemDetails;
	protected JABSFaddingLabel lblColors;
	protected JABSFaddingLabel lblPlacement;
	protected JABSFaddingLabel lblEmblemPicture;
	
	protected JABSFaddingLabel lblPlacementPicture;
	protected JLabel lblSize;
	protected JABSRedisplayField txtSize;
	protected JLabel lblFabric;
	protected JABSRedisplayField txtFabric;
	protected JLabel lblFont;
	protected JABSRedisplayField txtFont;
	protected JLabel lblBackGround;
	protected JABSRedisplayField txtBackGround;
	protected JLabel lblText;
	protected JABSRedisplayField txtText;
	protected JLabel lblBorder;
	protected JABSRedisplayField txtBorder;
	protected JLabel lblPlaceAt; 
	protected JABSRedisplayField txtPlaceAt;
	protected JLabel lblAttachmentBy;
	protected JABSRedisplayField txtAttachmentBy;
    /*Embroidery lettering*/
	private boolean hasEMBROIDERY;
    private JABSFaddingLabel lblEmbroideryLettering;
    private JABSRedisplayField txtLetteringLine1;
    private JABSRedisplayField txtLetteringLine2;
    private JABSRedisplayField txtLetteringLine3;
	
	protected JLabel lblPictureEmblem;
	protected JLabel lblPicturePlacement;
	protected JABSExitButton btnExit;
	
	/**
	 * Raw list whose elements are cast to EmblemTemplateLine by the table model and the selection
	 * handler; init preselects row 0 only when it has at least one element.
	 */
	protected ArrayList allEmblems;
	private Component parent;
	
	protected JABSStringTextField txtFilePathProduction;
	protected JABSOpenButton btnOpenArtworkFile;
	protected JLabel lblOpenArtworkFile;

	public ShowEmblemsDialog(Dialog parent, ArrayList allEmblems) {
		super(parent);
		commonInit(parent, allEmblems);
	}

	public ShowEmblemsDialog(Frame parent, ArrayList allEmblems) {
		super(parent);
		commonInit(parent, allEmblems);
	}

	private void commonInit(Component parent, ArrayList allEmblems) {
		// Fields are stored before init reads allEmblems, and pack comes before
		// setLocationRelativeTo so centring uses the final size. Because the dialog is modal,
		// setVisible(true) blocks until it is disposed, so the constructor returns only after the
		// user closes it.
		this.parent = parent;
		this.allEmblems = allEmblems;
		setModal(true);
		setTitle(res.getString("Show_Emblems"));
		init();
		pack();
		validate();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
	
	private void init() {
	    try {
            // Any exception from this lookup turns the lettering module off instead of aborting
            // the dialog.
            hasEMBROIDERY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EMBROIDERYLETTERING");
        }catch (Exception ex)
        {
            hasEMBROIDERY = false;
        }
		// Must follow the module check because initializeControls and paintControls both branch on
		// hasEMBROIDERY.
		initializeControls();
		paintControls();
		if (allEmblems!=null && allEmblems.size()>0) {
			// Selecting row 0 fires valueChanged through the listener registered in
			// initializeControls, so the first line's details are filled before the dialog is
			// shown.
			emblemsTable.setRowSelectionInterval(0, 0);
		}
	}

	private void initializeControls() {
		lblShowEmblems = new JABSFaddingLabel();
		lblShowEmblems.setText(res.getString("Show_Emblems"));
		
		emblemsModel = new EmblemsTableModel();
		emblemsModel.populate(allEmblems);
		
		DefaultTableColumnModel tableColumnModel = new DefaultTableColumnModel();
		// TableColumn takes the model index and a width: quantity 80, type 120, description 250.
		tableColumnModel.addColumn(new TableColumn(0, 80));
		tableColumnModel.addColumn(new TableColumn(1, 120));
		tableColumnModel.addColumn(new TableColumn(2, 250));
		
		emblemsTable = new JABSTable(emblemsModel, tableColumnModel);
		// The dialog itself handles selection events; see valueChanged.
		emblemsTable.getSelectionModel().addListSelectionListener(this);
		
		lblEmblemDetails = new JABSFaddingLabel();
		lblEmblemDetails.setText(res.getString("lblEmblemDetails_Text"));

		lblColors = new JABSFaddingLabel();
		lblColors.setText(res.getString("lblColors_Text"));
		
		lblPlacement = new JABSFaddingLabel();
		lblPlacement.setText(res.getString("lblPlacement_Text"));

		lblEmblemPicture = new JABSFaddingLabel();
		lblEmblemPicture.setText(res.getString("lblEmblemPicture_Text"));

		lblPlacementPicture = new JABSFaddingLabel();
		lblPlacementPicture.setText(res.getString("lblPlacementPicture_Text"));

		lblSize = new JLabel(res.getString("Size_Shape"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblFabric = new JLabel(res.getString("Fabric"));
		txtFabric = new JABSRedisplayField();
		txtFabric.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblFont = new JLabel(res.getString("Font"));
		txtFont = new JABSRedisplayField();
		txtFont.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblBackGround = new JLabel(res.getString("Background"));
		txtBackGround = new JABSRedisplayField();
		txtBackGround.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblText = new JLabel(res.getString("Text"));
		txtText = new JABSRedisplayField();
		txtText.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblBorder = new JLabel(res.getString("Border"));
		txtBorder = new JABSRedisplayField();
		txtBorder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblPlaceAt = new JLabel(res.getString("Place_at"));
		txtPlaceAt = new JABSRedisplayField();
		txtPlaceAt.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblAttachmentBy = new JLabel(res.getString("Attachment_by"));
		txtAttachmentBy = new JABSRedisplayField();
		txtAttachmentBy.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		// Lettering controls are built only for plants with the module; every later use checks the
		// same flag.
		if (hasEMBROIDERY) {
		    lblEmbroideryLettering = new JABSFaddingLabel();
		    lblEmbroideryLettering.setText(res.getString("lblEmbroideryLettering"));
		    txtLetteringLine1 = new JABSRedisplayField();
		    txtLetteringLine1.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		    txtLetteringLine2 = new JABSRedisplayField();
		    txtLetteringLine2.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		    txtLetteringLine3 = new JABSRedisplayField();
		    txtLetteringLine3.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		}
		
		lblPictureEmblem = new JLabel("");
		lblPictureEmblem.setHorizontalAlignment(SwingConstants.CENTER);
		lblPictureEmblem.setPreferredSize(new Dimension(200,200));

		lblPicturePlacement = new JLabel("");
		lblPicturePlacement.setHorizontalAlignment(SwingConstants.CENTER);
		lblPicturePlacement.setPreferredSize(new Dimension(200,200));

		

		btnExit = new JABSExitButton(false);
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		
		
		txtFilePathProduction = new JABSStringTextField();
		// The open button gets the BrowserPath property and is tied to txtFilePathProduction,
		// whose text mapObjectToScreenDetails sets for each line.
		btnOpenArtworkFile = new JABSOpenButton(getBrowserPath());
		btnOpenArtworkFile.setTextFieldForFile(txtFilePathProduction);
		lblOpenArtworkFile =new JLabel(res.getString("lblArtwork"));
		
	}

	private void paintControls() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Grid row counter. Traced: buttons on row 1, table from row 2, then a jump of 3 to row 5
		// for the three section headers and field rows 6, 7 and 8. With lettering its header is on
		// 9, its fields on 10, picture headers on 11 and pictures on 12; without it, headers are
		// on 9 and pictures on 10.
		int line = 1;

		panel.addComponent(btnExit, line, 1);
		
		panel.addComponent(lblOpenArtworkFile, line, 5);
		panel.addComponent(btnOpenArtworkFile, line, 6);
		line++;
		
		JABSScrollTablePane scrollPane = new JABSScrollTablePane(emblemsTable);
		scrollPane.setPreferredSize(new Dimension(100, 70));
		panel.addComponent(scrollPane, line, 1, 6, 2, 10, 1, 1.0d, 0.5d);
		line+=3;
		
		panel.addFilledComponent(lblEmblemDetails, line, 1, 2, 1, 2);
		panel.addFilledComponent(lblColors, 		line, 3, 2, 1, 2);
		panel.addFilledComponent(lblPlacement,	line, 5, 2, 1, 2);
		line++;
		panel.addComponent(lblSize, 				line, 1);
		panel.addComponent(txtSize, 				line, 2);
		panel.addComponent(lblBackGround,		line, 3);
		panel.addComponent(txtBackGround, 	line, 4); 
		panel.addComponent(lblPlaceAt, 			line, 5); 
		panel.addComponent(txtPlaceAt, 			line, 6);
		line++;
		panel.addComponent(lblFabric, 			line, 1); 
		panel.addComponent(txtFabric, 			line, 2);
		panel.addComponent(lblText, 			line, 3);
		panel.addComponent(txtText, 			line, 4);
		panel.addComponent(lblAttachmentBy, 	line, 5);
		panel.addComponent(txtAttachmentBy, 	line, 6);
		line++;
		panel.addComponent(lblFont, 				line, 1);
		panel.addComponent(txtFont, 				line, 2);
		panel.addComponent(lblBorder, 			line, 3);
		panel.addComponent(txtBorder, 			line, 4);
		line++;
		if (hasEMBROIDERY) {
		    // The post-increment puts the header on the current row and the three lettering fields
		    // on the next.
		    panel.addFilledComponent(lblEmbroideryLettering,    line++, 1, 6, 1, 2);
		    panel.addComponent(txtLetteringLine1,    line, 1, 2, 1);
            panel.addComponent(txtLetteringLine2,    line, 3, 2, 1);
            panel.addComponent(txtLetteringLine3,    line, 5, 2, 1);
            line++;
		}
		
		panel.addFilledComponent(lblEmblemPicture, 			line, 1, 3, 1, 2);
		panel.addFilledComponent(lblPlacementPicture,		line, 4, 3, 1, 2);
		line++;
		
		JScrollPane scrollPane1 = new JScrollPane(lblPictureEmblem);
		JScrollPane scrollPane2 = new JScrollPane(lblPicturePlacement);
		scrollPane1.setPreferredSize(new Dimension(200, 200));
		scrollPane2.setPreferredSize(new Dimension(200, 200));
		panel.addComponent(scrollPane1, 		line, 1, 3, 2, 10, 1, 0.5d, 0.5d);
		panel.addComponent(scrollPane2, 	line, 4, 3, 2, 10, 1, 0.5d, 0.5d);
		
		// The grid panel takes the centre of a BorderLayout with the title label above it.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel);
		getContentPane().add(lblShowEmblems, BorderLayout.NORTH);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips events while the selection is still moving, so pictures are fetched once per
		// settled selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		try {
			// row is -1 when nothing is selected; any exception from the lookup or the mapping is
			// reported and the details are cleared.
			int row = emblemsTable.getSelectedRow();
			EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine)emblemsModel.getObjectAt(row);
			mapObjectToScreenDetails(emblemTemplateLine);
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			clearDetails();
		}
	}

	/**
	 * Also clears the lettering fields and the artwork path and disables the open button; they
	 * are filled again in mapObjectToScreenDetails.
	 */
	private void clearDetails() {
		txtSize.setText("");
			txtBackGround.setText("");
		txtPlaceAt.setText("");
		txtFabric.setText("");
		txtText.setText("");
		txtAttachmentBy.setText("");
		txtFont.setText("");
		txtBorder.setText("");
		lblPicturePlacement.setIcon(null);
		lblPictureEmblem.setIcon(null);
		// The lettering fields are null without the module, so this guard avoids a
		// NullPointerException.
		if (hasEMBROIDERY) {
		    txtLetteringLine1.setText("");
		    txtLetteringLine2.setText("");
		    txtLetteringLine3.setText("");
		}
		txtFilePathProduction.setText("");
		btnOpenArtworkFile.setEnabled(false);
	}
	
	private void mapObjectToScreenDetails(EmblemTemplateLine emblemTemplateLine) {
		// Clearing first stops fields the new line lacks from keeping values of the previously
		// selected line; a null line leaves everything blank.
		clearDetails();
		
		if (emblemTemplateLine==null) {
			return;
		}
		if (emblemTemplateLine.getSizeDefinition()!=null) {
			txtSize.setText(emblemTemplateLine.getSizeDefinition().getCode());
		}
		if (emblemTemplateLine.getBkgColor()!=null) {
			txtBackGround.setText(emblemTemplateLine.getBkgColor().getCode());
		}
		// Placement also needs a non-null code; the font shows its description and attachment its
		// descriptive text, the others their codes.
		if (emblemTemplateLine.getPlacement()!=null && emblemTemplateLine.getPlacement().getCode()!=null) {
			txtPlaceAt.setText(emblemTemplateLine.getPlacement().getCode());
		}
		if (emblemTemplateLine.getFabric()!=null) {
			txtFabric.setText(emblemTemplateLine.getFabric().getCode());
		}
		if (emblemTemplateLine.getTextColor()!=null) {
			txtText.setText(emblemTemplateLine.getTextColor().getCode());
		}
		
		if (emblemTemplateLine.getAttachmentByDescr()!=null) {
			txtAttachmentBy.setText(emblemTemplateLine.getAttachmentByDescr());
		}
		if (emblemTemplateLine.getFont()!=null) {
			txtFont.setText(emblemTemplateLine.getFont().getDescription());
		}
		
		if (emblemTemplateLine.getBorderColor()!=null) {
			txtBorder.setText(emblemTemplateLine.getBorderColor().getCode());
		}
		Image emblemImage = emblemTemplateLine.getEmblemImage();
		if (emblemImage!=null) {
			try {
				// The line's Image is used only for its ID; the full record is loaded from the
				// garment manager and its bytes made into an icon. A failure is reported and
				// leaves this picture blank while the other details stay filled.
				emblemImage = (Image)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(emblemImage.getID(), Image.class);
				ImageIcon imageIcon = new ImageIcon(emblemImage.getImageData());
				lblPictureEmblem.setIcon(imageIcon);
			} catch(Exception ex){ 
				ExceptionHandler.handle(ex);
			}
		}
		
		Image placementImage = emblemTemplateLine.getPlacementImage();
		if (placementImage!=null) {
			try {
				// Same load as the emblem picture, in its own try so one failing picture does not
				// stop the other.
				placementImage = (Image) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(placementImage.getID(), Image.class);
				ImageIcon imageIcon = new ImageIcon(placementImage.getImageData());
				lblPicturePlacement.setIcon(imageIcon);
			}catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
		if (hasEMBROIDERY) {
		    // Lettering text is copied as returned, without a null check.
		    txtLetteringLine1.setText(emblemTemplateLine.getEmbroideryLetteringLine1());
		    txtLetteringLine2.setText(emblemTemplateLine.getEmbroideryLetteringLine2());
		    txtLetteringLine3.setText(emblemTemplateLine.getEmbroideryLetteringLine3());
		}
		
		// The button is enabled only when the line has a production file path; with none, the path
		// field stays empty.
		btnOpenArtworkFile.setEnabled(emblemTemplateLine.getEmbroideryFilePathProduction() != null);
		if (emblemTemplateLine.getEmbroideryFilePathProduction() != null) {
		    txtFilePathProduction .setText(emblemTemplateLine.getEmbroideryFilePathProduction());
		}
	}
	
	private void closeDialog() {
		// Disposing ends the modal wait, so the constructor's setVisible call returns.
		this.dispose();
	}
	
	/**
	 * Three-column model over the EmblemTemplateLine list; column 0 is typed Integer for the
	 * per-garment quantity, the others String.
	 */
	private class EmblemsTableModel extends ABSPOTableModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
        
		public EmblemsTableModel() {
		}
		
		public Class getColumnClass(int col) {
			switch (col) {
			case 0:
				return Integer.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			default:
				return String.class;
			}
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("Quantity");
			case 1:
				return res.getString("Type");
			case 2:
                return res.getString("Description");
			default:
				return "";
			}
		}

		public String getColumnProperty(int col) {
			// Returns null for every column; getValueAt reads the values straight from each line.
			return null;
		}

		public Object getValueAt(int row, int col) {
			// Each row is cast to EmblemTemplateLine; the description column uses the current
			// language from ABSSettings.
			EmblemTemplateLine emblemTemplateLine = (EmblemTemplateLine)getObjectAt(row);
			switch (col) {
			case 0:
				return emblemTemplateLine.getQtyPerGarment();
			case 1:
				return emblemTemplateLine.getEmblemTypeDescr();
			case 2:
				return emblemTemplateLine.getTextToDisplay(ABSSettings.getCurrentLanguage());
			default:
				return "";
			}
		}

		/**
		 * Ignores every edit, so shown values change only through the underlying lines.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
		}
	}
	
    private String getBrowserPath() {
        // Reads BrowserPath from the main frame's property file. An IOException while loading is
        // ignored, and the lookup then runs on whatever prop holds.
        ABSProperties prop = new ABSProperties();
        try{
            MainFrame.getInstance();
            prop.load(MainFrame.getPropertyFileName());
        }catch (IOException e){
        }
        String browserPath = prop.getProperty("BrowserPath");
        return browserPath;
    }

}
