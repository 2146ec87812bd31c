/*
 * Hands out one RedisTemplate per Redis database index, all on the configured host and port,
 * creating each one on first request and reusing it afterwards. Keys, values and hash entries all
 * use string serialisation.
 */
package com.beldarix.depository_manage.security.pool;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 Redis 库号取 RedisTemplate（键值均为字符串，与门户共用的库）
 */
@Component
public class RedisPool {

    @Value("${spring.redis.host}")
    private String host;

    @Value("${spring.redis.port}")
    private int port;

    private final Map<Integer, RedisTemplate<String, Object>> templatePool = new ConcurrentHashMap<>();

    public RedisTemplate<String, Object> getRedisTemplateByDb(int dbIndex) {
        // computeIfAbsent on a ConcurrentHashMap runs createRedisTemplate at most once per index,
        // even under concurrent calls; templates and their connection factories are kept for the
        // life of the bean.
        return templatePool.computeIfAbsent(dbIndex, this::createRedisTemplate);
    }

    private RedisTemplate<String, Object> createRedisTemplate(int dbIndex) {
        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(host, port);
        configuration.setDatabase(dbIndex);
        LettuceConnectionFactory factory = new LettuceConnectionFactory(configuration);
        // The factory and the template are built outside Spring, so afterPropertiesSet must be
        // called by hand to initialise them before use.
        factory.afterPropertiesSet();
        StringRedisSerializer serializer = new StringRedisSerializer();
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(serializer);
        // With StringRedisSerializer, values written through this template must be Strings despite
        // the Object type parameter.
        template.setValueSerializer(serializer);
        template.setHashKeySerializer(serializer);
        template.setHashValueSerializer(serializer);
        template.afterPropertiesSet();
        return template;
    }
}
