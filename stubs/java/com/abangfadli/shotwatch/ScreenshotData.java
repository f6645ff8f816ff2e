// Stand-in for the ShotWatch library's screenshot record (served by no registry here).
package com.abangfadli.shotwatch;

public class ScreenshotData {
    private final String path;

    public ScreenshotData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
