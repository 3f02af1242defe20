/*
 * Holds the API host name in a mutable static field.
 */
package com.g.is;

/**
 * 管理主站Host
 */
public class HostConstants {

    /**
     * api的host
     */
    public static class ApiHostConfig{

        public static String apiHost = "service-host.example";

    }


}
