package com.app.nobrokerhood.models;

/**
 * A web resource kept in the hybrid page cache. Two records are the same resource when their urls
 * match: the index entry has a file name, a freshly listed one has none yet.
 */
public class NbWebResource {
    private String url;
    private String encoding;
    private String mimeType;
    private String fileName;

    public NbWebResource(String url, String encoding, String mimeType, String fileName) {
        this.url = url;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * fileName is outside equals and hashCode, so changing it keeps the record's place in a hash
     * set.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        // Only url counts; encoding, mimeType and fileName are ignored, and two null urls are
        // equal.
        return o instanceof NbWebResource && java.util.Objects.equals(url, ((NbWebResource) o).url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(url);
    }
}
