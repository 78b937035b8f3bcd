/*
 * Connects the app to Parse under one user per device, whose username is the device id and whose
 * password is a random value kept in private preferences. login and resume sign that user in and
 * sign it up when the server has no such user; login also fetches the remote config, looks up the
 * device's Profile row and sets a publicly readable default ACL. saveProfile writes a field map to
 * that Profile row, with profileObjectId caching the row id and savingProfile allowing one save at
 * a time. Query results and errors reach native code through requestCallback.
 */
package com.norrivik.engine.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.Log;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseAdapter {
    protected final static String TAG = "ParseAdapter";
    private final static int GET_VALUE_FROM_CONFIG_REQUEST = 0;
    private final static int GET_OBJECT_REQUEST = 0;
    private final static String PREFS = "ParseAdapter";
    private final static String KEY_PASSWORD = "password";

    /**
     * Id of this device's Profile row; null or empty means it must first be looked up by deviceId.
     */
    private static String profileObjectId = null;
    /**
     * Set while a saveProfile is in progress; every path of that save must clear it, or all later
     * saves are skipped.
     */
    private static boolean savingProfile = false;

    public static boolean isInitialized() { return true; }
    
	/**
	 * A non-empty objectId becomes the cached Profile id and skips the lookup below. Login, config
	 * fetch and lookup all run in the background, so none of them has finished when this returns.
	 */
	public static void login(String objectId) {
		profileObjectId = objectId;
		final String deviceId = EngineApp.getDeviceId_2();
        ParseUser.logInInBackground(deviceId, getPassword(), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException error) {
                if (error != null) {
                    Log.e(TAG, error.getMessage());
                    // No user for this device yet, sign one up
                    if (error.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        ParseUser user_new = new ParseUser();
                        user_new.setUsername(deviceId);
                        user_new.setPassword(getPassword());
                        String mail = deviceId + "@players.example";
                        user_new.setEmail(mail);
                        user_new.signUpInBackground(new SignUpCallback(){
                            public void done(ParseException e) {
                                if (e != null) {
                                    Log.e(TAG, e.getMessage());
                                    if (e.getCode() == ParseException.USERNAME_TAKEN) changeOldPassword(deviceId);
                                }
                            }
                        });
                    }
                }
            }
        });
        
        // The fetched config becomes Parse's current config, which getParameterFromConfig reads.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
            }
        });
        

        
		// Caches the id of the first Profile whose deviceId matches; if none is found, saveProfile
		// searches again.
		if (profileObjectId == null || profileObjectId.isEmpty()) {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
			query.whereEqualTo("deviceId", deviceId );
			query.getFirstInBackground(new GetCallback<ParseObject>() {
			  public void done(ParseObject obj, ParseException error) {
			    if (obj != null) {
			      profileObjectId = obj.getObjectId();
			    } else if (error != null) {
  			        Log.e(TAG, error.getMessage());
	          	}
			  }
			});
		}
		
		//  Default ACL controls
		ParseACL defaulACL = new ParseACL();
		// If you would like all objects to be private by default, remove this line.
		defaulACL.setPublicReadAccess(true);
		// Passing true also grants the signed-in user read and write access on each new object, on
		// top of the public read access.
		ParseACL.setDefaultACL(defaulACL, true);
		
		// Track the app opening
        ParseAnalytics.trackAppOpened(null);
	}
	
	public static void resume() {
		final String deviceId = EngineApp.getDeviceId_2();
		// Logs in only when no user is signed in or a different username is; failures are handled
		// as in login.
		if(ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getUsername().equals( deviceId ) ) {
			ParseUser.logInInBackground(deviceId, getPassword(), new LogInCallback() {
				@Override
	            public void done(ParseUser user, ParseException error) {
					if (user == null && error != null) {
		                // No user for this device yet, sign one up
		                if (error.getCode() == ParseException.OBJECT_NOT_FOUND) {
		                    ParseUser user_new = new ParseUser();
		                    user_new.setUsername(deviceId);
		                    user_new.setPassword(getPassword());
		                    String mail = deviceId + "@players.example";
		                    user_new.setEmail(mail);
		                    user_new.signUpInBackground(new SignUpCallback(){
		                        public void done(ParseException e) {
		                            if (e != null) {
		                                Log.e(TAG, e.getMessage());
		                                if (e.getCode() == ParseException.USERNAME_TAKEN) changeOldPassword(deviceId);
		                            }
		                        }
		                    });
	                    }
	                }
                }
			});
		}
	}
	
	/**
	 * The device user's password: random, made once and kept in the app's preferences.
	 */
	private static String getPassword() {
		// Generates and stores a UUID string on first use, so login, sign-up and changeOldPassword
		// always share one password while the preferences last.
		SharedPreferences preferences = EngineGlobals.ApplicationInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String password = preferences.getString(KEY_PASSWORD, null);
		if (password == null) {
			password = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_PASSWORD, password).apply();
		}
		return password;
	}

	/**
	 * A user signed up before the random password has the device id as its password: log in with
	 * it once and replace it.
	 */
	private static void changeOldPassword(final String deviceId) {
		ParseUser.logInInBackground(deviceId, deviceId, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException error) {
				// If login with the device id also fails, the password stays unchanged.
				if (user == null) {
					Log.e(TAG, error.getMessage());
					return;
				}
				user.setPassword(getPassword());
				user.saveInBackground();
			}
		});
	}
	
	public static void saveProfile(final Object params) {
		// A call made while a save runs returns at once, and its fields are never written.
		if( savingProfile ) return ;
		savingProfile = true;
		
		final Map<String, String> fields;
		// A HashMap argument is used itself, not copied, so the deviceId put below also lands in
		// the caller's map; any other value, null included, gives a map holding deviceId alone.
		if(params != null && params instanceof HashMap ) fields = (HashMap<String, String>)params;
		else fields = new HashMap<String,String>() ;
		
		fields.put("deviceId", EngineApp.getDeviceId_2() );

		if (profileObjectId == null || profileObjectId.isEmpty()) {
			final String deviceId = EngineApp.getDeviceId_2();
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
			query.whereEqualTo("deviceId", deviceId );
			query.getFirstInBackground(new GetCallback<ParseObject>() {
			  public void done(ParseObject obj, ParseException error) {
			    if (obj != null) {
			      profileObjectId = obj.getObjectId();
			      sendProfile(fields, profileObjectId);
			    } else if (error != null) {
    			        // No Profile exists for this device yet, so a null id makes sendProfile
    			        // create one. Any other error ends the save without writing.
    			        if(error.getCode() == ParseException.OBJECT_NOT_FOUND) {
    			            sendProfile(fields, null);
    			        } else {
    			            savingProfile = false;
    			        }
    			        
    			        Log.e(TAG,error.getMessage());
	                } else {
	                    savingProfile = false;
	                }
			  }
			});
		} else {
			sendProfile(fields, profileObjectId);
			
		}
	}
	
	/**
	 * With an object id the save targets that existing row; with null, Parse creates a new one.
	 * The save callback clears savingProfile whether or not the save failed.
	 */
	private static void sendProfile(final Map<String, String> fields, String objectId){
		ParseObject obj = new ParseObject("Profile");
		obj.setObjectId(objectId);
		
		for (Map.Entry<String, String> pair : fields.entrySet()) {
			obj.put(pair.getKey(), pair.getValue());
		}
		
		obj.saveInBackground(new SaveCallback() {
            public void done(ParseException ex) {
            	if ( ex != null )
            		Log.e(TAG,ex.getMessage());
	           	savingProfile = false;
            }
		});
	}
    /**
     * Finds objects of objectClass and reports to native code under opId, so the caller can match
     * the answer to its request. The condition {"level":3} adds whereEqualTo("level", 3); a null
     * or empty condition adds no constraint.
     */
    private static void getObjects(final int opId, final String objectClass, String condition)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(objectClass);
        // The condition is a JSON object of the values that the objects' keys must equal.
        if (condition != null && !condition.isEmpty()) {
            try {
                JSONObject where = new JSONObject(condition);
                for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.whereEqualTo(key, where.get(key));
                }
            } catch (Exception e) {
                // Condition text that is not a JSON object ends the request with that JSON error
                // message, and no query runs.
                requestCallback(GET_OBJECT_REQUEST, opId, null, e.getLocalizedMessage());
                return;
            }
        }
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objectsList, ParseException exc) {
                if (exc == null) {
                    JSONObject resultObject = new JSONObject();
                    JSONArray resultObjectList = new JSONArray();
                    for (ParseObject pObj : objectsList)
                    {
                        try {
                            JSONObject convertedObjec = Converter.convertPFObject(pObj);
                            // Results come back as {"results":[{...,"objectId":...}]}; an object
                            // whose conversion throws is left out.
                            convertedObjec.put("objectId", pObj.getObjectId());
                            resultObjectList.put(convertedObjec);
                        } catch (Exception e) {}
                    }
                    try {
                        resultObject.put("results", resultObjectList);
                    } catch (Exception e) {}

                    String result = resultObject.toString();
                    Log.v("[ParseDelegate]", result);
                    requestCallback(GET_OBJECT_REQUEST, opId, result, null);
                } else {
                    requestCallback(GET_OBJECT_REQUEST, opId, null, exc.getLocalizedMessage());
                }
            }
        });
    }
    private static native  void requestCallback(int requestType, int opId, String result, String error);

	/**
	 * Wraps one config value in a one-key JSON object: 5 under "speed" gives {"speed":5}. A
	 * missing key converts to null, and putting null removes the key, so the result is {}.
	 */
	private static String getParameterFromConfig(String key)
	{
		ParseConfig currConfig = ParseConfig.getCurrentConfig();
		JSONObject value = new JSONObject();
		Object val_obj = currConfig.get(key);
		Object value_json = Converter.convertObject(val_obj);
		try {
			value.put(key, value_json);
		} catch (Exception e) {}

		String result = "";
		if (value != null) {
			result = value.toString();
		}
		return result;
	}
}
