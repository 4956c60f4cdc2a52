/*
 * Declares two tree-loading operations: a first load that receives a Runnable and a reload taking
 * a createNew flag.
 */
package org.galnetia.eaintegration.views.internal;

public interface ITreeLoder {
	public void firstLoadingTree(Runnable loadingbar);

	public void reloadingTree(boolean createNew);
}
