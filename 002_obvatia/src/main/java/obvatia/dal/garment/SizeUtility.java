/*
 * Builds the list of sizes that count for one product and requested size, read afterwards through
 * getSizes, getStandardSize and getUnfinishedSize. determineSizes puts the requested size first.
 * When alternative sizes are asked for and the plant setting allows them, it then adds the
 * product's alternative sizes and its standard size. It also records the unfinished size and adds
 * it to the list only when no standard size was found. Each call rebuilds all three results, and
 * the session is taken once when the object is created.
 */
package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SizeUtility implements MethodObject{
    

    //geladene Grössen
    private ArrayList<SizeDefinition> sizes;
    //Etikettengrösse
    private ProductSize standardSize;
    //unfertige Grösse
    private SizeDefinition unfinishedSize;
        
    IPDSizeDefinition pdSizeDefinition;
    IPDProductSize pdProductSize;
    IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
    IPDProduct pdProduct;
    /**
     * Read once at construction; determineSizes uses this session's business unit plant for the
     * setting lookup.
     */
    Session session = AppServer.getCurrentSession();
                
    /**
     * The alternative sizes and the standard size are added only when both the caller's flag and
     * the ALLOWALTERNATIVESIZES plant setting are true.
     */
    public void determineSizes(long productID, long sizeID, boolean loadAlternativeSizes) throws ServerArchipelException {
        
            boolean allowAlternativeSizes = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"ALLOWALTERNATIVESIZES");
            SizeDefinition size = new SizeDefinition(sizeID);
            pdSizeDefinition.loadInfo(size);

            /* ArrayList initialisieren */
            sizes = new ArrayList<>();
            sizes.add(size);
            
            /* Resetting member variables */
            standardSize = null;
            unfinishedSize = null;
            
            if(loadAlternativeSizes && allowAlternativeSizes) {
                loadAlternativeSizes(productID, size, sizes);
            
                /*Etikettengrösse mit auflisten */
                standardSize = pdProductSize.getStandardSizeForProductSize(productID, size.getID());
                if(standardSize != null)
                    sizes.add(standardSize);
            }
            
            // The unfinished size is looked up in the product's sizes by product ID and the
            // unfinished size definition's ID. When no row is found, the exception is swallowed
            // and unfinishedSize stays null. When a standard size exists, the unfinished size is
            // stored in the field but not added to the list.
            if(size.getUnfinishedSizeDefinition() != null) {
                try {
                    /*unfertige Grösse mit auflisten */
                    long id = HelperService.getIDByCode("PRODUCTSIZE", "SIZEDEFINITION_ID", "PRODUCT_ID", productID, "SIZEDEFINITION_ID", size.getUnfinishedSizeDefinition().getID());						
                    unfinishedSize = new SizeDefinition(id);
                    if(standardSize == null)
                        sizes.add(unfinishedSize);
                    
                } catch(ExhaustedResultSetException e) {
                    //explizit nichts
                } 
                

            }
        
    }
    
    public ArrayList<SizeDefinition> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<SizeDefinition> sizes) {
        this.sizes = sizes;
    }

    public ProductSize getStandardSize() {
        return standardSize;
    }

    public void setStandardSize(ProductSize standardSize) {
        this.standardSize = standardSize;
    }

    public SizeDefinition getUnfinishedSize() {
        return unfinishedSize;
    }

    public void setUnfinishedSize(SizeDefinition unfinishedSize) {
        this.unfinishedSize = unfinishedSize;
    }
    
    /**
     * Adds nothing unless the product uses alternative size reservation. The loaded definitions
     * are also stored on the size, and each one's target size is appended in iteration order; when
     * the load returns null, nothing is added.
     */
    private void loadAlternativeSizes(long productID, SizeDefinition size, ArrayList sizes) throws ServerArchipelException {
        if(pdProduct.isAlternativeSizeReservation(productID)) {
            size.setAllAlternativeSizeDef(pdAlternativeSizeDefinition.loadAll(size.getID()));
            if(size.getAllAlternativeSizeDef() != null) {
                ArrayList alternativeSizes = new ArrayList<>();
                Iterator<AlternativeSizeDefinition> itAltSizes = size.getAllAlternativeSizeDef().iterator();
                while(itAltSizes.hasNext()) {
                    alternativeSizes.add(itAltSizes.next().getAlternativesizedefinition());
                } 
                sizes.addAll(alternativeSizes);
            }
            
        }
        
    }

}
