package org.galnetia.eaintegration.utilities;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

/**
 * An image of the given size with the overlay drawn over the base image, both from the top left
 * corner, so the base shows through the overlay's transparent pixels.
 */
public class SimpleOverlayIcon extends CompositeImageDescriptor {
	private ImageDescriptor base;
	private ImageDescriptor overlay;
	private Point size;

	public SimpleOverlayIcon(ImageDescriptor base, ImageDescriptor overlay, Point size) {
		this.base = base;
		this.overlay = overlay;
		this.size = size;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(createCachedImageDataProvider(base), 0, 0);
		drawImage(createCachedImageDataProvider(overlay), 0, 0);
	}

	protected Point getSize() {
		return size;
	}
}
