/*
 * Pairs an Int type with a payload of any non-null value.
 */
package com.bratero.otkal.entity

data class EventBusData(
  var type: Int,
  var any: Any
)
