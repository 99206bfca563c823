package com.download.task;

/**
 * A read from the response failed; the transfer is tried again from the bytes already written.
 */
public class DownloadReadException extends Exception {
}
