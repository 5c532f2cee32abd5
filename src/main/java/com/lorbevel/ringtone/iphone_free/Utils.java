/*
 * Static helpers shared across the app: logging wrappers, network and service checks, a cached
 * font, request-token generation, and setup of the endpoint and query patterns held in DownService
 * and URLBuilder. Ringtone lists come from three places: an asset JSON file, JSON strings stored
 * in RingPreferences string sets, and a favorites text file in a cache directory. Each is parsed
 * by Gson through stringToItems and kept in a public static list. A list is rebuilt whenever it is
 * null or empty, so destroyData, which empties the lists in place, makes the next read reload
 * them. Ringtone audio is copied into a per-type folder by copyRing and writeMp3file, either from
 * a local file or from a download URL.
 */
package com.lorbevel.ringtone.iphone_free;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.newenum.SET_TYPE;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";
    private static final String DIR_DATA = "data";
    private static final String DIR_ANDROID = "Android";
    private static final String DIR_FILES = "files";
    private static final String DIR_TXT = "txt";
    public static final String FILE_DATA_FAVORITE_JSON = "data_favorite.json";
    /**
     * Created by the first getTypeFace call and reused after that.
     */
    private static Typeface sTypeFace;
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_a-zA-Z0-9-+]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$");

    public static final String RANDOM = "random";
    public static final String ONLY_ADMOB = "only_admob";
    public static final String FB_VALIDATE = "fb_validate";

    public enum TabPosition{
        LISTRINGTONE,FAVORITE,MOREAPP, SEARCH
    }

    /**
     * Sorts ringtones by their index, ascending or descending.
     */
    private static class ComparatorRingtone implements Comparator<Ringtone>
    {
        private boolean isASC = true;
        private ComparatorRingtone(boolean isASC){
            this.isASC = isASC;
        }

        @Override
        public int compare(Ringtone o1, Ringtone o2) throws ClassCastException
        {
            // Descending order just swaps the operands, so indexes 1, 2, 3 come out as 3, 2, 1
            // when isASC is false.
            return isASC ? o1.getIndex().compareTo(o2.getIndex()) : o2.getIndex().compareTo(o1.getIndex());
        }
    }

    public static Typeface getTypeFace(Context activity) {
        String font = "fonts/source-sans-pro.regular.ttf";
        // Only the first caller's assets are read; later calls return the cached typeface whatever
        // context is passed.
        if (sTypeFace == null) {
            sTypeFace = Typeface.createFromAsset(activity.getAssets(),
                    font);
        }
        return sTypeFace;
    }

    public static boolean isEmpty(String text){
        // A string of only whitespace counts as empty.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            // Any active network counts as connected, and any failure while asking reads as not
            // connected.
            result = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
        }catch (Exception e){}
        return result;
    }

    /**
     * A null throwable sends the message to the debug log; otherwise it is logged as an error with
     * the stack trace.
     */
    public static void LOG(String tag, String msg, Throwable e){
        if (e == null) {
            Log.d(tag, msg);
        } else {
            Log.e(tag, msg, e);
        }
    }

    /**
     * With one message it is logged under the tag TPLog. With two or more, the first is appended
     * to the tag, the second is the message and the rest are dropped, so LOG(e, "Utils", "boom")
     * logs "boom" under "TPLog Utils".
     */
    public static void LOG(Throwable ex, String ...msg){
        if(msg == null){
            LOG("TPLog", "error: ", ex);
        }else if(msg.length == 1){
            LOG("TPLog", msg[0], ex);
        }else {
            LOG("TPLog " +msg[0], msg[1], ex);
        }
    }

    public static void LOG(String ...s){
        // The null argument resolves to the Throwable overload, so these messages go to the debug
        // log.
        LOG(null, s);
    }

    public static void LOG(Object ...s){
        // Each argument becomes text through String.valueOf, so a null prints as "null", and then
        // the String overload applies its tag rules.
        List<String> list = new ArrayList<>();
        for (Object o : s) {
            list.add(String.valueOf(o));
        }
        LOG(list.toArray(new String[list.size()]));
    }

    /**
     * When a stream is given, one line is read from it and it is closed. The URL setup after that
     * also runs for a null stream, and it fills the static fields that DownService and URLBuilder
     * read, so it has to run before they build requests.
     */
    public static void initPrivateKey(InputStream is){
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                reader.readLine();
            } catch (IOException e) {
                LOG(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG(e, "Exception");
                }
            }
        }
        // Each pattern below ends with this id as its appid parameter, and the two data file URLs
        // put it in their path.
        String appId = "YOUR_APP_ID";
        DownService.urlCountry = "http://ipinfo.io/json";
        DownService.urlServerInfo = "https://s3-us-west-2.amazonaws.com/example-bucket/" + appId+"gz_data.json";
        DownService.urlDefaultInfo = "https://s3-us-west-2.amazonaws.com/example-bucket/default/" + appId+"gz_data.json";
        URLBuilder.DEFAULT_SERVER = "http://ringtone-server.example/minringtone/rest/";
        URLBuilder.DEFAULT_STORAGE = "http://ringtone-storage.example/";
        // The %s slots are positional: the leading path, then q, lang, offset, limit, mobileid and
        // token.
        URLBuilder.pattern = "%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.keywordPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&type=%s&sentid=%s&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.downloadPattern = "download/%s?lang=%s&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.topdownPattern = "ringtopdown?lang=%s&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.topnewPattern = "ringtopnew?lang=%s&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.moreAppPattern = "apps?lang=%s&os=android&mobileid=%s&token=%s&appid="+appId;
        URLBuilder.clickadvertis = "clickAdvertis?advid=%s&lang=%s&mobileid=%s&token=%s&appid=" + appId;
        URLBuilder.requestRingtone = "requirering?type=%s&title=%s&singer=%s&email=%s&lang=%s&mobileid=%s&token=%s&appid="+appId;
    }

    /**
     * Reads at most one line from the stream and then closes it; the token itself is built only
     * from the clock and a random number.
     */
    public static String getToken(InputStream is){

        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    break;
                }
            } catch (IOException e) {
                LOG(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG(e, "Exception");
                }
            }
        }

        // Five random digits, both ends included.
        int randId = randInt(10000, 99999);
        Calendar cal = getGreenwichMeanTime();
        String day = getDValue(cal.get(Calendar.DAY_OF_MONTH), 2);
        String hour = getDValue(cal.get(Calendar.HOUR_OF_DAY), 2);
        String min = getDValue(cal.get(Calendar.MINUTE), 2);

        String time = day + hour + min;
        // Day, hour and minute joined as two digits each form a number, and 112233 is added to it.
        // On day 5 at 09:07 GMT, "050907" gives 50907 + 112233 = 163140. The smallest value is
        // 10000 + 112233 and the largest is 312359 + 112233, so the part is always six digits.
        int timeM = Integer.parseInt(time) + 112233;
        String timeMStr = String.valueOf(timeM);
        // The token is the six time digits, the five random digits and one check digit randId % 9,
        // so 163140, 12345 and 6 give "163140123456".
        return timeMStr + String.valueOf(randId) + (randId % 9);
    }

    private static String getDValue(int v, int length){
        // Pads with a single leading zero, so 7 becomes "07" and 12 stays "12"; this yields two
        // digits only for values below 100.
        return String.valueOf(v).length() < length ? "0"+String.valueOf(v) : String.valueOf(v);
    }

    //return index = [min, max]
    private static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new SecureRandom();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * The returned calendar keeps the default zone, but its fields read as the current GMT wall
     * time.
     */
    private static Calendar getGreenwichMeanTime() {
        Calendar result;

        // system calendar
        result = GregorianCalendar.getInstance();
        result.setLenient(false);

        // reset the date to GMT
        int offset = result.get(Calendar.DST_OFFSET) + result.get(Calendar.ZONE_OFFSET);
        // In a zone seven hours ahead with no daylight saving, the offset is 25,200,000 ms.
        // Shifting the instant back by that much makes the local fields show what a GMT clock
        // shows now.
        result.setTimeInMillis(System.currentTimeMillis() - offset);
        return result;
    }

    public static <T> List<T> stringToItems(String datajson, Type type) {
        // Input of two characters or fewer, such as "[]", is not parsed. Both that case and a
        // parse failure, which is logged, return a new empty list.
        if(datajson != null && datajson.length() > 2) {
            try {
                return new Gson().fromJson(datajson, type);
            } catch (Exception ex) {
                LOG(ex, TAG, "Exception");
            }
        }
        return new ArrayList<>();

    }

    public static List<Ringtone> getListRingTone(String datajson){
        try {
            // Text with no '{' holds no ringtone object, so it gives an empty list without
            // parsing.
            if (datajson != null && !datajson.isEmpty() && datajson.contains("{")) {
                return stringToItems(datajson, Ringtone.getListType());
            }
        }catch (Exception ex){
            LOG(ex, TAG, "getListRingTone error: " );
        }
        return new ArrayList<>();
    }

    public static List<Ringtone> fromAsset = null;
    public static List<Ringtone> loadRingtoneFromAsset(Context context){
        // An empty cached list counts as missing, so an empty or failed parse is tried again on
        // the next call.
        if(fromAsset == null || fromAsset.isEmpty()){
            try {
                InputStream is = context.getAssets().open("infodata.json");
                fromAsset  =  getListRingTone(HttpRequest.getString(is));
            } catch (IOException ex) {
                LOG(ex, TAG, "Read asset error");
                fromAsset = new ArrayList<>();
            }
        }
        return fromAsset;
    }

    public static List<Ringtone> defaultOnlineRingtones = null;
    public static List<Ringtone> loadDefaultOnlineRingtones(){
        List<Ringtone> list;
        // With the server inactive, a fresh empty list is returned and the cached list is left as
        // it is.
        if(! RingPreferences.getInstance().isActiveServer()){
            list = new ArrayList<>();
        } else {

            if (defaultOnlineRingtones == null || defaultOnlineRingtones.isEmpty()) {
                try {
                    Set<String> downloadData = RingPreferences.getInstance().getStringSet(ReferenceKey.DEFAULT_ONLINE_CACHE_DATA);
                    // Each stored string is one JSON object. The set's toString joins them as "[a,
                    // b]", which Gson reads as an array.
                    defaultOnlineRingtones = getListRingTone(downloadData.toString());
                    // The set gives no useful order, so the list is sorted by ascending index.
                    Collections.sort(defaultOnlineRingtones, new ComparatorRingtone(true));
                } catch (Exception e) {
                    LOG(e, "load default online error: ");
                    defaultOnlineRingtones = new ArrayList<>();
                }
            }

            list = defaultOnlineRingtones;
        }
        return list;
    }

    public static File dirCache(Context context, String type, String pkgName){

        // External storage is used only when write permission is granted and the storage is
        // mounted.
        boolean storageAllow = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        File cacheFile;

        if(storageAllow && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // This gives <external>/Android/data/<pkgName>/files/<type>; the fallback branch gives
            // <cacheDir>/files/<type>.
            cacheFile = buildPath(Environment.getExternalStorageDirectory(),DIR_ANDROID, DIR_DATA, pkgName, DIR_FILES, type);
        }else {
            cacheFile = buildPath(context.getCacheDir(), DIR_FILES, type );
        }

        return cacheFile;
    }

    /**
     * Walks the path one name at a time and creates each missing directory on the way. A null base
     * gives null rather than a relative path.
     */
    private static File buildPath(File base, String ...cs){

        File cur = base;
        for (String c : cs) {
            if(cur == null) return null;
            cur = new File (cur, c);
            if(!cur.exists()) cur.mkdirs();
        }
        return cur;
    }

    private static File getCacheFileText(Context context, String name){
        return getCacheFile(context, name, DIR_TXT);
    }

    private static File getCacheFile(Context context, String name, String type){
        // The package name comes from MainActivity's Java package, not from the context.
        String pkgName = MainActivity.class.getPackage().getName();
        return new File(dirCache(context, type, pkgName ), name);
    }

    public static String readTxtFileCache(Context context, String name){
        String content = "";
        try {
            File file = getCacheFileText(context, name);
            // A missing file or any read error gives an empty string, which stringToItems reads as
            // no items.
            content = !file.exists() ? "" : HttpRequest.getString(new FileInputStream(file));
        }catch (Exception ex){}
        return content;
    }

    public static boolean writeFileCache(Context context, String name, String content){
        FileOutputStream outputStream = null;
        BufferedWriter bw = null;
        try {
            File file = getCacheFileText(context, name);

            // An existing file is deleted and created again, so the new content replaces the old
            // instead of extending it.
            if(!file.exists()){
                try {
                    file.createNewFile();
                }catch (IOException ex){
                    LOG(ex, TAG, "WriteFileCache Error: " + ex.getMessage());
                    return false;
                }
            }else {
                File fileParent = file.getParentFile();
                file.delete();
                file = new File(fileParent, name);
                file.createNewFile();
            }

            outputStream = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(outputStream));
            // A line break follows the content. The buffered text reaches the file when bw is
            // closed in finally, after the return value has been chosen.
            bw.write(content);
            bw.newLine();
            return true;
        }catch (Exception ex){
            LOG(ex, TAG, "WriteFileCache Error: " + ex.getMessage());
            return false;
        }finally {

            try{
                if (bw != null){
                    bw.close();
                }

                if (outputStream != null){
                    outputStream.close();
                }
            } catch (IOException e){
                LOG(e, TAG, "WriteFileCache Close Error: " + e.getMessage());
            }
        }
    }

    public static List<String> getListIdFavorite(String filereaded){
        // Input of a single character also gives an empty list.
        if (!isEmpty(filereaded) && filereaded.length() > 1) {
            // A doubled comma is collapsed once and split drops trailing empty parts, so "a,,b,"
            // gives ["a", "b"]. A leading comma still gives an empty first id.
            String[] favid = filereaded.replaceAll(",,",",").split(",");
            return new ArrayList<>(Arrays.asList(favid));
        }else {
            return new ArrayList<>();
        }
    }

    public static File copyRing(Context context, Ringtone ringtone, SET_TYPE setType){
        File path;

        // On mounted storage the target folder depends on setType; otherwise the app cache
        // directory is used.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = new File(Environment.getExternalStorageDirectory(), setType.getFolder());
        } else {
            path = context.getCacheDir();
        }

        if (!path.exists()) {
            path.mkdirs();
        }

        String newName = buildName(ringtone, setType);
        File mp3File = new File(path, newName);

        // Any earlier copy is removed, because writeMp3file returns an existing file unchanged.
        if(mp3File.exists()){
            mp3File.delete();
        }

        return writeMp3file(context, ringtone, path, newName);
    }

    /**
     * Builds the name from the last path part of the URL. For "sounds/musicBell Tone.mp3" it
     * strips ".mp3", removes "music" and spaces, and lowercases, giving shortName +
     * "_belltone.mp3".
     */
    private static String buildName(Ringtone info, SET_TYPE setType){
        String subName = info.url();
        String suffix;
        if(subName.contains("/")) subName = subName.substring(subName.lastIndexOf("/")+1);
        // The check is > 0 rather than >= 0, so a name that starts with ".mp3" is kept whole.
        if (subName.indexOf(".mp3") > 0) subName = subName.substring(0, subName.indexOf(".mp3"));

        suffix = setType.shortName() + "_";
        return suffix + subName.replace("music", "").replace(" ", "").toLowerCase() + ".mp3";
    }

    /**
     * Returns the copied file, the file already at that name, or null when no source could be read
     * or the copy failed.
     */
    public static File writeMp3file(Context context, Ringtone ringtone, File storageDir, String fileName) {
        String stodir = "";
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            stodir = storageDir.getPath() + "/" + fileName;
            File mp3File = new File(storageDir, fileName);

            if(mp3File.exists()){
                return  mp3File;
            }

            boolean ckOnline = false;
            String path = ringtone.getFile();
            // Online ringtones, and ringtones with no local path, are fetched from the download
            // URL built from their url. The others are copied from their local file.
            if(isEmpty(path) || ringtone.isOnline()){
                path = ringtone.getUrl();
                ckOnline = true;
            }

            // The empty target is created before any source is opened, and the code after the try
            // removes it when no stream is obtained.
            mp3File.createNewFile();

            if(ckOnline){
                String urlSrc = URLBuilder.getInstance().download().with(path).url();
                inputStream = HttpRequest.sendGetInputStream(urlSrc);
            }else {
                File mapFile = new File(path);
                // A missing local source leaves inputStream null, which leads to the cleanup path
                // below.
                if(mapFile.exists()) inputStream = new FileInputStream(mapFile);
            }

            if (inputStream != null) {
                outputStream = new FileOutputStream(mp3File);
                byte[] buf = new byte[1024];
                int len;
                // The copy runs in 1 KB chunks until read returns no more bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return new File(storageDir, fileName);
            }
        } catch (Exception e) {
            LOG(e, TAG, "Error save " + stodir + " \n" + ringtone.toString());
            // A failed copy closes both streams and leaves no partial file behind
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException closeError) {
                LOG(closeError, TAG);
            }
            new File(storageDir, fileName).delete();
            return null;
        }

        // No source stream: remove the empty file created above
        try {
            File mp3File = new File(storageDir, fileName);
            if(mp3File.exists()) mp3File.delete();
        }catch (Exception e){
            LOG(e, "");
        }

        return null;
    }

    public static List<Ringtone> favoriteRingtones = null;
    public  static List<Ringtone> getRingtoneFavorite(Context context){
        // Reads the favorites file only when the cache is null or empty.
        if(favoriteRingtones == null || favoriteRingtones.isEmpty()) {
            String favoriteContent = readTxtFileCache(context, FILE_DATA_FAVORITE_JSON);
            favoriteRingtones = stringToItems(favoriteContent, Ringtone.getListType());
        }
        return favoriteRingtones;
    }

    public static void saveRingtoneFavorite(Context context, List<Ringtone> list){
        // The list is saved in its toString form, so reading it back depends on that form being
        // JSON that stringToItems can parse. Setting the cache to null makes the next
        // getRingtoneFavorite read the file again.
        writeFileCache(context, FILE_DATA_FAVORITE_JSON, list.toString());
        favoriteRingtones = null;
    }

    private static List<Ringtone> listDataToRingtones(Collection<String> data){
        // The collection's toString wraps the JSON objects in brackets, which turns them into an
        // array.
        return stringToItems(data.toString(), Ringtone.getListType());
    }

    public static List<Ringtone> downloadRingtones = null;
    public static List<Ringtone> dataDownloaded(){
        // Rebuilds the list of downloaded ringtones from the stored JSON, keeping only entries
        // whose files still exist on disk.
        if(downloadRingtones == null || downloadRingtones.isEmpty()) {
            RingPreferences preferences = RingPreferences.getInstance();
            Set<String> downloadData = preferences.getStringSet(ReferenceKey.RINGTONE_CACHE_DATA);

            List<Ringtone> rings = listDataToRingtones(downloadData);
            // Sorting ascending first makes the renumbering follow the stored order.
            Collections.sort(rings, new ComparatorRingtone(true));

            int i = 1;
            List<Ringtone> ringtones = new ArrayList<>();
            for (Ringtone ringtone : rings) {
                String path = ringtone.getFile();
                // With stored indexes 3, 5 and 9, where the file for 5 is gone, the kept entries
                // become 1 and 2, and the set is rewritten.
                if(new File(path).exists()) {
                    ringtones.add(ringtone.setIndex(i++));
                }
            }

            //Update Cache database
            if(ringtones.size() != rings.size()) {
                // The stored set is replaced only when a file was missing, and it then holds the
                // renumbered entries.
                Set<String> newDownload = new HashSet<>();
                for (Ringtone ringtone : ringtones) {
                    newDownload.add(ringtone.toString());
                }
                preferences.putStringSet(ReferenceKey.RINGTONE_CACHE_DATA, newDownload);
            }

            // The final list runs from the highest index down.
            Collections.sort(ringtones, new ComparatorRingtone(false));

            downloadRingtones = ringtones;
        }
        return downloadRingtones;
    }


    /**
     * The lists are emptied in place, so any caller still holding one sees it empty, and the empty
     * state makes each loader read its source again.
     */
    public static void destroyData(){
        clearList(fromAsset);
        clearList(downloadRingtones);
        clearList(favoriteRingtones);
        clearList(defaultOnlineRingtones);
    }

    private static void clearList(Collection collection){
        if(collection != null) collection.clear();
    }

    public static boolean isEmailValid(String email){
        return !isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Set by the first dialog and not reset here, so the dialog appears once and later calls show
     * a toast instead.
     */
    private static boolean mIsShowToast = false;

    public static void showDialogTurnOnNetWork(Activity context) {
        final Activity mActivity = context;
        // The dialog and the flag are handled on the UI thread, whichever thread the caller uses.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!mIsShowToast) {
                    mIsShowToast = true;
// Building Title
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setTitle(mActivity.getString(R.string.require_dialog_title));
                    alertDialogBuilder.setMessage(mActivity.getString(R.string.require_dialog_msg));
                    alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Opens system settings and returns to the activity's onActivityResult
                            // with request code 1111.
                            mActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1111);
                        }
                    });//end setPostiveButton

                    alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    Toast.makeText(mActivity,
                            mActivity.getString(R.string.msg_toast_connect_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names against every running service that ActivityManager reports, with
        // the count capped at Integer.MAX_VALUE.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
