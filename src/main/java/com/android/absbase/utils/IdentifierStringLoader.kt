/*
 * Resolves a string by name within packageName on each call; no match yields id 0, and getString
 * then throws NotFoundException.
 */
package com.android.absbase.utils

import android.content.res.Resources

private class IdentifierStringLoader(private val resources: Resources,
                                     private val packageName: String,
                                     private val name: String)
  : () -> String {

  override fun invoke(): String {
    return resources.getString(
        resources.getIdentifier(name, "string", packageName))
  }
}
