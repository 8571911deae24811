// Stand-in for the IntelliJ Platform's LineFragment: one changed range, lines [start, end) of each side.
package com.intellij.diff.fragments

/**
 * Has no character offsets or inner fragments, unlike the platform's LineFragment.
 */
class LineFragment(val startLine1: Int, val endLine1: Int, val startLine2: Int, val endLine2: Int)
