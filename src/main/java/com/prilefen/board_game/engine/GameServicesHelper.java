/*
 * Connects a Google Play Games client to native game code for sign-in, showing the achievements
 * screen, and updating achievements. All state is static, so the static methods read the client
 * and activity stored by the most recent constructor call. Connection callbacks report results to
 * native code on the GL thread through nativeGPlayLoginSuccess, nativeGPlayLogoutSuccess and
 * processGPlayCallback, while achievement updates are posted to the UI thread.
 * showGPlayAchievements can start a login and leave a pending flag that onConnected then consumes.
 * checkForAppUpdateRequirement and onSignInCancelled work together to schedule delayed reconnects
 * after the Play Games app has been updated.
 */
package com.prilefen.board_game.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

public class GameServicesHelper
{
	/**
	 * Request code given to startActivityForResult, so that onActivityResult can recognise the
	 * result of the achievements screen.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 1002;
	/**
	 * Delay in milliseconds (5 seconds) before the retry reconnects posted by onSignInCancelled
	 * and checkForAppUpdateRequirement.
	 */
	private static final long DELAYED_LOGIN_TIME = 5000;

	private static GoogleApiClient mGoogleApiClient = null;
	private static gold parentActivity = null;
	/**
	 * lastUpdateTime of the Play Games package, recorded at the first RESOLUTION_REQUIRED failure;
	 * -1 means nothing is recorded, and gPlayLogin resets it to -1.
	 */
	private static long gamesAppLastUpdated = -1;
	/**
	 * The no-argument Handler binds to the looper of the thread that initialises this class; it is
	 * used only for the delayed reconnects.
	 */
	private static final Handler handler = new Handler();
	/**
	 * Limits the post-update reconnect in checkForAppUpdateRequirement to one per login attempt;
	 * gPlayLogin clears it.
	 */
	private static boolean retriedLoginAfterGameUpdate = false;
	
	/**
	 * Pending request to open the achievements screen once connected; connect, suspension, logout
	 * and every error report through processGPlayCallback clear it.
	 */
	private static boolean showAchievements = false;
	
