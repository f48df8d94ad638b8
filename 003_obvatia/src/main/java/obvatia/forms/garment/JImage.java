/*
 * A data-entry screen for garment images: besides code and description, it edits an image file
 * name and shows a preview of the picture. initialize builds the fields and listeners, and jbInit
 * lays them out in a header plus a tabbed area. mapObjectToScreen fills the fields from the Image
 * and its parent, and clears imageFile. A typed name is checked by findImage, and both findImage
 * and the chooser button preview the picture through loadImage, which sets imageFile.
 * mapScreenToObject then copies the name and, when imageFile is set, the file's picture into the
 * Image, which is persisted through the garment manager of ProxyAppServer.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Image;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Screen for entering Images
 */
public class JImage extends JPOCodeMLDescription{

	/**
	 * Loaded at the start of initialize and used for every label, title and error message text.
	 */
	ABSResourceBundle res;
	
	private JLabel lblImageType;	
	private JABSStringTextField txtImageType;	
	private JLabel lblImageName;
	private JABSStringTextField txtImageName;
	private JTabbedPane tabbedPane;
	private JABSFaddingLabel titleImage;
	/**
	 * Preview area; its icon comes from the object's internal image, from a loaded file, or is
	 * cleared by resetImage.
	 */
	private JABSScrollablePicture lblBackgroungImage;
	/**
	 * Absolute path of the last loaded file, reused as the chooser's start location; empty until a
	 * file is loaded.
	 */
	private String imagePath;
	/**
	 * File loaded since the object was last shown; when non-null, mapScreenToObject builds the
	 * internal image from it.
	 */
	private File imageFile;
	private ABSFileChooserButton btnChooseImage;
	/**
	 * Name last shown or loaded; findImage treats the text as a new path only when it differs from
	 * this value.
	 */
	private String oldValueImageName = "";

	public JImage(){
		setCurrentObject(new Image());
		setDescriptionLength(40);
	}
	
	/**
	 * Fills the fields from the image, taking the type text from the parent image: types 1, 2 and
	 * 5 map to their own resource texts, and any other type leaves the field unchanged.
	 */
	protected void mapObjectToScreen(PersistentObject po){		
	
		Image image = (Image) po;
		super.mapObjectToScreen(po);		
		Image parentImage = (Image) getParentObject();	
		if (parentImage != null) {									
			if (parentImage.getImageType() == 1)				
				txtImageType.setText(res.getString("txtImageType_Text"));
			else if (parentImage.getImageType() == 2)
				txtImageType.setText(res.getString("txtImageType_Text1"));
			else if (parentImage.getImageType() == 5)
				txtImageType.setText(res.getString("txtImageTypeCS"));
		}
		// The type is never typed by the user, because it is inherited from the parent.
		txtImageType.setEnabled(false);	
		// A child image takes its parent's type, so a new child has the right type before it is
		// stored.
		if (parentImage != null) 
			image.setImageType(parentImage.getImageType());		
		txtImageName.setText(image.getImageName());
		lblBackgroungImage.setIcon(image.buildImageIconFromInternalImage());
		// Remembering the shown name keeps findImage from treating a stored name as a file path,
		// and clearing imageFile keeps a file picked for a previous object out of this one.
		oldValueImageName = image.getImageName();
		imageFile = null;
	}
	
