/*
 * Another empty model class, with no properties or constructor parameters.
 */
package com.ixleto.iot.appsdk.libthing.model

class ScanWiFiItem
