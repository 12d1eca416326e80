package com.telralor.stamp.services;

/**
 * Holds shared integer constants, including the bounds of 12-bit and 16-bit values.
 */
public class RequestCodes {
    /**
     * 表示程序所有可以使用的最大12 bit的值
     */
    public static final int MAX_12_BIT =  256 * 16 - 1;

    public static final int VALUE_256 =  256 * 1;

    public static final int VALUE_257 =  257;

    public static final int VALUE_258 =  258;

    public static final int VALUE_259 =  259;

    public static final int VALUE_260 =  260;

    public static final int VALUE_4096 =  256 * 16;

    /**
     * 表示程序所有可以使用的最大16 bit的值
     */
    public static final int MAX_16_BIT =  256 * 256 - 1;

}
