package com.sydetec.android.sdk.client;

import android.net.Uri;
import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.AsyncJobCallback;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.DoubleParametersClientCallback;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.client.error.InvalidParameterError;
import com.sydetec.android.sdk.client.error.MissingMapKeyParameterError;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.client.error.NeedFacebookAuthentication;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.JsonClient;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.internal.managers.CredentialManager;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventUser;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserSocial;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the /users, /facebook, /partner and /friends endpoints. Every failure is reported
 * through the callback rather than thrown.
 */
public class UserClient extends ModelClient {
	
	/**
	 * Public constants to build signup & update users objects
	 */
	public static final String USER_EMAIL		    = "email";
	public static final String USER_PASSWORD	    = "password";
	public static final String USER_FIRSTNAME	    = "first_name";
	public static final String USER_LASTNAME	    = "last_name";
	public static final String USER_BIRTHDAY	    = "birthday";
	public static final String USER_GENDER		    = "gender";
	/**
	 * signUp requires this key with a Boolean value.
	 */
	public static final String USER_MALINGLIST	    = "mailing_list";
	public static final String USER_LOCALE		    = "locale";
	/**
	 * Accepted values for USER_GENDER.
	 */
	public static final String USER_GENDER_MALE     = "M";
	public static final String USER_GENDER_FEMALE   = "F";
	public static final String USER_PHOTO			= "photo";
	public static final String USER_COVER			= "cover";
	/**
	 * Same key as the literal "partner_id" that linkPartnerUser signs and posts.
	 */
	public static final String USER_PARTNER_IDENTIFIER = "partner_id";
	
	/**
	 * Enumerator of the different type of user object fetch we request from the serer
	 */
	public enum UserFetchMode {
		USER_FETCH_MODE_ME("/me/"),
		USER_FETCH_MODE_BASIC("/"),
		USER_FETCH_MODE_EDIT("/edit/"),
		USER_FETCH_MODE_PROFILE("/profile/"),
		USER_FETCH_MODE_SCORE_ONLY("/score/");
		
		/**
		 * Path suffix appended after "/users/<id>". ME never reaches that concatenation because
		 * getUserWithIdentifier sends it to getUserAuthenticated.
		 */
		String ext;
		
		UserFetchMode(String extension) {
			ext = extension;
		}
	}
	
	public UserClient() {
		super(new NetworkClient());
	}
	
	/**
	 * Fetch authenticated user: we need to have a valid authentication_token to perform the server request. 
	 * Use this method when both the user has been freshly logged and you want to retreive his/her information to fill your database.
	 * @param userCallback the ClientCallback which will be called when the request succeed or fail. The resulting user if success.
	 */
	public void getUserAuthenticated(final ClientCallback<User> userCallback) {
		// Check if the login_manager can currently connect to server
		if (!LoginManager.getSharedInstance().canConnect()) {
			callErrorCallback(userCallback, new NeedsAuthenticationToken());
			return;
		}
		final Uri uri = NetworkClient.buildFullUri("/users/me/");
		networkClient.getPath(uri, "User", new SingleObjectListCallback(userCallback));
	}

	/**
	 * Fetch a user with a given UserFetchMode.
	 * @param userIdentifier the user identifier as a String.
	 * @param fetchMode an element of the UserFetchMode enumerator.
	 * @param userCallback the ClientCallback which will be called when the request succeed or fail. The resulting user if success.
	 */
	public void getUserWithIdentifier(final String userIdentifier,final UserFetchMode fetchMode, final ClientCallback<User> userCallback) {
		// In ME mode userIdentifier is ignored, even when null or empty.
		if (fetchMode == UserFetchMode.USER_FETCH_MODE_ME) {
			getUserAuthenticated(userCallback);
		} else {
			if (SydetecUtils.containsNullOrEmpty(userIdentifier)) {
				callErrorCallback(userCallback, new MissingParameterError(UserClient.class, "String userId"));
				return;
			}
			else if (fetchMode == UserFetchMode.USER_FETCH_MODE_EDIT) {
				if (!LoginManager.getSharedInstance().canConnect()) {
					callErrorCallback(userCallback, new NeedsAuthenticationToken());
					return;
				} else if (!userIdentifier.equals(CredentialManager.getUserIdentifier())) {
					callErrorCallback(userCallback, new InvalidParameterError(UserClient.class, "userId != logged in user"));
					return;
				}
			}
			// ext always starts and ends with '/', so id 42 gives "/users/42/" in BASIC mode and
			// "/users/42/profile/" in PROFILE mode.
			final Uri uri = NetworkClient.buildFullUri("/users/" + userIdentifier + fetchMode.ext);
			networkClient.getPath(uri, "User", new SingleObjectListCallback(userCallback));
		}
	}

