package com.soltarix.android.irigrecorder.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Process-wide holder of storage paths and preference keys. The storage state is read once, when
 * the instance is built.
 */
public final class AppStorage
{
  /**
   * These key strings are stored on the device. Renaming one loses the value saved under it.
   */
  public static String PREF_USE_EXTERNAL_MEMORY = "SHARED_PREFERENCE_USE_EXTERNAL_MEMORY";
  public static String PREF_RECORDINGS_FOLDER = "SHARED_PREFERENCE_RECORDINGS_FOLDER";
  public static String PREF_RECORDINGS_EXPORT_FOLDER = "SHARED_PREFERENCE_RECORDINGS_EXPORT_FOLDER";
  public static String PREF_INPUT_GAIN_LEVEL = "SHARED_PREFERENCE_INPUT_GAIN_LEVEL";
  public static String PREF_OUTPUT_GAIN_LEVEL = "SHARED_PREFERENCE_OUTPUT_GAIN_LEVEL";
  public static String PREF_APP_MENU_PATH = "SHARED_PREFERENCE_APP_MENU_PATH";
  public static String PREF_STORE_MENU_PATH = "SHARED_PREFERENCE_STORE_MENU_PATH";
  public static String PREF_USERNAME = "SHARED_PREFERENCE_USERNAME";
  public static String PREF_USER_PURCHASES = "SHARED_PREFERENCE_USER_PURCHASES";
  public static String PREF_HARDWARE_REGISTERED = "SHARED_PREFERENCE_HARDWARE_REGISTERED";
  public static String PREF_AUTO_REC = "SHARED_PREFERENCE_AUTO_REC";
  public static String PREF_BACKGROUND_AUDIO = "SHARED_PREFERENCE_BACKGROUND_AUDIO";
  public static String PREF_INPUT_MONITORING = "SHARED_PREFERENCE_INPUT_MONITORING";
  public static String PREF_FTP_SERVER = "SHARED_PREFERENCE_FTP_SERVER";
  public static String PREF_FTP_SERVER_PORT = "SHARED_PREFERENCE_FTP_SERVER_PORT";
  public static String PREF_FTP_USERNAME = "SHARED_PREFERENCE_FTP_USERNAME";
  public static String PREF_FTP_PASSWORD = "SHARED_PREFERENCE_FTP_PASSWORD";
  public static String PREF_FTP_PATH = "SHARED_PREFERENCE_FTP_PATH";
  public static String PREF_FTP_PASSIVE_MODE = "SHARED_PREFERENCE_FTP_PASSIVE_MODE";
  public static String PREF_OGG_QUALITY = "SHARED_PREFERENCE_OGG_QUALITY";
  public static String PREF_INPUT_TONE_MATCH = "SHARED_PREFERENCE_INPUT_TONE_MATCH";
  private static final Object LOCK = new Object();
  private static AppStorage INSTANCE = null;
  private Context context;
  private boolean mediaReadable = false;
  private boolean mediaWritable = false;
  private String storageState = Environment.getExternalStorageState();