	/**
	 * Overwrites the shared static client and activity, so every static method uses the values
	 * from the latest instance.
	 */
	public GameServicesHelper(GoogleApiClient client, gold p)
	{
		mGoogleApiClient = client;
		parentActivity = p;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (parentActivity == null)
			return;

		// Only the result of the achievements screen is handled; other request codes are ignored.
		if (requestCode == REQUEST_ACHIEVEMENTS)
		{
			// The screen reports that a reconnect is required: disconnect and tell native code the
			// player is logged out, or report an error when there is no client.
			if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				if(mGoogleApiClient != null)
				{
					Log.d("GameServices", "reconnecting show achievements");
					try
					{
						// A disconnect failure is only logged, so native code still receives the
						// logout notification posted below.
						mGoogleApiClient.disconnect();
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while disconnecting to Game Services", re);
					}

					parentActivity.runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							nativeGPlayLogoutSuccess();
						}
					});
				}
				else
				{
					parentActivity.runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							processGPlayCallback("ERROR_SHOW_ACHIEVEMENTS");
						}
					});
				}
			}
			else if (responseCode == Activity.RESULT_OK || responseCode == Activity.RESULT_CANCELED)
			{
				Log.d("GameServices", "show achievements activity exited");
			}
			else
			{
				// Any other response code is reported to native code as a failure to show
				// achievements.
				parentActivity.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						processGPlayCallback("ERROR_SHOW_ACHIEVEMENTS");
					}
				});
			}
		}
	}

	public void onConnected()
	{
		if (parentActivity != null)
		{
			// Read on the calling thread and captured as final, so the GL-thread runnable passes
			// this exact id.
			final String gPlayPlayerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
			parentActivity.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					nativeGPlayLoginSuccess(gPlayPlayerId);
				}
			});

			// Resumes a showGPlayAchievements call that had to log in first; the flag is cleared
			// before the call, and showGPlayAchievements clears it again once it launches the
			// screen.
			if (showAchievements)
			{
				showAchievements = false;
				showGPlayAchievements();
			}
		}
	}

	public void onConnectionFailed()
	{
		if (parentActivity != null)
		{
			// Both notifications run in one GL-thread task: logout first, then the error code.
			parentActivity.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					nativeGPlayLogoutSuccess();
					processGPlayCallback("ERROR_NO_RESOLUTION");
				}
			});
		}
	}

	public void onConnectionSuspended()
	{
		// Drops any pending achievements request; onConnected will not replay it when the
		// connection resumes.
		showAchievements = false;
	}

	public void onSignInFailed()
	{
		if (parentActivity != null)
		{
			parentActivity.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					processGPlayCallback("ERROR_SIGN_IN_USER_FAILED");
					nativeGPlayLogoutSuccess();
				}
			});
		}
	}

	public void onSignInCancelled()
	{
		if (parentActivity != null)
		{
			// A recorded Play Games update time means checkForAppUpdateRequirement has seen a
			// resolution-required failure. In that case the cancel is not reported, and a
			// reconnect is retried after DELAYED_LOGIN_TIME.
			if (gamesAppLastUpdated != -1)
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							mGoogleApiClient.reconnect();
						}
						catch (RuntimeException re)
						{
							Log.w("GameServices", "Error occurred while connecting to Game Services", re);
						}
					}
				}, DELAYED_LOGIN_TIME);
			}
			else
			{
				parentActivity.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						processGPlayCallback("ERROR_SIGN_IN_USER_CANCELED");
						nativeGPlayLogoutSuccess();
					}
				});
			}
		}
	}

	public void onSignInUnknownError()
	{
		if (parentActivity != null)
		{
			parentActivity.runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					processGPlayCallback("ERROR_SIGN_IN_UNKNOWN");
					nativeGPlayLogoutSuccess();
				}
			});
		}
	}

	public static boolean isGPlayAvailable()
	{
		// Check if google api client is still alive
		return mGoogleApiClient != null;
	}

	public static boolean isGPlayConnected()
	{
		// Check if google api client is still alive
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * Opens the achievements screen when connected. Otherwise it leaves showAchievements set and
	 * starts a login unless one is already in progress, so onConnected opens the screen later.
	 * With a null client the flag stays set but nothing else happens.
	 */
	public static void showGPlayAchievements()
	{
		Log.i("GameServices", "show Achievements ");
		if (parentActivity == null)
			return;

		showAchievements = true;
		try
		{
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				showAchievements = false;
				parentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			}
			else
			{
				if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting())
				{
					gPlayLogin();
				}
			}
		}
		catch (RuntimeException re)
		{
			// A failure clears the pending request, so a later onConnected does not open the
			// screen.
			showAchievements = false;
			Log.w("GameServices", "Error occurred while conecting to Game Services", re);
		}
	}

	/**
	 * Native callbacks into the game; the lifecycle callbacks above reach them through
	 * runOnGLThread.
	 */
	private native static void nativeGPlayLogoutSuccess();
	private native static void nativeGPlayLoginSuccess(String message);
	private native static void nativeGPlayCallback(String message);

	/**
	 * Returns true once the reveal is posted to the UI thread, not when it succeeds. It returns
	 * false and sends nothing when there is no activity, no client, or no connection.
	 */
	public static boolean revealAchievement(final String achievementId)
	{
		Log.i("GameServices", "revealAchievement " + achievementId);
		if (parentActivity != null && mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			parentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Achievements.reveal(mGoogleApiClient, achievementId);
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while conecting to Game Services", re);
					}
				}
			});

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same guard and return meaning as revealAchievement; percentage is passed unchanged as the
	 * number of steps to add.
	 */
	public static boolean incrementAchievementProgress(final String achievementId, final int percentage)
	{
		Log.i("GameServices", "incrementAchievementProgress " + achievementId + " " + percentage);
		if (parentActivity != null && mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			parentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Achievements.increment(mGoogleApiClient, achievementId, percentage);
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while conecting to Game Services", re);
					}
				}
			});

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same guard as revealAchievement, but percentage goes to setSteps as a step count instead of
	 * being added to the current one.
	 */
	public static boolean setAchievementProgress(final String achievementId, final int percentage)
	{
		Log.i("GameServices", "setAchievementProgress " + achievementId + " " + percentage);
		if (parentActivity != null && mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			parentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Achievements.setSteps(mGoogleApiClient, achievementId, percentage);
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while conecting to Game Services", re);
					}
				}
			});

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same guard as the other achievement calls; true only means the unlock was posted.
	 */
	public static boolean unlockAchievement(final String achievementId)
	{
		Log.i("GameServices", "unlockAchievement " + achievementId);
		if (parentActivity != null && mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			parentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Games.Achievements.unlock(mGoogleApiClient, achievementId);
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while conecting to Game Services", re);
					}
				}
			});

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Every error report passes through here, so any error sent to native code also cancels a
	 * pending achievements request.
	 */
	public static void processGPlayCallback(String message)
	{
		showAchievements = false;
		nativeGPlayCallback(message);
	}

	/**
	 * A fresh login forgets any recorded Play Games update time and retry, so
	 * checkForAppUpdateRequirement starts over. connect is posted to the UI thread only when the
	 * client is neither connected nor connecting, so repeated calls during a connection have no
	 * effect.
	 */
	public static void gPlayLogin()
	{
		Log.i("GameServices", "GPlayLogin");
		gamesAppLastUpdated = -1;
		retriedLoginAfterGameUpdate = false;
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
        {
			parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						mGoogleApiClient.connect();
					}
					catch (RuntimeException re)
					{
						Log.w("GameServices", "Error occurred while conecting to Game Services", re);
					}
				}
			});
		}
	}

	/**
	 * Signs out and disconnects only when connected. nativeGPlayLogoutSuccess is called directly
	 * on the calling thread and is skipped if signOut or disconnect throws.
	 */
	public static void gPlayLogout()
    {
		showAchievements = false;
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			Log.i("GameServices", "gplay logout");
			try
			{
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				nativeGPlayLogoutSuccess();
			}
			catch (RuntimeException re)
			{
				Log.w("GameServices", "Error occurred while conecting to Game Services", re);
			}
		}
	}

	/**
	 * Returns true only for a repeated RESOLUTION_REQUIRED failure while a Play Games update time
	 * is recorded. The first such failure records the package's lastUpdateTime and returns false.
	 * Other error codes, or a missing package, clear the record and return false.
	 */
	public boolean checkForAppUpdateRequirement(ConnectionResult connectionResult)
	{
		if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
		{
			try
			{
				PackageInfo pInfo = parentActivity.getPackageManager().getPackageInfo("com.google.android.play.games", 0);
				Log.i("GameServices", "Last update " + pInfo.lastUpdateTime);
				if (gamesAppLastUpdated != -1)
				{
					// An unchanged or older update time means the games app was not updated since
					// the first failure. Example: recorded 1000, now 1000, so return true with no
					// retry.
					if (pInfo.lastUpdateTime <= gamesAppLastUpdated)
					{
						Log.i("GameServices", "User did not update the games version");
						return true;
					}
					else
					{
						Log.i("GameServices", "User updated the games version but still getting here");
						// Example: recorded 1000, now 2000, so one delayed reconnect is scheduled;
						// later failures in the same login return true without another retry.
						if (!retriedLoginAfterGameUpdate)
						{
							retriedLoginAfterGameUpdate = true;
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										mGoogleApiClient.reconnect();
									}
									catch (RuntimeException re)
									{
										Log.w("GameServices", "Error occurred while conecting to Game Services", re);
									}
								}
							}, DELAYED_LOGIN_TIME);
						}

						return true;
					}
				}
				else
				{
					// First failure: keep the current update time as the baseline and fall through
					// to return false.
					gamesAppLastUpdated = pInfo.lastUpdateTime;
				}
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				gamesAppLastUpdated = -1;
				Log.w("GameServices", "Gplay games package not found");
			}
		}
		else
		{
			// Any other error ends the update flow, so the next RESOLUTION_REQUIRED failure starts
			// from a new baseline.
			gamesAppLastUpdated = -1;
		}

		return false;
	}
}
