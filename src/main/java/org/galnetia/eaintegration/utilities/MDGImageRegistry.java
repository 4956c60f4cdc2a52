/*
 * Extends the JFace image registry with a count of successful puts, so images can be stored under
 * auto-numbered keys, and lookups return null until something has been stored.
 */
package org.galnetia.eaintegration.utilities;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.galnetia.eaintegration.Utils;

public class MDGImageRegistry extends ImageRegistry {
	
	private int count;
	
	public MDGImageRegistry() {
		super();
		count = 0;
	}
	
	public void addImage(String imageId, Image image) {
		try {
			put(imageId, image);
			++count;
		} catch (Exception e) {
			Utils.Log("Error 2100 " + e.getMessage());
		}
		
	}
	
	public void addImage(Image image) {
		try {
			// The key is the current count, which also counts named adds. After one named add, the
			// next unnamed image goes under "1". If put throws, the error is logged and the count
			// is not advanced.
			put(Integer.toString(count), image);
			++count;
		} catch (Exception e) {
			Utils.Log("Error 2101 " + e.getMessage());
		}
	}
	
	public Image getImageByKey(String key) {
		if (count > 0)
			return get(key);
		else 
			return null;
	}
	public int getCount() {
		return count;
	}	
}
