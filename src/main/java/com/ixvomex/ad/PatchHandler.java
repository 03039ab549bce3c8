/*
 * Downloads game patch files into a cache directory and reports progress and completion to the
 * JavaScript side through the Egret native bridge. downloadPatch parses a JSON map of file name to
 * version into downPatchDatas, resets a temp folder and starts startDownloadFile.
 * startDownloadFile fetches one entry per worker thread and, when a download ends, advances the
 * shared currentDownIndex and calls itself from that thread, so files download one after another.
 * When the index passes the list, the temp tree is copied over the cache directory and the patch
 * config is copied last. setEgretNativeAndroid must run before any other instance method, because
 * the activity and bridge it stores are read everywhere.
 */
package com.ixvomex.ad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;

public class PatchHandler {

    private static PatchHandler _instance;
    private final String TAG = "PatchHandler";

    private Activity _activity;
    private EgretNativeAndroid _nativeAndroid;

    /**
     * Download queue, rebuilt by each downloadPatch call and read by the worker threads through
     * getInstance.
     */
    public ArrayList<DownPatchData> downPatchDatas;

    /**
     * Index of the next entry in downPatchDatas to fetch; it equals the number of entries already
     * finished or skipped.
     */
    public int currentDownIndex;

    public PatchHandler() {

        downPatchDatas = new ArrayList<DownPatchData>();
    }

    /**
     * Lazily creates the single instance; worker threads reach the shared queue and index through
     * this method.
     */
    public static PatchHandler getInstance() {
        if (_instance == null) {
            _instance = new PatchHandler();
        }

        return _instance;
    }

    public void setEgretNativeAndroid(Activity activity, EgretNativeAndroid nativeAndroid) {
        _activity = activity;
        _nativeAndroid = nativeAndroid;
    }

    //检查补丁下载权限（wrtie权限）
    public boolean getWritePermission() {
        PackageManager pm = _activity.getPackageManager();
        // Checks only the first entry of GameConfig.permissions against this package.
        int writePermission = pm.checkPermission(GameConfig.permissions[0], _activity.getPackageName());
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }

