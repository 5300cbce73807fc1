/*
 * Downloads one URL to a file on AsyncTask's background thread, reporting percent progress and a
 * final result string to an optional listener on the main thread. execute takes the URL first and
 * the save path second. The result is the save path on success, or a string beginning with "ERR_"
 * on any failure, so listeners distinguish the cases by that prefix.
 */
package app.device;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * May be null; both callbacks check it before use.
     */
    public final DownloadListener listener;

    // 下载监听接口
    public interface DownloadListener {
        public void onResult(String res);

        public void onProgress(Integer... progress);
    }

    public FileDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... sUrl) {  // 在子线程执行
        // sUrl[0]  用于下载的URL site
        // sUrl[1]  下载后文件的保存路径，包含文件名
        String urlString = sUrl[0];
        String savePath = sUrl[1];

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        int fileLength;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "ERR_Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // Creates or truncates the file at savePath; if it cannot be opened, the exception
            // becomes an "ERR_" result below.
            output = new FileOutputStream(savePath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // Returning here still runs the finally block; AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the listener gets no result.
                    input.close();
                    return "ERR_CANCELLED";
                }
                // total is a long, so total*100 cannot overflow; e.g. 3072 of 10240 bytes
                // publishes 30.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or a failed read, becomes "ERR_" plus its text, and
            // whatever was already written stays at savePath.
            return "ERR_" + e.toString();
        } finally {
            // Runs on every exit path; close errors are swallowed so they cannot replace the
            // result already chosen.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // 判断是否有效下载
        if (fileLength == 0) {
            // Only a reported length of exactly 0 lands here; -1 (unknown length) falls through as
            // success.
            File f = new File(savePath);
            if (f.isFile() && f.exists() && !f.delete()) {
                return "ERR_FAIL_DELFILE";
            }
            return "ERR_FILE_SIZE";
        }

        // 正常下载完成
        return savePath;
    }

    /**
     * AsyncTask delivers each publishProgress value here on the main thread.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {  // 更新显示进度
        super.onProgressUpdate(progress);
        if (listener != null)
            listener.onProgress(progress);
    }

    /**
     * Receives doInBackground's string on the main thread, unless the task was cancelled.
     */
    @Override
    public void onPostExecute(String result) {  // 返回下载结果
        if (listener != null)
            listener.onResult(result);
    }
}