	/**
	 * Sign up a new user. Once the creation succeed, it automatically authenticates the new user and fetch 
	 * its information from the server. Use the appropriate keys from UserClient to build the 
	 * attribute hashmap.
	 * @param attributeHashMap an hashmap describing all the property of the new user we want to create.
	 * @param userCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting user if success.
	 */
	public void signUp(final Map<String,Object> attributeHashMap,final ClientCallback<User> userCallback) {
		// build userdetail parameters
		if (!SydetecUtils.containsNull(attributeHashMap)) {
			// verify that the hashmap values matches the expected one

			// build the types and keys array
			String keys[] 		= new String[]{UserClient.USER_FIRSTNAME,UserClient.USER_LASTNAME,UserClient.USER_EMAIL, UserClient.USER_PASSWORD, UserClient.USER_BIRTHDAY, UserClient.USER_MALINGLIST};
			// keys and types are parallel arrays, and index i of one must match index i of the
			// other. isAssignableFrom accepts subclasses, for example a GregorianCalendar for
			// birthday. Keys not listed here pass through unchecked.
			Class<?> types[] 	= new Class<?>[]{String.class,String.class,String.class,String.class,Calendar.class,Boolean.class};

			for (int i = 0; i < keys.length; i++) {
				String key 		= keys[i];
				Class<?> type 	= types[i];

				Object data = attributeHashMap.get(key);
				if (data == null) {
					callErrorCallback(userCallback, new MissingMapKeyParameterError("userDetails", key));
					return;
				} else if (!type.isAssignableFrom(data.getClass())) {
					callErrorCallback(userCallback, new InvalidParameterError(UserClient.class, "userDetails(" + key + ") != " + type.getSimpleName()));
					return;
				}
			}

			// combine path and add parameters
			if (attributeHashMap != null) {
				// The copy is what gets posted, so the caller's map keeps its Calendar values.
				// Iterating the original while writing to the copy also avoids changing the map
				// being iterated.
				Map<String,Object> userDetailsToPost = new HashMap<String,Object>(attributeHashMap);
				for (String postData: attributeHashMap.keySet()) {
					if(attributeHashMap.get(postData) instanceof Calendar) {
						SimpleDateFormat formatToPost = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
						String dateFormated = formatToPost.format(((Calendar)attributeHashMap.get(postData)).getTime());
						// Calendar values are sent as "yyyy-MM-dd" strings. Every other value is
						// posted as given.
						userDetailsToPost.put(postData, dateFormated);
					}
				}
				final Uri uri = NetworkClient.buildFullUri("/users/");
				// AsyncJobCallback wraps LoginClientCallback, so a successful sign up also stores
				// credentials and yields the new user.
				networkClient.postPath(uri, userDetailsToPost, new AsyncJobCallback(new LoginClientCallback(userCallback)));
			}
		} else {
			callErrorCallback(userCallback, new MissingParameterError(UserClient.class, "Map<String, Object> userDetails"));
		}
	}

	/**
	 * Update a user. This method allows you to update user attributes, the user should be authenticated before you can update its informations. Use only 
	 * public key from UserClient class to build your hash map to keep it clean and close to the final server request.
	 * @param userIdentifier the identifier of the user you want to update.
	 * @param attributeHashMap an hashmap describing all the property of the user's attribtue you want to modify.
	 * @param userCallback the ClientCallback describing what will happen when the process succeed or fail.
	 */
	public void updateUser(String userIdentifier,Map<String,Object> attributeHashMap,final ClientCallback<User> userCallback) {
		if (SydetecUtils.containsNull(attributeHashMap) || SydetecUtils.containsNullOrEmpty(userIdentifier)) {
			callErrorCallback(userCallback, new MissingParameterError(UserClient.class, "String userId", "Map<String, Object> userDetails"));
			return;
		} else {
			if (!LoginManager.getSharedInstance().canConnect()) {
				callErrorCallback(userCallback, new NeedsAuthenticationToken());
				return;
			} else if (!userIdentifier.equals(CredentialManager.getUserIdentifier())) {
				callErrorCallback(userCallback, new InvalidParameterError(UserClient.class, "userId != logged in user"));
				return;
			} else if (attributeHashMap.isEmpty()) {
				if (userCallback != null) {
					userCallback.onSuccess(LoginManager.getSharedInstance().getUser());
				}
				return;
			}
		}

		if (attributeHashMap != null) {
			// combine path and add parameters
			Map<String,Object> userDetailsToPost = new HashMap<String,Object>(attributeHashMap);
			for (String postData: attributeHashMap.keySet()) {
				SimpleDateFormat formatToPost = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				if(attributeHashMap.get(postData) instanceof Calendar) {
					String dateFormated = formatToPost.format(((Calendar)attributeHashMap.get(postData)).getTime());
					userDetailsToPost.put(postData, dateFormated);
				}
			}
			final Uri uri = NetworkClient.buildFullUri("/users/" + userIdentifier + "/");
			networkClient.putPath(uri, userDetailsToPost, "User", new SingleObjectListCallback(userCallback));
		}
	}