    //下载补丁
    public void downloadPatch(String patchCfgStr) {
        // Without the permission, completion is reported at once, so the game continues unpatched.
        if (getWritePermission()) {
            //清空原有的下载数据
            downPatchDatas.clear();

            try {
                //整理更新数据
                JSONObject obj = new JSONObject(patchCfgStr);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int lv = obj.getInt(key);
                    downPatchDatas.add(new DownPatchData(key, lv));
                }

            } catch (Exception e) {
                // A malformed string or a non-integer value stops parsing, and entries added
                // before it stay queued.
                e.printStackTrace();
            }

            //检查是否有要下载的补丁
            if (downPatchDatas.size() <= 0) {
                Log.d(TAG, "无补丁下载");
                SendPatchDownCompleteToJs();
            } else {
                //获取缓存目录(用于存放游戏资源)
                String preloadDir = getPreloadDir();

                //缓存临时目录，用于存放下载文件
                String tempDir = preloadDir + "temp/";
                Log.d(TAG, "临时目录:" + tempDir);
                File dirFile = new File(tempDir);

                //检测临时目录是否存在，存在则连同内容删除，然后重新创建
                if (dirFile.exists()) {
                    // Wiping the old temp folder matters because downloads append to their target
                    // files.
                    deleteFile(dirFile);
                }
                dirFile.mkdirs();

                //开始下载前索引
                currentDownIndex = 0;

                //开始下载补丁
                startDownloadFile(preloadDir, tempDir);
            }
        } else {
            SendPatchDownCompleteToJs();
        }
    }

    // 用于循环从下载队列里下载文件
    private void startDownloadFile(final String preloadDir, final String tempDir) {
        Log.d(TAG, "<----------------------------------");
        //判断是否已经完成下载
        if (downPatchDatas.size() <= currentDownIndex) {
            Log.d(TAG, "补丁下载完毕");
            try {
                //将资源拷贝到真实目录中
                copyDir(tempDir, preloadDir);
                //拷贝配置文件
                copyFile(tempDir + "resource/patchCfg.json", preloadDir + "resource/patchCfg.json");
                //删除temp目录
                File tempFile = new File(tempDir);
                deleteFile(tempFile);
                SendPatchDownCompleteToJs();
            } catch (Exception e) {
                e.printStackTrace();
                SendPatchDownCompleteToJs();
            }
        } else {
            DownPatchData downPatchData = downPatchDatas.get(currentDownIndex);
            //拼接下载链接
            final String downUrl = "http://cdn.game.example/publish/gbcq/" + downPatchData.fileName + "?v=" + downPatchData.fileVer;
            //拼接存放路径
            String resPath = tempDir + downPatchData.fileName;
            // A name such as "../x" resolves outside the temp folder, so it is counted as finished
            // without downloading.
            if (!isInsideDir(new File(tempDir), new File(resPath))) {
                //存放路径不在临时目录内，跳过
                Log.d(TAG, "跳过:" + downPatchData.fileName);
                ++currentDownIndex;
                Map<String, Object> skipInfo = new HashMap<String, Object>();
                skipInfo.put("current", currentDownIndex);
                skipInfo.put("total", downPatchDatas.size());
                SendPatchDownProgressToJs(skipInfo);
                // Skips recurse on the current thread, while real downloads continue from their
                // worker thread.
                startDownloadFile(preloadDir, tempDir);
                return;
            }
            Log.d(TAG, "下载:" + downUrl);
            // Keeps everything up to the last slash, e.g. "temp/resource/a.png" becomes
            // "temp/resource/".
            String resDir = resPath.substring(0, resPath.lastIndexOf('/') + 1);
            Log.d(TAG, "存放目录:" + resDir);

            //如果父目录不存在，则新建
            File resDirFile = new File(resDir);
            if (!resDirFile.exists()) {
                resDirFile.mkdirs();
            }
            final File file = new File(resPath);

            // One new thread per file; the next download is started only from the end of this
            // runnable.
            Runnable networkTask = new Runnable() {

                @Override
                public void run() {
                    InputStream is = null;
                    FileOutputStream out = null;
                    HttpURLConnection con = null;
                    boolean isOver = false;
                    try {
                        URL url = new URL(downUrl);
                        con = (HttpURLConnection) url.openConnection();
                        int responseCode = con.getResponseCode();
                        // On any other status nothing is written and the entry is still counted as
                        // done.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            is = con.getInputStream();
                            // Append mode relies on the temp folder having been emptied in
                            // downloadPatch.
                            out = new FileOutputStream(file, true);
                            byte[] buffer = new byte[4096];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } else {
                            //下载失败
                            //下载错误跳过
                            isOver = true;
                        }
                        //下载完成
                        isOver = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        //下载出错：删除不完整的文件并跳过
                        file.delete();
                        isOver = true;
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                            if (con != null) {
                                con.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If closing fails, the index is not advanced and no further download
                            // or completion message follows.
                            return;
                        }
                    }
                    if (isOver) {
                        Log.d(TAG, "---------------------------------->");
                        //设置补丁下载索引自增
                        ++(PatchHandler.getInstance().currentDownIndex);
                        //完成后向JS发送消息
                        Map<String, Object> patchInfo = new HashMap<String, Object>();
                        // For example, after the second of five files JS receives
                        // {"current":2,"total":5}.
                        patchInfo.put("current", PatchHandler.getInstance().currentDownIndex);
                        patchInfo.put("total", PatchHandler.getInstance().downPatchDatas.size());

                        PatchHandler.getInstance().SendPatchDownProgressToJs(patchInfo);

                        //判断是否已经完成下载
                        PatchHandler.getInstance().startDownloadFile(preloadDir, tempDir);
                    }
                }
            };

            //开始网络请求
            new Thread(networkTask).start();
        }
    }

    // 判断文件是否位于指定目录内
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/x/tempOther" from matching the base
            // "/x/temp".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            // Canonical paths resolve "." and ".." and links before the prefix test.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 拷贝文件至缓存目录
    public void copyDir(String sourceDirPath, String toDirPath) throws IOException {
        // 获取源文件夹下的文件夹或文件
        File sourceDir = new File(sourceDirPath);
        String[] fileList = sourceDir.list();
        String sourceFilePath;
        String toFilePath;
        for (int i = 0; i < fileList.length; i++) {
            // 准备复制的源文件夹
            if (!fileList[i].equals("patchCfg.json")) {
                sourceFilePath = sourceDirPath + fileList[i];
                // 准备复制的目标文件夹
                toFilePath = toDirPath + fileList[i];
                copyFile(sourceFilePath, toFilePath);
            }
        }
    }

    /*
     * 复制文件
     * */
    public void copyFile(String sourceFilePath, String toFilePath) throws IOException {
        // A missing source is ignored; a folder is mirrored recursively through copyDir and a file
        // overwrites its target.
        File sourceFile = new File(sourceFilePath);
        File toFile = new File(toFilePath);
        boolean isFolder = sourceFile.isDirectory();
        boolean exists = sourceFile.exists();
        //先判断源文件是否存在
        if (exists) {
            //再判断源文件类型
            if (isFolder) {
                //如果是文件夹,判断目标文件夹的路径是否存在,不存在则创建
                if (!toFile.exists()) {
                    toFile.mkdirs();
                }
                //递归读取文件夹文件
                copyDir(sourceFilePath + File.separator, toFilePath + File.separator);
            } else {
                //如果是文件先删除在创建
                deleteFile(toFile);
                try (InputStream in = new FileInputStream(sourceFile);
                     FileOutputStream out = new FileOutputStream(toFile)) {
                    byte[] buffer = new byte[4096];
                    int c = 0;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                }
            }
        }
    }

    /**
     * 递归删除文件夹
     */
    public void deleteFile(File file) {
        // Children are removed before their parent because File.delete does not remove a non-empty
        // folder; a missing path is a no-op.
        if (file.exists()) {//判断文件是否存在
            if (file.isDirectory()) {//判断是否是文件夹
                // listFiles returns null on an I/O error, and then only the final delete is tried.
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            file.delete();//删除文件
        }
    }

    //向JS发送进度
    public void SendPatchDownProgressToJs(Map<String, Object> args) {
        // A null map sends an empty string; otherwise the map is sent as a JSON object.
        String argstr = "";
        if (args != null) {
            JSONObject map = new JSONObject(args);
            argstr = map.toString();
        }
        _nativeAndroid.callExternalInterface("patchDownProgress", argstr);
    }

    //向JS发送完成
    public void SendPatchDownCompleteToJs() {
        _nativeAndroid.callExternalInterface("patchDownComplete", "");
    }

    //根据父目录获取资源缓存目录路径
    public String getPreloadDir() {
        // Builds the cache path from a fixed root plus the folder derived from the game's start
        // URL.
        return "/sdcard/egretGame/gbcq/"
                + getFileDirByUrl("http://cdn.game.example/publish/gbcq/index.html?pf=Orange&pfid=60&lzGameId=60&gameId=60&isDebug=false");
    }

    private static String getFileDirByUrl(String urlString) {
        return urlString.substring(0, urlString.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    //删除补丁
    public void deletePatch() {
        // Removes the whole cache folder, not only the files of the last patch.
        String preloadDir = getPreloadDir();
        File preloadFile = new File(preloadDir);
        deleteFile(preloadFile);
    }

}
