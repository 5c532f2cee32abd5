/*
 * Builds request URLs from static format patterns and a process-wide instance holding the server,
 * notification server, storage base, language tag and device id. Most URL classes read the
 * singleton again inside url(), so an existing URL object picks up a later newInstance or
 * setServer. The patterns are also read only when url() runs and start out empty here. Each URL
 * class passes its own fixed argument order to String.format, which the pattern's placeholders
 * have to match.
 */
package com.lorbevel.ringtone.iphone_free.request;

import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.model.CommonInfo;
import com.lorbevel.ringtone.iphone_free.model.ModelRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class URLBuilder implements Serializable {
    private static final long serialVersionUID = 1L;
    public static String DEFAULT_SERVER = "";
    public static String DEFAULT_STORAGE = "";
    public static String pattern = "";
    public static String keywordPattern = "";
    public static String notifyPattern = "";
    public static String downloadPattern = "";
    public static String topdownPattern = "";
    public static String topnewPattern = "";
    public static String moreAppPattern="";
    public static String clickadvertis="";
    public static String requestRingtone="";
    /**
     * Replaced whole by newInstance; getInstance creates a default one lazily.
     */
    private static URLBuilder instance;

    /**
     * Overwrites the shared instance, so URLs built from now on, and existing URL objects that
     * look it up in url(), use these settings.
     */
    public static URLBuilder newInstance(CommonInfo infomation, String language, String country, String androidId) {
        instance = new URLBuilder(infomation, language, country, androidId);
        return instance;
    }

    /**
     * The default uses an empty CommonInfo, language "en", country "OT" and device id "android",
     * giving lang "en_OT".
     */
    public static URLBuilder getInstance() {
        if (instance == null) {
            synchronized (URLBuilder.class) {
                if (instance == null) {
                    instance = newInstance(new CommonInfo(), "en", "OT", "android");
                }
            }
        }
        return instance;
    }

    private String server;
    private String serverNtf;
    /**
     * Overwritten in the constructor with language_country, so "en" and "US" give "en_US".
     */
    private String lang = "en_US";
    private String storage;
    private String androidId = "";

    private URLBuilder(CommonInfo info, String language, String country, String androidId) {
        String storageAppend = "/ringstorage/";
        server = info.getServer();
        serverNtf = info.getServerNtf();
        lang = language + "_" + country;
        this.androidId = androidId;
        String s = info.getStorage();
        // Storage gets "/ringstorage/" appended unless it already contains it; coordinators also
        // get the country code inserted first, giving e.g. base + "OT/ringstorage/".
        if(s.indexOf(storageAppend)<0){
            if(info.isCoordinator()){
                storage = s+country+storageAppend;
            } else {
                storage = s+storageAppend;
            }

        } else {
            storage = s;
        }

    }

    Search search() {
        return new Search();
    }

    Suggestion suggestion() {
        return new Suggestion();
    }

    public Download download() {
        return new Download();
    }

    NotifyLoader notifies() {
        return new NotifyLoader();
    }

    public RequestUrl getRequetUrl(ModelRequest modelRequest){
        return new RequestUrl(modelRequest);
    }

    public String getServer() {
        return server;
    }

    /**
     * Affects every URL object that reads the server at url() time; the notification server is
     * unchanged.
     */
    public URLBuilder setServer(String ser) {
        server = ser;
        return this;
    }

    public String getStorage() {
        return storage;
    }

    @Override
    public String toString() {
        String s;
        try {
            Gson gson = new Gson();
            // Serializes this instance's fields with Gson; if that throws, a hand-built summary of
            // server, storage, lang and androidId is returned.
            s = gson.toJson(this, new TypeToken<URLBuilder>() {}.getType());
        } catch (Exception e) {
            s = "{\n domain:" + server + ",\n storage: " + storage + ",\n lang: " + lang + ",\n androidId: " + androidId + "\n}";
        }
        return s;
    }

    /**
     * Maps one string key to the matching MakeURL subclass through with(...).
     */
    private abstract class KeyedURLMaker<K extends MakeURL> {
        public abstract K with(String id);
    }

    class Search extends KeyedURLMaker<SearchURL> {
        @Override
        public SearchURL with(String keyWord) {
            return new SearchURL(keyWord);
        }
    }

    MakeURL keywords() {
        return new SimpleMakeURL(keywordPattern);
    }

    MakeURL topnew() {
        return new SimpleMakeURL(topnewPattern);
    }

    MakeURL topdown() {
        return new SimpleMakeURL(topdownPattern);
    }

    public MakeURL moreApps() {
        return new SimpleMakeURL(moreAppPattern);
    }
    /**
     * The advert id comes first in the format arguments, before language, device id and token.
     */
    public MakeURL clickAdvertis(final String advid) {
        return new SimpleMakeURL(clickadvertis){
            @Override
            public String url() {
                URLBuilder self = URLBuilder.getInstance();
                return self.getServer() + String.format(urlPattern,  advid, self.lang, self.androidId, Utils.getToken(null));
            }
        };
    }

    private class SimpleMakeURL extends MakeURL {

        String urlPattern;

        private SimpleMakeURL(String p) {
            urlPattern = p;
        }

        @Override
        public String url() {
            URLBuilder self = URLBuilder.getInstance();
            // Patterns get three arguments in order: language tag, device id, token.
            return self.getServer() + String.format(urlPattern, self.lang, self.androidId, Utils.getToken(null));
        }
    }

    class Suggestion extends KeyedURLMaker<SuggestionURL> {

        @Override
        public SuggestionURL with(String keyWord) {
            return new SuggestionURL(keyWord);
        }

    }

    public class Download extends KeyedURLMaker<DownloadURL> {

        @Override
        public DownloadURL with(String url) {
            return new DownloadURL(url);
        }

        public DownloadURL callbackWith(String downId) {
            return new DownloadURL().downId(downId);
        }

    }

    /**
     * Fills one NotifyURL through chained setters and hands it out with end(); from, to and sentid
     * stay null unless set, and type stays "none".
     */
    class NotifyLoader {

        NotifyURL notifyURL = null;

         NotifyLoader() {
            notifyURL = new NotifyURL();
        }

        public NotifyLoader from(String s) {
            notifyURL.setFrom(s);
            return this;
        }

        public NotifyLoader to(String s) {
            notifyURL.setTo(s);
            return this;
        }

        NotifyLoader sent(String s) {
            notifyURL.setSent(s);
            return this;
        }

        NotifyLoader type(String s) {
            notifyURL.setType(s);
            return this;
        }

        public NotifyURL end() {
            return notifyURL;
        }

    }

    public class RequestUrl extends MakeURL {
        private ModelRequest mModelRequest;
        public RequestUrl(ModelRequest modelRequest){
            mModelRequest = modelRequest;
        }
        @Override
        public String url() {
            URLBuilder self = URLBuilder.getInstance();
            // Format arguments in order: request type, title, getSigler value, email, language,
            // device id, token; none are URL-encoded here.
            return self.getServer() + String.format(requestRingtone, mModelRequest.getRequestType(), mModelRequest.getTitle(),
                    mModelRequest.getSigler(),mModelRequest.getEmail(), self.lang, self.androidId, Utils.getToken(null));
        }
    }

    class SuggestionURL extends MakeURL {
        private int size = 1;
        private String keyWord = "";
        private SuggestionURL(String keyWord) {
            this.keyWord = keyWord;
        }

        public SuggestionURL size(int size) {
            this.size = size;
            return this;
        }

        private static final String TYPE_SUGGESTION = "suggestion";

        @Override
        public String url() {
            URLBuilder self = URLBuilder.getInstance();
            // Uses the shared search pattern with type "suggestion", the keyword, language, skip
            // fixed at "0", the size, device id and token.
            return self.getServer()
                    + String.format(pattern, TYPE_SUGGESTION, keyWord, self.lang, "0", String.valueOf(size), self.androidId, Utils.getToken(null));
        }
    }

    class SearchURL extends MakeURL {

        private int page = 1;
        private String keyWord = "";

        private SearchURL(String keyWord) {
            super();
            this.keyWord = keyWord;
        }

         SearchURL page(int page) {
            this.page = page;
            return this;
        }

        private static final String TYPE_SEARCH = "ringtones";

        @Override
        public String url() {
            // Pages hold 20 items: page 1 gives skip 0 and page 3 gives skip 40.
            int pageSize = 20;
            int skip = (page - 1) * pageSize;
            URLBuilder self = URLBuilder.getInstance();
            return self.getServer()
                    + String.format(pattern, TYPE_SEARCH, keyWord, self.lang, String.valueOf(skip), String.valueOf(pageSize), self.androidId, Utils.getToken(null));
        }

    }

    /**
     * Built with either a storage path through with or a download id through callbackWith.
     */
    public class DownloadURL extends MakeURL {
        private String path = "";

        DownloadURL() {
            super();
            path = null;
        }

        DownloadURL(String path) {
            super();
            this.path = path;
        }

        private String downId = null;

        DownloadURL downId(String downId) {
            this.downId = downId;
            return this;
        }

        /**
         * Storage URL when a path is set, otherwise the server download URL for the download id.
         * */
        @Override
        public String url() {
            String url = null;
            if (path != null && !path.isEmpty()) {
                // Storage comes from the URLBuilder that created this object, while the other
                // branch reads the current singleton's server.
                url = storage + path;
            } else if (downId != null && !downId.isEmpty()) {
                URLBuilder self = URLBuilder.getInstance();
                url = self.getServer() + String.format(downloadPattern, downId, self.lang, self.androidId, Utils.getToken(null));
            }

            // Null when neither a path nor a download id is set.
            return url;
        }
    }

    class NotifyURL extends MakeURL {

        private String from;
        private String to;
        private String type = "none";
        private String sentid;

        private NotifyURL() {
        }

        @Override
        public String url() {
            URLBuilder self = URLBuilder.getInstance();
            // Goes to the notification server; format arguments are language, from, to, type, sent
            // ids, device id, token.
            return self.serverNtf
                    + String.format(notifyPattern, self.lang, from, to, type, sentid, self.androidId, Utils.getToken(null));
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setSent(String sentid) {
            // An empty id list is sent as "0"; a null argument throws.
            if (sentid.isEmpty()) {
                this.sentid = "0";
            } else {
                this.sentid = sentid;
            }
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
