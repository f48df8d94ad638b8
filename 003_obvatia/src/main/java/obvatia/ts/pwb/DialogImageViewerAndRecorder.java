/*
 * Shows the images stored for one item one at a time and, in recorder mode, lets the user add an
 * image file to them. showDialog fills the info rows, loads the image bytes from the PWB manager
 * for a residential item or from the scan manager otherwise, and opens the modal dialog. showImage
 * decodes and scales the image at an index and updates the position label and paging buttons. The
 * current index and the image list are shared by the paging buttons, showImage and recordImage,
 * which appends a newly stored image and shows it.
 */
package obvatia.ts.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.proxy.ProxyAppServer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows the images (photos) stored for a unique item or a unique residential item one at a time and,
 * in VIEW_AND_RECORDER mode, records (stores) a new image for the item. After a recording the parent
 * form is told the item's new number of images.
 */
public class DialogImageViewerAndRecorder extends JDialog {

	private static final long serialVersionUID = 1L;

	public enum Mode { VIEW_ONLY, VIEW_AND_RECORDER }

	public enum ScreenMode { NORMAL_CLIENT }

	public enum PackageType { UNIQUE_ITEM, RESIDENTIAL }

	/**
	 * Largest size an image is shown at; smaller images keep their size.
	 */
	private static final Dimension IMAGE_SIZE = new Dimension(640, 480);

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ImageViewerAndRecorder_Res");
	private final transient IParentOfImageViewerAndRecorderDialog parent;
	private final Mode mode;
	private final PackageType packageType;
	private final long itemID;
	/**
	 * Image bytes as the server returned them; replaced by showDialog and extended by recordImage.
	 */
	private transient ArrayList<byte[]> images = new ArrayList<byte[]>();
	/**
	 * Index of the shown image, kept within the list by showImage; 0 when the list is empty.
	 */
	private int current;

	private final JLabel lblImage = new JLabel("", SwingConstants.CENTER);
	private final JLabel lblPosition = new JLabel();
	private final JPanel infoPanel = new JPanel(new GridLayout(0, 2, 5, 2));
	private final JButton btnPrevious;
	private final JButton btnNext;

