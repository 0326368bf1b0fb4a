package jp.co.velbemex.android.mimamopli.bean;

/**
 * <b>Class Name: </b> MimamoProductInfo.java <br/>
 * <b>Function: </b> the product chosen for purchase: package id (the billing
 * product id) and package name (the application id)
 */
public class MimamoProductInfo {

	// private variables
	private String packageId;
	private String packageName;

	// Empty constructor
	public MimamoProductInfo() {

	}

	// getting package id (billing product id)
	public String getPackageId() {
		// null until setPackagetId is called. iabMimamoHelper sends this id to the server and
		// derives the billing product id from it.
		return packageId;
	}

	// setting package id (the callers spell it setPackagetId)
	public void setPackagetId(String packageId) {
		this.packageId = packageId;
	}

	// getting package name
	public String getPackageName() {
		return packageName;
	}

	// setting package name
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