	protected void mapScreenToObject(PersistentObject po){		
		Image image = (Image) po;
		super.mapScreenToObject(po);
		image.setImageName(txtImageName.getText());		
		// Without a newly loaded file, the image data already in the object is kept; a read
		// failure is passed to ExceptionHandler rather than thrown.
		if (imageFile != null) {
			try {
				// The  file is only put into the Image instance
				image.buidInternalImageFromFile(imageFile);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}
	
	public PersistentObject load(long oID) throws Exception{
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID, Image.class);
	}

	public void store() throws Exception{
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}
	public void create() throws Exception{
		PersistentObject po = (PersistentObject) getCurrentObject();
		// The ID returned by the server is written back into the object, so later calls to store
		// update the same record.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}

	public void remove(){}	

	protected void initialize(){
		// The bundle is loaded first because every label created below reads its text from it.
		res= ABSResourceBundle.getBundle("Image_Res");
		imagePath = "";
		MyFocusAdapter fa = new MyFocusAdapter();		
		MyFocusAdapterChooserBtn faBtn = new MyFocusAdapterChooserBtn();
		MyChangeListener cl = new MyChangeListener();
		super.initialize();		
			
		txtDescription.setNoOfChars(40);
		txtCode.setNoOfChars(12);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Moving focus into code or description runs findImage, so a name typed into the image
		// field is checked when the user leaves it.
		txtCode.addFocusListener(fa);
		txtDescription.addFocusListener(fa);

		lblImageType = new JLabel();
		lblImageType.setText(res.getString("lblImageType"));
		txtImageType = new JABSStringTextField();
		lblImageType.setLabelFor(txtImageType);
		txtImageType.setNotNull(true);
		txtImageType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		
		lblImageName = new JLabel();
		lblImageName.setText(res.getString("lblImageName"));
		txtImageName = new JABSStringTextField();
		lblImageName.setLabelFor(txtImageName);
		txtImageName.setNotNull(true);
		txtImageName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		// Pressing Enter in the name field checks and loads the typed file at once.
		txtImageName.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				findImage();
			}
		});				
		
		btnChooseImage = new ABSFileChooserButton(){
						
			// This method also loads the picture ('main' picture)
			public void putSelectedFile(){
				super.putSelectedFile();
				
				loadImage(this.file);		
			}
		};
		btnChooseImage.setTitle(res.getString("btnChooseImage_Title"));		
		// Each extension is listed in lower and upper case for the chooser; findImage compares in
		// lower case instead.
		ArrayList filters = new ArrayList();
		filters.add("gif");
		filters.add("GIF");
		filters.add("jpg");
		filters.add("JPG");
		filters.add("jpeg");
		filters.add("JPEG");		
		btnChooseImage.setFilters(filters, res.getString("btnChooseImage_Filters"));
		btnChooseImage.setStartedLocation(imagePath);
		btnChooseImage.setSyncronizeTextField(txtImageName);	
		// Focusing the chooser button only calls findImage(true), so a name about to be replaced
		// does not trigger a not-found message.
		btnChooseImage.addFocusListener(faBtn);
						
		tabbedPane = new JTabbedPane();
		
		titleImage = new JABSFaddingLabel();
		titleImage.setText(res.getString("titleImage"));
		
