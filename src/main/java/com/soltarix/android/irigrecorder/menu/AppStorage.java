/*
 * A lazily created singleton that, on first creation, reads the external storage state and chooses
 * where recordings go: the external cache directory or the internal files directory. It stores
 * that choice in the private "ik_settings" preferences, and the folder getters read it back from
 * there. Static helpers extract zip streams or files into a folder, skipping entries whose
 * canonical path leaves it. Others read raw little-endian float sample files and report free space
 * on the data partition. getInstance must be called before any instance method, and the Context
 * from the first call is kept in the static instance.
 */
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

public final class AppStorage
{
  /**
   * Preference keys used with getPreferences(); in this class only the external-memory flag, the
   * recordings folder and the export folder keys are read or written.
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
  /**
   * Guards creation of INSTANCE, so concurrent first calls to getInstance build only one
   * AppStorage.
   */
  private static final Object LOCK = new Object();
  private static AppStorage INSTANCE = null;
  private Context context;
  private boolean mediaReadable = false;
  private boolean mediaWritable = false;
  /**
   * The state is sampled once, when the singleton is built, so later mounts or unmounts do not
   * change the flags or the chosen recordings folder.
   */
  private String storageState = Environment.getExternalStorageState();

  private AppStorage(Context context)
  {
    this.context = context;
    // "mounted" and "mounted_ro" are the values of Environment.MEDIA_MOUNTED and
    // MEDIA_MOUNTED_READ_ONLY; any other state leaves both flags false.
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
    SharedPreferences preferences = getPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    // The flag defaults to true and is written back, so it is stored explicitly after the first
    // run.
    boolean useExternalMemory = preferences.getBoolean(PREF_USE_EXTERNAL_MEMORY, true);
    editor.putBoolean(PREF_USE_EXTERNAL_MEMORY, useExternalMemory);
    // External cache is used only when the flag is set and media is writable. The folder key is
    // rewritten on every construction, so each process start re-evaluates the choice.
    if ((useExternalMemory) && (this.mediaWritable))
    {
      // This creates only the cache directory itself; the irigrecorder subfolder is created later
      // by getRecordingsFolder.
      this.context.getExternalCacheDir().mkdirs();
      editor.putString(PREF_RECORDINGS_FOLDER, this.context.getExternalCacheDir().getAbsolutePath() + "/irigrecorder/");
    }
    else
    {
      editor.putString(PREF_RECORDINGS_FOLDER, this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    }
    // commit writes synchronously, so the folder is stored before the constructor returns.
    editor.commit();
  }

  /**
   * The context argument is used only on the first call; later calls return the existing instance
   * unchanged.
   */
  public static AppStorage getInstance(Context context)
  {
    synchronized (LOCK)
    {
      if (INSTANCE == null)
        INSTANCE = new AppStorage(context);
      return INSTANCE;
    }
  }

  /**
   * Both paths are canonicalised, so ".." segments and links are resolved before comparing. A
   * separator is appended to the folder path so that a sibling such as /d/outX does not match
   * /d/out. Example: folder /d/out/ and entry ../x.txt give /d/x.txt, which fails both tests.
   */
  private static boolean isInsideFolder(String folder, String entryName) throws IOException
  {
    String folderPath = new File(folder).getCanonicalPath();
    String entryPath = new File(folder + entryName).getCanonicalPath();
    return (entryPath.equals(folderPath)) || (entryPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator));
  }

