package welmefen.xmetal;

import welmefen.constants.OperatorDictionary;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;

public class MathFlowUtil {
	
	static MathFlowJAboutBox mfab;
	
	public MathFlowUtil() {
	}
	
	/**
	 * Set the application path
	 * @param path - path to the application root directory
	 */
	public void SetApplicationPath(String path) {
		DSIProductInfo.setXMetaLCustomDir (path);
		// The version is always set to 4.0, whatever path is passed.
		DSIProductInfo.setVersionInfo(4, 0);
		// The char map path is built from the given root. With a separator of "/", a root of
		// "/opt/app" gives "/opt/app/MathFlow/auxiliary/charmap.txt".
		DSIProductInfo.setCharMapFile(path+ApplicationInfo.FILE_SEPARATOR+"MathFlow"+ApplicationInfo.FILE_SEPARATOR+
			"auxiliary"+ApplicationInfo.FILE_SEPARATOR+"charmap.txt");
    }

	/**
	  Set the version of the Host.
	* @param version - Host Version
	*/
	public void SetHostVersion(String version) {
		DSIProductInfo.setXMVersion (version);
	}
	
	/**
	 * Sets the attribute of the imageElement that holds the file name
	 * @param value - the string that tells editor what the attribute looks like
	 */
	public void SetImageFileAttr(String value) {
		DSIProductInfo.setImageFileAttr(value);
	}
    
    /**
     * Sets the attribute value on the element that tells the position of an image on the text line.
     * @param value A string representation of the VAlignAttr.
     */
    public void SetVAlignAttr(String value) {
    	DSIProductInfo.setVAlignAttr(value);
    }
    
    /**
     * Sets the OperatorDictionary file to load.
     * @param	file	The file name to load.
     */
    
    public void SetOpDictFile(String file) {
    	OperatorDictionary.setOpDictFile(file);
    }
        
    /**
    * Sets the documentation base for the help.
    *
    * @param url		A string of the url to the help.
    */
    public void SetDocumentationPath(String url) {
    	HelpInfo.setHelpURL(url);
    }
    
    /**
  	* Sets the source of the license file.
  	*
  	* @param source  The source file or URL of the license file.
  	*/
  	public void SetLicenseSource(String source) {
    	DSIProductInfo.setLicenseSource (source);
  	}
	  
  	/**
  	* Sets the source of the secondary license file.
  	*
  	* @param source The source file or URL of the license file.
  	*/
  	public void SetSecondLicenseSource(String source) {
    	DSIProductInfo.setSecondLicenseSource (source);
  	}	

  	/**
  	* Sets the user home directory from the value of an environment variable.
  	*
  	* @param variable  The variable pointing to the user's home directory.
  	*/
  	public void SetUserHomeDirectory(String variable) {		

    	// Read the variable directly instead of passing its name through a shell
    	String userHome = variable == null ? null : System.getenv(variable);

    	// If the name is null or the variable is unset, the current home directory is left
    	// unchanged.
    	if (userHome != null) {
    		ApplicationInfo.setUserHomeDirectory(userHome);
    	}
	}

  	/**
  	* Check out any potentially required licenses.
  	*/
  	public void CheckOutLicense() {
    	MathFlowLicense.getInstance().checkOutLicense(welmefen.license.MathFlowLicense.EDITOR_FEATURE);
  	}
  	
  	/**
  	* Check in any potentially required licenses.
  	*/
  	public void CheckInLicense() {
    	// Check-in releases all licenses, while check-out only requests the editor feature.
    	MathFlowLicense.getInstance().checkInLicenses();
  	}

  	/**
  	* Get the license status for the given feature.
  	*/
  	public int LicenseStatus(String feature) {
    	return MathFlowLicense.getInstance().LicenseStatus(feature);
  	}
  	
	public void DisplayAbout() {
		// The about box is created and its image loaded only on the first call, then kept in a
		// static field shared by every instance. Later calls just bring the same window forward.
		if (mfab == null) {
			mfab = new MathFlowJAboutBox();
			mfab.loadImage();
		}
		mfab.toFront();
		mfab.setVisible(true);
	}
	
	
	/**
	 * Selects Java help when true, HTML help otherwise.
	 */
	public void SetUsingJavaHelp(boolean usingJavaHelp) {
		// Only the values 0 and 2 are set here, and each call replaces the previous help type.
		if (usingJavaHelp) {
	  		HelpInfo.setHelpType(0);
		} else {
			HelpInfo.setHelpType(2);
		}

	} 

	public String getHelpIndex() {
		return HelpInfo.getAbsoluteTopicURL();
	}
	
	/**
	 * Launches the help.
	 */
	public void displayJavaHelp() {
		HelpInfo.launchHelp(null, "O606", "");
	}
		
	
	public static void main(String[] args) {
		DSIProductInfo.setXMetaLCustomDir ("C:\\Program Files\\XMetal 5");
		DSIProductInfo.setLicenseSource("C:\\Program Files\\XMetaL 5\\Author\\MathFlow\\vendor.lic");
		DSIProductInfo.setVersionInfo(4, 0);
		MathFlowUtil ob = new MathFlowUtil();
		ob.CheckOutLicense();
		System.out.println("Waiting to check in");
		ob.CheckInLicense();
		// This ends the process even if other non-daemon threads are still running.
		System.exit(0);
	}

}
