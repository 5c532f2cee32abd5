/*
 * Wraps one private SharedPreferences file behind a shared instance, with typed getters that
 * supply defaults and a putValue that writes by the value's runtime type and commits. It also
 * tracks the ad style: getAdsType caches the stored style until clearCurrentAdMod clears it, and
 * isShowAdmod alternates its answer on each call in random mode. ReferenceKey holds the stored key
 * names.
 */
package com.lorbevel.ringtone.iphone_free.reference;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbevel.ringtone.iphone_free.MainApplication;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import java.util.HashSet;
import java.util.Set;

public class RingPreferences {
    private static  final String NAME = "dev6v2iphonering_pref";
    private SharedPreferences prefs;
    private static RingPreferences mInstance;
    private String adsType ;
    private Boolean isShowAdmod = false;
    /**
     * All reads and writes go to the file named by NAME, opened in MODE_PRIVATE from the given
     * context.
     */
    private RingPreferences(Context context){
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the shared instance unconditionally; calling it after getInstance swaps the object,
     * so the cached adsType and the isShowAdmod toggle start over.
     */
    public static RingPreferences newInstance(Context context){
        mInstance = new RingPreferences(context);
        return mInstance;
    }

    /**
     * Creates the instance on first use from MainApplication's application context when
     * newInstance has not run yet; the second null check inside the lock stops two threads from
     * each creating one.
     */
    public static RingPreferences getInstance(){
        if(mInstance == null){
            synchronized (RingPreferences.class){
                if(mInstance == null){
                    mInstance = newInstance(MainApplication.get().getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public SharedPreferences.Editor edit(){
        return prefs.edit();
    }

    public boolean getBoolean(String key){
        return  getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defaultValue){
        return  prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key){
        return  getString(key, "");
    }

    public long getLong(String key, Long defaultValue){
        return prefs.getLong(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue){
        return prefs.getInt(key, defaultValue);
    }
    public Set<String> getStringSet(String key){
        return getStringSet(key, new HashSet<String>());
    }
    /**
     * Returns a new HashSet copy, because SharedPreferences does not allow changes to the set it
     * returns; callers may change the copy freely.
     */
    public Set<String> getStringSet(String key, Set<String> defValues){
        return new HashSet<>(prefs.getStringSet(key, defValues));
    }

    public void putBoolean(String key, Boolean value){
        putValue(key, value);
    }

    /**
     * The stored server is read only while the active-server flag is true; otherwise, or when no
     * server is stored, URLBuilder.DEFAULT_SERVER is returned.
     */
    public String getServer() {
        return isActiveServer() ? getString(ReferenceKey.SERVER_KEY, URLBuilder.DEFAULT_SERVER)
                : URLBuilder.DEFAULT_SERVER;
    }

    public boolean isActiveServer(){
        return getBoolean(ReferenceKey.ACTIVE_SERVER_KEY);
    }

    /**
     * Read once from storage, defaulting to Utils.RANDOM, then kept in memory until
     * clearCurrentAdMod sets it back to null.
     */
    public String getAdsType(){
        if(adsType == null)
            adsType = getString(ReferenceKey.STYLE_ADS_KEY, Utils.RANDOM);
        return adsType;
    }

    /**
     * In RANDOM mode the field flips on every call, starting from false, so the answers go true,
     * false, true and so on. In any other mode the answer is true only for Utils.ONLY_ADMOB.
     */
    public boolean isShowAdmod(){
        if(getAdsType().equals(Utils.RANDOM)){
            isShowAdmod = !isShowAdmod;
        }else{
            isShowAdmod = getAdsType().equals(Utils.ONLY_ADMOB);
        }
        return isShowAdmod;

    }

    /**
     * The next getAdsType call rereads STYLE_ADS_KEY, so a newly stored style takes effect.
     */
    public void clearCurrentAdMod(){
        adsType = null;
    }

    /**
     * A null value removes the key. Boolean, String, Float, Integer and Long are each stored with
     * their typed put. Any other type writes nothing but still commits, and commit() writes
     * synchronously on the calling thread.
     */
    public void putValue(String key, Object value){
        SharedPreferences.Editor  editor = edit();
        if(value == null){
            editor.remove(key);
        }else if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        }
        else if(value instanceof String){
            editor.putString(key, String.valueOf(value));
        }
        else if(value instanceof Float){
            editor.putFloat(key, (Float)value);
        }
        else if(value instanceof Integer){
            editor.putInt(key, (Integer)value);
        }
        else if(value instanceof Long){
            editor.putLong(key, (Long)value);
        }
        editor.commit();
    }

    public void putStringSet(String key, Set<String> values){
        SharedPreferences.Editor  editor = edit();
        editor.putStringSet(key, values).apply();
        editor.commit();
    }


    /**
     * Only constants live here, read statically, for example by SET_TYPE. The strings are the
     * names stored on the device, so renaming one makes previously saved values unreachable.
     */
    public class ReferenceKey {
        //KEY
        public  static final String KEY_TIME    = "timeLive";
        public  static final String KEY_SAVE_PHONE  = "keysavephone";
        public  static final String KEY_SAVE_NOTIFI = "key_save_notifi";
        public  static final String KEY_SAVE_ALARM  = "key_save_alarm";
        public  static final String COUNTRY_KEY     = "setting_country";
        public  static final String KEY_SAVE_DONT_SHOW_AGAIN     = "dontshowagain";
        public  static final String STYLE_ADS_KEY     = "STYLE_ADS_KEY";

        public static final String AWAIT_SEND = "await_send";
        public static final String SERVER_KEY       = "setting_domain";
        public static final String UPDATE_TIME       = "setting_last_update";
        public static final String STORAGE  = "setting_storage";
        public static final String SERVER_NTF       = "setting_domain_ntf";
        public static final String SUPPORT_OPENWEB  = "supportOpenWeb";
        public static final String ACTIVE_SERVER_KEY = "getfulldata";
        public static final String SUPPORT_NATIVE = "supportNative";
        public static final String SUPPORT_INTER  = "supportInter";
        public static final String COORDINATOR  = "coordinator";

        //cache data
        public  static final String DEFAULT_ONLINE_CACHE_DATA    = "DEFAULT_ONLINE_CACHE_DATA";
        public  static final String RINGTONE_CACHE_DATA    = "RINGTONE_CACHE_DATA";
    }
}
