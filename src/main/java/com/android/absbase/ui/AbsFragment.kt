package com.android.absbase.ui

import androidx.fragment.app.Fragment

/** The base of the app's fragments. */
open class AbsFragment : Fragment()
