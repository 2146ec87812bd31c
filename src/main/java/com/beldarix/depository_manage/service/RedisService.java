/*
 * Declares an empty interface with no methods, so an implementation need provide nothing.
 */
package com.beldarix.depository_manage.service;

public interface RedisService {
}
