/*
 * Wraps Redis access behind key checks: string operations go through StringRedisTemplate, while
 * the object methods and key search use a RedisTemplate typed for String keys and values. Most
 * methods reject a blank key by throwing a plain RuntimeException before touching Redis;
 * getObjectValue instead returns null, removeMultiStringKey ignores an empty collection, and
 * queryStringKeys does no check.
 */
package com.beldarix.depository_manage.service.impl;

import com.alibaba.excel.util.StringUtils;
import com.beldarix.depository_manage.service.RedisService;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisServiceImpl implements RedisService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    public boolean hasStringKey(String key) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        // The Boolean from hasKey is unboxed into the primitive return value.
        return stringRedisTemplate.opsForValue().getOperations().hasKey(key);
    }

    public boolean nonStringKey(String key) {
        return !hasStringKey(key);
    }


    public void setStringKey(String key, String value, Long timeout, TimeUnit timeUnit) {
        // The timed variants also require a non-null timeout; the value and its expiry are set in
        // one call.
        if (StringUtils.isBlank(key) || Objects.isNull(timeout)) {
            throw new RuntimeException();
        }
        stringRedisTemplate.opsForValue().set(key, value, timeout, timeUnit);
    }

    public void setStringKey(String key, String value) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        stringRedisTemplate.opsForValue().set(key, value);
    }

    public String getStringValue(String key) {

        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        return (String) stringRedisTemplate.opsForValue().get(key);
    }

    public Long getExpire(String key) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        // Spring reports the remaining time to live in seconds, with negative values when the key
        // has no expiry or does not exist.
        return stringRedisTemplate.getExpire(key);
    }

    public Boolean setExpire(String key, Long timeout, TimeUnit timeUnit) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        return stringRedisTemplate.expire(key, timeout, timeUnit);
    }

    public Long setIncrementValue(String key) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        // Redis INCR by 1 is atomic and treats a missing key as 0, so the first call returns 1.
        return stringRedisTemplate.opsForValue().increment(key, 1);
    }

    public void setObjectKey(String key, String value, Long timeout, TimeUnit time) {
        if (StringUtils.isBlank(key) || Objects.isNull(timeout)) {
            throw new RuntimeException();
        }

        redisTemplate.opsForValue().set(key, value, timeout, time);
    }

    public void setObjectKey(String key, String value) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        redisTemplate.opsForValue().set(key, value);
    }

    public <T> T getObjectValue(String key, Class<T> clazz) {
        if (StringUtils.isBlank(key)) {
            return null;
        }

        // The cast to T is unchecked, so a value of another type fails only where the caller uses
        // it.
        return (T) redisTemplate.opsForValue().get(key);
    }

    public void removeSingleStringKey(String key) {
        if (StringUtils.isBlank(key)) {
            throw new RuntimeException();
        }
        stringRedisTemplate.opsForValue().getOperations().delete(key);
    }

    public void removeMultiStringKey(Collection<String> keys) {
        if (CollectionUtils.isNotEmpty(keys)) {
            stringRedisTemplate.opsForValue().getOperations().delete(keys);
        }
    }

    public Set<String> queryStringKeys(String key) {
        // Appending * makes a prefix pattern for the Redis KEYS command, which scans the whole
        // keyspace.
        return redisTemplate.keys(key + "*");
    }
}
