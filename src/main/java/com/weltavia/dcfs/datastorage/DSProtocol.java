/*
 * Storage protocols a DSFile can name; DataStorage.getDataStorage maps each one to a provider.
 */
package com.weltavia.dcfs.datastorage;

public enum DSProtocol {
    HDFS, FILE, FTP, NFS
}
