/*
 * Downloads a background-music, intro or outro asset from a URL into the app's private files
 * directory while a progress dialog is shown, then reports the local path through
 * DownloadListener. startDownload builds a DownloadTask and executes it. onPreExecute shows the
 * dialog, doInBackground streams the response into a file under bgm or theme, and onPostExecute or
 * onCancelled dismisses the dialog and calls the listener. The dialog's Cancel button dismisses it
 * and sets a flag that the copy loop checks after each buffer read.
 */
package com.norremex.android.editing.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.norremex.android.R;
import com.norremex.android.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Starts one AsyncTask per startDownload call. Only the most recent task is kept in task; each
 * dialog's Cancel button acts on the task that showed it.
 */
public class AssetDownloader
{
	/**
	 * Any type other than TYPE_BGM is saved under theme as .mp4, and any value other than TYPE_BGM
	 * or TYPE_INTRO gets the outro dialog title.
	 */
	public static final int TYPE_BGM = 0;
	public static final int TYPE_INTRO = 1;
	public static final int TYPE_OUTRO = 2;

	private DownloadTask task = null;

	public AssetDownloader()
	{
	}
	
	public void startDownload(Activity activity, String name, String url, int type, DownloadListener downloadListener)
	{
		task = new DownloadTask(activity, name, url, type, downloadListener);
		task.execute();
	}

	class DownloadTask extends AsyncTask<Void, Void, Void>
	{
		private Activity activity = null;
		private String name = "";
		private String url = "";
		private int type = 0;
		/**
		 * Assigned in doInBackground and read by the completion callbacks to report or delete the
		 * file.
		 */
		private String filePath;
		private AlertDialog dialog = null;
		/**
		 * Set on the UI thread by requestCancel and read by the copy loop and onDownloadFinished;
		 * the loop also sets it when AsyncTask.cancel was called from elsewhere.
		 */
		private boolean cancelled = false;
		private DownloadListener listener = null;

		public DownloadTask(Activity activity, String name, String url, int type, DownloadListener downloadListener)
		{
			this.activity = activity;
			this.name = name;
			this.url = url;
			this.type = type;
			this.listener = downloadListener;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			showProgressDialog(type);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			int count;
			InputStream input = null;
			OutputStream output = null;
			try
			{
				// BGM files use name as given; intro and outro files use the text of name between
				// its last '/' and last '.', e.g. "a/b/clip.v2.mp4" gives theme/clip.v2.mp4.
				if (type == TYPE_BGM)
				{
					filePath = getLocalPath(activity, name, type);
				}
				else
				{
					filePath = getLocalPathFromUrl(activity, name, type);
				}
				// Only spaces are percent-encoded, e.g. "a/my song.mp3" becomes "a/my%20song.mp3";
				// other characters reach URL unchanged.
				url = url.replaceAll(" ", "%20");
				URL u = new URL(url);
				URLConnection conection = u.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();

				// The body is read from a second stream opened by u.openStream(), not from
				// conection; the 8192-byte buffer serves the 1024-byte reads below.
				input = new BufferedInputStream(u.openStream(), 8192);
				output = new FileOutputStream(filePath);

				byte data[] = new byte[1024];

				long total = 0;

				// A pending requestCancel becomes cancel(true), so AsyncTask runs onCancelled
				// instead of onPostExecute; either break leaves the partial file for that callback
				// to handle.
				while ((count = input.read(data)) != -1)
				{
					if (cancelled)
					{
						this.cancel(true);
						break;
					}
					if (this.isCancelled())
					{
						cancelled = true;
						break;
					}
					total += count;
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			}
			catch (Exception e)
			{
				// The exception is swallowed and null is still returned, so onPostExecute runs
				// and, with the file gone, neither listener method fires unless Cancel was
				// pressed.
				CommonUtils.logError("Error: ", e.getMessage());
				// A partial file is removed at once so it is not reported as complete.
				new File(filePath).delete();
			}
			finally
			{
				// Repeats the closes on success; after an exception these are the only closes that
				// run.
				try
				{
					if (output != null)
					{
						output.close();
					}
				}
				catch (IOException ignored)
				{
				}
				try
				{
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException ignored)
				{
				}
			}
			return null;
		}

		/**
		 * deleteOnExit only removes the file when the VM exits, so the listener receives a path
		 * whose partial file may still exist.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (dialog != null)
			{
				dialog.dismiss();
			}
			if (listener != null)
			{
				listener.onDownloadAborted(filePath);
			}
			new File(filePath).deleteOnExit();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onDownloadFinished(result);
		}

		protected void onDownloadFinished(Void result)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// Reached with the flag set when Cancel was pressed after the loop's last read, so
			// cancel(true) was never called; that case is still reported as aborted.
			if (cancelled)
			{
				if (listener != null)
				{
					listener.onDownloadAborted(filePath);
				}
				new File(filePath).deleteOnExit();
				return;
			}
			// Completion is judged by the file existing, which also keeps a failed download, whose
			// file the catch removed, from being reported.
			if (new File(filePath).exists())
			{
				if (listener != null)
				{
					listener.onDownloadComplete(filePath);
				}
			}
		}

		/**
		 * Only sets the flag; the background loop acts on it at its next read.
		 */
		public void requestCancel()
		{
			cancelled = true;
		}

		private void showProgressDialog(int type)
		{
			View customView = activity.getLayoutInflater().inflate(R.layout.dialog_uploading, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			if (type == TYPE_BGM)
			{
				dialogBuilder.setTitle(
						String.format(activity.getString(R.string.editing_noti_downloading), activity.getString(R.string.editing_txtbtn_bgm)));
			}
			else if (type == TYPE_INTRO)
			{
				dialogBuilder.setTitle(String.format(activity.getString(R.string.editing_noti_downloading),
						activity.getString(R.string.editing_txtbtn_intro)));
			}
			else
			{
				dialogBuilder.setTitle(String.format(activity.getString(R.string.editing_noti_downloading),
						activity.getString(R.string.editing_txtbtn_outro)));
			}

			dialogBuilder.setView(customView);
			// Not cancelable by back or outside touch, so the Cancel button is the only way to
			// close it early.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(activity.getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					onDialogCancel();
				}
			});