  /**
   * Extracts every entry of the stream below folder, which must end with a separator because entry
   * names are appended to it directly. Entries resolving outside folder are skipped without
   * notice. Returns true after the last entry and false if an IOException stops extraction; the
   * given stream is closed in the finally block either way.
   */
  public static boolean unzip(InputStream inputStream, String folder)
  {
    new File(folder).mkdirs();
    try
    {
      ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(inputStream));
      while (true)
      {
        ZipEntry entry = zipInput.getNextEntry();
        if (entry == null)
          break;
        System.out.println("Unzipping: " + entry.getName());
        String entryName = entry.getName();
        if (!isInsideFolder(folder, entryName))
          continue;
        if (entryName.charAt(entryName.length() - 1) == '/')
        {
          new File(folder + entryName).mkdirs();
        }
        else
        {
          // Parent directories are created here because an archive may omit directory entries or
          // list them after their files.
          new File(folder + entryName).getParentFile().mkdirs();
          byte[] buffer = new byte[2048];
          FileOutputStream fileOutput = new FileOutputStream(folder + entry.getName());
          BufferedOutputStream output = new BufferedOutputStream(fileOutput, buffer.length);
          try
          {
            while (true)
            {
              // read returns -1 at the end of the current entry, not of the archive, so this loop
              // copies exactly one entry.
              int count = zipInput.read(buffer, 0, buffer.length);
              if (count == -1)
                break;
              output.write(buffer, 0, count);
            }
            output.flush();
          }
          finally
          {
            // Only the output file is closed, which leaves zipInput positioned for the next
            // getNextEntry call.
            output.close();
          }
        }
      }
      zipInput.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (IOException e)
      {
      }
    }
    return false;
  }

  /**
   * Same extraction as unzip, but it opens zipPath itself and closes that file stream in finally.
   * A missing zip file returns false through FileNotFoundException.
   */
  public static boolean unzipFile(String zipPath, String folder)
  {
    new File(folder).mkdirs();
    FileInputStream fileInput = null;
    try
    {
      fileInput = new FileInputStream(zipPath);
      ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fileInput));
      while (true)
      {
        ZipEntry entry = zipInput.getNextEntry();
        if (entry == null)
          break;
        System.out.println("Unzipping: " + entry.getName());
        String entryName = entry.getName();
        if (!isInsideFolder(folder, entryName))
          continue;
        if (entryName.charAt(entryName.length() - 1) == '/')
        {
          new File(folder + entryName).mkdirs();
        }
        else
        {
          new File(folder + entryName).getParentFile().mkdirs();
          byte[] buffer = new byte[2048];
          FileOutputStream fileOutput = new FileOutputStream(folder + entry.getName());
          BufferedOutputStream output = new BufferedOutputStream(fileOutput, buffer.length);
          try
          {
            while (true)
            {
              int count = zipInput.read(buffer, 0, buffer.length);
              if (count == -1)
                break;
              output.write(buffer, 0, count);
            }
            output.flush();
          }
          finally
          {
            output.close();
          }
        }
      }
      zipInput.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (fileInput != null)
          fileInput.close();
      }
      catch (IOException e)
      {
      }
    }
    return false;
  }

  /**
   * Follows File.listFiles, returning null when path is not a readable directory.
   */
  public static File[] listFiles(String path)
  {
    return new File(path).listFiles();
  }

  // Reads little-endian 32-bit float samples, at most 5,000,000 of them.
  public static float[] readFloatSamples(String path)
  {
    // Stays null if the file cannot be opened, so callers get null rather than an empty array.
    float[] samples = null;
    FileInputStream fileInput = null;
    try
    {
      fileInput = new FileInputStream(path);
      DataInputStream dataInput = new DataInputStream(fileInput);
      // For a local file, available() gives the remaining byte count; dividing by 4 drops any
      // trailing partial sample. Example: 10 bytes give 2 samples.
      int sampleCount = dataInput.available() / 4;
      if (sampleCount > 5000000)
        sampleCount = 5000000;
      samples = new float[sampleCount];
      // Holds one chunk of up to 1000 floats (4000 bytes); for example, 2500 samples are read as
      // chunks of 1000, 1000 and 500.
      byte[] buffer = new byte[4000];
      int filled = 0;
      boolean endOfFile = false;
      while ((!endOfFile) && (filled < sampleCount))
        try
        {
          int chunk = sampleCount - filled;
          if (chunk > 1000)
            chunk = 1000;
          dataInput.read(buffer, 0, chunk * 4);
          // The buffer is wrapped again for every chunk and only the first chunk floats are
          // copied, so bytes left from a longer earlier chunk are ignored.
          FloatBuffer floats = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
          for (int m = 0; m < chunk; m++)
            samples[(filled++)] = floats.get(m);
        }
        catch (EOFException e)
        {
          endOfFile = true;
        }
      dataInput.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (fileInput != null)
          fileInput.close();
      }
      catch (IOException e)
      {
      }
    }
    return samples;
  }

  /**
   * File.length gives 0 for a path that does not exist.
   */
  public static long getFileLength(String path)
  {
    return new File(path).length();
  }

  /**
   * Scales bytes to KB and then at most to MB with integer division, then inserts thousands
   * commas. Example: 5,368,709,120 bytes become 5,242,880 KB, then 5,120 MB, giving "5,120MB". 500
   * bytes give "500" with no unit.
   */
  public static String getAvailableSpaceText()
  {
    String unit = null;
    long size = getAvailableBytes();
    if (size >= 1024L)
    {
      unit = "KB";
      size /= 1024L;
      if (size >= 1024L)
      {
        unit = "MB";
        size /= 1024L;
      }
    }
    StringBuilder text = new StringBuilder(Long.toString(size));
    // Commas are inserted from the right, so the positions still to the left stay valid; i > 0
    // keeps a comma off the front.
    for (int i = text.length() - 3; i > 0; i -= 3)
      text.insert(i, ',');
    if (unit != null)
      text.append(unit);
    return text.toString();
  }

  /**
   * Measures the data partition, not external storage; the block size is widened to long before
   * multiplying so the product does not overflow int.
   */
  public static long getAvailableBytes()
  {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    return (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
  }

  /**
   * The index, the menu zip and the data folder always use the internal irigrecorder folder
   * whatever the external-memory flag says, and each getter creates that folder first.
   */
  public final String getRecordingsIndexPath()
  {
    File folder = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    folder.mkdirs();
    return folder.getAbsolutePath() + "/RecordingsIndex.xml";
  }

  public final String getAppMenuZipPath()
  {
    File folder = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    folder.mkdirs();
    return folder.getAbsolutePath() + "/AppMenu.zip";
  }

  public final String getAppDataFolder()
  {
    File folder = new File(this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/");
    folder.mkdirs();
    return folder.getAbsolutePath() + "/";
  }

  /**
   * Reads the folder chosen in the constructor, falling back to the internal folder if the key is
   * absent, and creates it on every call; the result ends with "/".
   */
  public final String getRecordingsFolder()
  {
    SharedPreferences preferences = getPreferences();
    File folder = new File(preferences.getString(PREF_RECORDINGS_FOLDER, this.context.getFilesDir().getAbsolutePath() + "/irigrecorder/"));
    folder.mkdirs();
    return folder.getAbsolutePath() + "/";
  }

  /**
   * Always builds the path under the external storage root, ignoring any stored value, then stores
   * it without the trailing "/" that the return value carries.
   */
  public final String getExportFolder()
  {
    SharedPreferences preferences = getPreferences();
    File storageRoot = Environment.getExternalStorageDirectory();
    File exportFolder = new File(storageRoot.getAbsolutePath() + "/iRigRecorder/");
    exportFolder.mkdirs();
    String path = exportFolder.getAbsolutePath();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(PREF_RECORDINGS_EXPORT_FOLDER, path);
    editor.commit();
    return path + "/";
  }

  /**
   * Gives the same path as getExportFolder, including its side effect of rewriting the stored
   * preference.
   */
  public final String getDefaultExportFolder()
  {
    return getExportFolder();
  }

  /**
   * All keys above live in this private preferences file, which is fetched from the context on
   * each call.
   */
  public final SharedPreferences getPreferences()
  {
    return this.context.getSharedPreferences("ik_settings", Context.MODE_PRIVATE);
  }
}