  /**
   * Only "mounted" allows writing, and "mounted_ro" allows reading only. Any other state allows
   * neither.
   */
  private AppStorage(Context paramContext)
  {
    this.context = paramContext;
    if ("mounted".equals(this.storageState))
    {
      this.mediaWritable = true;
      this.mediaReadable = true;
    }
    else if ("mounted_ro".equals(this.storageState))
    {
      this.mediaReadable = true;
      this.mediaWritable = false;
    }
    else
    {
      this.mediaWritable = false;
      this.mediaReadable = false;
    }
    SharedPreferences localSharedPreferences = getPreferences();
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    // The default, true, is written back so the key exists after the first run.
    boolean bool = localSharedPreferences.getBoolean(PREF_USE_EXTERNAL_MEMORY, true);
    localEditor.putBoolean(PREF_USE_EXTERNAL_MEMORY, bool);
    // The recordings folder is worked out again every time the singleton is built. It lives in the
    // external cache only if the preference is on and the media is writable.
    if ((bool) && (this.mediaWritable))
    {
      String str2 = PREF_RECORDINGS_FOLDER;
      this.context.getExternalCacheDir().mkdirs();
      localEditor.putString(str2, this.context.getExternalCacheDir().getAbsolutePath() + "/irigrecorder/");
    }
    else
    {
      localEditor.putString(PREF_RECORDINGS_FOLDER, this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    }
    localEditor.commit();
  }

  /**
   * Only the context from the first call is kept. Later contexts are ignored.
   */
  public static AppStorage getInstance(Context paramContext)
  {
    synchronized (LOCK)
    {
      if (INSTANCE == null)
        INSTANCE = new AppStorage(paramContext);
      AppStorage localAppStorage = INSTANCE;
      return localAppStorage;
    }
  }

  /**
   * Canonical paths resolve ".." and links. The added separator stops "/data/app" from matching
   * "/data/apple". An entry that resolves to the folder itself counts as inside.
   */
  private static boolean isInsideFolder(String paramString1, String paramString2) throws IOException
  {
    String str1 = new File(paramString1).getCanonicalPath();
    String str2 = new File(paramString1 + paramString2).getCanonicalPath();
    return (str2.equals(str1)) || (str2.startsWith(str1.endsWith(File.separator) ? str1 : str1 + File.separator));
  }

  /**
   * The target path must end in a separator, because entry names are appended to it directly.
   */
  public static boolean unzip(InputStream paramInputStream, String paramString)
  {
    new File(paramString).mkdirs();
    try
    {
      ZipInputStream localZipInputStream = new ZipInputStream(new BufferedInputStream(paramInputStream));
      while (true)
      {
        ZipEntry localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
          break;
        System.out.println("Unzipping: " + localZipEntry.getName());
        String str2 = localZipEntry.getName();
        // An entry that resolves outside the target is skipped without notice.
        if (!isInsideFolder(paramString, str2))
          continue;
        // Entry names that end in '/' are directories.
        if (str2.charAt(-1 + str2.length()) == '/')
        {
          new File(paramString + str2).mkdirs();
        }
        else
        {
          // Parents are created because an archive may list a file before its folder.
          new File(paramString + str2).getParentFile().mkdirs();
          byte[] arrayOfByte = new byte[2048];
          new StringBuilder().append(paramString).append(localZipEntry.getName());
          FileOutputStream localFileOutputStream = new FileOutputStream(paramString + localZipEntry.getName());
          BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream, arrayOfByte.length);
          try
          {
            while (true)
            {
              int i = localZipInputStream.read(arrayOfByte, 0, arrayOfByte.length);
              if (i == -1)
                break;
              localBufferedOutputStream.write(arrayOfByte, 0, i);
            }
            localBufferedOutputStream.flush();
          }
          finally
          {
            localBufferedOutputStream.close();
          }
        }
      }
      localZipInputStream.close();
      return true;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    finally
    {
      try
      {
        paramInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    return false;
  }

  /**
   * Follows the same rules as unzip, but reads the archive from a file path.
   */
  public static boolean unzipFile(String paramString1, String paramString2)
  {
    new File(paramString2).mkdirs();
    FileInputStream localFileInputStream = null;
    try
    {
      localFileInputStream = new FileInputStream(paramString1);
      ZipInputStream localZipInputStream = new ZipInputStream(new BufferedInputStream(localFileInputStream));
      while (true)
      {
        ZipEntry localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
          break;
        System.out.println("Unzipping: " + localZipEntry.getName());
        String str2 = localZipEntry.getName();
        if (!isInsideFolder(paramString2, str2))
          continue;
        if (str2.charAt(-1 + str2.length()) == '/')
        {
          new File(paramString2 + str2).mkdirs();
        }
        else
        {
          new File(paramString2 + str2).getParentFile().mkdirs();
          byte[] arrayOfByte = new byte[2048];
          new StringBuilder().append(paramString2).append(localZipEntry.getName());
          FileOutputStream localFileOutputStream = new FileOutputStream(paramString2 + localZipEntry.getName());
          BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream, arrayOfByte.length);
          try
          {
            while (true)
            {
              int i = localZipInputStream.read(arrayOfByte, 0, arrayOfByte.length);
              if (i == -1)
                break;
              localBufferedOutputStream.write(arrayOfByte, 0, i);
            }
            localBufferedOutputStream.flush();
          }
          finally
          {
            localBufferedOutputStream.close();
          }
        }
      }
      localZipInputStream.close();
      return true;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localFileInputStream != null)
          localFileInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    return false;
  }

  /**
   * Returns null if the path is not a readable directory.
   */
  public static File[] listFiles(String paramString)
  {
    return new File(paramString).listFiles();
  }

  // Reads little-endian 32-bit float samples, at most 5,000,000 of them.
  public static float[] readFloatSamples(String paramString)
  {
    // Stays null if the file cannot be opened.
    float[] arrayOfFloat1 = null;
    FileInputStream localFileInputStream = null;
    try
    {
      localFileInputStream = new FileInputStream(paramString);
      DataInputStream localDataInputStream = new DataInputStream(localFileInputStream);
      // The size comes from available(). The count is capped at 5,000,000 floats, which is
      // 20,000,000 bytes.
      int i = localDataInputStream.available() / 4;
      if (i > 5000000)
        i = 5000000;
      arrayOfFloat1 = new float[i];
      byte[] arrayOfByte = new byte[4000];
      int j = 0;
      boolean bool = false;
      while ((!bool) && (j < i))
        try
        {
          int k = i - j;
          // The read size is capped at 1000 floats, which fills the 4000-byte buffer. A
          // 10,000-byte file gives 2,500 samples, read as 1000, 1000 and 500.
          if (k > 1000)
            k = 1000;
          localDataInputStream.read(arrayOfByte, 0, k * 4);
          FloatBuffer localFloatBuffer = ByteBuffer.wrap(arrayOfByte).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
          for (int m = 0; m < k; m++)
            arrayOfFloat1[(j++)] = localFloatBuffer.get(m);
        }
        catch (EOFException localEOFException)
        {
          bool = true;
        }
      localDataInputStream.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localFileInputStream != null)
          localFileInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    return arrayOfFloat1;
  }

  /**
   * Returns 0 when the file does not exist.
   */
  public static long getFileLength(String paramString)
  {
    return new File(paramString).length();
  }

  /**
   * For example, 3,145,728,000 bytes becomes 3,072,000 KB and then "3,000MB". Values under 1024
   * bytes get no unit.
   */
  public static String getAvailableSpaceText()
  {
    String str1 = null;
    long l = getAvailableBytes();
    if (l >= 1024L)
    {
      str1 = "KB";
      l /= 1024L;
      if (l >= 1024L)
      {
        str1 = "MB";
        l /= 1024L;
      }
    }
    StringBuilder localStringBuilder = new StringBuilder(Long.toString(l));
    // Commas go in from the right every three digits, so 1234567 becomes "1,234,567".
    for (int i = -3 + localStringBuilder.length(); i > 0; i -= 3)
      localStringBuilder.insert(i, ',');
    if (str1 != null)
      localStringBuilder.append(str1);
    return localStringBuilder.toString();
  }

  /**
   * This measures the data partition, not external storage.
   */
  public static long getAvailableBytes()
  {
    StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
    // The cast comes first so the multiplication is done in long and cannot overflow int.
    return (long)localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
  }

  /**
   * The folder is created on every call so callers can write to the path at once.
   */
  public final String getRecordingsIndexPath()
  {
    File localFile = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    localFile.mkdirs();
    return localFile.getAbsolutePath() + "/RecordingsIndex.xml";
  }

  public final String getAppMenuZipPath()
  {
    File localFile = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    localFile.mkdirs();
    return localFile.getAbsolutePath() + "/AppMenu.zip";
  }

  public final String getAppDataFolder()
  {
    File localFile = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    localFile.mkdirs();
    return localFile.getAbsolutePath() + "/";
  }

  /**
   * Falls back to the internal folder if the preference was never set. The result ends in "/".
   */
  public final String getRecordingsFolder()
  {
    SharedPreferences localSharedPreferences = getPreferences();
    File localFile = new File(localSharedPreferences.getString(PREF_RECORDINGS_FOLDER, this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/"));
    localFile.mkdirs();
    new StringBuilder("Recordings folder: ").append(localFile.getAbsolutePath());
    return localFile.getAbsolutePath() + "/";
  }

  /**
   * Always under the external storage root. The preference is written on every call and is never
   * read here.
   */
  public final String getExportFolder()
  {
    SharedPreferences localSharedPreferences = getPreferences();
    File localFile = Environment.getExternalStorageDirectory();
    File localExportFolder = new File(localFile.getAbsolutePath() + "/iRigRecorder/");
    localExportFolder.mkdirs();
    String str = localExportFolder.getAbsolutePath();
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putString(PREF_RECORDINGS_EXPORT_FOLDER, str);
    localEditor.commit();
    return str + "/";
  }

  public final String getDefaultExportFolder()
  {
    return getExportFolder();
  }

  public final SharedPreferences getPreferences()
  {
    // Mode 0 is MODE_PRIVATE.
    return this.context.getSharedPreferences("ik_settings", 0);
  }
}
