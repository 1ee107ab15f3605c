/*
 * Launches Android share, SMS and email screens for invites, and forwards incoming invites to
 * native code on the GL thread. Most share methods build an ACTION_SEND intent and restrict it to
 * a specific app when that package is installed; otherwise they add a subject and let the user
 * choose. Each launch catches ActivityNotFoundException and ignores it, so a missing handler ends
 * with no feedback. Every method uses the activity held in gold._staticInstance.
 */
package com.prilefen.board_game.engine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;

public class InviteManager
{
	/**
	 * Needed only because nativeShowInvite is an instance method; showInvite calls it through this
	 * object.
	 */
	private static InviteManager _inviteInstance = new InviteManager();

	/**
	 * filepath is appended directly after the content URI authority, so it must begin with "/";
	 * for example "/img.jpg" gives a URI ending in "/img.jpg".
	 */
	public static void shareWhatsApp(String filepath, String text)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		Uri mUri = Uri.parse("content://com.teenpatti.hd.gold" + filepath);

		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_STREAM, mUri);

		sendIntent.setType("image/jpeg");

		PackageManager pm = gold._staticInstance.getPackageManager();
		try
		{
			// The lookup only tests whether the package is installed; if it is, the chooser is
			// limited to that app.
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			sendIntent.setPackage("com.whatsapp");
		}
		catch (NameNotFoundException e)
		{
			// Without the app, the generic chooser gets a subject, and the invite wording is
			// appended directly to the caller's text.
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Teen Patti Gold");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text + "Come join me in Teen Patti Gold! Download it from http://invite.example/download");
		}
		try
		{
			gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		}
		catch (ActivityNotFoundException ex)
		{

		}

	}

	/**
	 * Same installed-app check and fallback as shareWhatsApp, for the Twitter package; only
	 * EXTRA_TEXT is put on the intent.
	 */
	public static void shareViaTwitter(String filepath, String text)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		Uri mUri = Uri.parse("content://com.teenpatti.hd.gold" + filepath);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		sendIntent.setType("image/jpeg");

		PackageManager pm = gold._staticInstance.getPackageManager();
		try
		{
			pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
			sendIntent.setPackage("com.twitter.android");
		}
		catch (NameNotFoundException e)
		{
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Teen Patti Gold");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text + "Come join me in Teen Patti Gold! Download it from http://invite.example/download");
		}
		try
		{
			gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		}
		catch (ActivityNotFoundException ex)
		{
		}
	}

	/**
	 * Plain-text share to any app; filepath is concatenated onto text, so any separator must
	 * already be part of the arguments.
	 */
	public static void shareViaOthers(String text, String filepath)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text + filepath);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Teen Patti Gold");

		try
		{
			gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		}
		catch (ActivityNotFoundException ex)
		{
		}
	}

	/**
	 * From KitKat on, a plain-text ACTION_SEND lets the user pick an app. Older versions use
	 * ACTION_VIEW with the mms-sms type and the sms_body extra. No chooser wraps either intent.
	 */
	public static void initiateSMS(String smsBody)
	{
		Intent smsIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
		    smsIntent = new Intent(Intent.ACTION_SEND);
			smsIntent.setType("text/plain");
			smsIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
		}
		else
		{
			smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", smsBody);
			smsIntent.setType("vnd.android-dir/mms-sms");
		}

		try
		{
			gold._staticInstance.startActivity(smsIntent);
		}
		catch (ActivityNotFoundException ex)
		{
		}
	}

	/**
	 * Text-only variant of shareWhatsApp; the fallback adds only a subject, not the download
	 * wording.
	 */
	public static void initiateWhatsApp(String text)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		PackageManager pm = gold._staticInstance.getPackageManager();
		try
		{
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			sendIntent.setPackage("com.whatsapp");
		}
		catch (NameNotFoundException e)
		{
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sholo Guti");
		}
		try
		{
			gold._staticInstance.startActivity(Intent.createChooser(sendIntent, "Share via..."));
		}
		catch (ActivityNotFoundException ex)
		{
		}
	}

	/**
	 * The single recipient goes in a one-element EXTRA_EMAIL array, and the message/rfc822 type
	 * limits the chooser to apps that handle email.
	 */
	public static void initiateEmail(String subject, String text, String to)
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, text);

		email.setType("message/rfc822");

		try
		{
			gold._staticInstance.startActivity(Intent.createChooser(email, "Choose an Email client :"));
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	/**
	 * Implemented in native code; showInvite calls it only from the GL thread.
	 */
	private native void nativeShowInvite(String roomId, String liveServer,
			String tableName);

	/**
	 * Arguments are final so the GL-thread runnable can capture them unchanged.
	 */
	public static void showInvite(final String roomId,
			final String liveServer, final String tableName)
	{
		gold._staticInstance.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				_inviteInstance.nativeShowInvite(roomId, liveServer, tableName);
			}
		});
	}

}
