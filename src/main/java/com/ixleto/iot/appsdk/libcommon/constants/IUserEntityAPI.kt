/*
 * Declares the path for reading user entity properties.
 */
package com.ixleto.iot.appsdk.libcommon.constants

/**
 * 用户实体属性接口路径
 */
interface IUserEntityAPI {
    val USER_ENTITY_GET: String
}
