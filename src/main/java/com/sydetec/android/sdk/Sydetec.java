package com.sydetec.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.application.base.SydetecApplication;
import com.sydetec.android.sdk.client.ApplicationClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.DaoMaster;
import com.sydetec.android.sdk.model.DaoSession;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.ApplicationReceiver;
import com.sydetec.android.sdk.receiver.UserLoginReceiver;

/**
 * SDK entry point. It holds the shared instance, the database session, login and
 * application-definition state, and the server environment.
 */
public class Sydetec
{
	/**
	 * Holder idiom: INSTANCE is created on the first getSharedInstance call, and class
	 * initialization makes that creation happen only once across threads.
	 */
	private static class sharedInstanceHolder
	{
		public static final Sydetec INSTANCE = new Sydetec();
	}

	private static Sydetec sharedInstance;

	private static SharedPreferences sharedPreferences;
	protected DaoSession daoSession;
	protected final String TAG = Sydetec.class.getSimpleName();
	protected final String DATABASE_KEY = "database_version";
	private final String SHARED_PREFERENCES_KEY = "com.sydetec";

	private DaoMaster daoMaster;
	private String clientId;
	private String clientSecret;
	private Context context;
	private SQLiteDatabase db;

	private boolean isApplicationDefinitionUpdating;
	private boolean isUserLogingIn;

	public enum Environment
	{
		DEVINT, BETA, LIVE
	}

	private final String SERVER_BASE_URL_LIVE = "https://app.sdk-vendor.example";
	private final String SERVER_BASE_URL_LIVE_DESCRIPTION = "Live";

	private final String SERVER_BASE_URL_BETA = "https://app.beta.sdk-vendor.example";
	private final String SERVER_BASE_URL_BETA_DESCRIPTION = "Beta";

	private final String SERVER_BASE_URL_DEVINT = "https://app.devint.sdk-vendor.example";
	private final String SERVER_BASE_URL_DEVINT_DESCRIPTION = "DevIntegration";



	/** Define the environment against which the SDK will communicate */
	private SydetecEnvironment environment;

	public Sydetec()
	{
		// Beta is the default until setCurrentEnvironment or setCustomEnvironment is called.
		this.environment = new SydetecEnvironment(SERVER_BASE_URL_BETA_DESCRIPTION, SERVER_BASE_URL_BETA);
	}

	public static Sydetec getSharedInstance()
	{
		return sharedInstanceHolder.INSTANCE;
	}

	/**
	 * Starts analytics and the SDK with the application's client id and secret.
	 * 
	 * @param context
	 *            - Context whose application context is kept by the SDK
	 * @param clientId
	 *            - Client id of the application
	 * @param clientSecret
	 *            - Client secret of the application
	 */
	public static void startWithClientIdAndSecret(Context context, String clientId, String clientSecret)
	{
		// Starting Analytics.
		Analytics analytics = Analytics.getInstance();
		analytics.startSession();
		// Only the application context is kept, so no Activity is retained. Context and client id
		// must be set before startSydetecSDK, which throws otherwise.
		getSharedInstance().context = context.getApplicationContext();
		getSharedInstance().clientId = clientId;
		getSharedInstance().clientSecret = clientSecret;
		getSharedInstance().startSydetecSDK();
	}

	private void startSydetecDatabase()
	{
		// since the database cannot be created without a valid Context, we must make sure that
		// we have one
		if (this.context == null)
			throw new IllegalStateException("Sydetec SDK Database cannot be started without a valid Context");

		// create the database and connect the session
		// if the database structure has changed, delete the previous one then create a new one
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.context, getDatabaseName(), null);
		this.db = helper.getWritableDatabase();
		this.daoMaster = new DaoMaster(db);
		this.daoSession = daoMaster.newSession();

