package com.bratero.otkal.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Row of the city list: a header with a group name, or a city name.
 */
class CitySectionEntity : SectionEntity<String> {

    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    constructor(t: String) : super(t)
}
