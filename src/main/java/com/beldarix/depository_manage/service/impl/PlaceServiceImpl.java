/*
 * Serves storage places inside depositories through PlaceMapper, together with the records that
 * tie materials to places and the QR codes assigned to places. Query methods rewrite the caller's
 * map into mapper parameters: request keys are renamed, page and size become a begin offset, and
 * state defaults to 1. findPlaceByMidAndDid adds depository names from DepositoryService, and
 * findQrCodeByPlace hands out one stored QR code per place, creating it on the first request. Most
 * remaining methods delegate directly to the mappers.
 */
package com.beldarix.depository_manage.service.impl;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.beldarix.depository_manage.entity.Depository;
import com.beldarix.depository_manage.entity.Inventory;
import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.PidOrDidAndCode;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.mapper.MaterialMapper;
import com.beldarix.depository_manage.mapper.PlaceMapper;
import com.beldarix.depository_manage.mapper.QrCodeMapper;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.PlaceP;
import com.beldarix.depository_manage.service.DepositoryService;
import com.beldarix.depository_manage.service.PlaceService;
import com.beldarix.depository_manage.utils.ObjectFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlaceServiceImpl implements PlaceService {
    @Autowired
    PlaceMapper placeMapper;
    @Autowired
    DepositoryService depositoryService;

    @Autowired
    QrCodeMapper qrCodeMapper;

    @Autowired
    MaterialMapper materialMapper;

    @Override
    public List<Place> findPlaceAll() {
        return placeMapper.findPlaceAll();
    }

    @Override
    public List<Place> findPlaceByCondition(Map<String, Object> map) {
        // place_x, place_y and place_z are moved to x, y and z, and depositoryId below to did, so
        // the mapper sees only its own names; the caller's map is changed in place.
        if (map.containsKey("place_x")) {
            map.put("x", map.get("place_x"));
            map.remove("place_x");
        }
        if (map.containsKey("place_y")) {
            map.put("y", map.get("place_y"));
            map.remove("place_y");
        }
        if (map.containsKey("place_z")) {
            map.put("z", map.get("place_z"));
            map.remove("place_z");
        }
        // begin = (page - 1) * size, with size 10 when not supplied, e.g. page 2 alone gives begin
        // 10; begin is absent when no page is given.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }
        if (map.containsKey("depositoryId")) {
            map.put("did", map.get("depositoryId"));
            map.remove("depositoryId");
        }
        // state 1 is the filter only when the key is missing.
        Object state = 1;
        if (map.containsKey("state")) {
            state = map.get("state");
        }

        map.put("state", state);
        return placeMapper.findPlaceByCondition(map);
    }

    @Override
    public Integer findPlaceCountByCondition(Map<String, Object> map) {
        // Applies the same paging keys, but neither renames keys nor defaults state, so filters
        // reach the count query exactly as supplied.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }
        return placeMapper.findPlaceCountByCondition(map);
    }

    @Override
    public Integer UpdatePlace(Map<String, Object> map) {
        Integer id = ObjectFormatUtil.toInteger(map.get("id"));
        // When oldCode is given and differs from the stored code of the place with this id, it
        // becomes the new code; a matching oldCode leaves any code in the map untouched.
        if (map.containsKey("oldCode")) {
            Place placeById = placeMapper.findPlaceById(id);
            String oldCode = (String) map.get("oldCode");
            if (!oldCode.equals(placeById.getCode())){
                map.put("code", oldCode);
            }
        }
        // max is stored as an integer in hundredths: 12.345 becomes 1234.5 after shifting two
        // places and is truncated to 1234.
        map.put("max", BigDecimal.valueOf(ObjectFormatUtil.toDouble(map.get("max"))).movePointRight(2).intValue());
        return placeMapper.UpdatePlace(map);
    }

    @Override
    public Integer editPlaceState(Map<String, Object> map) {
        // Loads the full place, changes only its state and writes the whole entity back, so other
        // columns keep their stored values.
        Integer id = ObjectFormatUtil.toInteger(map.get("id"));
        Integer state = ObjectFormatUtil.toInteger(map.get("state"));
        Place placeById = placeMapper.findPlaceById(id);
        placeById.setState(state);

        return placeMapper.UpdatePlace(placeById);
    }

    @Override
    public Integer UpdatePlace(Place place) {
        return placeMapper.UpdatePlace(place);
    }

    @Override
    public Integer DelPlace(Integer pid) {
        return placeMapper.DelPlace(pid);
    }

    @Override
    public Integer InsertPlace(Map<String, Object> map) {
        // Duplicate check for any place with the same did and code, queried directly on the mapper
        // without the key renaming, paging or default state that findPlaceByCondition adds.
        Map<String, Object> param = new HashMap<>();
        param.put("did",map.get("did"));
        param.put("code",map.get("code"));
        List<Place> placeByCondition = placeMapper.findPlaceByCondition(param);
        // A duplicate returns 1 and inserts nothing.
        if (placeByCondition.size()>0){
            return 1;
        }
        return placeMapper.InsertPlace(map);
    }

    @Override
    public List<Place> findPlaceByDid(Integer did) {
        return placeMapper.findPlaceByDid(did);
    }

    @Override
    public Place findPlaceById(Integer id) {
        return placeMapper.findPlaceById(id);
    }

    @Override
    public Place findPlaceByDidAndCode(Integer did, String code) {
        Map<String, Object> paramForPlace = new HashMap<>();
        paramForPlace.put("code", code);
        paramForPlace.put("did", did);
        return placeMapper.findPlaceByDidAndCode(paramForPlace);
    }

    @Override
    public Integer changeStateToDeletedById(Integer id) {
        return placeMapper.changeStateToDeletedById(id);
    }

    @Override
    public Integer changeStateToDeletedByIds(List<Integer> ids) {
        return placeMapper.changeStateToDeletedByIds(ids);
    }

    @Override
    public List<PlaceP> findPlaceByMidAndDid(Integer mid, Integer depositoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("did", depositoryId);
        // mid is also used as the inventory id; that inventory supplies the depository for places
        // whose did is 0.
        Inventory inventoryById = materialMapper.findInventoryById(mid);
        List<Place> placeByCondition = placeMapper.findPlaceByMidAndDid(map);
        List<PlaceP> placePList = new ArrayList<>();
        for (Place place : placeByCondition) {
            PlaceP pp = new PlaceP(place);
            Integer did = place.getDid();
            // A place with did 0 takes its depository name from the inventory's depository; any
            // other did is looked up directly.
            if (did !=0){
                Depository depositoryRecordById = depositoryService.findDepositoryById(did);
                pp.setDepositoryName(depositoryRecordById.getDname());
            }else{
                Depository depositoryById = depositoryService.findDepositoryById(inventoryById.getDepositoryId());
                pp.setDepositoryName(depositoryById.getDname());
            }

            placePList.add(pp);
        }
        return placePList;
    }

    @Override
    public List<MaterialAndPlace> findPlaceAndMaterialByPid(Integer id) {
        return placeMapper.findPlaceAndMaterialByPid(id);
    }

    @Override
    public List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidAndMid(Integer did, Integer mid) {
        Map<String, Object> map = new HashMap<>();
        map.put("depositoryId", did);
        map.put("mid", mid);
        return placeMapper.findPlaceAndMaterialByDidAndMid(map);
    }

    @Override
    public List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidsAndMid(List<Integer> dids, Map<String,Object> map) {
        // Same paging rule as findPlaceByCondition; the depository ids are passed under the key
        // list.
        Integer size = 10;
        Integer page = 1;
        if (map.containsKey("size")) {
            size = ObjectFormatUtil.toInteger(map.get("size"));
            map.put("size", size);
        }
        if (map.containsKey("page")) {
            page = ObjectFormatUtil.toInteger(map.get("page"));
            map.put("begin", (page - 1) * size);
        }
        map.put("list",dids);
        return placeMapper.findPlaceAndMaterialByDidsAndMid(map);
    }

    @Override
    public Integer findPlaceAndMaterialCountByDidsAndMid(List<Integer> dids, Map<String, Object> map) {
        // Only the depository ids are added, so the count gets no paging keys.
        map.put("list",dids);
        return placeMapper.findPlaceAndMaterialCountByDidsAndMid(map);
    }

    @Override
    public List<MaterialAndPlaceForViewP> findPlaceAndMaterialByCondition(Map<String, Object> map) {
        return placeMapper.findPlaceAndMaterialByCondition(map);
    }

    @Override
    public Integer findPlaceAndMaterialCountByCondition(Map<String, Object> map) {
        return placeMapper.findPlaceAndMaterialCountByCondition(map);
    }

    @Override
    public MaterialAndPlace findPlaceAndMaterialByMidAndPid(Integer pid, Integer mid) {
        Map<String, Object> map = new HashMap<>();
        map.put("mid", mid);
        map.put("pid", pid);
        return placeMapper.findPlaceAndMaterialByMidAndPid(map);
    }

    @Override
    public MaterialAndPlace findPlaceAndMaterialById(Integer id) {
        return placeMapper.findPlaceAndMaterialById(id);
    }

    @Override
    public MaterialAndPlaceForViewP findPlaceAndMaterialForViewById(Integer id) {
        return placeMapper.findPlaceAndMaterialForViewById(id);
    }

    @Override
    public Integer addMaterialOnPlace(Map<String, Object> map) {
        Integer res = placeMapper.addMaterialOnPlace(map);
        return res;
    }

    @Override
    public Integer findQuantityByMidAndPid(Integer mid, Integer pid) {
        Map<String,Object> map = new HashMap<>();
        map.put("pid",pid);
        map.put("mid", mid);
        return placeMapper.findQuantityByMidAndPid(map);
    }

    @Override
    public Integer updateMaterialAndPlace(MaterialAndPlace mp) {
        return placeMapper.updateMaterialAndPlace(mp);
    }

    @Override
    public Integer deleteMaterialAndPlace(Integer id) {
        return placeMapper.delMaterialOnPlace(id);
    }

    @Override
    public String findQrCodeByPlace(Integer pid) {
        // A new Snowflake id (worker 10, datacenter 10) is generated on every call but kept only
        // when the place has no stored code yet.
        Snowflake snowflake = IdUtil.getSnowflake(10, 10);
        String qrCode = snowflake.nextIdStr();
        Map<String,Object> map = new HashMap<>();
        // flag 1 is the value addQrCodeByPlace writes, so this lookup finds codes created for
        // places and a place keeps returning its first stored code.
        map.put("flag",1);
        map.put("pid", pid);
        String qrCodeByDepository = qrCodeMapper.selectQrCodeByDepositoryOrPlace(map);
        if (qrCodeByDepository == null){
            Map<String,Object> param = new HashMap<>();
            param.put("pid", pid);
            param.put("qrCode", qrCode);
            addQrCodeByPlace(param);
        }else{
            qrCode = qrCodeByDepository;
        }
        return qrCode;
    }

    @Override
    public Integer addQrCodeByPlace(Map<String, Object> map) {
        // Sets flag 1 on the caller's map so every code added here matches the lookup in
        // findQrCodeByPlace.
        map.put("flag",1);
        return qrCodeMapper.addQrCodeByPidOrDid(map);
    }

    @Override
    public PidOrDidAndCode findLocationByQrCode(String qrCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("qrCode", qrCode);
        List<PidOrDidAndCode> locationByCondition = qrCodeMapper.findLocationByCondition(map);
        // Only the first matching location is returned; no match yields null.
        if (locationByCondition.size()>0){
            return locationByCondition.get(0);
        }else{
            return null;
        }
    }

    @Override
    public Integer findPlaceCoutnByTypeForFlag(Integer flag, Integer did) {
        Map<String, Object> map = new HashMap<>();
        map.put("flag", flag);
        map.put("did", did);
        return placeMapper.findPlaceCoutnByTypeForFlag(map);
    }


}
