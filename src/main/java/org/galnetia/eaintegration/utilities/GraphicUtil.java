/*
 * Loads bitmaps bundled in the plug-in, cuts icon strips into single icons, marks a transparent
 * colour, and adds the results to MDGImageRegistry instances; it also builds an overlay image from
 * two images. setImageRegistryForIcons drives the loading: it walks ImageManager's file-name and
 * transparent-colour arrays in step and passes each strip to getImageFromFile, first into the icon
 * registry and then into the overlay registry. Loading problems surface as InitializationException
 * carrying an error number, while mergeImage logs its failures and returns null.
 */
package org.galnetia.eaintegration.utilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.galnetia.eaintegration.Utils;

public class GraphicUtil {
    
    /**
     * Treats the file as a row of square images, cuts out each one row by row into a new ImageData
     * of ImageManager's icon size, and adds them to the registry left to right.
     */
    private static void getImageFromFile(Display display,
                                         MDGImageRegistry iconRegistry,
                                         String imageFileName,
                                         int[] piexlRGB) throws InitializationException {
       
        Image icon_image = null;
        
        int icon_count = 0;
        
        icon_image = getImagesFromFileName(imageFileName);
        
       // Get the number of miniature images by splitting image to squares x x y. 
       // x = size of individual image, y = image height.
		try
        {
			// Integer division gives the number of squares: a 160x16 strip gives 10 icons, a 40x16
			// strip gives 2 and drops the leftover columns, and a strip narrower than it is tall
			// gives 0, so nothing is added.
			icon_count = icon_image.getImageData().width / 
                                      icon_image.getImageData().height;
				
        	if (icon_count >=1)
        	{
                for (int position = 0; position < icon_count; position++) {
                    ImageData iconImageData;
                    // Uses the strip's depth and palette so that the raw pixel values copied
                    // across keep their colours.
                    iconImageData = new ImageData(ImageManager.getIconWidth(),
                                                  ImageManager.getIconHeigh(),
                                                  icon_image.getImageData().depth,
                                                  icon_image.getImageData().palette);
                    // One buffer for a single row is reused for every row of every icon.
                    int[] linePixels = new int[ImageManager.getIconWidth()]; 
                    for (int i=0; i < ImageManager.getIconHeigh(); i++) {
                            // Reads row i starting at column position times the icon width, so
                            // with 16-pixel icons the icon at position 3 starts at column 48.
                            icon_image.getImageData().
                            getPixels(position*ImageManager.getIconWidth(),
                                      i,
                                      ImageManager.getIconHeigh(),
                                      linePixels,
                                      0);
                            iconImageData.setPixels(0,
                                                    i,
                                                    ImageManager.getIconWidth(),
                                                    linePixels,
                                                    0);
                            // The transparent colour is set only when a full red, green and blue
                            // triple is given; the palette maps that colour to the pixel value
                            // that is treated as see-through.
                            if (piexlRGB.length==3)
                                iconImageData.transparentPixel = iconImageData.palette.getPixel(new RGB(piexlRGB[0],
                                                piexlRGB[1],
                                                piexlRGB[2]));
                    }
                    iconRegistry.addImage(new Image(display, iconImageData));
                }
                if (icon_image == null && icon_image.isDisposed()) {
                    return;                            
                }
                icon_image.dispose();
        	}
        }
        catch(Exception e)
        {
        	// Any failure, including one raised while loading the strip, is rethrown with the
        	// cause's message appended.
        	throw new InitializationException("Error 2010 " + e.getMessage());
        }
        finally
        {
        	icon_image.dispose();
        }
    }
    /**
     * Loads the whole image from the caller's folder and stores it under a key equal to the
     * registry's current count as text, so a registry that already holds 5 images gets the key
     * "5". Only a NullPointerException is wrapped here.
     */
    public static void addSingleImageToImageRegistry(Display display,
                                                     MDGImageRegistry iconRegistry,
                                                     String filelocation,
                                                     String fileName) throws InitializationException {
       
        Image icon_image = null;
        icon_image = getImagesFromFileName(filelocation,fileName);
		try
        {
            iconRegistry.addImage(Integer.toString(iconRegistry.getCount()),
                                  icon_image);
        }
		catch(NullPointerException e)
        {
        	throw new InitializationException("Error 2011 " + e.getMessage());
        }
        
    }
    /**
     * Adds the whole file as a single icon with no cutting. A null piexlRGB means no transparent
     * colour; otherwise the array needs at least three entries.
     */
    public static void getSingleImageFromFile(Display display,
                                              MDGImageRegistry iconRegistry,
                                              String fileName,
                                              int[] piexlRGB) throws InitializationException {
    
        Image icon_image = null;
        icon_image = getImagesFromFileName(fileName);
		try
        {
            ImageData imagedata = icon_image.getImageData();
            if (piexlRGB!=null)
            {
                imagedata.transparentPixel = imagedata.palette.getPixel(new RGB(piexlRGB[0],
                                       piexlRGB[1],
                                       piexlRGB[2]));
            }
            iconRegistry.addImage(new Image(display,imagedata ));
            if (icon_image != null || !icon_image.isDisposed()) {
                icon_image.dispose();
            }
        }
		catch(Exception e)
        {
        	throw new InitializationException("Error 2012 " + e.getMessage());
        }
        finally
        {
        	icon_image.dispose();
        }
        
        
    }
    