	/**
	 * Ask the server to reset a password.
	 * @param email the email address of the user we want to reset the password.
	 * @param clientCallback the ClientCallback describing what will happen when the process succeed or fail. 
	 */
	public void resetPasswordWithEmail(final String email,final ClientCallback<Void> clientCallback) {
		// check the email is not null or empty and is valid
		if (SydetecUtils.containsNullOrEmpty(email)) {
			callErrorCallback(clientCallback, new MissingParameterError(UserClient.class, "String email"));
			return;
		} else if (!SydetecUtils.checkEmail(email)) {
			callErrorCallback(clientCallback, new InvalidParameterError(UserClient.class, "String email"));
			return;
		}
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put(USER_EMAIL, email);

		final Uri uri = NetworkClient.buildFullUri("/users/forgot-password/reset/");
		networkClient.postPath(uri, mapParams, new VoidClientCallback(clientCallback));
	}
	
	/**
	 * Classic log in: log in a user using a simple userName/Password couple.
	 * @param userName the user email address
	 * @param password the password used at the sign up time
	 * @param loginCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting user if success.
	 */
	public void loginWithUserNamePassword(final String userName,final String password,final ClientCallback<User> loginCallback) {
		// Both values must be non-empty. The user name is posted under the "email" key.
		if (SydetecUtils.containsNullOrEmpty(userName,password)) {
			callErrorCallback(loginCallback, new MissingParameterError(UserClient.class, "String userName", "String password"));
			return;
		} else {
			Map<String,Object> mapParams = new HashMap<String,Object>();
			mapParams.put(USER_EMAIL, userName);
			mapParams.put(USER_PASSWORD, password);
			final Uri uri = NetworkClient.buildFullUri("/users/login/");
			networkClient.postPath(uri, mapParams, new AsyncJobCallback(new LoginClientCallback(loginCallback)));
		}
	}

	/**
	 * Log the user in with its facebook account knowing its facebook api token. If the server response does not contain the user,
	 * it is fetched from the server automatically, you don't need to call getUserAuthenticated directly.
	 * @param facebookToken the facebook api token.
	 * @param loginCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting user if success.
	 */
	public void loginWithFacebookToken(final String facebookToken,final ClientCallback<User> loginCallback) {
		if (SydetecUtils.containsNullOrEmpty(facebookToken)) {
			callErrorCallback(loginCallback, new MissingParameterError(UserClient.class, "String facebookToken"));
			return;
		} else {
			Map<String,Object> mapParams = new HashMap<String, Object>();
			// The token is posted under "token". The response goes through the same login handling
			// as email login, so credentials are stored on success.
			mapParams.put("token", facebookToken);
			final Uri uri = NetworkClient.buildFullUri("/facebook/");
			networkClient.postPath(uri, mapParams, new AsyncJobCallback(new LoginClientCallback(loginCallback)));
		}
	}

	/**
	 * Unlink Sydetec user form its Facebook profile
	 * @param resultCallback the ClientCallback describing what will happen when the process succeed or fail.
	 */
	public void disconnectFromFacebook(final ClientCallback<JSONArray> resultCallback) {
		if (!LoginManager.getSharedInstance().canConnect()) {
			callErrorCallback(resultCallback, new NeedsAuthenticationToken());
			return;
		}
		final Uri uri = NetworkClient.buildFullUri("/facebook/disconnect/");
		// This request has no body. The raw JSONArray response is passed straight through.
		networkClient.postPath(uri, null, resultCallback);
	}

