package com.cloud.config

/** The one value-and-reason type under the config package's name. */
typealias ValueResult<A, B> = com.oblara.core.ValueResult<A, B>
