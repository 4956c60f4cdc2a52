/*
 * Runs a background thread that, every half second, asks the native side whether its process is
 * running. When the monitor is not paused and the answer is 0 or less, it restarts the native side
 * on the UI thread and reloads or resets the model tree. The thread starts in the constructor;
 * pause and resume toggle a flag that skips the restart, and setRunningState(false) ends the loop
 * after its current pass.
 */
package org.galnetia.eaintegration;

import org.eclipse.swt.widgets.Display;

public class EAInstanceMonitor {
	MonitorThread mThread;
	class MonitorThread extends Thread{
		/**
		 * Volatile, so changes made from other threads are seen by the loop without locking.
		 */
		volatile boolean suspension;
		volatile boolean running;
		MonitorThread(boolean running, boolean suspension)
		{
			this.running = running;
			this.suspension = suspension;
		}
		
		public void setSuspension(boolean suspension)
		{
			this.suspension = suspension;
		}
		
		public void setRunningState(boolean running)
		{
			this.running = running;
		}
		
		public void run()
		{
			while(this.running)
			{	
				try {
					sleep(500);
					
					// The process check still runs while suspended; only the reaction is skipped.
					int pid = Application.getInstance().isEARunning();
					if(!suspension)
					{
						if (pid <=0)
						{
							Utils.Log("EA is crashed.");
							if (Launcher.getModelTreeViewPart() != null && Launcher.getModelTreeViewPart().getTreeViewer() != null)
							{
								Display display = Launcher.getModelTreeViewPart().getSite().getShell().getDisplay();
								if(display == null || display.isDisposed())
								{
									continue;
								}
								// syncExec blocks this thread, so the next check runs only after
								// the restart attempt returns.
								display.syncExec(new Runnable() {
									public void run() {
										try {
											Launcher.closeBrowserEditor();
											Application.getInstance().CloseEA();
											Application.getInstance().OpenEA();
											Utils.Log("EA is restarting.");
											if(EclipsePlugin.CurrentEaProject != null){
												// A load in progress is stopped; otherwise the tree
												// is marked as failed. A fresh load then reopens the
												// browser view when it completes.
												if (Launcher.getModelTreeViewPart().getTreeViewer().inProcessOfLoading) {
													Launcher.getModelTreeViewPart().getTreeViewer().getTreeLoader().stopLoadingTreeWhenCloseView();
												}else{
													Launcher.getModelTreeViewPart().getTreeViewer().getTreeLoader().updateTreeWhenError(Display.getCurrent());
												}
												Launcher.getModelTreeViewPart().getTreeViewer().firstLoadingTree(new Runnable()
												{
													public void run()
													{
														Launcher.getModelTreeViewPart().openBrowseInTreeView();
													}
												});
												
											}else{
												Launcher.getModelTreeViewPart().getTreeViewer().getTreeLoader().updateTreeWhenError(Display.getCurrent());
											}
										} catch (Exception e) {
											Utils.Log("Error 4400 " +e.getMessage());
										}
									}
								});
							}
						}
					}
				} catch (Exception e) {
					Utils.Log("Error 4401 " +e.getMessage());
				}
				
			}
		}
	}
	
	public EAInstanceMonitor(boolean running, boolean suspension)
	{
		mThread = new MonitorThread(running, suspension);
		mThread.start();
	}
	
	public void setRunningState(boolean running)
	{
		try{
			// Calls made before the thread starts or after it ends are ignored.
			if(mThread != null && mThread.isAlive())
			{
				mThread.setRunningState(running);
			}
		}catch(Exception e)
		{
			
		}
	}
	
	public void pause(){
		if(mThread != null && mThread.isAlive()){
			mThread.setSuspension(true);
		}
	}
	
	public void resume(){
		if(mThread != null && mThread.isAlive()){
			mThread.setSuspension(false);
		}
	}
}