	/**
	 * Link a user to a partner user
	 * @param partnerIdentifier the string identifier of the user in the partner domain
	 * @param firstName the first name
	 * @param lastName the last name
	 * @param birthday the birthdate. Can be null
	 * @param userInfoDictionary addtionnal information if any: only the keys USER_GENDER and USER_LOCALE are taken into account.
	 * @param loginCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting user if success.
	 */
	public void linkPartnerUser(final String partnerIdentifier, final String firstName, final String lastName, final Calendar birthday, Map<String,Object> userInfoDictionary, final ClientCallback<User> loginCallback) {
		String secretKey = null;
		String signature = null;
		// The client secret is the HMAC key. Without it nothing can be signed, so this is checked
		// before any of the arguments.
		secretKey = Sydetec.getSharedInstance().getClientSecret();
		if (SydetecUtils.containsNullOrEmpty(secretKey)) {
			callErrorCallback(loginCallback, new ClientError("Missing client secret"));
			return;
		} else if (SydetecUtils.containsNullOrEmpty(partnerIdentifier)) {
			callErrorCallback(loginCallback, new MissingParameterError(UserClient.class, "String identifier"));
			return;
		} else if (SydetecUtils.containsNullOrEmpty(firstName)) {
			callErrorCallback(loginCallback, new MissingParameterError(UserClient.class, "String firstName"));
			return;
		} else if (SydetecUtils.containsNullOrEmpty(lastName)) {
			callErrorCallback(loginCallback, new MissingParameterError(UserClient.class, "String lastName"));
			return;
		}

		// generate a random integer between 1 and INT_MAX
		Random random 			= new SecureRandom();
		// nextInt(Integer.MAX_VALUE) returns 0..MAX_VALUE-1, so adding 1 gives 1..MAX_VALUE. The
		// nonce is never 0 and the sum cannot overflow.
		Integer nonce 			= random.nextInt(Integer.MAX_VALUE) + 1;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		if (birthday != null) {
			nvps.add(new BasicNameValuePair("birthday", format.format(birthday.getTime())));
		}
		nvps.add(new BasicNameValuePair("first_name", firstName));
		nvps.add(new BasicNameValuePair("last_name", lastName));
		nvps.add(new BasicNameValuePair("nonce", Integer.toString(nonce)));
		nvps.add(new BasicNameValuePair("partner_id", partnerIdentifier));
		// This URL-encoded string is the exact input to the HMAC. The fields are added in
		// alphabetical order and birthday is left out when null, giving for example
		// "first_name=Jo&last_name=Doe&nonce=42&partner_id=p1". Changing the order, the names or
		// the value formatting changes the signature.
		String data = URLEncodedUtils.format(nvps,"UTF-8");

		try {
			// Get an hmac_sha256 key from the raw key bytes
			byte[] keyBytes = secretKey.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");

			// Get an hmac_sha256 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);

			// Compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(data.getBytes());

			// Convert raw bytes to Hex
			signature = "";
			for (byte hm : rawHmac) {
				// Each byte becomes exactly two lowercase hex digits. Masking with 0xff turns a
				// negative byte into 0..255, and adding 0x100 forces a three-digit result so that
				// substring(1) keeps the leading zero. For example, 0x0a gives 0x10a, "10a" and
				// then "0a", and -1 gives 0x1ff and then "ff". A 32-byte HmacSHA256 result gives a
				// 64-character signature.
				signature += Integer.toString( ( hm & 0xff ) + 0x100, 16).substring( 1 );
			}
		} catch (NoSuchAlgorithmException e) {
			callErrorCallback(loginCallback, new ClientError("Error caused by NoSuchAlgorithmException"));
			e.printStackTrace();
			return;
		} catch (InvalidKeyException e) {
			callErrorCallback(loginCallback, new ClientError("Error caused by InvalidKeyException"));
			e.printStackTrace();
			return;
		}
		
		Map<String,Object> mutableParams = new HashMap<String,Object>();
		if (birthday != null) {
			// This uses the same formatter and values as the signed string, so the posted fields
			// match what was signed. The nonce is put here as an Integer, while the signed form is
			// its decimal text.
			mutableParams.put("birthday", format.format(birthday.getTime()));
		}
		mutableParams.put("first_name", firstName);
		mutableParams.put("last_name", lastName);
		mutableParams.put("nonce", nonce);
		mutableParams.put("partner_id", partnerIdentifier);
		mutableParams.put("signature", signature);

		// Gender and locale are added after the signature was computed, so the HMAC does not cover
		// them. Every other key in userInfoDictionary is ignored.
		if (userInfoDictionary != null && userInfoDictionary.containsKey(UserClient.USER_GENDER)) {
			mutableParams.put(UserClient.USER_GENDER, userInfoDictionary.get(UserClient.USER_GENDER));
		}

		if (userInfoDictionary != null && userInfoDictionary.containsKey(UserClient.USER_LOCALE)) {
			mutableParams.put(UserClient.USER_LOCALE, userInfoDictionary.get(UserClient.USER_LOCALE));
		}

		Map<String,Object> params = new HashMap<String,Object>(mutableParams);
		final Uri uri = NetworkClient.buildFullUri("/partner/associate/");
		networkClient.postPath(true, uri, params, new AsyncJobCallback(new LoginClientCallback(loginCallback)));
	}