    /**
     * Returns null when either image is null or when building the overlay fails; otherwise the
     * composite is sized to ImageManager's overlay width and height.
     */
    public static Image mergeImage(Image left_image,
                                   Image right_image) {
        try {
            if (left_image != null && right_image != null) {
                SimpleOverlayIcon oc = new SimpleOverlayIcon(ImageDescriptor.createFromImage(left_image), 
                                                             ImageDescriptor.createFromImage(right_image), 
                                                             new Point(ImageManager.getOverlayIconWidth(),
                                                                       ImageManager.getOverlayIconHeigh()));
                return oc.createImage();
                
            }
            return null;
        } catch (Exception e) {
            Utils.Log("Error 2013 "+e.getMessage());
        }
        return null;
    }
    
    /**
     * Resolves the name under ImageManager's image folder in ImageManager's plug-in, so
     * "baseicons.bmp" becomes "/images/baseicons.bmp". The 2014 exception is thrown inside the
     * try, so the catch wraps it again and the caller sees "Error 2015 Error 2014 Cannot find
     * image" followed by the name.
     */
    private static Image getImagesFromFileName(String fileName) throws InitializationException {
        try
        {
            ImageDescriptor imageDes = AbstractUIPlugin.imageDescriptorFromPlugin(ImageManager.getPluginID(),
                                                                                  ImageManager.getImageLocation()+fileName);
            Image result = imageDes.createImage();
            if (result!=null) 
            	return result;
            else
            	throw new InitializationException("Error 2014 Cannot find image " + fileName);
        }
        catch(Exception e)
        {
        	throw new InitializationException("Error 2015 " + e.getMessage());
        }
    }
    /**
     * The folder and name are joined with no separator added, so filelocation must end with one,
     * as in "/icons/" followed by "sample.gif".
     */
    public static Image getImagesFromFileName(String filelocation, String fileName) throws InitializationException {
        try
        {
	        ImageDescriptor imageDes = AbstractUIPlugin.imageDescriptorFromPlugin(ImageManager.getPluginID(),
	                                                                                filelocation+fileName);
	        Image result = imageDes.createImage();
	        if (result!=null) 
	        	return result;
	        else
	        	throw new InitializationException("Error 2016 Cannot find image " + fileName);
        }catch (Exception e) {
        	throw new InitializationException("Error 2017 " + e.getMessage());
        }
    }
    
    /**
     * A null display or registry makes the method return without loading anything. The file-name
     * and transparent-colour arrays are read with the same index, so each colour array must be at
     * least as long as its file array.
     */
    public static void setImageRegistryForIcons(Display display,
                                                MDGImageRegistry icons,
                                                MDGImageRegistry overlayicons) throws InitializationException {
        if (display == null) {
            return ;                                
        }
        if (icons == null) {
            return ;                                
        }
        if (overlayicons == null) {
            return ;                                
        }
		//Additional surplus Icons
        for (int iconFileArrayIndex =0; iconFileArrayIndex < ImageManager.getIconImageFileNames().length;
             iconFileArrayIndex++) 
        {
            getImageFromFile (display, 
                              icons, 
                              ImageManager.getIconImageFileNames()[iconFileArrayIndex], 
                              ImageManager.getIconImagesTransparentPixel()[iconFileArrayIndex]);
        }
        
        //Overlay Icons
        for (int iconFileArrayIndex =0; iconFileArrayIndex < ImageManager.getDecorateIconImageFileNames().length;
             iconFileArrayIndex++) 
        {
          // Overlay strips are cut with the plain icon width and height from getImageFromFile, not
          // with ImageManager's overlay sizes.
          getImageFromFile (display, 
                            overlayicons, 
                            ImageManager.getDecorateIconImageFileNames()[iconFileArrayIndex], 
                            ImageManager.getDecorateiconIconImagesTransparentPixel()[iconFileArrayIndex]);
        }
	    
    }
}
