/*
 * Saves a value as Gson JSON in a preference entry keyed by the store's file name, and reads it
 * back as the store's declared type. When that entry is empty or missing, get returns the store's
 * own readFromFile result instead. The preference copy is used only after set has run.
 */
package com.app.nobrokerhood.utilities;

import com.app.doorcore.preferences.PreferenceStore;
import com.google.gson.Gson;

public class JsonPreference<T> {
    private EncryptedFileStore keyProvider;
    private Gson gson = new Gson();
    public JsonPreference(EncryptedFileStore keyProvider){
        this.keyProvider = keyProvider;
    }
    public T get(){
       String json = PreferenceStore.getInstance().getString(keyProvider.getContext(),keyProvider.getFileName(),"");
       if (json.equals("")){
           return (T) keyProvider.readFromFile();
       }
       return (T) gson.fromJson(json,keyProvider.getType());
    }
    public void set(T data){
        String json = gson.toJson(data);
        PreferenceStore.getInstance().putString(keyProvider.getContext(),keyProvider.getFileName(),json);
    }
}