	/**
	 * Retreive the event history of the user. Events not yet linked to the user in the local database are stored for that user.
	 * @param userId the user identifier to fetch its history
	 * @param eventsCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting event list if success.
	 */
	public void getHistoryForUser(String userId, final ClientCallback<List<Event>> eventsCallback) {
		// No paging parameters are sent. The userId check happens in the private overload, after
		// the URI is built.
		final Uri uri = NetworkClient.buildFullUri("/users/" + userId + "/history/");
		getHistoryForUser(userId, uri, eventsCallback);
	}
	
	public void getHistoryForUser(String userId, int count, final ClientCallback<List<Event>> eventsCallback) {
	    // A null sinceId fetches the most recent page of count events.
	    getHistoryForUser(userId, null, count, eventsCallback);
    }
	
	public void getHistoryForUser(String userId, String sinceId, int count, final ClientCallback<List<Event>> eventsCallback) {
        // count must be at least 1. A null or blank sinceId sends no "since" parameter.
        if (count <= 0) {
            callErrorCallback(eventsCallback, new InvalidParameterError(UserClient.class, "count : " + count));
            return;
        }
        // The capacity of 2 covers the only two possible entries, count and since.
        Map<String,String> properties = new HashMap<String,String>(2);
        properties.put("count", String.valueOf(count));
        if (sinceId != null  && sinceId.trim().length() > 0) {
            properties.put("since", sinceId);
        }
        final Uri uri = NetworkClient.buildFullUri("/users/" + userId + "/history/", properties);
        getHistoryForUser(userId, uri, eventsCallback);
    }
	
	private void getHistoryForUser(final String userId, Uri uri, final ClientCallback<List<Event>> eventsCallback) {
		if (SydetecUtils.containsNullOrEmpty(userId)) {
			// check mandatory parameters
			callErrorCallback(eventsCallback, new MissingParameterError(UserClient.class, "String userId"));
			return;
		} 
		
		networkClient.getPath(uri, "Event", new ClientCallback<List<Event>>() {

			@Override
			public void onSuccess(List<Event> result) {
				User userToUpdate = Sydetec.getSharedInstance().getDaoSession().getUserDao().load(userId);
				if (userToUpdate != null) {
					List<Event> eventUserList = userToUpdate.getEventHistoryList();

					List<EventUser> eventUserListToInsert = new ArrayList<EventUser>();
					for (Event event : result) {
						// An event already linked to the user is skipped, which relies on
						// Event.equals. Every event in the response is still passed to the
						// callback.
						if (eventUserList.contains(event)) continue;

						EventUser eventUser = new EventUser();
						eventUser.setEvent(event);
						eventUser.setUser(userToUpdate);						
						eventUserListToInsert.add(eventUser);
					}

					// The user's cached event list is reset and rows are inserted only when there
					// is at least one new link, all in one transaction.
					if (!eventUserListToInsert.isEmpty()) {
						userToUpdate.resetEventUserList();
						Sydetec.getSharedInstance().getDaoSession().getEventUserDao().insertInTx(eventUserListToInsert);
					}

				}
				if (eventsCallback != null) {
					eventsCallback.onSuccess(result);
				}
			}

			@Override
			public void onError(ClientError error) {
				if (eventsCallback != null) {
					eventsCallback.onError(error);
				}
			}
		});
	}

	/**
	 * Get a list of trophies caught by a user.
	 * @param userId user id
	 * @param resultCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting trophy list if success.
	 */
	public void getCaughtTrophiesForUser(String userId, final ClientCallback<List<Trophy>> resultCallback) {
		if (SydetecUtils.containsNullOrEmpty(userId)) {
			// check mandatory parameters
			callErrorCallback(resultCallback, new MissingParameterError(UserClient.class, "String userId"));
			return;
		} 
		final Uri uri = NetworkClient.buildFullUri("/users/" + userId + "/trophies/");
		networkClient.getPath(uri, "Trophy", resultCallback);
	}
	
