// Stand-in for the sign-in SDK's shared state (the app's sign-in service is not rebuilt here).
package com.facebook.android;

public class Utility {
	public static Facebook mFacebook;
	public static String userUID;
}
