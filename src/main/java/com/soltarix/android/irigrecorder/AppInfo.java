/*
 * Assembles query-string URLs for a remote router page and a global menu page from static package
 * and locale values, the user name and purchases kept in the default shared preferences, the
 * device's Android ID, the app's version name and Build fields. Each builder starts from routerUrl
 * or globalMenuUrl and appends key=value pairs joined by '&'. It also reports the stored user name
 * and turns the timestamp of the APK's classes.dex entry into a short build-date code.
 */
package com.soltarix.android.irigrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppInfo {

	static public String packageName;
	static public String countryCode;
	static public String languageCode;
	
	/**
	 * Read once when the class loads, so these fields keep the default locale of that moment even
	 * if the locale changes later.
	 */
	static
	{
		packageName = AppInfo.class.getPackage().getName();
		countryCode = Locale.getDefault().getCountry();
		languageCode = Locale.getDefault().getLanguage();
	}
	
	static public String routerUrl = "https://www.vendor.example/remote_apps_interactions/router.php";
	static public String globalMenuUrl = "https://www.vendor.example/remote_apps_interactions/common/globalmenu/index.php";
	// The address the connection check asks; any answer counts as connected.
	static public String probeUrl = "http://m.google.com";
	/**
	 * Page codes handed to buildRouterUrl, which sends them as the R= value.
	 */
	static public String passwordRemindPage = "PASSREM";
	static public String userManualPage = "USERMAN";
	static public String inAppMessagePage = "IAPPMSG";
	static public String learnMorePage = "LEARNMR";
	static public String creditsPage = "CREDITS";
	static public String shoppingPage = "SHOPPIN";
	static public String helpEndPage = "HELPEND";
	static public String productRegisterPage = "PRREGGM";	
	
	static public String getVersionName(Context context)
	{
	   PackageInfo packageInfo = null;
	   
	   try {
	       packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	   } catch (PackageManager.NameNotFoundException e) {
	       e.printStackTrace();
	   }
	   
	   return packageInfo.versionName;		
	}

	/**
	 * Values are appended as they are, without URL encoding; a purchase set such as [a, b] is sent
	 * as [a_ b], since only commas are replaced and the set's own element order is kept.
	 */
	static public String buildRouterUrl(Context context, String pageCode )
	{
		String userId = AppInfo.getStoredUserId( context );
		
		// An empty string keeps the U= key in the URL when no user is stored.
		if ( userId == null )
			userId = "";
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> purchasesSet = prefs.getStringSet(AppStorage.PREF_USER_PURCHASES, null);
        
        String itemList = "";
        
        if ( purchasesSet != null )
        	itemList = purchasesSet.toString().replace( ',','_' );
        
		String page = "R=" + pageCode;		
		String thisapp = "A=" + AppInfo.packageName;
		String appversion = "V=" + getVersionName( context );
		String id = "D=" + getAndroidId( context );
		String locations = "L=" + itemList;
		String user = "U=" + userId;
		
		StringBuilder deviceBuilder = new StringBuilder();
		
		deviceBuilder.append( Build.DEVICE );
		deviceBuilder.append( "." );
		deviceBuilder.append( Build.MANUFACTURER );
		deviceBuilder.append( "." );
		deviceBuilder.append( Build.MODEL );
		
		// Spaces become dots, so a model "A 1" gives "A.1"; the OS release and codename are
		// treated the same way below.
		replaceAllIn( deviceBuilder, " ", "." );
		
		String device = "H=" + deviceBuilder.toString().trim();
		
		StringBuilder osb = new StringBuilder();
		
		osb.append( Build.VERSION.RELEASE );
		osb.append( "." );
		osb.append( Build.VERSION.CODENAME );
		
		replaceAllIn( osb, " ", "." );
		
		String os = "O=" + osb.toString().trim();
		String systemlanguage = "S=" + AppInfo.languageCode;	
		
		String url = AppInfo.routerUrl + "?"
				+ page + "&"
				+ thisapp + "&"
				+ appversion + "&"
				+ id + "&"
				+ locations + "&"
				+ user + "&"
				+ device + "&"
				+ os + "&"
				+ systemlanguage; 		
		
		return url;
	}

	/**
	 * Unlike buildRouterUrl, the user id is URL-encoded as UTF-8; a null userId skips encoding and
	 * is concatenated as the text "null". productCode is trimmed, so it must not be null.
	 */
	static public String buildProductRegistrationUrl(Context context, String userId, String productCode )
	{
		StringBuilder site = new StringBuilder();
		String encodedId = userId;
		
		try {
			if ( userId != null)
			{
				encodedId = URLEncoder.encode( userId, "UTF-8" );
			}
		} catch (UnsupportedEncodingException e) {
			encodedId = "";
		}
		
		site.append( AppInfo.routerUrl );		
		site.append( "?" );
		site.append( "R=PRODREG" );
		site.append( "&" );
		String thisapp = "A=" + AppInfo.packageName;
		site.append( thisapp + "&" );
		String appversion = "V=" + getVersionName( context );
		site.append( appversion + "&" );
		String id = "D=" + getAndroidId( context );
		site.append( id + "&" );
		String user = "U=" + encodedId;
		site.append( user + "&" );
		String code = "P=" + productCode.trim();
		site.append( code );
		
		return site.toString();
	}
	
	
	/**
	 * Replaces every occurrence of searched in place; the next search starts after the inserted
	 * text, so a replacement that contains searched is not scanned again. Example: "a b c" with "
	 * " to "." gives "a.b.c".
	 */
	static private void replaceAllIn( StringBuilder source, String searched, String replacement)
	{
		int ix = source.indexOf( searched );
		
		while ( ix != -1 )
		{
			source.replace( ix, ix + searched.length(), replacement );
			ix = source.indexOf( searched, ix + replacement.length() );
		}
	}
	
	/**
	 * Reads the ANDROID_ID secure setting, sent as the D= value by each URL builder.
	 */
	static private String getAndroidId(Context context)
	{
		return Settings.Secure.getString( context.getContentResolver(),
		 Settings.Secure.ANDROID_ID ); 	  
	}

	/**
	 * Global menu URL with R=IAPMENU; the U= pair is added only when a user name is stored,
	 * otherwise the URL ends with the '&' after the D= value.
	 */
	static public String buildGlobalMenuUrl( Context context ) 
	{
		StringBuilder site = new StringBuilder();
		String encodedId = "";
				
		try {
			String userId = AppInfo.getStoredUserId( context ); 
			 
			if ( userId != null)
			{
				encodedId = URLEncoder.encode( userId, "UTF-8" );
			}
		} catch (UnsupportedEncodingException e) {
			encodedId = "";
		}
		
		site.append( AppInfo.globalMenuUrl );		
		site.append( "?" );
		site.append( "R=IAPMENU" );
		site.append( "&" );
		String thisapp = "A=" + AppInfo.packageName;
		site.append( thisapp + "&" );
		String appversion = "V=" + getVersionName( context );
		site.append( appversion + "&" );
		String id = "D=" + getAndroidId( context );
		site.append( id + "&" );
 
		if ( getStoredUserId( context ) != null )
		{
			String user = "U=" + encodedId;
			site.append( user );
		}
		
		return site.toString();
	}

	
	/**
	 * Treats a missing and an empty stored name alike, so callers need only a null check.
	 */
	static public String getStoredUserId( Context context ) 
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        String value = prefs.getString( AppStorage.PREF_USERNAME, null );
		
        if ( value == null )
        	return null;
        
        if ( value.isEmpty() )
        	return null;
        
    	return value;
	}

	/**
	 * Packs the build date into four characters: the last digit of the year, the month as a letter
	 * made by adding 64 (01 gives 'A', 12 gives 'L'), then the two-digit day, so yy "24", MM "03",
	 * dd "07" yield "4C07".
	 */
	public static String getBuildDateCode( Context context )
	{
		Date buildDate = getBuildDate( context );
		
		SimpleDateFormat df = new SimpleDateFormat( "yy" );
		String yy = df.format( buildDate );
		
		String year = Character.toString( yy.charAt( yy.length() - 1 ) );
		df = new SimpleDateFormat( "MM" );
		String mm = df.format( buildDate );
		char letter = (char)( Integer.parseInt( mm ) + 64 );
		String month = new String( Character.toChars( letter ) );
		df = new SimpleDateFormat( "dd" );
		String day = df.format( buildDate );
		
		return( year + month + day );
	}
	
	/**
	 * Takes the modification time stored for the classes.dex entry inside the installed APK; any
	 * exception is swallowed and leaves the result null.
	 */
	private static Date getBuildDate(Context ctx) {
		Date date = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			date = new Date(time);
			zf.close();
		} catch(Exception e) {
		}
		return date;
	}
	
	
}