	/**
	 * Get a list of trophies caught by a user.
	 * @param userId user id
	 * @param skip the number of elements to skip, must not be negative
	 * @param limit the maximum number of elements to retreive from the server, must be greater than 0.
	 * @param resultCallback the ClientCallback describing what will happen when the process succeed or fail. The resulting trophy list if success.
	 */
	public void getCaughtTrophiesForUser(String userId, int skip, int limit, final ClientCallback<List<Trophy>> resultCallback) {
		if (SydetecUtils.containsNullOrEmpty(userId)) {
			// check mandatory parameters
			callErrorCallback(resultCallback, new MissingParameterError(UserClient.class, "String userId"));
			return;
		} else if (skip < 0) {
			// check mandatory parameters
			callErrorCallback(resultCallback, new InvalidParameterError(UserClient.class, "skip : " + skip));
			return;
		} else if (limit <= 0) {
			// check mandatory parameters
			callErrorCallback(resultCallback, new InvalidParameterError(UserClient.class, "limit : " + limit));
			return;
		}
		
		Map<String, String> queryParameters = new HashMap<String, String>();
		queryParameters.put("skip", String.valueOf(skip));
		queryParameters.put("limit", String.valueOf(limit));
		final Uri uri = NetworkClient.buildFullUri("/users/" + userId + "/trophies/", queryParameters);
		networkClient.getPath(uri, "Trophy", resultCallback);
	}

	//---------- Friend discovery ----------//
	
	/**
	 * Send a friend request to another user through a social networks friendship.
	 * @param userSocialId User Social Id
	 * @param userCallback the ClientCallback describing what will happen when the process succeed or fail.
	 */	
	public void sendFriendRequest(final String userSocialId, final ClientCallback<Boolean> userCallback) {
		if (!LoginManager.getSharedInstance().canConnect()) {
			callErrorCallback(userCallback, new NeedsAuthenticationToken());
			return;
		} else if (userSocialId == null ) {
			// check mandatory parameters
			ClientError error = new MissingParameterError(UserClient.class, "socialId");
			callErrorCallback(userCallback, error);
			return;
		}

		final Uri uri = NetworkClient.buildFullUri("/friends/outgoing-requests/" + userSocialId + '/');
		Map<String, Object> data;

		try {
			data = new HashMap<String, Object>();
			String myFacebookId = LoginManager.getSharedInstance().getUser().getFacebookId();
			// A request can be sent only when the logged-in user has a Facebook id, which is sent
			// as "my_social_id".
			if (myFacebookId != null ) {
				data.put("my_social_id", myFacebookId);
			} else {
				callErrorCallback(userCallback, new NeedFacebookAuthentication());
				return;
			}
		} catch (NullPointerException e) {
			callErrorCallback(userCallback, new NeedsAuthenticationToken());
			return;
		}

		networkClient.postPath(true, uri, data, new ClientCallback<JSONArray>() {
			@Override
			public void onSuccess(JSONArray result) {
				userCallback.onSuccess(true);
			}

			@Override
			public void onError(ClientError error) {
				userCallback.onError(error);
			}
		});
	}
	
