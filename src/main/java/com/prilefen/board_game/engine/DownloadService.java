/*
 * Downloads zip files listed as comma-separated URLs into a local directory and unpacks each one
 * there, or cancels downloads that have not started. onStartCommand reads the extras "urlpath"
 * (used as the target directory, with "/" appended), "path" and "action", and starts one
 * DownloadTask per URL. Each task writes its file to disk in the background and then unpacks it in
 * onPostExecute. The static stopDownload flag is shared by every task and instance, and all work
 * is started from onStartCommand, which leaves onHandleIntent empty.
 */
package com.prilefen.board_game.engine;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadService extends IntentService
{
    public static final String URL = "urlpath";
    public static final String executed = "Executed";
    public static final String nExecuted = "NExec";
    // Static: a cancel reaches a new instance of the service. Downloads that have not begun are
    // skipped until the next download request.
    static volatile boolean stopDownload=false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public DownloadService()
    {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent){}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);
        String urlPath = intent.getStringExtra(URL);
        urlPath = urlPath + "/";
        String assetPathStr = intent.getStringExtra("path");
        String action = intent.getStringExtra("action");
        // A cancel only raises the flag and stops the service; a task already inside its read loop
        // never checks the flag and runs to the end.
        if (action.equals("cancel")) {
            stopDownload=true;
            stopSelf();
        } else {
            stopDownload=false;
            // The split trims spaces around commas: "a.zip , b.zip" gives ["a.zip","b.zip"]. An
            // empty string would split into [""], which the isEmpty check keeps from starting a
            // task.
            List<String> assetPath = Arrays.asList(assetPathStr.split("\\s*,\\s*"));
            if (!assetPathStr.isEmpty()) {
                for (String asset : assetPath) {
                    new DownloadTask().execute(urlPath, asset, action);
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the service is not restarted to redo these
        // downloads.
        return Service.START_NOT_STICKY;
    }


    private class DownloadTask extends AsyncTask<String, Void, Wrapper> {
        private Wrapper unpack;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Wrapper doInBackground(String... params) {
            // params are {directory, asset URL, action}; a "cancel" action here also raises the
            // shared flag.
            if(params[2]!=null && params[2].equals("cancel")){
                stopDownload=true;
            }
            // Comparing with == works because downloadAssets only ever returns one of the two
            // constant strings themselves.
            if (downloadAssets(params[0], params[1]) == executed)
            {
                unpack = new Wrapper();
                unpack.urlPath = params[0];
                unpack.assetPath = params[1];
            }
            else
            {
                unpack = null;
            }
            return unpack;
        }

        @Override
        protected void onPostExecute(Wrapper wrap) {
            // Only a successful download plus unpack stops the service; a failure at either step
            // leaves it running.
            if (wrap != null && unpackZip(wrap.urlPath, getFileName(wrap.assetPath)))
            {
                stopSelf();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Returns executed only after the whole response body has been written. It returns
         * nExecuted when the first line of checkFile.txt in the directory is "inFront", when the
         * stop flag is set, or on any error. A missing checkFile.txt is ignored, so the download
         * goes ahead.
         */
        protected String downloadAssets(String urlPath, String assetPath) {
            String state = nExecuted;
            String buf = "";
            try{
                BufferedReader bufRead = new BufferedReader(new FileReader(urlPath + "checkFile.txt"));
                try
                {
                    String line = bufRead.readLine();
                    buf+=line;
                } finally {
                    bufRead.close();
                }
            } catch (Exception e) {}
            if(buf.equals("inFront")) {
                state = nExecuted;
            } else if(!stopDownload){
                state = nExecuted;
                try {
                    URL url = new URL(assetPath);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();



                    // The file is named after the URL's last segment and overwrites any file of
                    // that name in the directory.
                    File assets = new File(urlPath + getFileName(assetPath));
                    FileOutputStream fOut = new FileOutputStream(assets);
                    InputStream in = c.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;

                    while ((len1 = in.read(buffer)) > 0) {
                        fOut.write(buffer,0, len1);

                    }
                    fOut.close();
                    state = executed;
                } catch (Exception e) {}
            }
            return state;
        }

        /**
         * Extracts every entry of the zip into the same directory, creating parent folders as
         * needed. It returns false on the first error, and entries already written stay on disk.
         */
        protected boolean unpackZip(String path, String zipname)
        {
            InputStream is;
            ZipInputStream zis;

            try
            {
                String filename;
                File baseDir = new File(path);
                is = new FileInputStream(path + zipname);

                zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;

                while ((ze = zis.getNextEntry()) != null)
                {
                    filename = ze.getName();
                    // Entries whose canonical path leaves the base directory, such as "../x", are
                    // skipped, so extraction never writes outside it.
                    if (!isInsideDir(baseDir, new File(path + filename)))
                    {
                        zis.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory())
                    {
                        File fmd = new File(path + filename);
                        fmd.mkdirs();
                        continue;
                    }

                    new File(path + filename).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(path + filename);

                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }

                    fout.close();
                    zis.closeEntry();
                }

                zis.close();
                return true;
            }

            catch (Exception e)
            {
                return false;
            }
        }
        /**
         * Compares canonical paths, which resolve ".." and symlinks. Adding a separator to the
         * base keeps a sibling like "/d/assets2" from matching base "/d/assets".
         */
        private boolean isInsideDir(File baseDir, File target) throws IOException {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }

        /**
         * Text after the last '/': "a/b/pack.zip" gives "pack.zip"; with no '/' the index is -1
         * and the whole string is returned.
         */
        protected String getFileName(String assetPath) {
            int t = assetPath.lastIndexOf('/');
            return (assetPath.substring(t + 1, assetPath.length()));
        }
    }

    /**
     * Carries the directory and asset URL from the background step to onPostExecute, where the zip
     * name is derived again from the URL.
     */
    private class Wrapper {
        public String urlPath;
        public String assetPath;
    }
}
