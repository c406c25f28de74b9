// Stand-in for com.zhuxing.frame's utils.device.UuidUtils (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils.device;

import java.util.UUID;

/** Identifiers for this installation. */
public class UuidUtils {

    /** A new random (version 4) UUID in its 36-character form. */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }
}
