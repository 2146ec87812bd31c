/*
 * MyBatis mapper linking QR codes to a depository, a place or a material code, in both directions:
 * selectQrCodeByMcode goes from material code to QR code and findMaterialCodeByQrCode goes back.
 * The String finders return null when no row matches.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.PidOrDidAndCode;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface QrCodeMapper {
    String selectQrCodeByDepositoryOrPlace(Map<String, Object> map);
    Integer addQrCodeByPidOrDid(Map<String, Object> map);
    List<PidOrDidAndCode> findLocationByCondition(Map<String, Object> map);
    Integer addQrCodeAndMaterial(Map<String, Object> map);
    String selectQrCodeByMcode(String mcode);
    String findMaterialCodeByQrCode(String qrCode);
}
