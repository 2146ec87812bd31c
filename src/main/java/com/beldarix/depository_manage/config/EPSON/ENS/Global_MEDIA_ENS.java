/*
 * Holds process-wide static lookup tables keyed by integer, shared by any code that imports this
 * class.
 */
package com.beldarix.depository_manage.config.EPSON.ENS;

import com.beldarix.depository_manage.EPSON.ENS.ENSStatus;

import java.util.HashMap;
import java.util.Map;

public class Global_MEDIA_ENS {
    /**
     * 喷墨相关
     */
    public static Map<Integer, ENSStatus.INKSIDMSTATUS_02> integerINKSIDMSTATUS_02Map = new HashMap<>();
    /**
     * Starts empty, so a lookup returns null until other code puts an entry.
     */
    public static Map<Integer, String> ENS_STRUCTURE_Str = new HashMap<>();
}
