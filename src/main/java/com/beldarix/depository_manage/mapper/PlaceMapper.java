/*
 * MyBatis mapper for places inside a depository and for the material stored on each place. A place
 * is found by depository id and code, and the material-on-place link is written and read through
 * the MaterialAndPlace methods, with view variants returning MaterialAndPlaceForViewP. Writes
 * return the affected row count, and condition queries have Count siblings that need the same Map.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface PlaceMapper {
    List<Place> findPlaceAll();
    List<Place> findPlaceByCondition(Map<String, Object> map);
    Integer findPlaceCountByCondition(Map<String, Object> map);
    Place findPlaceById(Integer id);
    List<Place> findPlaceByDid(Integer did);
    /**
     * Returns one Place, so more than one match for the did and code makes MyBatis throw.
     */
    Place findPlaceByDidAndCode(Map<String, Object> map);
    List<Place> findPlaceByMidAndDid(Map<String, Object> map);
    List<Integer> findPlaceXByDid(Integer did);
    List<Place> findTrayByDepositoryId(Integer did);
    /**
     * Statement ids follow the method names exactly as written, including this spelling and the
     * capitalised InsertPlace, UpdatePlace and DelPlace.
     */
    Integer findPlaceCoutnByTypeForFlag(Map<String, Object> map);
    Integer InsertPlace(Map<String, Object> map);
    /**
     * UpdatePlace is overloaded; MyBatis binds both to one statement id, so it must read the same
     * property names from a Map or a Place.
     */
    Integer UpdatePlace(Map<String, Object> map);
    Integer UpdatePlace(Place place);
    Integer DelPlace(Integer id);
    Integer changeStateToDeletedById(Integer id);
    Integer changeStateToDeletedByIds(List<Integer> ids);
    Integer addMaterialOnPlace(Map<String, Object> map);
    Integer updateMaterialAndPlace(MaterialAndPlace materialAndPlace);
    Integer delMaterialOnPlace(Integer id);
    Integer findQuantityByMidAndPid(Map<String, Object> map);
    MaterialAndPlace findPlaceAndMaterialById(Integer id);
    MaterialAndPlace findPlaceAndMaterialByMidAndPid(Map<String, Object> map);
    List<MaterialAndPlace> findPlaceAndMaterialByPid(Integer pid);
    MaterialAndPlaceForViewP findPlaceAndMaterialForViewById(Integer id);
    List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidAndMid(Map<String, Object> map);
    List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidsAndMid(Map<String, Object> map);
    Integer findPlaceAndMaterialCountByDidsAndMid(Map<String, Object> map);
    List<MaterialAndPlaceForViewP> findPlaceAndMaterialByCondition(Map<String, Object> map);
    Integer findPlaceAndMaterialCountByCondition(Map<String, Object> map);
}
