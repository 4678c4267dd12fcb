/*
 * Builds a plain-text e-mail Intent describing a game or bios load failure and opens a chooser so
 * the user can send it.
 */
package eu.welvavio.androidemu.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

public class ReportHelper {
	/**
	 * Send a report
	 */
	public static void sendReport(Context context,int type,Class<? extends Activity> class_sender,String file,int error){
		String aEmailList[] = { "support@reports.example"};

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("plain/text");

		intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		 
		if(type == 0)
		intent.putExtra(Intent.EXTRA_SUBJECT, "[GBA ERROR] load Error bios");
		else if(type == 1)
			intent.putExtra(Intent.EXTRA_SUBJECT, "[GBA ERROR] load Error rom load");
		else if(type == 2)
			intent.putExtra(Intent.EXTRA_SUBJECT, "[GBA ERROR] load Error no bios");
		else 
			intent.putExtra(Intent.EXTRA_SUBJECT, "[GBA ERROR] load Error type unknown");
		
		String str = "File loaded : "+file+" from "+class_sender.getName()+"\n";
		str += "Code erreur : "+error+"\n";

		str += "Android version : "+Build.VERSION.RELEASE+" running on "+Build.MODEL+"\n";
		PackageInfo pInfo;
		// Stays 0 when the package lookup throws or returns null; the exception is swallowed so
		// the report is still built.
		int version = 0;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(pInfo != null){
				version = pInfo.versionCode;
			}else{
				version = 0;
			}
		} catch (Exception e) {

		}
		str += "APK int : "+version+"\n";
		str += "SDK int : "+Build.VERSION.SDK_INT+"\n";
		str += "SDK Code : "+Build.VERSION.SDK+"\n";
		
		intent.putExtra(Intent.EXTRA_TEXT, str);

		// The chooser lists the apps that handle ACTION_SEND for this type.
		context.startActivity(Intent.createChooser(intent, "Send the bios/game error!")); 
		
	}
}
