/*
 * Tests the patch download the game starts with downloadPatch. Its argument is a JSON map from
 * file path to version; each entry is fetched from the local server's CDN directory into the
 * preload directory. One patchDownProgress message is sent per entry and a patchDownComplete at
 * the end. Before each test three files are written to the CDN directory and the game is launched
 * with init done; afterwards the downloaded tree is deleted. Cases cover a full download then
 * deletePatch, a path leaving the temp directory, an unreachable CDN, an empty map and a missing
 * write permission.
 */
package com.ixvomex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PatchTest extends GameTestBase {
    private File preloadDir;
    private boolean sdcardExisted;

    @Before
    public void launchGame() throws Exception {
        // Remembers whether /sdcard existed; if so, cleanup deletes only egretGame under it,
        // otherwise the whole /sdcard the test created.
        sdcardExisted = new File("/sdcard").exists();
        write("resource/a.json", "{\"a\":2}");
        write("resource/patchCfg.json", "{\"v\":2}");
        write("resource/b.json", "{\"b\":1}");
        launchInitialized();
        preloadDir = new File(PatchHandler.getInstance().getPreloadDir());
    }

    @After
    public void removeDownloads() {
        PatchHandler.getInstance().deleteFile(new File(sdcardExisted ? "/sdcard/egretGame" : "/sdcard"));
    }

    private void write(String name, String text) throws Exception {
        File file = new File(cdnDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** The app's own requested permissions count as granted here: a removed one is denied. */
    private void denyWrite() {
        // Drops the permission from the package's requested list; the assert confirms it is then
        // reported as denied.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = java.util.Arrays.stream(info.requestedPermissions)
                .filter(p -> !p.equals(GameConfig.permissions[0])).toArray(String[]::new);
        assertEquals(PackageManager.PERMISSION_DENIED,
                activity.getPackageManager().checkPermission(GameConfig.permissions[0], activity.getPackageName()));
    }

    private List<String[]> patchMessages(String name) {
        // Matches on the name of the function called on the game, unlike sent(), which decodes
        // callback JSON.
        return activity.nativeAndroid.getSentToGame().stream().filter(m -> m[0].equals(name)).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void downloadsEachFileWithProgressIntoPreloadDir() throws Exception {
        activity.nativeAndroid.callFromGame("downloadPatch", "{\"resource/a.json\":2,\"resource/patchCfg.json\":2}");
        waitFor("patchDownComplete", () -> !patchMessages("patchDownComplete").isEmpty());
        List<String[]> progress = patchMessages("patchDownProgress");
        assertEquals(2, progress.size());
        // The second progress message reports current 2 of total 2, so progress counts from 1 up
        // to the number of entries.
        assertTrue(progress.get(1)[1].contains("\"current\":2") && progress.get(1)[1].contains("\"total\":2"));
        assertEquals("{\"a\":2}", new String(Files.readAllBytes(new File(preloadDir, "resource/a.json").toPath()), "UTF-8"));
        assertEquals("{\"v\":2}", new String(Files.readAllBytes(new File(preloadDir, "resource/patchCfg.json").toPath()), "UTF-8"));
        // b.json was not in the map and is not fetched; the temp directory is gone once the
        // download ends.
        assertFalse(new File(preloadDir, "resource/b.json").exists());
        assertFalse(new File(preloadDir, "temp").exists());

        activity.nativeAndroid.callFromGame("deletePatch", "");
        assertFalse(preloadDir.exists());
    }

    @Test
    public void pathLeavingTempIsSkipped() throws Exception {
        // The escaping path still gets a progress message but is never written, and the file after
        // it still downloads.
        activity.nativeAndroid.callFromGame("downloadPatch", "{\"../../escape.json\":1,\"resource/b.json\":1}");
        waitFor("patchDownComplete", () -> !patchMessages("patchDownComplete").isEmpty());
        assertEquals(2, patchMessages("patchDownProgress").size());
        assertTrue(new File(preloadDir, "resource/b.json").exists());
        assertFalse(new File(preloadDir.getParentFile(), "escape.json").exists());
    }

    @Test
    public void unreachableCdnSkipsFileAndCompletes() throws Exception {
        // Binds a free port and closes it again, leaving a port with no listener; as proxy port it
        // makes every HTTP request fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        activity.nativeAndroid.callFromGame("downloadPatch", "{\"resource/a.json\":2}");
        waitFor("patchDownComplete", () -> !patchMessages("patchDownComplete").isEmpty());
        // The failed file still counts one progress step, completion still follows and nothing is
        // written.
        assertEquals(1, patchMessages("patchDownProgress").size());
        assertFalse(new File(preloadDir, "resource/a.json").exists());
    }

    @Test
    public void emptyConfigOrNoWritePermissionCompletesAtOnce() throws Exception {
        // No waitFor: with an empty map, completion is sent within the call itself.
        activity.nativeAndroid.callFromGame("downloadPatch", "{}");
        assertEquals(1, patchMessages("patchDownComplete").size());

        // Without write permission, completion is also sent at once, with no progress and no
        // preload directory.
        denyWrite();
        activity.nativeAndroid.callFromGame("downloadPatch", "{\"resource/a.json\":2}");
        assertEquals(2, patchMessages("patchDownComplete").size());
        assertTrue(patchMessages("patchDownProgress").isEmpty());
        assertFalse(preloadDir.exists());
    }
}
