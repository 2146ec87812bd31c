/*
 * Declares storage-place management and the link between places and materials: place create,
 * update and state changes, lookups by depository and code, material-on-place quantities, QR codes
 * and location lookup from a QR code.
 */
package com.beldarix.depository_manage.service;

import com.beldarix.depository_manage.entity.MaterialAndPlace;
import com.beldarix.depository_manage.entity.PidOrDidAndCode;
import com.beldarix.depository_manage.entity.Place;
import com.beldarix.depository_manage.pojo.MaterialAndPlaceForViewP;
import com.beldarix.depository_manage.pojo.PlaceP;

import java.util.List;
import java.util.Map;

public interface PlaceService {

	List<Place> findPlaceAll();

	List<Place> findPlaceByCondition(Map<String, Object> map);

	Integer findPlaceCountByCondition(Map<String, Object> map);

	/**
	 * UpdatePlace is overloaded with a Map or a Place; passing a bare null is ambiguous and fails
	 * to compile.
	 */
	Integer UpdatePlace(Map<String, Object> map);

	Integer editPlaceState(Map<String, Object> map);

	Integer UpdatePlace(Place place);

	Integer DelPlace(Integer pid);

	Integer InsertPlace(Map<String, Object> map);

	List<Place> findPlaceByDid(Integer did);

	Place findPlaceById(Integer id);

	Place findPlaceByDidAndCode(Integer did, String code);

	Integer changeStateToDeletedById(Integer id);

	Integer changeStateToDeletedByIds(List<Integer> ids);

	List<PlaceP> findPlaceByMidAndDid(Integer mid, Integer depositoryId);

	List<MaterialAndPlace> findPlaceAndMaterialByPid(Integer id);

	List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidAndMid(Integer did, Integer mid);

	/**
	 * These take the depository id list separately from the condition map.
	 */
	List<MaterialAndPlaceForViewP> findPlaceAndMaterialByDidsAndMid(List<Integer> dids, Map<String, Object> map);

	Integer findPlaceAndMaterialCountByDidsAndMid(List<Integer> dids, Map<String, Object> map);

	List<MaterialAndPlaceForViewP> findPlaceAndMaterialByCondition(Map<String, Object> map);

	Integer findPlaceAndMaterialCountByCondition(Map<String, Object> map);

	/**
	 * Parameter order is pid first, then mid, the reverse of findQuantityByMidAndPid below; both
	 * are Integer, so a swap still compiles.
	 */
	MaterialAndPlace findPlaceAndMaterialByMidAndPid(Integer pid, Integer mid);

	MaterialAndPlace findPlaceAndMaterialById(Integer id);

	MaterialAndPlaceForViewP findPlaceAndMaterialForViewById(Integer id);

	Integer addMaterialOnPlace(Map<String, Object> map);

	Integer findQuantityByMidAndPid(Integer mid, Integer pid);

	Integer updateMaterialAndPlace(MaterialAndPlace mp);

	Integer deleteMaterialAndPlace(Integer id);

	String findQrCodeByPlace(Integer pid);

	Integer addQrCodeByPlace(Map<String, Object> map);

	PidOrDidAndCode findLocationByQrCode(String qrCode);

	/**
	 * Takes a flag and a depository id, both Integer, and returns an Integer count.
	 */
	Integer findPlaceCoutnByTypeForFlag(Integer flag, Integer did);

}
