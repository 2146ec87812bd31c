/*
 * MyBatis mapper for stock-taking orders and their child rows, where each child refers to its
 * order by main id and is read back with selectStockTakingChildByMainId. Task and apply lists come
 * with Count siblings that need the same Map.
 */
package com.beldarix.depository_manage.mapper;

import com.beldarix.depository_manage.entity.StockTaking;
import com.beldarix.depository_manage.pojo.StockTakingChildP;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface StockTakingMapper {
    Integer insertStockTaking(Map<String, Object> map);
    Integer insertStockTakingChild(Map<String, Object> map);
    Integer updateStockTaking(Map<String, Object> map);
    StockTaking selectStockTakingById(Integer id);
    /**
     * Overloaded on Integer and Long; MyBatis uses one statement id for both, so either id type
     * reaches the same SQL.
     */
    StockTaking selectStockTakingById(Long id);
    List<StockTaking> selectStockTakingByCondition(Map<String, Object> map);
    List<StockTakingChildP> selectStockTakingChildByMainId(Integer mainId);
    List<StockTakingChildP> selectStockTakingChildByIds(List<Long> ids);
    StockTakingChildP selectStockTakingChildPById(Integer id);
    StockTakingChildP selectStockTakingChildPById(Long id);
    List<StockTaking> findMyTask(Map<String, Object> map);
    Integer findMyTaskCount(Map<String, Object> map);
    List<StockTaking> findMyApply(Map<String, Object> map);
    Integer findMyApplyCount(Map<String, Object> map);
}