			dialog = dialogBuilder.create();
			dialog.show();
		}

		/**
		 * Flags this task, the one that owns the dialog.
		 */
		private void onDialogCancel()
		{
			dialog.dismiss();
			requestCancel();
		}
	}

	/**
	 * Takes the file name from between the last '/' and the last '.' of url and creates the bgm or
	 * theme folder if absent, e.g. "x/song.mp3" with TYPE_BGM gives <files>/bgm/song.mp3. With no
	 * '.' in url, substring throws and the empty string is returned.
	 */
	public static String getLocalPathFromUrl(Context mContext, String url, int type)
	{
		String basePath = mContext.getFilesDir().getAbsolutePath();
		String result = "";
		try
		{
			String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
			
			if (type == TYPE_BGM)
			{
				result = basePath + "/bgm/" + name + ".mp3";
				File file = new File(mContext.getFilesDir().getAbsolutePath()
						+ "/bgm");
				if (!file.exists()) {
					file.mkdir();
				}
			}
			else
			{
				result = basePath + "/theme/" + name + ".mp4";
				File file = new File(mContext.getFilesDir().getAbsolutePath()
						+ "/theme");
				if (!file.exists()) {
					file.mkdir();
				}
			}
		}
		catch (Exception exep)
		{
			exep.printStackTrace();
		}
		return result;
	}

	/**
	 * Same layout as getLocalPathFromUrl but uses title verbatim, e.g. "beat" with TYPE_BGM gives
	 * <files>/bgm/beat.mp3.
	 */
	public static String getLocalPath(Context mContext, String title, int type)
	{
		String basePath = mContext.getFilesDir().getAbsolutePath();
		String result = "";
		try
		{
			if (type == TYPE_BGM)
			{
				result = basePath + "/bgm/" + title + ".mp3";
				File file = new File(mContext.getFilesDir().getAbsolutePath()
						+ "/bgm");
				if (!file.exists()) {
					file.mkdir();
				}
			}
			else
			{
				result = basePath + "/theme/" + title + ".mp4";
				File file = new File(mContext.getFilesDir().getAbsolutePath()
						+ "/theme");
				if (!file.exists()) {
					file.mkdir();
				}
			}
		}
		catch (Exception exep)
		{
			exep.printStackTrace();
		}
		return result;
	}

	/**
	 * onDownloadAborted and onDownloadComplete are called on the UI thread with the local file
	 * path.
	 */
	public interface DownloadListener
	{
		void onDownloadAborted(String filePath);
		void onDownloadComplete(String filePath);
		void onDialogCancel();
	}
}