	/**
	 * Organize the given list of user social information objects to match logically friend graph.
	 * @param myFriendSocialId the user as known in his own social graph
	 * @param socialFriendIds the array of social friend that must be reorganized
	 * @param userCallback the ClientCallback describing what will happen when the process succeed or fail.
	 */
	public void updateSocialGraph(final String myFriendSocialId, final List<UserSocial> socialFriendIds, final DoubleParametersClientCallback<List<User>,List<UserSocial>> userCallback) {
		if (!LoginManager.getSharedInstance().canConnect()) {
			callErrorCallback(userCallback, new NeedsAuthenticationToken());
			return;
		} else if (myFriendSocialId == null ) {
			// check mandatory parameters
			ClientError error = new MissingParameterError(UserClient.class, "socialId");
			callErrorCallback(userCallback, error);
			return;
		} else if (socialFriendIds == null ) {
			// check mandatory parameters
			ClientError error = new MissingParameterError(UserClient.class, "socialFriends");
			callErrorCallback(userCallback, error);
			return;
		}
		final Uri uri = NetworkClient.buildFullUri("/friends/social-graph/");

		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("my_social_id", myFriendSocialId);
		JSONArray friendsIdJsonArray = new JSONArray();
		// Only the socialIdentifier of each entry is sent. An empty list still posts an empty
		// "social_ids" array.
		for(UserSocial userSocial : socialFriendIds) {
			friendsIdJsonArray.put(userSocial.socialIdentifier);
		}
		arguments.put("social_ids", friendsIdJsonArray);

		this.networkClient.postPath(true, uri, arguments, new ClientCallback<JSONArray>() {

			@Override
			public void onSuccess(JSONArray result) {
				// Only friends known to FriendsManager's Facebook list can be matched. Sydetec
				// friends or not-on-Sydetec entries whose social id is missing from that list are
				// dropped from the results.
				final Map<String, UserSocial> usersSocialMap = new HashMap<String, UserSocial>();
				List<UserSocial> allUsersSocial = FriendsManager.getSharedManager().allFacebookFriends; 
				for(UserSocial userSocial : allUsersSocial) {
					usersSocialMap.put(userSocial.socialIdentifier, userSocial);
				}
				try {
					if (result == null) {
						Log.d("usersocial", "onSuccess(result) - result is null");
					} else {					
						// Only the first element of the response array is read. Its four keys are
						// each optional.
						JSONObject allFriends = result.getJSONObject(0);
						Map<String, JSONObject> receivedSydetecFriends = new HashMap<String, JSONObject>();

						JSONObject linkedTo = null;
						JSONObject alreadyFriends = null;
						JSONObject acceptedFrom = null;
						if (allFriends.has("linked_to")) {
							linkedTo = allFriends.getJSONObject("linked_to");
						}
						if (allFriends.has("already_friends")) {
							alreadyFriends = allFriends.getJSONObject("already_friends");
						}
						if (allFriends.has("accepted_from")) {
							acceptedFrom = allFriends.getJSONObject("accepted_from");
						}

						if (linkedTo != null) {
							Iterator<?> linkedToIterator = linkedTo.keys();
							while(linkedToIterator.hasNext() ) {							
								String key = linkedToIterator.next().toString();
								JSONObject user = linkedTo.getJSONObject(key);
								// All three groups are merged into one map keyed by social id. A
								// key found in several groups keeps the last one written, so
								// accepted_from overrides already_friends, which overrides
								// linked_to.
								receivedSydetecFriends.put(key, user);
							}
						}
						if (alreadyFriends != null) {
							Iterator<?> alreadyFriendsIterator = alreadyFriends.keys();
							while(alreadyFriendsIterator.hasNext() ) {						
								String key = alreadyFriendsIterator.next().toString();
								JSONObject user = alreadyFriends.getJSONObject(key);
								receivedSydetecFriends.put(key, user);
							}
						}
						if (acceptedFrom != null) {
							Iterator<?> acceptedFromIterator = acceptedFrom.keys();
							while(acceptedFromIterator.hasNext()) {							
								String key = acceptedFromIterator.next().toString();
								JSONObject user = acceptedFrom.getJSONObject(key);
								receivedSydetecFriends.put(key, user);
							}
						}

						final List<UserSocial> receivedNotOnSydetec = new ArrayList<UserSocial>();

						JSONObject notOnSydetec = null;

						if (allFriends.has("not_on_sydetec")) {
							notOnSydetec = allFriends.getJSONObject("not_on_sydetec");
						}

						if (notOnSydetec != null) {
							Iterator<?> notOnSydetecIterator = notOnSydetec.keys();
							while(notOnSydetecIterator.hasNext()) {							
								String key = notOnSydetecIterator.next().toString();
								String status = notOnSydetec.getString(key);
								boolean isPendingRequest = false;

								if (status != null) {
									// Any status other than exactly "PENDING", including a missing
									// one, marks the contact as not invited.
									isPendingRequest = status.equals("PENDING");
								}

								UserSocial record = usersSocialMap.get(key);
								if(record != null) {
									record.setHasBeenInvited(isPendingRequest);
									receivedNotOnSydetec.add(record);
								}
							}
						}

						Iterator<String> kwarteFriendsIterator = receivedSydetecFriends.keySet().iterator();
						final JSONArray sydetecFriendsUsers = new JSONArray();

						while(kwarteFriendsIterator.hasNext()) {
							String currentSydetecFriendSocialId = kwarteFriendsIterator.next();
							JSONObject sydetecFriendJson = receivedSydetecFriends.get(currentSydetecFriendSocialId);

							JSONObject sydetecUser = new JSONObject();
							// Every merged friend entry must carry "user_id". getString throws
							// JSONException when it is absent, which ends the whole parse.
							sydetecUser.put(MapperWorker.ID, sydetecFriendJson.getString("user_id"));
							UserSocial userSocial = usersSocialMap.get(currentSydetecFriendSocialId);

							if (userSocial != null) {
								sydetecUser.put(MapperWorker.FIRST_NAME, userSocial.firstName);
								sydetecUser.put(MapperWorker.LAST_NAME, userSocial.lastName);

								JSONObject sydetecUserApartwork = new JSONObject();
								sydetecUserApartwork.put(MapperWorker.PHOTO, userSocial.avatarArtworkURLString);
								sydetecUser.put(MapperWorker.ARTWORK, sydetecUserApartwork);
								sydetecUser.put(MapperWorker.USER_SOCIAL_ID, currentSydetecFriendSocialId);

								sydetecFriendsUsers.put(sydetecUser);
							}
						}
						JsonClient.getObjectFromJSON(sydetecFriendsUsers, "User", new ClientCallback<List<User>>() {

							@Override
							public void onSuccess(List<User> result) {
								if (userCallback != null) {
									userCallback.onSuccess(result,receivedNotOnSydetec);
								}
							}

							@Override
							public void onError(ClientError error) {
								callErrorCallback(userCallback, error);
							}
						});
					}
				} catch (JSONException e) {
					Log.e(UserClient.class.getSimpleName(), "Malformed social graph response", e);
					callErrorCallback(userCallback, new ClientError("Malformed social graph response"));
				}
			}

			@Override
			public void onError(ClientError error) {
				userCallback.onError(error);
			}
		});
	}
	
