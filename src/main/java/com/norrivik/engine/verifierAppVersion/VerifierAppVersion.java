/*
 * Maps game names to package names from a string resource, reads the installed version code of a
 * game's package, and fetches its published version from the Android Market on a background
 * thread. The market lookup queries by package name through a MarketSession tagged with the
 * device's services id. It then passes the first returned app's version and the installed version
 * to native code on the GL thread. Both maps are filled once in the constructor and only read
 * afterwards.
 */
package com.norrivik.engine.verifierAppVersion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifierAppVersion {
	private EngineActivity mEngineActivity = null;
	/**
	 * Forward and reverse maps built from the same entries; a repeated name or package overwrites
	 * the earlier pairing.
	 */
	Map<String,String> m_game_name_to_package_name = new HashMap<String,String>();
	Map<String,String> m_package_name_to_game_name = new HashMap<String,String>();
	
	public VerifierAppVersion(EngineActivity engine_activity)
	{
		mEngineActivity = engine_activity;
		if(mEngineActivity == null)
			Log.e("VerifierAppVersion", "mEngineActivity == null");
		
		// each entry is "<game name> <package name>"
		String[] packages_array = engine_activity.getResources().getStringArray(R.array.packages_map);
		for (String item : packages_array)
		{
			// Each entry must contain a space: "a b.c" splits at index 1 into name "a" and package
			// "b.c", while any later spaces stay in the package part.
			int place = item.indexOf(" ");
			String name_app  = item.substring(0,place);
			String package_name  = item.substring(place+1,item.length());
			m_game_name_to_package_name.put(name_app, package_name);
			m_package_name_to_game_name.put(package_name, name_app);
		}
	}
	
	/**
	 * Returns 0 when the name is unknown, the activity or context is null, or the package is not
	 * installed.
	 */
	public int getAppCurrentVersion(String _game_name)
	{	
		int result = 0;
		if(m_game_name_to_package_name.containsKey(_game_name))
		{
			if(mEngineActivity == null)
			{
				Log.e("VerifierAppVersion", "mEngineActivity == null");
			}
			else
			{
				Context context = mEngineActivity.getApplicationContext();
				if(context != null)
				{
					PackageManager pm = context.getPackageManager();
					try
					{
						// The flag only adds activity details; versionCode is filled either way.
						PackageInfo package_info = pm.getPackageInfo(m_game_name_to_package_name.get(_game_name), PackageManager.GET_ACTIVITIES);
						result = package_info.versionCode;
					}
					catch(Exception error)
					{
						// package not installed: version stays 0
					}
				}
			}	
		}
		return result;
	}
	
	public void getAppVersionFromMarketAsync(String _game_name)
	{
		// Runs the whole market lookup on the new thread started below, and any exception inside
		// it is logged rather than thrown.
		class RunnableGetVersion implements Runnable
		{
			String m_game_name = null;
			
			RunnableGetVersion(String _game_name)
			{
				m_game_name = _game_name;
			}
			
			public void run()
			{					
				try
				{					
					if(mEngineActivity == null)
						Log.e("VerifierAppVersion", "mEngineActivity == null");
					
					Context context = mEngineActivity.getApplicationContext();
					if(context != null)
					{
						if(m_game_name_to_package_name.containsKey(m_game_name) == false)
						{
							Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
						} 
						else
						{
							// For package "b.c" the query is "pname: b.c".
							String query = "pname: "+m_game_name_to_package_name.get(m_game_name);
							MarketSession session = new MarketSession();
							session.login("market.user@mail.example", "PASSWORD_PLACEHOLDER");
							String android_id = getGtalkAndroidId(context);
							// Without an id no request is sent and no native event is raised.
							if(android_id == null)
								Log.d("EngineActivity.getGtalkAndroidId", "android_id == null");
							else
							{
								session.getContext().setAndroidId(android_id);
								// Asks for up to 10 matches, but only the first one is used.
								Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
										.setQuery(query)
										.setStartIndex(0L)
										.setEntriesCount(10)
										.setWithExtendedInfo(true)
										.build();
								
								session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>()
								{
									@Override
									public void onResult(Market.ResponseContext context, Market.AppsResponse response)
									{
										if (response != null)
		        						{
		        							List<Market.App> app_list = response.getAppList();
		        							if((app_list!= null)&&(app_list.isEmpty() == false))
		        							{
		        								final Market.App app_settings = app_list.get(0);
			        							if(app_settings != null)
			        							{
		        			        				final String package_name = app_settings.getPackageName();
		        			        				// The result's package is mapped back to a game
		        			        				// name, so a match that is not in the resource is
		        			        				// dropped.
		        			        				if(m_package_name_to_game_name.containsKey(package_name) == false)
		        			        					Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
		        			        				else
		        			        				{
		        			        					final String game_name = m_package_name_to_game_name.get(package_name);
		        			        					// The native event runs on the GL thread, and the
		        			        					// installed version is read there at that moment.
		        			        					mEngineActivity.runOnGLThread(new Runnable()
		        			        											      {
		        			        													    @Override
		        			        													    public void run()
		        			        													    {
		        			        													        eventAppVersion(game_name, app_settings.getVersionCode(), getAppCurrentVersion(game_name));
		        			        													    }
		        			        											       });
		        			        				}
			        							}
		        							}
		        							
		            					}	
									}
								});
								
								// Sends the appended request, which is what leads to the callback
								// above.
								session.flush();
							}
						}
					}
				}
				catch(Exception error)
				{
					Log.e("VerifierAppVersion.getAppVersionFromMarketAsync", error.toString());
				}
			}
			
		}
		
		try
		{
			// Keeps the network lookup off the caller's thread; the method returns at once.
			Thread thread = new Thread(new RunnableGetVersion(_game_name));
			thread.start();
		}
		catch(Exception error2)
		{
			Log.e("VerifierAppVersion.getAppVersionFromMarketAsync", error2.toString());
		}
		
	}
	
	private static final String ID_KEY = "android_id";
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
	/**
	 * Reads the second column of the services provider row and converts it from decimal to hex,
	 * e.g. "255" becomes "ff". Returns null if there is no row, fewer than two columns, or a
	 * non-numeric value.
	 */
	private static String getGtalkAndroidId(Context ctx) 
	{
		String id = null;
		Cursor c = ctx.getContentResolver().query(URI, null, null, new String[] { ID_KEY }, null);
		if (c.moveToFirst() && c.getColumnCount() >= 2) 
		{
			try {
			    id = Long.toHexString(Long.parseLong(c.getString(1)));
			} catch (NumberFormatException e) {
			    // not a numeric id: return null
			}
		}
		c.close();
		return id;
	}
	
	/**
	 * Receives the market version and the installed version, which is 0 if the game is not
	 * installed.
	 */
	private static native void eventAppVersion(String game_name, int version_from_market, int version_installed);
}
