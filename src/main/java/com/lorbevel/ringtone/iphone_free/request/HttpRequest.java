/*
 * Sends HTTP GET requests and returns the body as text, with a small static in-memory cache in
 * front shared by all callers. sendGet goes through getCache, which fetches only on a miss.
 * sendGetServer opens the connection with sendGetInputStream and reads it through getString,
 * returning "" when the request fails. A failed fetch is not cached.
 */
package com.lorbevel.ringtone.iphone_free.request;

import android.util.SparseArray;

import com.lorbevel.ringtone.iphone_free.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpRequest {

    /**
     * Past this many entries the cache is emptied entirely rather than trimmed.
     */
    private static final int CACHE_SIZE = 10;
    private static final SparseArray<String> cacheData = new SparseArray<>();

    private static final String USER_AGENT = "TPcom/3.0 ";

    public static String sendGet(String url) throws Exception {
        return getCache(url);
    }

    /**
     * Request errors are printed and give "", as does a null stream from sendGetInputStream.
     */
    public static String sendGetServer(String url) throws Exception {
        Utils.LOG("getSource: "+url);

        try {

            InputStream is = sendGetInputStream(url);
            if(is!=null) {
                return getString(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each line gets "\n" appended, so a non-empty result ends with a newline and "\r\n" endings
     * become "\n". The reader uses the default charset, and the stream is closed here.
     */
    public static String getString(InputStream is) {
        if (is == null) return "";
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Utils.LOG(e, "error:");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Utils.LOG(e, "error:");
            }
        }
        return sb.toString();
    }

    public static InputStream sendGetInputStream(String urlgetdata) throws Exception {
        if (urlgetdata == null || urlgetdata.isEmpty() || urlgetdata.contains("/localhost") || urlgetdata.contains("/127.0.0.1")) {
            return null;

        }
        InputStream is = null;
        try {
            URL obj = new URL(urlgetdata);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");

            // add request header
            con.setRequestProperty("User-Agent", USER_AGENT + System.getProperty("http.agent"));
            con.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
            // Reading the content encoding sends the request; a gzip reply is unwrapped here
            // before callers read it.
            String contentEncoding = con.getContentEncoding();
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                is = new GZIPInputStream(con.getInputStream());
            } else {
                is = con.getInputStream();
            }
        } catch (Exception e) {
            // Connection errors are logged and give null, which callers check.
            Utils.LOG(e, "error:");
        }
        return is;
    }

    private static String getCache(String s) throws Exception {
        String path;
        // the cache key ignores the mobileid part and the server prefix
        if (s.indexOf("mobileid=") > 0) {
            path = s.substring(0, s.indexOf("mobileid="));
        } else {
            path = s;
        }

        String server = URLBuilder.getInstance().getServer();
        path = path.replace(server, "");

        // Keys are String hash codes of the trimmed path, so paths with equal hashes share one
        // entry.
        int key = path.hashCode();
        if (cacheData.indexOfKey(key) >= 0) {
            s = cacheData.get(key);
        } else {
            // With 11 entries stored, the next miss clears them all before adding its own.
            if (cacheData.size() > CACHE_SIZE) {
                cacheData.clear();
            }
            // The placeholder "" is replaced once the request returns; a failed request, which
            // gives "", is not kept, so the next call asks again.
            cacheData.put(key, "");
            s = sendGetServer(s);
            if (s.isEmpty()) cacheData.remove(key);
            else cacheData.put(key, s);
        }
        return s;
    }

    /**
     * Drops every cached body and asks the runtime to collect garbage.
     */
    public static void cleanCache() {
        cacheData.clear();
        System.gc();
    }

}
