package org.galnetia.eaintegration.utilities;

/**
 * Static tables of bundled image names, transparent colours and sizes. Each transparent-pixel
 * array must stay index-aligned with its file-name array.
 */
public class ImageManager {

    private static final String plugin_id = "org.galnetia.eaintegration";
    /**
     * Joined to file names with no separator added, so it must keep its trailing '/'.
     */
    private static final String plugin_id_location = "/images/";
    
    //Contains the array of file names for icon strips.
    //TODO Need to manage this as the number of files grows.
    private static final String[] iconFileArray = {"baseicons.bmp",
	                                               "bmp00039.bmp"};
	//Contains the array of file names for decorator (overlay) icons.
	//TODO Need to manage this as the number of files grows.
	private static final String[] decorateIconFileArray = {"treeOverlays.bmp"};	
    
	//Contains the array of file names for menu icons used in popup menu.
	//TODO Need to manage this as the number of files grows.
	private static final String[] PopupMenu_iconFileArray  = { "HTMLPage.bmp",
		                                                       "ea.bmp",
														       "Play.bmp",
														       "Properties.bmp",
														       "attribute.bmp",
														       "operation.bmp"};
		
	//Contains the transparent pixel value for each of the popup menu icons in PopupMenu_iconFileArray
	private static final int[][] PopupMenu_iconTransparentPixel = {{255,0,255},
    															   {252,2,252},
	                                                               {255,0,255},
	                                                               {255,0,255},
	                                                               {198,198,198},
	                                                               {198,198,198}};

	//Contains the file names for images used in dialog windows.
	//TODO xml references would make this more flexible
	private static final String[] Dialog_IMAGE_FileArray = {
	    "MDG_Integration_-_Splash-v6_5.bmp"
	};
    
    //Contains the transparent pixel value for each of the icons in iconFileArray
    private static final int[][] iconTransparentPixel = {{0, 153, 153},
                                                        {0, 153, 153}};
    
	//Contains the transparent pixel value for each of the icons in decorateIconFileArray
	private static final int[][] decorateiconTransparentPixel = {{255, 255, 255}};
    
	// Name of the icon for marking an Eclipse Project as Linked to EA.  Has to be a gif file.
	private static final String linkedPrjectIconFilename = "sample.gif";
    
	// location of additional icons e.g.. linkedPrjectIconFilename
	private static final String icondirectory = "/icons/";
	
    //Default icon heigh
    //TODO Need to set up a look up file so that new images can set their own
    //     default or maxsize.
    private static final int icon_width = 16;
    /**
     * GraphicUtil counts icons as strip width divided by strip height, but copies 16-pixel
     * squares. Strips must therefore be exactly this tall for the count and the slices to agree.
     */
    private static final int icon_heigh = 16;
    
    /**
     * Passed by GraphicUtil.mergeImage as the size of the composed overlay image.
     */
    private static final int overlay_icon_width = 16;
    private static final int overlay_icon_heigh = 16;	
    
    //TODO need to set these based on array size
    private static final int ABOUT_DLG_IMAGE_ID=0;
    /**
     * The about and connect dialogs both use id 0.
     */
    private static final int CONNECT_DLG_IMAGE_ID=0;
    private static final int ICON_EA_IMAGE_ID=1;
    
    public static String getPluginID(){
        return plugin_id;
    }
    
    public static String getImageLocation() {
        return plugin_id_location;
    }
    
    /**
     * These getters return the internal arrays themselves, so a caller that writes into one
     * changes it for every user.
     */
    public static String[] getIconImageFileNames() {
        return iconFileArray;
    }

    public static int[][] getIconImagesTransparentPixel() {
        return iconTransparentPixel;
    }
    
    public static int getIconWidth(){
        return icon_width;
    }
    
    public static int getIconHeigh(){
        return icon_heigh;
    }	
    
    public static String[] getDecorateIconImageFileNames(){
        return decorateIconFileArray;
    }
    
    public static int[][] getDecorateiconIconImagesTransparentPixel(){
        return decorateiconTransparentPixel;
    }
    
    public static int getOverlayIconWidth(){
        return overlay_icon_width;
    }
    
    public static int getOverlayIconHeigh(){
        return overlay_icon_heigh;
    }	
    /**
     * Returns the popup menu file names; PopupMenu_iconTransparentPixel holds the colour for each
     * entry at the same index.
     */
    public static String[] getMenuIconImageFirlNames(){
    	return PopupMenu_iconFileArray;
    }
    
	public static int[][] getPopupMenuIconImagesTransparentPixel(){
	    return PopupMenu_iconTransparentPixel;
	 }	
	 
	public static String[] getDialogImageFileNames()
	{
	  return Dialog_IMAGE_FileArray;
	}	    
    
	public static String getlinkedPrjectIconFilename(){
	    return linkedPrjectIconFilename;
	}
    
	public static String getAdditionalIconDir(){
		return icondirectory;
	}
	
	public static int getAboutDlgImageID(){
	    return ABOUT_DLG_IMAGE_ID;
	}		
	
	public static int getConnectionDlgImageID()
	{
		return CONNECT_DLG_IMAGE_ID;
	}
	
	public static int getIconEAImageID(){
	    return ICON_EA_IMAGE_ID;
	}
}
