/*
 * Downloads an installer package over HTTP on whatever thread runs it, then, if the matching app
 * is not installed, passes the saved file to the system package installer. run calls
 * downloadAppstore. That method picks the download URL from the NOWIS_MATURITY bundle value, and
 * isAppstoreExist tests the same value to pick the package name, so the two always stay paired.
 * The file is written before the installed-app check is made, so the download happens whether or
 * not the install prompt follows. The context given to the constructor supplies file storage, the
 * package manager and the activity launcher.
 */
package com.zenvinex.game.Android100488FleabagVsMuttc0;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nowistech.game.NowisAdController.NowisStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

//-------------------------------------------------------------------------
public class DownloadApk implements Runnable
//-------------------------------------------------------------------------
{
    /**
     * Context used for openFileOutput, getFileStreamPath, getPackageManager and startActivity.
     */
    private Context mContext;

    public DownloadApk(Context ctx)
	//---------------------------------------------------------------------
    {
        mContext = ctx;
    }

    /**
     * Runnable entry point, so the download can run on a thread of the caller's choosing.
     */
    public void run()
	//---------------------------------------------------------------------
    {
    	downloadAppstore();
    }

    private void downloadAppstore()
	//---------------------------------------------------------------------
    {
    	String url = "";
    	// A value equal to "mature" in any letter case selects the first URL; null or any other
    	// value selects the second. isAppstoreExist makes the same test, so the package it checks
    	// matches the file downloaded here.
    	String maturity = NowisStat.getInstance().getResourceBundle("NOWIS_MATURITY");
    	if (maturity!=null && maturity.compareToIgnoreCase("mature")==0)
    		url = "http://www.mirror.example/apk/500_hobby18_c0_v9.mirror.apk";
    	else
    		url = "http://www.mirror.example/apk/100_freebies18arcades_c0_v9.mirror.apk";
        

        // Kept in the app's own files, where no other app can swap it before it is installed.
        String tempFilename = "freebies18.apk";
        
        // && short-circuits: a failed download skips both the package check and the install
        // prompt.
        if (copyAPKFromUrl(url, tempFilename) && !isAppstoreExist())
        {
        	// getFileStreamPath resolves the name against the same files directory openFileOutput
        	// wrote to, giving the absolute path the installer needs.
        	installAPK(mContext.getFileStreamPath(tempFilename).getPath());
        }
    }

    /**
     * Streams the URL body into the named file, replacing any earlier copy. Returns true once the
     * stream ends and false on any IOException, a malformed URL included.
     */
    private boolean copyAPKFromUrl(String fromUrl, String toFilename)
	//---------------------------------------------------------------------
    {
        try
        {
            URL url = new URL(fromUrl);

            URLConnection ucon = url.openConnection();

            // Both streams close on every path; the file stays readable for the package installer.
            try (InputStream is = ucon.getInputStream();
                FileOutputStream fout = mContext.openFileOutput(toFilename, Context.MODE_WORLD_READABLE))
            {
                int bytesRead = -1;
                byte[] buffer = new byte[1024];

                // read returns -1 at end of stream, which ends the loop; a zero-byte read writes
                // nothing and loops again.
                while ((bytesRead = is.read(buffer, 0, buffer.length)) >= 0)
                {
                    fout.write(buffer, 0, bytesRead);
                }
            }
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the system to open the file as an APK, which shows the installer screen; the result is
     * always true because startActivity failures are not caught here.
     */
    private boolean installAPK(String filename)
	//---------------------------------------------------------------------
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);

        return true;
    }

    /**
     * Scans every installed application for a package name that contains the target name. Because
     * the test is containment rather than equality, a longer name with the target inside it also
     * counts.
     */
    private boolean isAppstoreExist()
	//---------------------------------------------------------------------
    {
        boolean b = false;

        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        
        String packageName = null;
    	String maturity = NowisStat.getInstance().getResourceBundle("NOWIS_MATURITY");
    	if (maturity!=null && maturity.compareToIgnoreCase("mature")==0)
    		packageName = "com.appsunderground.game.Android500hobby18";
    	else
    		packageName = "com.appsunderground.game.Android100freebies18";

        for (int i = 0; i < packages.size(); i++)
        {
            ApplicationInfo appInfo = packages.get(i);

            // Entries without a package name are skipped so contains is never called on null.
            if (appInfo == null || appInfo.packageName == null)
                continue;

            if (appInfo.packageName.contains(packageName))
            {
                b = true;
                break;
            }
        }

        return b;
    }
}
