/*
 * Pairs a patch file name with its integer version number.
 */
package com.ixvomex.ad;

public class DownPatchData {
    public String fileName;
    public int fileVer;

    public DownPatchData(String fileName, int fileVer) {
        this.fileName = fileName;
        this.fileVer = fileVer;
    }
}
