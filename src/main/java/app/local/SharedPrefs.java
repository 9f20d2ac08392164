/*
 * Static helpers over the private "share_data" SharedPreferences file of the application context.
 * Each call fetches the preferences again. Writes use commit, which persists synchronously before
 * returning. Lists are stored as Gson JSON strings.
 */
package app.local;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bigorange.app.libcommon.BaseApplication;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefs {

    private static SharedPreferences prefs(){
        return  BaseApplication.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }
    private static SharedPreferences.Editor editor(){
        return BaseApplication.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
    }

    /**
     * The typed editor method is chosen from the value's runtime class. Other types, such as
     * Double, are stored as their toString text and must be read back with getString2.
     */
    public static void putValue(String key, Object value){
        SharedPreferences.Editor editor = SharedPrefs.editor();
        if (value instanceof String){
            editor.putString(key,(String)value);
        }else if (value instanceof Integer){
            editor.putInt(key,(Integer)value);
        }else if (value instanceof Boolean){
            editor.putBoolean(key,(Boolean)value);
        }else if (value instanceof Float){
            editor.putFloat(key,(Float)value);
        }else if (value instanceof Long){
            editor.putLong(key,(Long)value);
        }else {
            editor.putString(key,value.toString());
        }

        // The boolean result of commit is ignored.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean default_value){
        return SharedPrefs.prefs().getBoolean(key, default_value);
    }


    public static <T> void putList(String key, List<T> list) {
        // A null or empty list deletes the key instead of storing "[]", so getIntList then returns
        // a new empty list.
        if (list == null || list.isEmpty()){
            SharedPrefs.remove2(key);
            return;
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            SharedPreferences.Editor editor = SharedPrefs.editor();
            editor.putString(key, json);
            editor.commit();
        }catch (Exception e) {
            // Serialization errors are printed, and the previous value stays in place.
            e.printStackTrace();
        }
    }

    public static List<Integer> getIntList(String key) {
        // A missing key gives a new empty list. Malformed JSON is printed and also gives an empty
        // list.
        String json = prefs().getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            // The TypeToken keeps the element type Integer, so JSON numbers come back as Integer
            // rather than Double.
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void remove2(String key){
        SharedPrefs.editor().remove(key).commit();
    }

    public static String getString2(String key, String default_value){
        // Returns default_value when the key is absent. If the key holds a non-string value, the
        // platform throws ClassCastException.
        return SharedPrefs.prefs().getString(key, default_value);
    }

    public static int getInt(String key, int default_value){
        return SharedPrefs.prefs().getInt(key, default_value);
    }
}
