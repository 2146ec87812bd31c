/*
 * Defines a RedisTemplate that reads and writes keys, values, hash keys and hash values as plain
 * strings, plus a single-server Redisson client used for distributed locks. The Redisson client
 * uses the same host and port as Spring's Redis settings but selects the database given by
 * redisson.database.
 */
package com.beldarix.depository_manage.config;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Redis 配置：键值都按字符串存取，RedisTemplate<String,String> 由 Spring Boot 的 StringRedisTemplate 提供
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory factory) {
        // StringRedisSerializer handles only String, so any non-String key or value passed through
        // the Object-typed template fails with ClassCastException when serialized.
        StringRedisSerializer serializer = new StringRedisSerializer();
        RedisTemplate<Object, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(serializer);
        template.setValueSerializer(serializer);
        template.setHashKeySerializer(serializer);
        template.setHashValueSerializer(serializer);
        return template;
    }

    /**
     * 分布式锁用；锁与计数器同名（锁是 hash，计数器是字符串），所以锁放在另一个库
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port,
                                         @Value("${redisson.database}") int database) {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://" + host + ":" + port).setDatabase(database);
        // The shutdown destroy method releases this client's connections and threads when the
        // context closes.
        return Redisson.create(config);
    }
}
