/*
 * Fetches ringtone lists, search results, suggestions, notifications, promoted-app entries and a
 * keyword list from the server, and turns the JSON replies into model objects. Each fetch builds a
 * MakeURL through the URLBuilder singleton and reads the body with getSource. By default getSource
 * goes through HttpRequest's in-memory cache and falls back to a direct request if that throws.
 * The body is then parsed with Gson, or with org.json for the app entries. The public fetches
 * catch and log their own exceptions, and the list-returning ones start from an empty list, so a
 * failed request usually yields an empty result.
 */
package com.lorbevel.ringtone.iphone_free.request;

import android.text.TextUtils;
import android.util.Log;

import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.model.ModelMoreApp;
import com.lorbevel.ringtone.iphone_free.model.Notify;
import com.lorbevel.ringtone.iphone_free.model.ObjectJson;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownService {
    private static final String TAG = DownService.class.getName();

    public static String urlCountry = "";
    public static String urlServerInfo = "";
    public static String urlDefaultInfo = "";
    /**
     * Filled on the first non-empty load and returned as is afterwards, so every caller shares
     * this one list.
     */
    private static List<String> keywords = new ArrayList<>();

    private static String getSource(MakeURL url) {
        return getSource(url, true);
    }

    /**
     * With usCache true the body comes from HttpRequest.sendGet, which answers repeated URLs from
     * its cache; false goes straight to the server. If the cached path throws, the server is asked
     * once more directly, and if that also throws the result is "".
     */
    public static String getSource(MakeURL url, boolean usCache) {

        String s = "";
        try {
            if(usCache) {
                s = HttpRequest.sendGet(url.url());
            } else {
                s = HttpRequest.sendGetServer(url.url());
            }

        } catch (Exception e) {
            Utils.LOG(e, TAG, "getSource Exception");
            try {
                s = HttpRequest.sendGetServer(url.url());
            } catch (Exception e1) {
                Utils.LOG(e1, TAG, "Exception");
            }
        }

        return s;
    }

    /**
     * Parses the body as an ObjectJson wrapper of Ringtone and adds the value dr.isOnline(true)
     * returns for each item; an empty body gives an empty list, and a parse error keeps whatever
     * was added before it.
     */
    private static List<Ringtone> getRingtones(MakeURL url) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            String src = getSource(url);

            if (src != null && !src.isEmpty()) {
                Gson gson = new Gson();
                ObjectJson<Ringtone> rootJson = gson.fromJson(src, ObjectJson.getType(Ringtone.class));
                List<Ringtone> downloads = rootJson.getData();
                for (Ringtone dr : downloads) {
                    ringtones.add(dr.isOnline(true));
                }
            }

        } catch (Exception e) {
            Utils.LOG(e, TAG, "Exception");
        }
        return ringtones;
    }

    public static List<Ringtone> topnewRingtone() {
        return getRingtones(URLBuilder.getInstance().topnew());
    }

    public static List<Ringtone> topdownRingtone() {
        return getRingtones(URLBuilder.getInstance().topdown());
    }

    /**
     * The keyword is URL-encoded before it goes into the pattern; page is 1-based and SearchURL
     * turns it into a skip.
     */
    public static List<Ringtone> searchRingtone(String keyWord, int page) {
        return getRingtones(URLBuilder.getInstance().search().with(DownService.urlEncoder(keyWord)).page(page));
    }

    /**
     * Encodes as UTF-8 and swaps the form-style '+' for %20, so " love song " becomes
     * "love%20song". If encoding throws, the input comes back unchanged; a null input throws
     * inside the try and null is returned.
     */
    public static String urlEncoder(String in) {
        try {
            in = URLEncoder.encode(in.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception e) {
        }
        return in;

    }

    /**
     * Goes through the cache and parses with getListModel; null comes back only if an exception is
     * thrown before the list is assigned.
     */
    public static List<ModelMoreApp> getMoreApps() {
        List<ModelMoreApp> listModel = null;
        try {
            String s = DownService.getSource(URLBuilder.getInstance().moreApps());
            listModel = getListModel(s);
        } catch (Exception e) {
            Utils.LOG(e, "getMoreApps", "Exception: " + URLBuilder.getInstance().moreApps().url());
        }
        return listModel;
    }

    /**
     * Null, empty or brace-free text yields an empty list without parsing. Each entry of the
     * "data" array needs url, images and id strings, while name falls back to "Test". A missing
     * required key throws, which ends the loop but keeps the models built so far.
     */
    public static List<ModelMoreApp> getListModel(String datajson) {

        List<ModelMoreApp> listModel = new ArrayList<>();
        if (datajson == null || datajson.isEmpty() || !datajson.contains("{")) {
            return listModel;
        }

        try {
            JSONObject jSonObject = new JSONObject(datajson);

            JSONArray jSonArray = jSonObject.getJSONArray("data");
            for (int i = 0; i < jSonArray.length(); i++) {
                ModelMoreApp model = new ModelMoreApp();
                JSONObject jSonObjectModel = jSonArray.getJSONObject(i);
                model.setmLink(jSonObjectModel.getString("url"));
                model.setmLinkImage(jSonObjectModel.getString("images"));
                model.setmTilte(jSonObjectModel.optString("name", "Test"));
                model.setId(jSonObjectModel.getString("id"));
                listModel.add(model);

            }
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
        }
        return listModel;
    }

    /**
     * size goes into the URL as the result count; items are added exactly as parsed, without the
     * isOnline(true) step getRingtones applies.
     */
    public static List<Ringtone> getSuggestion(String query, int size) {
        List<Ringtone> suggestions = new ArrayList<>();

        try {
            String s = DownService.getSource(URLBuilder.getInstance().suggestion().with(DownService.urlEncoder(query)).size(size));
            if (s != null && s.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<Ringtone> rootJson = gson.fromJson(s, ObjectJson.getType(Ringtone.class));
                suggestions.addAll(rootJson.getData());
            }

        } catch (Exception e) {
            Utils.LOG(e, "getSuggestion", "Exception");
        }

        return suggestions;
    }

    /**
     * Uses usCache false, so each call reaches the server. The ignore ids are sent comma-joined,
     * and an empty set becomes "0" in setSent. They are also filtered out of the reply: with
     * ignoreIds {"3","7"}, any returned item whose id is 3 or 7 is dropped.
     */
    public static List<Notify> getNotifies(String from, String to, String type, Set<String> ignoreIds) {
        List<Notify> notifies = new ArrayList<>();

        try {
            String s = DownService.getSource(URLBuilder.getInstance().notifies().from(from).to(to).type(type)
                    .sent(TextUtils.join(",", ignoreIds)).end(), false);
            if (s != null && s.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<Notify> rootJson = gson.fromJson(s, ObjectJson.getType(Notify.class));

                if (!ignoreIds.isEmpty()) {
                    List<Notify> notifies_ = rootJson.getData();
                    for (Notify n : notifies_) {
                        if (!ignoreIds.contains(n.getId())) {
                            notifies.add(n);
                        }
                    }
                } else {
                    notifies.addAll(rootJson.getData());
                }
            }

        } catch (Exception e) {
            Utils.LOG(e, "getNotifies", "Exception");
        }

        return notifies;
    }

    /**
     * Returns the stored list without a request once it holds anything; while it is empty, each
     * call fetches again.
     */
    public static List<String> getKeywords() {
        if (keywords != null && keywords.size() > 0) {
            return keywords;
        }
        try {

            String s = DownService.getSource(URLBuilder.getInstance().keywords());
            if (s != null && s.length() > 0) {
                Gson gson = new Gson();
                ObjectJson<LinkedTreeMap<String, String>> rootJson = gson.fromJson(s, ObjectJson.getType(LinkedTreeMap.class));
                if (rootJson.getData().size() > 0) {
                    // Only the first entry's "keyword" value is read, as a comma-separated string:
                    // "iPhone Ring, Pop, iphone x" gives [iPhone Ring, Pop].
                    String keywordData = rootJson.getData().get(0).get("keyword");
                    keywords = new ArrayList<>();
                    String[] keywordArray = keywordData.split(",");
                    boolean isAdd = false;
                    for (String keyword : keywordArray) {
                        keyword = keyword.trim();
                        // keep only the first keyword mentioning "iphone"
                        if (keyword.toLowerCase().contains("iphone")) {
                            if (!isAdd) {
                                keywords.add(keyword);
                                isAdd = true;
                            }
                        } else {
                            keywords.add(keyword);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.LOG(e, "getKeywords", "Exception: " + URLBuilder.getInstance().keywords());
        }
        return keywords;
    }

}
