/*
 * Loads a typed object from a file that holds Base64 text of AES/CBC ciphertext: the text is
 * decrypted and the JSON is parsed with Gson into the class given at construction. The file lives
 * under the app files directory joined with the table name. Cached reads and saves go to a
 * JsonPreference built with this store, and clearCustomDb separately deletes the files in one
 * fixed directory.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileStore<T> {

    private Class<T> type;

    private Context context;

    private String fileName;

    private JsonPreference<T> cache;

    private String key = "give_your_key";

    private File file;

    private com.google.gson.Gson gson =  new com.google.gson.Gson();

    public EncryptedFileStore(Context context, String fileName, Class<T> tClass, String tableName) {
        this.context = context;
        this.fileName = fileName;
        this.type = tClass;
        if(context != null) {
            // The table name is appended to the files-dir path as a raw string, so it needs a
            // leading separator; "/db/custom" gives <files>/db/custom. The file is set only when a
            // context is given.
            File dir = new File(context.getFilesDir() + tableName);
            file = new File(context.getFilesDir() + tableName, fileName);
        }
        // The cache is created even when the context is null.
        this.cache = new JsonPreference<>(this);
    }

    private String decrypt(String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The steps run in this order: Base64 decode, derive the 16 key bytes, AES decrypt, then
        // decode the bytes as UTF-8 text.
        byte[] encrypted = Base64.decode(input, Base64.DEFAULT);
        byte[] keyBytes = toKeyBytes(key);
        // The same 16 bytes are passed as both the key and the IV.
        byte[] clearBytes = aesDecrypt(encrypted,keyBytes, keyBytes);
        return new String(clearBytes, "UTF-8");
    }

    private byte[] aesDecrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    public static void clearCustomDb(Context context) {
        try {
            File dir = new File(context.getFilesDir() + "/db/custom");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                // Only the direct children are deleted; a non-empty subdirectory stays, because
                // File.delete fails on it.
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private byte[] toKeyBytes(String val) throws UnsupportedEncodingException {
        // Copies at most the first 16 UTF-8 bytes and zero-fills the rest, giving an AES-128 key;
        // a 20-byte string is cut to its first 16 bytes.
        byte[] returnValue = new byte[16];
        byte[] input = val.getBytes("UTF-8");
        System.arraycopy(input, 0, returnValue, 0, Math.min(input.length, 16));
        return returnValue;
    }

    public Class<T> getType() {
        return type;
    }

    public Context getContext() {
        return context;
    }

    public String getFileName() {
        return fileName;
    }

    public T readFromFile() {
        if(file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The whole file is read in one call, with the buffer sized by available(), and
                // turned into text with the platform charset before Base64 decoding.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                String output = decrypt(new String(buffer));
                return gson.fromJson(output, type);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        } else {
            Logger.error("FileDBUtil", "file does not exist");
        }
        // Returned when the file is missing or one of the caught failures occurred.
        return null;
    }

    public T getCached() {
        return cache.get();
    }

    public void save(T object) {
        cache.set(object);
    }

}