	/**
	 * This turns a login-style JSON response into a User. The first array element must be an
	 * object with non-blank "access_token" and "user_id" values, otherwise the callback gets a
	 * ClientError.
	 */
	final static class LoginClientCallback implements ClientCallback<JSONArray> {

		private final ClientCallback<User> callback;

		LoginClientCallback(ClientCallback<User> cb) {
			callback = cb;
		}

		@Override
		public void onSuccess(JSONArray element) {
			if (element == null || element.length() == 0) {
				if (callback != null) {
					callback.onError(new ClientError());
				}
				return;
			}

			JSONObject json = element.optJSONObject(0);
			if (json == null || !json.has("access_token") || !json.has("user_id")) {
				if (callback != null) {
					callback.onError(new ClientError());
				}
				return;
			}

			String accesstoken = json.optString("access_token");
			String userId = json.optString("user_id");
			final JSONObject user = json.optJSONObject("user");

			if (accesstoken == null || userId == null || accesstoken.trim().length() == 0 || userId.trim().length() == 0) {
				if (callback != null) {
					callback.onError(new ClientError());
				}
				return;
			}
			
			// Credentials are stored before the callback null check, so a login succeeds and is
			// persisted even when nobody listens for the result.
			CredentialManager.setUserCredentials(userId, accesstoken);

			if (callback == null)
				return;

			// When the response embeds the user, it is mapped locally and no further request is
			// made. Otherwise the user is fetched from /users/me/, which itself requires
			// LoginManager to be able to connect.
			if (user != null) {
				JSONArray userJSON = new JSONArray();
				userJSON.put(user);

				JsonClient.getObjectFromJSON(userJSON, "User", new ClientCallback<List<User>>() {
					@Override
					public void onSuccess(List<User> result) {
						// An empty mapping result leaves LoginManager's user unchanged and reports
						// success with null.
						if (result != null && result.size() > 0) {
							LoginManager.getSharedInstance().setUser(result.get(0));
							callback.onSuccess(result.get(0));
						} else {
							callback.onSuccess(null);
						}
					}

					@Override
					public void onError(ClientError error) {
						callback.onError(null);
					}
				});
			} else {
				UserClient userClient = new UserClient();
				userClient.getUserAuthenticated(new ClientCallback<User>() {
					@Override
					public void onSuccess(User result) {
						LoginManager.getSharedInstance().setUser(result);
						callback.onSuccess(result);
					}

					@Override
					public void onError(ClientError error) {
						callback.onError(error);
					}
				});
			}
		}

		@Override
		public void onError(ClientError error) {
			if (callback != null) {
				callback.onError(error);
			}
		}
	}
}
