// Stand-in for the IntelliJ Platform's JBDimension: a plain Dimension, as the UI here is not scaled.
package com.intellij.util.ui

import java.awt.Dimension

class JBDimension(width: Int, height: Int) : Dimension(width, height)
