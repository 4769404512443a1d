/*
 * Reads, writes and deletes files by name in the app's external Documents directory. Reads and
 * writes go through AndroidX EncryptedFile, using a master key from MasterKeys.getOrCreate with
 * the AES256-GCM spec and the AES256_GCM_HKDF_4KB file scheme. A file written by writeFile can
 * only be read back by readFile because both use the same key alias and scheme. Deleting needs no
 * key, so deleteCacheFile works on the raw file.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.os.Environment;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import com.android.linkboost.multi.log.MpAccLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public class EncryptedFileUtil {

  /**
   * Decrypts the named file and returns its contents as a String, or "" when the file does not
   * exist, so a missing file and an empty file look the same to callers.
   */
  public static String readFile(Context context, String fileName)
      throws GeneralSecurityException, IOException {

    // getOrCreate returns the same alias on every call, so the key made on the first write is
    // reused here.
    KeyGenParameterSpec spec = MasterKeys.AES256_GCM_SPEC;
    String masterKeyAlias = MasterKeys.getOrCreate(spec);

    String cacheFilePath =
        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(); // 缓存文件路径
    File fullPath = new File(cacheFilePath, fileName);
    // The missing-file case returns early, before EncryptedFile is built.
    if (!fullPath.exists()) {
      MpAccLog.w("FileUtil", fileName + "does not exist");
      return "";
    }
    EncryptedFile encryptedFile =
        new EncryptedFile.Builder(
                fullPath,
                context,
                masterKeyAlias,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
            .build();

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // The input stream is closed also when reading fails.
    try (InputStream inputStream = encryptedFile.openFileInput()) {
      int nextByte = inputStream.read();
      while (nextByte != -1) {
        byteArrayOutputStream.write(nextByte);
        nextByte = inputStream.read();
      }
    }
    byteArrayOutputStream.close();

    // toString decodes with the platform default charset, which on Android is UTF-8, matching the
    // UTF-8 bytes written by writeFile.
    return byteArrayOutputStream.toString();
  }

  /**
   * Replaces the named file with an encrypted copy of content encoded as UTF-8.
   */
  public static void writeFile(Context context, String fileName, String content)
      throws GeneralSecurityException, IOException {
    String cacheFilePath =
        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(); // 缓存文件路径
    File fullPath = new File(cacheFilePath, fileName);
    // The old file is removed first because EncryptedFile.openFileOutput throws IOException when
    // the target file already exists.
    if (fullPath.exists()) {
      // 删除历史文件
      fullPath.delete();
    }

    KeyGenParameterSpec spec = MasterKeys.AES256_GCM_SPEC;
    String masterKeyAlias = MasterKeys.getOrCreate(spec);

    EncryptedFile encryptedFile =
        new EncryptedFile.Builder(
                fullPath,
                context,
                masterKeyAlias,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
            .build();

    // write to the encrypted file
    byte[] fileContent = content.getBytes(StandardCharsets.UTF_8);
    try (OutputStream outputStream = encryptedFile.openFileOutput()) {
      outputStream.write(fileContent);
      outputStream.flush();
    }
  }

  /**
   * Removes the named file if present and logs any exception instead of throwing it.
   */
  public static void deleteCacheFile(Context context, String fileName) {
    try {
      String cacheFilePath =
          context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(); // 缓存文件路径
      File fullPath = new File(cacheFilePath, fileName);
      if (fullPath.exists()) {
        MpAccLog.i("FileUtil", "delete Cache File:" + fileName);
        fullPath.delete();
      }
    } catch (Exception e) {
      MpAccLog.e("FileUtil", e.getMessage());
    }
  }
}
