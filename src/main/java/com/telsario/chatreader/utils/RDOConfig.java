/*
 * Holds the activation key and channel id as constant strings.
 */
package com.telsario.chatreader.utils;

public class RDOConfig {

    /**
     * 激活app所需字段
     */
    public static final String RDO_KEY = "YOUR_RDO_KEY";

    public static final String RDO_CHANNELID = "314";
}