		// Switching tabs also checks the typed name.
		tabbedPane.addChangeListener(cl);		
		lblBackgroungImage = new JABSScrollablePicture(null);
		
	}
	/**
	 * initialize must run first, because the layout below uses the components it creates; the
	 * header puts type, code and description on rows 1 to 3.
	 */
	protected void jbInit(){
		initialize();
	
		ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		panelHeader.addComponent(lblImageType,1,1);
		panelHeader.addComponent(txtImageType,1,2,4,1);
		panelHeader.addComponent(lblCode,2,1);
		panelHeader.addComponent(txtCode,2,2,1,1);		 
		panelHeader.addComponent(lblDescription,3,1);	
		panelHeader.addComponent(txtDescription,3,2,4,1);
		
		ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();
		
		gridBagPanel1.addFilledComponent(titleImage,1,1,3,1,2);
		gridBagPanel1.addComponent(lblImageName,2,1);
		gridBagPanel1.addComponent(txtImageName,2,2,1,1);
		btnChooseImage.setPreferredSize(new Dimension(20,20));
		gridBagPanel1.addComponent(btnChooseImage,2,3,1,1);
		
		JScrollPane scrollPane = new JScrollPane(lblBackgroungImage);	
		scrollPane.setPreferredSize(new Dimension(500,300));
				
		JPanel panelImage = new JPanel(new BorderLayout());
		panelImage.add(gridBagPanel1,BorderLayout.NORTH);

		panelImage.add(scrollPane,BorderLayout.CENTER);
		
		tabbedPane.addTab(res.getString("titleImage"), panelImage);		
		// The foreign descriptions tab is only shown if more than one language is configured
		if (ABSSettings.getAllConfiguredLanguages().size() > 1)			
			tabbedPane.addTab(res.getString("lblForeign_Descriptions"),descriptionsGrid);			
		
		this.setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(panelHeader,BorderLayout.WEST);
		this.add(northPanel,BorderLayout.NORTH);
		this.add(tabbedPane,BorderLayout.CENTER);
	}
	/**
	 * A full check that may load the typed file.
	 */
	private boolean findImage(){
		return findImage(false);	
	}

	// forceExit only reports whether an image name is entered, without loading the file
	private boolean findImage(boolean forceExit){				
		// Only a non-empty name that is not the placeholder text for empty required fields is
		// checked; otherwise the preview is cleared.
		if (!(txtImageName.getText().equals(""))
			&& (txtImageName != null)
			&& !txtImageName.getText().equals(UIManager.getString("ABSDataEntryField.notNullText")))
		{	
			if (forceExit)
				return true;
			// An unchanged name, such as one read from the database, returns true without touching
			// the file system.
			if (!txtImageName.getText().equals(oldValueImageName)) {
				File f = new File(txtImageName.getText());
				// A path that is not an existing regular file shows an error, clears the name and
				// preview, and fails.
				if (!f.isFile()){
					javax.swing.JOptionPane.showMessageDialog(
					this,
					res.getString("msgImage_file_not_found_"),
					res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
					resetImage();	
					return false;
				}			
				// The check ignores case: "shirt.JPEG" becomes "shirt.jpeg" and passes, while
				// "shirt.png" fails.
				if (!f.getName().toLowerCase().endsWith(".gif") && !f.getName().toLowerCase().endsWith(".jpg") && !f.getName().toLowerCase().endsWith(".jpeg")) {
				javax.swing.JOptionPane.showMessageDialog(
					this,
					res.getString("msgImage_type_not"),
					res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
					resetImage();					
					return false;
				}			
				// Only the bare file name is kept in the field, and it must be set before
				// loadImage, which stores this short text as oldValueImageName so the next check
				// sees no change.
				txtImageName.setText(f.getName());
				loadImage(f);
			}
			return true;
		}else{
			lblBackgroungImage.setIcon(null);					
			return true;
		} 
	}	
	/**
	 * Runs the full check when code or description gain focus.
	 */
	private class MyFocusAdapter  extends FocusAdapter 
	{
		public void focusGained(FocusEvent e){
			if (e.getSource() != txtImageName)
				findImage();
		}
	}
	private class MyFocusAdapterChooserBtn  extends FocusAdapter
	{
		
		public void focusGained(FocusEvent e){
			if (e.getSource() != txtImageName)
				findImage(true);
		}
	}

	
	/**
	 * Runs the full check on every tab change.
	 */
	private class MyChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent evt)
		{							
			findImage();				
		}
	}		
	// Reads only thw image from the file system, so that it can be displayed
	private void loadImage(File thisFile){
		oldValueImageName = txtImageName.getText();
		imageFile = thisFile;
		imagePath = thisFile.getAbsolutePath();
		btnChooseImage.setStartedLocation(imagePath);
		// An ImageIcon built from a file name finishes loading before the constructor returns, so
		// its status can be tested at once.
		ImageIcon ic = new ImageIcon(imagePath);
		// Any status other than COMPLETE means the file could not be read as a picture, so an
		// error is shown and the field and preview are reset.
		if(ic.getImageLoadStatus() != MediaTracker.COMPLETE){
			 javax.swing.JOptionPane.showMessageDialog(
				this,
				res.getString("msgImage_could_not_be"),
				res.getString("msgError"),
			   	javax.swing.JOptionPane.ERROR_MESSAGE);
				resetImage();
			}else{
			lblBackgroungImage.setIcon(ic);
		}
	}
	private void resetImage(){
		txtImageName.setText("");
		lblBackgroungImage.setIcon(null);
		// "x" makes a name typed after a failed load differ from the remembered value, so it is
		// checked again.
		oldValueImageName = "x";
	}
	// Checks the length of txtImageName and the image file,
	// then uses the super Validation (ABSDataEntryScreen)
	protected boolean validateObject(){
		// For example, a 61-character name shows the message and fails, so findImage and the
		// parent's validation are not run.
		if ((txtImageName.getText() != null) && (txtImageName.getText().length() > 60)) {
			 javax.swing.JOptionPane.showMessageDialog(
				this,
				res.getString("msgImageName"),
				res.getString("msgError"),
			   	javax.swing.JOptionPane.ERROR_MESSAGE);
				 return false;
		}
		if (!findImage())
			return false;
		return super.validateObject();
	
		
	}
}