	public DialogImageViewerAndRecorder(Frame parentFrame, IParentOfImageViewerAndRecorderDialog parent, Mode mode,
			ScreenMode screenMode, PackageType packageType, long itemID) {
		// Modal, so the setVisible(true) in showDialog returns only after the dialog is closed.
		super(parentFrame, true);
		this.parent = parent;
		this.mode = mode;
		this.packageType = packageType;
		this.itemID = itemID;
		btnPrevious = new JButton(res.getString("btnPrevious"));
		btnNext = new JButton(res.getString("btnNext"));
		// Paging passes an index one step away; showImage clamps it, so a click past either end
		// stays put.
		btnPrevious.addActionListener(e -> showImage(current - 1));
		btnNext.addActionListener(e -> showImage(current + 1));
		JButton btnRecord = new JButton(res.getString("btnRecord"));
		btnRecord.addActionListener(e -> recordImage());
		// Hidden in view-only mode; recordImage checks the mode again before doing anything.
		btnRecord.setVisible(mode == Mode.VIEW_AND_RECORDER);
		JButton btnClose = new JButton(res.getString("btnClose"));
		btnClose.addActionListener(e -> dispose());

		lblImage.setPreferredSize(IMAGE_SIZE);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnPrevious);
		buttons.add(lblPosition);
		buttons.add(btnNext);
		buttons.add(btnRecord);
		buttons.add(btnClose);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(infoPanel, BorderLayout.NORTH);
		getContentPane().add(lblImage, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Loads the item's images and shows the dialog (modal) with the item's primary ID and the given
	 * customer, client, product and size above the image.
	 */
	public void showDialog(String primaryID, Customer customer, boolean showLastImage, Object extra1, Object extra2,
			Client client, Product product, SizeDefinition size) {
		setTitle(res.getString("title") + " " + (primaryID != null ? primaryID : ""));
		infoPanel.removeAll();
		if (customer != null) {
			addInfo("lblCustomer", customer.getNumber() + " " + customer.getName());
		}
		if (client != null) {
			addInfo("lblClient", client.getNumber() + " " + client.getName());
		}
		if (product != null) {
			addInfo("lblProduct", product.getCode() + " " + product.getDescription());
		}
		if (size != null) {
			addInfo("lblSize", size.getCode() + " " + size.getDescription());
		}
		// Any failure of the load is reported and leaves an empty list, so the dialog still opens
		// with the no-images text.
		try {
			images = packageType == PackageType.RESIDENTIAL
					? ProxyAppServer.getInstance().getPWBMgr().getUniqueResidItemImages(itemID)
					: ProxyAppServer.getInstance().getScanMgr().getUniqueItemImages(itemID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			images = new ArrayList<byte[]>();
		}
		// With no images, size() - 1 is -1, which showImage clamps to 0.
		showImage(showLastImage ? images.size() - 1 : 0);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void addInfo(String label, String value) {
		infoPanel.add(new JLabel(res.getString(label)));
		infoPanel.add(new JLabel(value));
	}

	private void showImage(int index) {
		// Clamps into 0..size-1, e.g. index 5 with 3 images gives 2; with no images min gives -1
		// and max turns it into 0.
		current = Math.max(0, Math.min(index, images.size() - 1));
		// The old icon is cleared first, so an image that cannot be decoded leaves the label empty
		// instead of showing the previous one.
		lblImage.setIcon(null);
		lblImage.setText(images.isEmpty() ? res.getString("lblNoImages") : "");
		if (!images.isEmpty()) {
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(images.get(current)));
				// ImageIO.read returns null when no installed reader decodes the bytes; such an
				// image shows nothing.
				if (image != null) {
					// The scale fits the image into 640 by 480 and never enlarges: 1280x960 gives
					// min(0.5, 0.5) = 0.5, so 640x480; 800x400 gives min(0.8, 1.2) = 0.8, so
					// 640x320; 320x240 stays at 1.0.
					double scale = Math.min(1.0, Math.min(IMAGE_SIZE.getWidth() / image.getWidth(),
							IMAGE_SIZE.getHeight() / image.getHeight()));
					lblImage.setIcon(new ImageIcon(image.getScaledInstance((int) (image.getWidth() * scale),
							(int) (image.getHeight() * scale), Image.SCALE_SMOOTH)));
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		lblPosition.setText(images.isEmpty() ? "0 / 0" : (current + 1) + " / " + images.size());
		// With no images current is 0, so 0 > 0 and 0 < -1 are both false and paging is disabled.
		btnPrevious.setEnabled(current > 0);
		btnNext.setEnabled(current < images.size() - 1);
	}

	/** Lets the user pick an image file, stores it for the item and shows it. */
	private void recordImage() {
		if (mode != Mode.VIEW_AND_RECORDER) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		// Offers the file suffixes of the image readers installed in ImageIO.
		chooser.setFileFilter(new FileNameExtensionFilter(res.getString("lblImageFiles"), ImageIO.getReaderFileSuffixes()));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			byte[] data = Files.readAllBytes(chooser.getSelectedFile().toPath());
			// Files that ImageIO cannot decode are refused before anything is sent to the server.
			if (ImageIO.read(new ByteArrayInputStream(data)) == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgNotAnImage"), getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The server stores the image and returns the item's image count, which goes to the
			// parent; if this call throws, the local list is left unchanged.
			int numberOfImages = packageType == PackageType.RESIDENTIAL
					? ProxyAppServer.getInstance().getPWBMgr().addUniqueResidItemImage(itemID, data)
					: ProxyAppServer.getInstance().getScanMgr().addUniqueItemImage(itemID, data);
			// The new bytes are appended locally instead of reloading the list, and shown as the
			// last image.
			images.add(data);
			showImage(images.size() - 1);
			if (parent != null) {
				parent.updateNumberOfImagesPerItem(numberOfImages);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
