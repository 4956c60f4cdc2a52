/*
 * Static helpers for showing SWT message boxes and for turning strings into numbers or checking
 * them. Every dialog helper catches any exception and logs it with its own error number instead of
 * throwing, so callers never see a failure from them. The error, confirm and warning helpers make
 * a temporary Shell on the current display to parent the box and dispose it once the box closes,
 * while showMessage uses the shell the caller passes in.
 */
package org.galnetia.eaintegration.utilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.galnetia.eaintegration.Utils;

/** class contains general utility methods **/
public class GeneralUtilities {

    /**
     * A null title or content is replaced by fixed default text, so the box never shows a null.
     */
    public static void showMessage(Shell parent, String title, String content) {
        try {
    	String mTitle;
            if(title == null) {
                mTitle = "Infomation";
            } else {
                mTitle = title;
            }	
            String mContent;
            if(content == null) {
                mContent = "No information";
            } else {
                mContent = content;
            }
            MessageBox mBox = new MessageBox(parent, SWT.ICON_INFORMATION);
            mBox.setText(mTitle);
            mBox.setMessage(mContent);
            mBox.open();
        } catch (Exception e) {
            Utils.Log("Error 1901 "+e.getMessage());
        }
    }
    public static void showErrorMessage(String msg) {
    	try {
	    	// Must be called on the UI thread, because the box opens modally and blocks until the
	    	// user closes it.
	    	Shell shell = new Shell(Display.getCurrent());
	    	MessageBox msgBox = new MessageBox(shell, SWT.ICON_WARNING);
	        msgBox.setText("Error");
	        msgBox.setMessage(msg);
	        msgBox.open();
	        // Disposing here is possible only because open() has already returned after the user
	        // closed the box.
	        shell.dispose();
    	}catch (Exception e) {
            Utils.Log("Error 1902 "+e.getMessage());
        }
    }    
    /**
     * Returns SWT.YES or SWT.NO as chosen by the user, or -1 if anything threw before the box
     * returned.
     */
    public static int showConfirmDlg(String title, String msg) {
    	int result=-1;

    	try 
    	{
	    	int style = SWT.YES | SWT.NO | SWT.ICON_QUESTION;

	    	Shell shell = new Shell(Display.getCurrent());
	    	MessageBox msgBox = new MessageBox(shell, style);
	    	msgBox.setText(title);
	    	msgBox.setMessage(msg);
	    	
	    	result = msgBox.open();
	    	shell.dispose();

    	} 	
		catch (Exception e) {
            Utils.Log("Error 1903 "+e.getMessage());
        }
    	return result;
    }
    
    /**
     * Any parse failure, null included, yields defaultValue; for example ("42", 0) gives 42 and
     * ("4x", 7) gives 7.
     */
    public static int getIntFromString(String input, int defaultValue)
    {
    	int output = defaultValue;
    	try 
    	{
    		output = Integer.parseInt(input);
    	}
    	catch (Exception e)
    	{
    		output = defaultValue;
    	}
    	
    	return output;
    }
    
    public static boolean isNotNullorBlank(String input)
    {
    	// Only null and the empty string count as blank; a string of spaces such as " " returns
    	// true.
    	if ((input==null) || (input.equalsIgnoreCase("")))
    		return false;
    	
    	return true;
    }
    
    //use for read encoded utf - 8 file
    public static String readEncodeStringFromFile(String filename)
    {
    	// Decodes UTF-8 one char at a time. The file is closed on every path. Returns null on any
    	// IOException, so callers must check for null.
    	StringBuffer buffer = new StringBuffer();
		
		try (FileInputStream fis = new FileInputStream(filename))
		{
		    InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		    Reader in = new BufferedReader(isr);
		    int ch;
		    while ((ch = in.read()) > -1) 
		    {
		       // Each read gives one UTF-16 unit, so a character outside the BMP arrives as two
		       // reads and is appended in order.
		       buffer.append((char)ch);
		    }
		    in.close();
		    return buffer.toString();
		} 
		catch (IOException e) 
		{
		    Utils.Log("Error 1904 " + e.getMessage());
		    return null;
		}
    }
   
    
    /**
     * Same fallback rule as getIntFromString; for example ("1e3", 0) gives 1000.0 and (null, 2.5)
     * gives 2.5.
     */
    public static double getDoubleFromString(String input, double defaultValue)
    {
    	double output = defaultValue;
    	try 
    	{
    		output = Double.parseDouble(input);
    	}
    	catch (Exception e)
    	{
    		output = defaultValue;
    	}
    	
    	return output;
    }
    public static void showWarningMessage(String title, String msg) {
    	try {
	    	Shell shell = new Shell(Display.getCurrent());
	    	MessageBox msgBox = new MessageBox(shell, SWT.ICON_WARNING);
	    	
	        msgBox.setText(title);
	        msgBox.setMessage(msg);
	        msgBox.open();
	        shell.dispose();
    	}catch (Exception e) {
            Utils.Log("Error 1905 "+e.getMessage());
        }
    }   

}
