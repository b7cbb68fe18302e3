package com.sytedor.fridaybase.utils;

/**
 * The app's fonts, as BaseApplication.getTypeFace hands them out.
 */
public interface TypeFaceInterface {
}
