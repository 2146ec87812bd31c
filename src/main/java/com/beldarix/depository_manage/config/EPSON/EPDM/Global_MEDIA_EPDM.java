/*
 * Holds static, process-wide tables for media layout, media type, select data and string records,
 * keyed by integer or kept as lists. Every collection starts empty and is filled and read by other
 * code through these public fields, so what a lookup finds depends on what ran before it.
 */
package com.beldarix.depository_manage.config.EPSON.EPDM;

import com.beldarix.depository_manage.EPSON.EPDM.EPDMMediaLayoutRange;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMMediaTypeRange;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMSelectData;
import com.beldarix.depository_manage.EPSON.EPDM.EPDMString;
import com.beldarix.depository_manage.entity.EPSON.EPDM.EPDMMediaLayoutInf;
import com.beldarix.depository_manage.entity.EPSON.EPDM.MEDIA_LAYOUT_RANGE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Global_MEDIA_EPDM {
    public static Map<Integer,MEDIA_LAYOUT_RANGE> media_layout_rangeMap = new HashMap<>();

    /**
     * These two maps hold the outer type and its nested record type separately, so updating one
     * does not change the other.
     */
    public static Map<Integer,EPDMMediaLayoutRange> epdmMediaLayoutRangeMap = new HashMap<>();
    public static Map<Integer, EPDMMediaLayoutRange.EPDM_MEDIALAYOUTRANGE> epdm_medialayoutrangeMap = new HashMap<>();

    public static Map<Integer, EPDMMediaTypeRange.EPDM_MEDIATYPERANGE> epdm_mediatyperangeMap = new HashMap<>();
    public static Map<Integer, EPDMSelectData.EPDM_SELECTDATA> epdm_selectdataMap = new HashMap<>();
    public static Map<Integer, Short> epdm_mediaLayoutRange_short = new HashMap<>();
    public static Map<Integer, EPDMString.EPDM_STRING_1> epdm_string_1Map = new HashMap<>();
    /**
     * These lists keep select-data values as Long, Integer and Short; unlike the maps, they keep
     * insertion order and allow duplicates.
     */
    public static List<Long> epdm_select_data_int64 = new ArrayList<>();
    public static List<Integer> epdm_select_data_int32 = new ArrayList<>();
    public static List<Short> epdm_select_data_int16 = new ArrayList<>();
    public static Map<Integer, Byte> epdm_epdmString_byte = new HashMap<>();

    //GetMediaLayoutInfo
    public static Map<Integer,EPDMMediaLayoutInf.EPDM_MEDIALAYOUTINF> epdm_medialayoutinfMap = new HashMap<>();
}
