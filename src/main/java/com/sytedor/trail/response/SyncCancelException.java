package com.sytedor.trail.response;

public class SyncCancelException extends Exception{

    private static final long serialVersionUID = 1L;
}
