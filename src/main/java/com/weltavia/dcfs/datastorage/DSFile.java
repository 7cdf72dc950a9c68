/*
 * Describes one file in a data store: its protocol, its name, a path that providers resolve, and
 * three optional free-form parameters.
 */
package com.weltavia.dcfs.datastorage;

public class DSFile {
    private final DSProtocol protocol;
    private final String fileName;
    private final String filePath;
    /**
     * The three parameters are not part of the constructor and stay null until set.
     */
    private String parameter1;
    private String parameter2;
    private String parameter3;

    public DSFile(DSProtocol protocol, String fileName, String path) {
        this.protocol = protocol;
        this.fileName = fileName;
        this.filePath = path;
    }

    public DSProtocol getProtocol() {
        return protocol;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getParameter1() {
        return parameter1;
    }

    /**
     * Setters return this so calls can be chained onto the constructor, for example new
     * DSFile(...).setParameter1(a).setParameter2(b).
     */
    public DSFile setParameter1(String parameter1) {
        this.parameter1 = parameter1;
        return this;
    }

    public String getParameter2() {
        return parameter2;
    }

    public DSFile setParameter2(String parameter2) {
        this.parameter2 = parameter2;
        return this;
    }

    public String getParameter3() {
        return parameter3;
    }

    public DSFile setParameter3(String parameter3) {
        this.parameter3 = parameter3;
        return this;
    }
}
