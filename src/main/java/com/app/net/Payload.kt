/*
 * Holds either a single parsed value or a list of them.
 */
package com.app.net

class Payload<T>(var data: T? = null, var items: List<T>? = null)
