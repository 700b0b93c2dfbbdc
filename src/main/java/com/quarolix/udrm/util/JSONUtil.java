/*
 * Sends an HTTP POST to a URL and returns the body as text, and writes such text to a file on
 * external storage when it differs from the cached copy. getJSON and the one-argument getRequest
 * pass through to the two-argument getRequest. That method runs the request on the client from
 * HttpClientHelper and reads the body through retrieveInputStream. saveJSON uses FileUtils to
 * check, read and write the cache file.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class JSONUtil {
    /**
     * 从服务器获取JSON文件
     *
     * @param url 完整的web地址
     * @return
     * @throws JSONException
     * @throws Exception
     */
    public static String getJSON(String url) throws JSONException, Exception {
        return getRequest(url);
    }

    /**
     * 动作，发送请求
     *
     * @param url
     * @return
     * @throws Exception
     */
    public static String getRequest(String url) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
        return getRequest(url, httpclient);
    }

    /**
     * 动作，创建请求参数
     *
     * @param url
     * @param httpclient
     * @return
     * @throws Exception
     */
    public static String getRequest(String url, DefaultHttpClient httpclient) throws Exception {
        String responseText = null;
        // A POST with no body is sent, even though the methods are named get.
        HttpPost httppost = new HttpPost(url);
        HttpParams params = new BasicHttpParams();
        // Sets a 10000 ms limit on opening the connection. The read time is left at the client
        // default.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        httppost.setParams(params);
        try {
            HttpResponse response = HttpClientHelper.getHttpClient().execute(httppost);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            // Any status other than 200, or a body that fails partway, returns null rather than
            // throwing, so callers must check for null.
            if (statusCode == HttpStatus.SC_OK) {
                responseText = retrieveInputStream(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(JSONUtil.class.getSimpleName(), e.getMessage());
            // Any failure while sending or reading is logged, then rethrown as a bare Exception
            // with no message or cause.
            throw new Exception();
        } finally {
            // Runs on both the success and failure paths, after the body has already been read
            // into a string.
            httppost.abort();
        }
        return responseText;
    }

    /**
     * Writes the file when it is missing, or when its text differs from strResult. Equal text
     * leaves the file untouched. A null strResult throws at equals when the file already exists.
     */
    public static void saveJSON(String strResult, String pcPath, String sd_cache_fileName, Context context) throws Exception {
        boolean fileexists = FileUtils.checkFileExists(pcPath, sd_cache_fileName);
        if (!fileexists) {
            FileUtils.SDCardSaveFile(pcPath, sd_cache_fileName, strResult);
        } else {
            String cache_fileString = FileUtils.readSDCardFile(context, pcPath, sd_cache_fileName);

            if (!strResult.equals(cache_fileString)) {
                FileUtils.SDCardSaveFile(pcPath, sd_cache_fileName, strResult);
            }
        }
    }

    /**
     * 获取所有接收到的消息
     *
     * @param entity
     * @return
     */
    protected static String retrieveInputStream(HttpEntity entity) {
        // Content-Length sets the read buffer size in chars. An unknown length (-1) becomes 10000.
        // A length of 0 makes each read return 0, so the loop stops at once and the result is "".
        int length = (int) entity.getContentLength();
        // 如果数据长度小于0，那么将长度设置为10000字符
        if (length < 0)
            length = 10000;
        StringBuffer stringBuffer = new StringBuffer();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(entity.getContent(), "UTF-8");
            char[] tempByte = new char[length];
            int byteread = 0;
            // 不断读取流，直到读到的byteread不大于0。只要byteread大于0，就放入到stringBuffer中
            while ((byteread = inputStreamReader.read(tempByte, 0, length)) > 0) {
                stringBuffer.append(tempByte, 0, byteread);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuffer.toString();
    }
}
