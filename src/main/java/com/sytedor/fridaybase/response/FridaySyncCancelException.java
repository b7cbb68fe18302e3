package com.sytedor.fridaybase.response;

public class FridaySyncCancelException extends Exception{

    private static final long serialVersionUID = 1L;
}
