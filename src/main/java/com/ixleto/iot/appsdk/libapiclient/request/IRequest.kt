package com.ixleto.iot.appsdk.libapiclient.request

/**
 * HTTP 层看到的请求
 */
interface IRequest
