/*
 * Builds a Swing panel where the user picks which image of a plant, product or customer to work
 * on, loads that image from a file and previews it in a scrolling picture. The constructor fixes
 * which image types exist for the given code and which combo option value each one uses.
 * initialize() must then be called to create the widgets and the resource bundle, which everything
 * else relies on. After that, mapObjectToScreen() picks a type from the parent's current object,
 * and combo changes or file choices store and repaint the image held by that object.
 */
package obvatia.swing;

import obvatia.bl.IMyUniformAssistantImage;
import obvatia.bl.MyUniformAssistantImage;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerImage;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantImage;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductImage;
import obvatia.forms.garment.JABSScrollablePicture;
import obvatia.forms.product.JProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.InternalImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.MediaTracker;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JImageComponent extends JPanel {
    /**
     * Stays null until initialize() runs, so option texts and error messages are only available
     * after that call.
     */
    protected transient ABSResourceBundle res;
    private MyUniformAssistantImage.Code code;
    /**
     * Image class sent to the application server in loadMyUniformAssistantImage; it stays null for
     * any code other than plant, product or customer.
     */
    private Class codeClass;
    private boolean hasWearerService;
    private JABSPresentationObject parent;
    private JABSFaddingLabel titleLogo;
    private JLabel lblImageType;
    private JABSOptionsComboBox cmbImageType;
    private JABSScrollablePicture lblBackgroungImage;
    private ABSFileChooserButton btnChooseImage;

    enum TypeOption {
        NOT_SELECTED,
        MYUNIFORMASSISTANT,
        REPORT,
        REPAIR_POINTER
    }

    /**
     * Maps each image type to the option value it has in the combo for this dialog's code, so the
     * same type can have different values in different dialogs.
     */
    Map<TypeOption, Integer> allTypeOptions = new EnumMap<>(TypeOption.class);

    /**
     * Unboxes the stored value; defaultTypeOptions puts all four keys first, so the lookup never
     * returns null.
     */
    int TYPE_NOT_SELECTED(){
        return allTypeOptions.get(TypeOption.NOT_SELECTED);
    }
    int TYPE_MYUNIFORMASSISTANT(){
        return allTypeOptions.get(TypeOption.MYUNIFORMASSISTANT);
    }
    int TYPE_REPORT(){
        return allTypeOptions.get(TypeOption.REPORT);
    }
    int TYPE_REPAIR_POINTER(){
        return allTypeOptions.get(TypeOption.REPAIR_POINTER);
    }



    public JImageComponent(MyUniformAssistantImage.Code code, boolean hasWearerService, JABSPresentationObject parent) {
        this.code = code;
        this.hasWearerService = hasWearerService;
        this.parent = parent;
        initializeTypeOptions(code);
    }

    /**
     * Starts from the unselectable defaults and then overrides only the types this code offers.
     * For example, PLANT gives NOT_SELECTED -1, REPORT 0 and MYUNIFORMASSISTANT 1, while
     * REPAIR_POINTER keeps its default.
     */
    private void initializeTypeOptions(MyUniformAssistantImage.Code code) {
        defaultTypeOptions();
        switch (code){

            case PLANT:
                this.codeClass = PlantImage.class;
                allTypeOptions.put(TypeOption.NOT_SELECTED, -1);
                allTypeOptions.put(TypeOption.REPORT, 0);
                allTypeOptions.put(TypeOption.MYUNIFORMASSISTANT, 1);
                break;

            case PRODUCT:
                this.codeClass = ProductImage.class;
                allTypeOptions.put(TypeOption.NOT_SELECTED, -1);
                allTypeOptions.put(TypeOption.REPAIR_POINTER, 0);
                allTypeOptions.put(TypeOption.MYUNIFORMASSISTANT, 1);
                break;

            case CUSTOMER:
                this.codeClass = CustomerImage.class;
                allTypeOptions.put(TypeOption.NOT_SELECTED, -1);
                allTypeOptions.put(TypeOption.MYUNIFORMASSISTANT, 0);
                break;

            default:
                break;
        }

    }

    /**
     * Default values for option indexes (will be impossible to select)
     */
    private void defaultTypeOptions() {
        allTypeOptions.put(TypeOption.NOT_SELECTED, -999);
        allTypeOptions.put(TypeOption.MYUNIFORMASSISTANT, -999);
        allTypeOptions.put(TypeOption.REPORT, -999);
        allTypeOptions.put(TypeOption.REPAIR_POINTER, -999);

    }

    private boolean isPlantDialog() {
        return (this.code == MyUniformAssistantImage.Code.PLANT);
    }

    private boolean isProductDialog() {
        return (this.code == MyUniformAssistantImage.Code.PRODUCT);
    }

    private boolean isCustomerDialog() {
        return (this.code == MyUniformAssistantImage.Code.CUSTOMER);
    }


    public JPanel initialize() {
        return initialize(null);
    }
    /**
     * Creates every widget and returns a new panel holding them; the optional extra panel is
     * placed at the end of the type-selection row.
     */
    public JPanel initialize(JPanel anotherPanel) {
        this.res = ABSResourceBundle.getBundle("Image_Res");

        this.titleLogo = new JABSFaddingLabel();
        this.titleLogo.setText(res.getString("tabLogo"));
        this.lblImageType = new JLabel();
        this.lblImageType.setText(res.getString("lblImageType"));

        // The option group reads res and the type values, so this must come after the bundle is
        // loaded and after the constructor has filled the map.
        this.cmbImageType = new ImageTypeRBBtnGroup(code).createComboBox(false);
        this.cmbImageType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        this.lblImageType.setLabelFor(cmbImageType);
        this.cmbImageType.clearField();

        // Each combo action repaints the preview for the newly chosen type.
        this.cmbImageType.addActionListener(ev -> paintImage());

        // The lambda reads btnChooseImage when the event fires, so it does not matter that the
        // button is created only after this line.
        this.cmbImageType.addItemListener(ev -> btnChooseImage.requestFocus());

        // After the base class records the chosen file, it is passed straight to loadImage, which
        // stores and shows it.
        btnChooseImage = new ABSFileChooserButton() {
            @Override
            public void putSelectedFile() {
                super.putSelectedFile();
                JImageComponent.this.loadImage(file);
            }
        };
        btnChooseImage.setIconTextGap(10);
        btnChooseImage.setText(res.getString("txtLoadNew") + "...");
        btnChooseImage.setTitle(res.getString("btnChooseImage_Title"));
        btnChooseImage.setPreferredSize(new Dimension(200, 20));
        // Both lower and upper case extensions are listed so that files are offered whichever case
        // their extension uses.
        ArrayList filters = new ArrayList();
        filters.add("gif");
        filters.add("GIF");
        filters.add("jpg");
        filters.add("JPG");
        filters.add("jpeg");
        filters.add("JPEG");
        filters.add("png");
        filters.add("PNG");
        btnChooseImage.setFilters(filters, res.getString("btnChooseImage_Filters"));

        ABSGridBagPanel panelLogo = new ABSGridBagPanel();

        // Title
        panelLogo.addFilledComponent(this.titleLogo, 1, 1, anotherPanel==null?4:5, 1, GridBagConstraints.HORIZONTAL);

        // Select Image and title
        panelLogo.addComponent(this.lblImageType, 2, 1);
        // Keeps the row five positions wide to match the title span. Without an extra panel, len
        // is 2, so the button starts at 4 and spans 1. With one, len is 1, so the button starts at
        // 3 and spans 2, leaving position 5 for the panel.
        int pos = 2;
        int len = anotherPanel == null ? 2 : 1;
        panelLogo.addFilledComponent(this.cmbImageType, 2, pos, len, 1, GridBagConstraints.WEST);
        panelLogo.addFilledComponent(this.btnChooseImage, 2, pos + len, 5 - (pos + len), 1, GridBagConstraints.EAST);
        if (anotherPanel != null)
            panelLogo.addFilledComponent(anotherPanel, 2, 5, 1, 1, GridBagConstraints.HORIZONTAL);

        // Panel image
        JPanel panelImage = new JPanel(new BorderLayout());
        panelImage.add(panelLogo, BorderLayout.NORTH);
        this.lblBackgroungImage = new JABSScrollablePicture(null);
        JScrollPane scrollPane = new JScrollPane(this.lblBackgroungImage);
        scrollPane.setPreferredSize(new Dimension(500, 200));
        panelImage.add(scrollPane, BorderLayout.CENTER);
        return panelImage;
    }

    /**
     * Turns the type values into the parallel optionValues and optionText arrays. The TreeMap
     * sorts the entries by value, so a product dialog with wearer service gets [0 repair pointer,
     * 1 wearer image]. A customer dialog without wearer service gets empty arrays.
     */
    public class ImageTypeRBBtnGroup extends ABSRBBtnGroupModel {
        public ImageTypeRBBtnGroup(MyUniformAssistantImage.Code code) {
            Map<Integer, String> optionMap = new TreeMap<>();
            if (isPlantDialog()) {
                optionMap.put(TYPE_REPORT(), res.getString("cmbReportImageType"));
            }
            if (isProductDialog()) {
                optionMap.put(TYPE_REPAIR_POINTER(), res.getString("cmbRepairPointerImageType"));
            }
            if (hasWearerService) {
                optionMap.put(TYPE_MYUNIFORMASSISTANT(), res.getString("cmbMyUniformAssistantImageType"));
            }

            //copy the sorted map into the option arrays
            int optionCounter = optionMap.size();
            this.optionValues = new int[optionCounter];
            this.optionText = new String[optionCounter];
            int idx = 0;
            for (Map.Entry<Integer, String> entry : optionMap.entrySet()) {
                this.optionValues[idx] = entry.getKey();
                this.optionText[idx] = entry.getValue();
                idx++;
            }
        }
    }

    /**
     * Remembers the file's path as the chooser's start location, writes the file into the image of
     * the selected type and marks the parent as changed. The preview is then built from the file
     * itself, so with no type selected the image is shown but not stored.
     */
    private void loadImage(File thisFile) {
        if (thisFile == null) {
            return;
        }
        File imageFile = thisFile;
        String imagePath = thisFile.getAbsolutePath();
        btnChooseImage.setStartedLocation(imagePath);
        //Build the internal image
        try {
            InternalImage selectedImage = getSelectedImage();
            if (selectedImage != null) {
                selectedImage.buidInternalImageFromFile(imageFile);
                this.parent.setSomethingChanged(true);
            }
        } catch (Exception ex) {
            // Failures while building the internal image are passed to the handler, and the
            // preview step below still runs.
            ExceptionHandler.handle(ex);
        }
        //Show the image
        ImageIcon ic = new ImageIcon(imagePath);
        // ImageIcon loads synchronously, so any status other than COMPLETE means the file could
        // not be decoded; the preview is then cleared.
        if (ic.getImageLoadStatus() != MediaTracker.COMPLETE) {
            JOptionPane.showMessageDialog(this, res.getString("msgImage_could_not_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            this.lblBackgroungImage.setIcon(null);
        } else {
            this.lblBackgroungImage.setIcon(ic);
        }
    }

    /**
     * Chooses the combo option from the object's content and then repaints. A plant with report
     * image data selects REPORT; adding wearer image data to that plant sets the result back to
     * NOT_SELECTED, so the combo is cleared whenever the object has two kinds of image.
     */
    public void mapObjectToScreen(PersistentObject currObj) {
        IMyUniformAssistantImage muaCurrObj =  (IMyUniformAssistantImage) currObj;
        int cmbImageTypeSelectedOption = TYPE_NOT_SELECTED();
        // With no wearer service image ID, only the object's own image is considered.
        boolean hasMuaImageID = muaCurrObj.getMyUniformAssistantImageID() != -1;
        if (this.isPlantDialog() && ((Plant) currObj).getImage().getInternalImageSize() > 0) {
            cmbImageTypeSelectedOption = TYPE_REPORT();
        }
        if (this.isProductDialog() && ((Product) currObj).getImage() != null && ((Product) currObj).getImage().getID() > 0) {
            cmbImageTypeSelectedOption = TYPE_REPAIR_POINTER();
        }
        // The wearer image is only read when the object has an ID other than -1.
        if (this.hasWearerService && hasMuaImageID && muaCurrObj.getMyUniformAssistantImage().getImage().getInternalImageSize() > 0) {
            if (cmbImageTypeSelectedOption==TYPE_NOT_SELECTED()) {
                cmbImageTypeSelectedOption = TYPE_MYUNIFORMASSISTANT();
            }
            else {
                cmbImageTypeSelectedOption = TYPE_NOT_SELECTED();
            }
        }
        // Any value at or below the not-selected value, including the -999 defaults, leaves the
        // combo empty.
        if (cmbImageTypeSelectedOption > TYPE_NOT_SELECTED()) {
            this.cmbImageType.setSelectedOption(cmbImageTypeSelectedOption);
        } else {
            this.cmbImageType.clearField();
        }
        paintImage();
    }

    /**
     * Shows the selected type's internal image. For the repair pointer type, which has no internal
     * image here, the drawing is handed to the parent, which must then be a JProduct; only product
     * dialogs offer that option.
     */
    private void paintImage() {
        InternalImage selectedImage = getSelectedImage();
        if (selectedImage != null) {
            this.lblBackgroungImage.setIcon(selectedImage.convertToIcon());
        } else {
            if (getImageTypeSelectedOption(cmbImageType) == TYPE_REPAIR_POINTER()) {
                ((JProduct) this.parent).paintImage();
            } else {
                this.lblBackgroungImage.setIcon(null);
            }
        }
    }

    /**
     * Resolves the combo's type against the parent's current object. A plant object is needed for
     * REPORT and an object with a wearer image for MYUNIFORMASSISTANT; any other value gives null.
     */
    private InternalImage getSelectedImage() {
        InternalImage selectedImage = null;
        PersistentObject currObj = this.parent.getObject();
        //Search for image
        int selectedImageType = getImageTypeSelectedOption(cmbImageType);
        //If the type is MyUniformAssistant... get it
        if (selectedImageType == TYPE_MYUNIFORMASSISTANT()) {
            selectedImage = ((IMyUniformAssistantImage) currObj).getMyUniformAssistantImage().getImage();
        }
        //If the type is the Report... get it
        if (selectedImageType == TYPE_REPORT()) {
            selectedImage = ((Plant) currObj).getImage();
        }
        //The repair pointer type has no internal image here
        if (selectedImageType == TYPE_REPAIR_POINTER()) {
            selectedImage = null;
        }

        return selectedImage;

    }

    /**
     * An empty combo maps to this dialog's not-selected value rather than to whatever
     * getSelectedOption returns.
     */
    private int getImageTypeSelectedOption(JABSOptionsComboBox cmbImageType) {
        if (cmbImageType.getObjectSelected() == null) {
            return TYPE_NOT_SELECTED();
        }
        return cmbImageType.getSelectedOption();
    }

    /**
     * Does nothing without wearer service. Otherwise it copies the object's wearer image ID onto
     * its image object and replaces that image's data with the data fetched from the application
     * server for that ID and this dialog's image class.
     */
    public void loadMyUniformAssistantImage(PersistentObject loadObj) throws Exception {
        if (!this.hasWearerService) {
            return;
        }
        IMyUniformAssistantImage muaLoadObj = (IMyUniformAssistantImage) loadObj;
        //Given I have the ID of the ABS image... I can refresh the image
        long id = muaLoadObj.getMyUniformAssistantImageID();
        muaLoadObj.getMyUniformAssistantImage().setID(id);
        // Any failure of the server call is passed on to the caller through the declared
        // Exception.
        InternalImage logo = ProxyAppServer.getInstance().getAppServerMgr().getMyUniformAssistantImage(id, this.codeClass);
        muaLoadObj.getMyUniformAssistantImage().setImage(logo.getInternalImageData());

    }
    /**
     * Returns null until initialize() has created the picture.
     */
    public JABSScrollablePicture getImageBackground(){
        return this.lblBackgroungImage;
    }


}