		Log.i(TAG, "Database Path : " + this.context.getDatabasePath(getDatabaseName()));
		// If the stored schema version is older than the opened database's, the file is deleted
		// and reopened, and the DAO fields are rebuilt to point at the new database.
		if (hasDatabaseChanged())
		{
			context.deleteDatabase(getDatabaseName());
			Log.i(TAG, "Wrong database version : delete and recreate");
			helper = new DaoMaster.DevOpenHelper(this.context, getDatabaseName(), null);
			db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
			Log.i(TAG, "Database Path : " + this.context.getDatabasePath(getDatabaseName()));
			// Storing the version makes later starts skip the delete. For example, stored -1 and
			// database 3 leads to a recreate and saves 3.
			updateCurrentDatabaseVersion();
		}
	}

	private void loadUserAndApplicationDefinition()
	{
		final ApplicationClient applicationClient = new ApplicationClient();
		final ClientCallback<Application> successCallBack = new ClientCallback<Application>()
		{

			@Override
			public void onSuccess(Application element)
			{
				// The flag is cleared, and the same broadcast sent, on both success and error, so
				// receivers cannot tell the two apart from the broadcast. It goes out both locally
				// and globally, since activities register for it with Context.registerReceiver.
				isApplicationDefinitionUpdating = false;
				LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
				        .sendBroadcast(new Intent(ApplicationReceiver.APPLICATION_FILTER));
				Sydetec.getSharedInstance().getContext().sendBroadcast(new Intent(ApplicationReceiver.APPLICATION_FILTER));
			}

			@Override
			public void onError(ClientError error)
			{
				isApplicationDefinitionUpdating = false;
				LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
				        .sendBroadcast(new Intent(ApplicationReceiver.APPLICATION_FILTER));
				Sydetec.getSharedInstance().getContext().sendBroadcast(new Intent(ApplicationReceiver.APPLICATION_FILTER));
			}
		};

		// With a saved token, login runs first and the application definition is fetched
		// afterwards. Otherwise the definition is fetched right away.
		if (LoginManager.getSharedInstance().canConnect())
		{
			this.isUserLogingIn = true;
			LoginManager.getSharedInstance().loginWithSavedUserToken(
			        new LoginManager.LoginResultListener()
					{
						@Override
						public void onSuccess(User user)
						{
							// The flag is set before the request, so a callback that clears it is
							// not overwritten afterwards.
							isApplicationDefinitionUpdating = true;
							applicationClient.getCurrentApplication(successCallBack);
							isUserLogingIn = false;
							// LoginManager.setUser has already sent USER_LOGIN_FILTER for this log-in.
						}

						@Override
						public void onError(ClientError error)
						{
							isApplicationDefinitionUpdating = true;
							isUserLogingIn = false;
							LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
							        .sendBroadcast(new Intent(UserLoginReceiver.USER_LOGIN_FILTER));
							applicationClient.getCurrentApplication(successCallBack);
						}
					});
		}
		else
		{
			isApplicationDefinitionUpdating = true;
			applicationClient.getCurrentApplication(successCallBack);
		}
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}

	public Context getContext()
	{
		return context;
	}

	protected String getDatabaseName()
	{
		return "sydetec-db";
	}

	private boolean hasDatabaseChanged()
	{
		if (this.context == null || db == null)
			return false;
		// -1 when nothing is stored, so the first start always counts as a changed database.
		int version = getSharedPreferences().getInt(DATABASE_KEY, -1);
		if (db.getVersion() > version)
		{
			return true;
		}
		return false;
	}


	/*
	 * ====================================================================
	 * Getter and setter
	 * ====================================================================
	 */

	public boolean isApplicationDefinitionUpdating()
	{
		return isApplicationDefinitionUpdating;
	}


	public boolean isUserLogingIn()
	{
		return isUserLogingIn;
	}



	private void updateCurrentDatabaseVersion()
	{
		getSharedPreferences().edit().putInt(DATABASE_KEY, this.db.getVersion()).commit();
	}

	public DaoSession getDaoSession()
	{
		return this.daoSession;
	}

	public void closeDatabase()
	{
		db.close();
	}

	public void closeSydetecSDKAndRemoveDatabase()
	{
		this.context.deleteDatabase(getDatabaseName());
		this.daoMaster = null;
		this.daoSession = null;
		// Context and client id become null, so startSydetecSDK throws until
		// startWithClientIdAndSecret sets them again.
		Sydetec.sharedInstance = null;
		this.context = null;
		clientId = null;
	}
	
	public SharedPreferences getSharedPreferences()
	{
		// Cached in a static field on first use; needs a context to be set by then.
		if (Sydetec.sharedPreferences == null)
			Sydetec.sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY,
			        Context.MODE_PRIVATE);
		return Sydetec.sharedPreferences;
	}

	

	public SydetecEnvironment getEnvironment()
	{
		return environment;
	}

	/*
	 * Environment
	 */
	public void setCurrentEnvironment(Environment env)
	{
		// A null env throws NullPointerException from the switch.
		switch (env)
		{
			case LIVE:
				this.environment = new SydetecEnvironment(SERVER_BASE_URL_LIVE_DESCRIPTION, SERVER_BASE_URL_LIVE);
			break;
			case BETA:
				this.environment = new SydetecEnvironment(SERVER_BASE_URL_BETA_DESCRIPTION, SERVER_BASE_URL_BETA);
			break;
			case DEVINT:
				this.environment = new SydetecEnvironment(SERVER_BASE_URL_DEVINT_DESCRIPTION, SERVER_BASE_URL_DEVINT);
			break;
		}
		// When the system property is set, its value replaces the base URL of the environment set
		// here, e.g. to point the SDK at a local server.
		String serverUrl = System.getProperty("sydetec.server.url");
		if (serverUrl != null)
			setCustomEnvironment(new SydetecEnvironment(this.environment.getDescription(), serverUrl));
	}

	public void setCustomEnvironment(SydetecEnvironment customEnv)
	{
		this.environment = customEnv;
	}
	
	public void startSydetecSDK()
	{
		// Order matters: the database is opened before login, the application fetch and friend
		// sync start.
		if (this.context == null || this.clientId == null)
		{
			throw new IllegalStateException("Sydetec SDK cannot be started without a valid Context and ClientID");
		}

		startSydetecDatabase();
		loadUserAndApplicationDefinition();
		// start syncing friends
		FriendsManager.getSharedManager().startSync();
	}

	public boolean isApplicationBroughtToBackground()
	{
		// Counts as background whenever no activity is visible.
		return !SydetecApplication.isActivityVisible();
	}
}
