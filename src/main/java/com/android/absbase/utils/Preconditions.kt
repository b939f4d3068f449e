package com.android.absbase.utils

import android.os.Looper
import com.android.absbase.helper.log.ErrorLogger
import java.util.IllegalFormatException

/**
 * Methods to be called at the start of your own methods
 * to verify arguments and the thread of the caller.
 */
@Suppress("NOTHING_TO_INLINE", "unused")
object Preconditions {
    private var defaultMessage = ""
    private val TAG: String = Preconditions::class.java.name

    /**
     * Gets the default message of each precondition.
     *
     * @return The default message of each precondition.
     */
    fun getDefaultMessage(): String {
        return defaultMessage
    }

    fun checkNotNull(reference: Any?) {
        checkCondition(reference, true, "Object can not be null.", defaultMessage)
    }

    fun checkNotNullWithMessage(reference: Any?, errorMessage: String) {
        checkCondition(reference, true, errorMessage, defaultMessage)
    }

    fun checkMainThread(errorMessage: String) {
        checkMainThreadCondition(true, errorMessage, defaultMessage)
    }

    /**
     * Check that the reference is not null.
     *
     * @param reference   The reference to be checked.
     * @param condition   Whether a failed check throws instead of only being logged.
     * @param errorMessge The information of the reference.
     * @param placeholds  Placeholders if message is formattable string.
     */
    private fun checkCondition(reference: Any?, condition: Boolean, errorMessge: String, vararg placeholds: Any?): Boolean {
        return if (reference != null) {
            true
        } else {
            val errorMsg = formatMessage(errorMessge, *placeholds)
            if (condition)
                throw NullPointerException(errorMsg)
            else {
                ErrorLogger.e(TAG, errorMsg)
                false
            }
        }
    }

    /**
     * Check if the method is called on the main looper's thread.
     *
     * @param condition   Whether a failed check throws instead of only being logged.
     * @param errorMessge The information of the reference.
     * @param placeholds  Placeholders if message is formattable string.
     */
    private fun checkMainThreadCondition(condition: Boolean, errorMessge: String, vararg placeholds: Any?): Boolean {
        return if (Looper.getMainLooper() == Looper.myLooper()) {
            true
        } else {
            val errorMsg = formatMessage(errorMessge, *placeholds)
            if (condition) throw IllegalStateException(errorMsg) else {
                ErrorLogger.e(TAG, errorMsg)
                false
            }
        }
    }

    private fun formatMessage(template: String, vararg args: Any?): String {
        return try {
            String.format(template, *args)
        } catch (e: IllegalFormatException) {
            ErrorLogger.e(TAG, "preconditions had a format exception: " + e.message)
            template
        }

    }

    object NonNullChecker {
        @Volatile
        private var nonNull: Boolean = false

        fun check(reference: Any?): Boolean {
            return Preconditions.checkCondition(reference, nonNull, "Object can not be null.", Preconditions.getDefaultMessage())
        }
    }
}
